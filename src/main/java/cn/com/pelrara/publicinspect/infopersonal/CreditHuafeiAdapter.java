/*
 * Binds exchange rules to list rows, each showing a price with the ￥ sign, the points it needs,
 * and a convert button. The constructor and setListData copy the given list and re-read the
 * current user's info from InfoPersonalDAO, whose point balance decides for each row whether its
 * button is active. setIsCanClick and setOnClickListener take effect on rows drawn after they are
 * called. A click starts CreditConvertAsynTask for that row's rule.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

public class CreditHuafeiAdapter extends BaseAdapter {
	private static String tag="[CreditHuafeiAdapter]";
	/**
	 * Holds a shallow clone, so later changes to the caller's list do not reach the rows until
	 * setListData is called.
	 */
	private ArrayList<CreditGuiZeBO> data = new ArrayList<CreditGuiZeBO>();
	private Context context;
	private View.OnClickListener clickListener;
	private boolean canClick = true;
	private InfoPersonalBO personalInfo;
	
	// 区别颜色处理
	private int[] colors = {
			R.color.g_blue,
			R.color.g_orange,
			R.color.g_pink			
	};
	
	public CreditHuafeiAdapter(Context context, ArrayList<CreditGuiZeBO> data) {
		this.context = context;
		if (data != null) {
			this.data = (ArrayList<CreditGuiZeBO>) data.clone();
		}
		personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
	}

	public void setListData(ArrayList<CreditGuiZeBO> data) {
		// Clears the old list before replacing it with a clone, so a null argument leaves the
		// adapter empty.
		this.data.clear();
		if (data != null) {
			this.data = (ArrayList<CreditGuiZeBO>) data.clone();
		}
		personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setIsCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the rule id, falling back to 0 for a position past the end.
		return data.size() > position ? data.get(position).getGuiZeId() : 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// The four child views are looked up only when a new row is inflated. Recycled rows reuse
		// the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.credit_huafei_list_item, null);
			holder.background = (LinearLayout) view.findViewById(R.id.background_layout);
			holder.moneyContent = (TextView) view
					.findViewById(R.id.money_content);
			holder.markContent = (TextView) view.findViewById(R.id.mark_content);
			holder.convertButton = (Button) view.findViewById(R.id.btn_convert);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		final CreditGuiZeBO rule = data.get(position);
		// Cycles through the three background colours: positions 0, 1, 2, 3 get blue, orange,
		// pink, then blue again.
		int index = position%3;
		Drawable drawable = context.getResources().getDrawable(colors[index]);
		holder.background.setBackground(drawable);
		holder.moneyContent.setText("￥" + rule.getUnitName()+"");
		holder.markContent.setText(rule.getNeedMark() + "");
		
			// There are three cases. If conversion is disabled, the button is hidden but keeps its
			// space. If the user has enough points (for example, 100 needed and 150 held), it
			// shows an active 兑换 button. Otherwise it reads 积分不足 in the disabled colour and is not
			// clickable.
			if(!canClick){
				holder.convertButton.setVisibility(View.INVISIBLE);
			}else if (rule.getNeedMark() <= personalInfo.getCurMark()
					&& canClick) {
				holder.convertButton.setText("兑换");
				holder.convertButton.setVisibility(View.VISIBLE);
				holder.convertButton
						.setBackgroundColor(context.getResources().getColor(
								R.color.g_btn_normal));
				// The listener passed in is never attached here; its presence only enables the
				// click. The click itself runs CreditConvertAsynTask with 1 and this row's rule.
				if (clickListener != null && canClick) {
					holder.convertButton.setClickable(true);
					holder.convertButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new CreditConvertAsynTask(context, 1, rule).execute();
								}
							});
				} else {
					holder.convertButton.setClickable(false);
				}
			} else {
				holder.convertButton.setText("积分不足");
				holder.convertButton
						.setBackgroundColor(context.getResources().getColor(
								R.color.g_btn_disable));
				holder.convertButton.setClickable(false);
			}
		return view;
	}

	/**
	 * Per-row cache of child views, stored as the row's tag so that getView can skip the lookups
	 * on recycled rows.
	 */
	class ViewHolder {
		LinearLayout background;
		TextView moneyContent;
		TextView markContent;
		Button convertButton;

		private ViewHolder() {}
	}
}
