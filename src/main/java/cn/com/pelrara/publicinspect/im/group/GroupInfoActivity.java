/*
 * Shows one chat group's details (member count, name, owner and a member grid) and lets the user
 * rename, invite, remove, exit or dismiss. The group is read from GroupDAO into a member list,
 * with placeholder users appended for the invite and delete cells. That list is drawn by
 * GroupUserLayout. Its callbacks, the dialogs and the contact chooser's result all become
 * IMRequstHelper calls. A group-change broadcast, or the helper through IRefresh, calls refresh(),
 * which reloads the list and redraws the screen.
 */
package cn.com.pelrara.publicinspect.im.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.IMChatUtil;
import cn.com.pelrara.publicinspect.im.IMRequstHelper;
import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.IRefresh;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.volunteer.VolunteerDetailActivity;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.User;

import java.util.ArrayList;
import java.util.List;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

/**
 * 群信息界面
 */
public class GroupInfoActivity extends BaseActivity implements OnClickListener,
		IRefresh
{
	/**
	 * Sentinel user IDs marking the invite and delete placeholders in members; GroupUserLayout
	 * compares against these to draw special cells, and countMembers skips them.
	 */
	public static final String ADD_ID = "-1";
	public static final String DEL_ID = "-2";
	private String groupId = null;
	private User owner;
	/**
	 * Holds the group's users followed by addItem, and then delItem when the current user is the
	 * owner; this list is what the grid draws.
	 */
	private List<User> members = new ArrayList<>();
	private Group group;
	private User addItem = new User(ADD_ID, null);
	private User delItem = new User(DEL_ID, null);
	private ViewHolder views = null;
	private IMRequstHelper requestHelper = null;
	private BroadcastReceiver groupReceiver;
	private EditText nameEdit;
	private Button backButton;
	/**
	 * Upper bound on group name length enforced by nameWatcher while typing.
	 */
	private final int maxNameLength = 12;


	class ViewHolder
	{
		TextView groupNumView;
		TextView groupNameView;
		TextView ownerView;
		View groupNameRow;
		View ownerRow;
		View exitRow;
		TextView exitTextView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chatinfo_activity);
		bindViews();
		if (loadGroupData())
		{
			showGroupInfo();
		}
	}

	/**
	 * The helper gets this activity as its IRefresh. If the owner cannot be found among the
	 * locally stored members, group info is requested and false is returned, so onCreate skips
	 * showGroupInfo.
	 */
	private boolean loadGroupData() {
		requestHelper = new IMRequstHelper(this, this);
		groupId = getIntent().getStringExtra("GroupID");
		refreshMembers();
		boolean loadFlag = true;
		if (owner == null) {
			requestHelper.loadGroupInfo(groupId);
			loadFlag = false;
		}
		return loadFlag;
	}

	/**
	 * Rebuilds members from GroupDAO. The invite placeholder is appended before the owner search,
	 * and the delete placeholder after it, so the grid always ends with invite and then delete. If
	 * the group is not stored locally, the activity finishes and the list is left as it was.
	 */
	private void refreshMembers()
	{
		group = GroupDAO.getGroup(groupId);
		if (group != null)
		{
			members.clear();
			members.addAll(group.getUsers());
			members.add(addItem);
			String ownerId = group.getCreateID();
			for (User mem : members)
			{
				if (mem.getID().equals(ownerId))
				{
					owner = mem;
					break;
				}
			}
			if (isOwner())
			{// 群主，显示删除按钮
				members.add(delItem);
			}
		} else
		{
			finish();
		}
	}


	private void bindViews() {
		views = new ViewHolder();
		views.groupNumView = (TextView) findViewById(R.id.tv_groupNum);
		views.groupNameView = (TextView) findViewById(R.id.tv_groupName);
		views.ownerView = (TextView) findViewById(R.id.tv_owner);
		views.groupNameRow = findViewById(R.id.groupname_par);
		views.ownerRow = findViewById(R.id.tv_owner_par);
		views.exitRow = findViewById(R.id.im_exit);
		views.exitTextView = (TextView) findViewById(R.id.im_exit_tv);

		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Broadcasts of this action call refresh(), which rebuilds the member grid.
	 */
	private void registerGroupReceiver()
	{
		// 只注册一次，避免刷新时重复注册
		if (groupReceiver != null)
		{
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.egovamobile.BC_IM_GROUP_INFO_CHANGE");
		groupReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if ("cn.com.pelrara.egovamobile.BC_IM_GROUP_INFO_CHANGE".equals(action))
				{
					refresh();
				}
			}
		};
		registerReceiver(groupReceiver, filter);
	}


	@Override
	public void refresh() {
		refreshMembers();
		// refreshMembers finishes the screen when the group is gone; nothing is left to show.
		if (group != null) {
			showGroupInfo();
		}
	}

	@Override
	public void makeToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wires the three row clicks and redraws the whole member grid, so it can be called again on
	 * every refresh.
	 */
	private void showGroupInfo() {
		views.ownerRow.setOnClickListener(this);
		views.exitRow.setOnClickListener(this);
		views.groupNameRow.setOnClickListener(this);

		if (isOwner())
		{
			// For an owner, a group of type 1 hides the exit row entirely; any other type relabels
			// it to dismissing the group.
			if (group.getType() == 1)
			{
				views.exitRow.setVisibility(View.GONE);
			}
			else
			{
				views.exitTextView.setText("解散该群");
			}
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.llt_groupMember);
		// Old grid is removed first so a refresh does not stack a second GroupUserLayout.
		layout.removeAllViews();
		GroupUserLayout gul = new GroupUserLayout(this, members,
				new GroupUserCallBack()
				{

					@Override
					public void onOpenMemberDetail(User user)
					{
						openHumanDetail(user.getID());
					}

					@Override
					public void onDelMember(User user)
					{
						requestHelper.removeGroupMember(groupId, user);
					}

					@Override
					public void onAddNewMember()
					{
						startContactChoose((ArrayList<User>) members);
					}
				});

		LinearLayout.LayoutParams memParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		memParams.weight = 1;
		layout.addView(gul);
		gul.setLayoutParams(memParams);

		// Placeholders are excluded, e.g. 3 users plus invite and delete cells give 5 entries but
		// "3人"; with no group name the same count is shown as the name.
		int num = countMembers();
		views.groupNumView.setText(num + "人");
		String groupName = group.getName();
		views.groupNameView.setText(groupName == null ? (num + "人") : groupName);
		if (owner != null)
		{
			views.ownerView.setText(owner.getName());
		}
		// Registration happens only after a first successful display, which is why onDestroy
		// checks groupReceiver for null.
		registerGroupReceiver();
	}

	/**
	 * Counts entries whose ID is neither sentinel; yields 0 for a null list.
	 */
	private int countMembers()
	{
		int result = 0;
		if (members != null)
		{
			for (User mem : members)
			{
				if (!mem.getID().equals(DEL_ID) && !mem.getID().equals(ADD_ID))
				{
					++result;
				}
			}
		}
		return result;
	}


	/**
	 * Every entry, placeholders included, is converted to a UserBO by parsing its ID with 0 as the
	 * second argument, and the list goes to the contact chooser under the add-members request
	 * code.
	 */
	private void startContactChoose(ArrayList<User> choosed)
	{
		ArrayList<UserBO> cps = new ArrayList<UserBO>();
		if (choosed != null)
		{
			for(User u : choosed)
			{
				cps.add(new UserBO(TypeConvert.parseInt(u.getID(), 0)));
			}
		}
		
		int requestCode = IMSocketConstConfig.REQUEST_CODE_ADD_NEW_MEMBERS;
		IMChatUtil.startChooseContact(this, requestCode, cps);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.groupname_par:
			showRenameDialog();
			break;
		case R.id.tv_owner_par:
			// Owner row does nothing until the owner has been resolved.
			if (owner == null){
				break;
			}
			openHumanDetail(owner.getID());
			break;
		case R.id.im_exit:
			showExitDialog();
			break;
		}
	}
			
	/**
	 * The owner is offered dismissal of the group, and anyone else leaving it; the request is sent
	 * only from the dialog's confirm callback.
	 */
	private void showExitDialog(){
		if (isOwner()) {
			MessageBox.showMessage(this, "确定解散该群？", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					requestHelper.dismissGroup(group.getID());
				}
			});
		} else {
			MessageBox.showMessage(this, "确定退出该群？", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					requestHelper.exitGroup(group.getID());
				}
			});
		}
	}

	/**
	 * The UserBO gets the parsed ID and the name of the member whose ID matches. With no match the
	 * name stays unset; with several, the last one wins.
	 */
	public void openHumanDetail(String humanId)
	{
		Intent intent = new Intent(this, VolunteerDetailActivity.class);
		intent.putExtra("humanid", humanId);
		// the detail screen shows the member handed over as "bo"
		UserBO member = new UserBO();
		member.setUserID(TypeConvert.parseInt(humanId, 0));
		for (User mem : members)
		{
			if (mem.getID().equals(humanId))
			{
				member.setUserName(mem.getName());
			}
		}
		intent.putExtra("bo", member);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 邀请好友状态
		if (resultCode == Activity.RESULT_OK)
		{
			// Only a confirmed result from the add-members chooser is handled; a missing or empty
			// selection changes nothing.
			if (requestCode == IMSocketConstConfig.REQUEST_CODE_ADD_NEW_MEMBERS)
			{
				ArrayList<UserBO> choosePerson = (ArrayList<UserBO>) data.getSerializableExtra("ContactChooseResultPersonList");
				if (choosePerson == null || choosePerson.size() == 0)
				{
					return;
				}

				addMembers(choosePerson);
			}
		}
	}
	
	/**
	 * The invite placeholder is taken out of members before filtering, so it is not among the
	 * users compared with the chosen contacts. If filtering leaves nobody, a duplicate notice is
	 * shown instead of a request.
	 */
	private void addMembers(ArrayList<UserBO> addPersons){
		members.remove(addItem);
		List<User> filterList = requestHelper.getFilterList(members, addPersons);
		if(filterList.size() == 0){
			Toast.makeText(this, "重复人员", Toast.LENGTH_SHORT).show();
		} else {
			requestHelper.addGroupMembers(group.getID(), filterList);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancels outstanding helper work before teardown; the receiver is unregistered only if
		// showGroupInfo registered it.
		requestHelper.cancel();
		requestHelper = null;
		if (groupReceiver != null)
		{
			unregisterReceiver(groupReceiver);
		}
		super.onDestroy();
	}

	
	/**
	 * False until the owner is resolved; otherwise compares the owner's ID with
	 * InfoPersonalDAO.getIDStr().
	 */
	private boolean isOwner() {
		return owner != null
				&& InfoPersonalDAO.getIDStr().equals(owner.getID());
	}
	
	/**
	 * Only the owner can rename. Each call inflates a new editor, reassigns nameEdit and attaches
	 * the shared nameWatcher, so the watcher always acts on the latest dialog's field.
	 */
	private void showRenameDialog(){
		if(!isOwner()){
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.userinfo_update_item, null);
		TextView fixedTV = (TextView)dialogView.findViewById(R.id.userinfo_update_name);
		nameEdit = (EditText)dialogView.findViewById(R.id.userinfo_update_content);
		fixedTV.setText("群名称:");
		nameEdit.setText(views.groupNameView.getText());
		nameEdit.addTextChangedListener(nameWatcher);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改群名称:")
				.setView(dialogView)
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						CommonUtil.hideInputKeyboard(GroupInfoActivity.this);
						String name = nameEdit.getText().toString();
						// An empty name or one equal to the displayed name is rejected with a
						// toast, and no request is sent.
						if (name.equals("")){
							Toast.makeText(GroupInfoActivity.this, "群名称不能为空", Toast.LENGTH_SHORT).show();
						}
						else if(views.groupNameView.getText().toString().equals(name)){
							Toast.makeText(GroupInfoActivity.this, "群名未修改", Toast.LENGTH_SHORT).show();
						}
						else
						{
							requestHelper.updateGroupName(group.getID(), name);
						}
					}
				})
				.setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

		builder.show();
	}


	/**
	 * Undoes the last input when the name fails the text check or exceeds maxNameLength.
	 */
	private TextWatcher nameWatcher = new TextWatcher()
	{
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			selectionStart = nameEdit.getSelectionStart();
			selectionEnd = nameEdit.getSelectionEnd();
			String errMsg = null;
			if (!RegularExpression.isNormalText(temp.toString()))
			{
				errMsg = "名称只能由汉字、数字、字母、下划线组成，且不能为空";
			}
			else if (temp.length() > maxNameLength)
			{
				errMsg = "最大字数不能超过" + maxNameLength;
			}

			// Trimming happens only when the cursor is past the start. For example, typing a 13th
			// character with the cursor at 13 deletes range 12 to 13, back to 12 characters. The
			// text is then reapplied and the cursor moved to the end.
			if (errMsg != null && selectionStart > 0)
			{
				Toast.makeText(GroupInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				nameEdit.setText(s);
				CommonUtil.moveToRightEdge(nameEdit);
			}
		}
	};
	
	
}
