/*
 * Lays out a grid of member cells, four per row, from a list whose sentinel-ID entries become
 * invite and delete cells. Taps go to a GroupUserCallBack. The delete cell switches the grid into
 * edit mode, where a member tap means removal rather than opening details; tapping the table area
 * switches back.
 */
package cn.com.pelrara.publicinspect.im.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.im.socketlibrary.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 群内用户显示控件
 * 
 */
public class GroupUserLayout extends LinearLayout
{
	/**
	 * Cells per table row; the row count is derived from it.
	 */
	public static final int ROW_COUNT = 4;	// 每行显示数量
	private List<GroupUserViewHolder> holders = new ArrayList<GroupUserViewHolder>();
	private List<User> members;
	/**
	 * When true, member taps call onDelMember and the invite and delete cells are hidden.
	 */
	private boolean editMode = false;
	
	private GroupUserCallBack callBack;
	Context context;

	public GroupUserLayout(Context context, List<User> members, GroupUserCallBack callBack)
	{
		super(context);
		
		this.context = context;
		this.members = members;
		this.callBack = callBack;
		holders.clear();
		TableLayout table = new TableLayout(this.context);
		addView(table);
		table.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		table.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (editMode)
				{
					toggleMode();
				}
			}
		});
		// Rounds up so a partial last row is created, e.g. 6 entries give 2 rows and 8 cells. The
		// 2 cells past the list are inflated and added but get no holder and no listener.
		int rows = (int) Math.ceil(members.size() / (double) ROW_COUNT);
		for (int i = 0; i < rows; i++)
		{
			TableRow row = new TableRow(this.context);
			table.addView(row);
			
			for (int j = 0; j < ROW_COUNT; j++)
			{
				LinearLayout view = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.im_groupinfo_tablerow_item, null);
				row.addView(view);
				LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1f;
				view.setLayoutParams(params);
				
				int index = i * ROW_COUNT + j;
				if (index < this.members.size())
				{
					final User user = this.members.get(index); 
					view.setVisibility(View.VISIBLE);
					final GroupUserViewHolder holder = new GroupUserViewHolder();
					holder.rootLayout = view;
					holder.headView = (RoundImageView) view.findViewById(R.id.iv_member);
					holder.nameView = (TextView) view.findViewById(R.id.tv_member);
					holder.deleteView = (ImageView) view.findViewById(R.id.del_member);
					holders.add(holder);
					
					// Both placeholder kinds are flagged isAddDelItem so toggleMode can hide them
					// as whole cells.
					if (user.getID().equals(GroupInfoActivity.ADD_ID))
					{
						holder.headView.setImageResource(R.drawable.icon_add);
						holder.nameView.setText("邀请");
						holder.isAddDelItem = true;
						holder.rootLayout.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								if (callBack != null)
								{
									callBack.onAddNewMember();
								}
							}
						});
					}
					else if (user.getID().equals(GroupInfoActivity.DEL_ID))
					{
						holder.headView.setImageResource(R.drawable.icon_del);
						holder.nameView.setText("删除");
						holder.isAddDelItem = true;
						holder.rootLayout.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								// 进入编辑状态
								if (!editMode)
								{
									toggleMode();
								}
							}
						});
					}
					else
					{
						// 群成员
						holder.nameView.setText(user.getName());
						holder.rootLayout.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								if (editMode)
								{
									// 编辑状态下点击，直接删除
									if (callBack != null)
									{
										callBack.onDelMember(user);
									}
								}
								else
								{
									if (callBack != null)
									{
										callBack.onOpenMemberDetail(user);
									}
								}
							}
						});
					}
				}
			}
		}

	}
	
	/**
	 * Flips editMode. It shows or hides the delete badge on every holder, and makes placeholder
	 * cells INVISIBLE rather than GONE, so the grid keeps its shape.
	 */
	public void toggleMode()
	{
		editMode = !editMode;
		for (GroupUserViewHolder holder : holders)
		{
			holder.deleteView.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
			if (holder.isAddDelItem)
			{
				holder.rootLayout.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	public void makeToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
