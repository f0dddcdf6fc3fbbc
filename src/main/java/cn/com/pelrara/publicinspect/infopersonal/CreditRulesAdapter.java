/*
 * Turns name/points pairs into rows that show the rule name and the points as +N分, with the arrow
 * and sub label hidden. It keeps a clone of the given list, which setListData replaces. Each
 * getView call inflates a fresh row rather than reusing convertView.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.NameValueBO;

import java.util.ArrayList;

public class CreditRulesAdapter extends BaseAdapter {
	private static String tag="[CreditRulesAdapter]";
	private ArrayList<NameValueBO> data = new ArrayList<NameValueBO>();
	private Context context;
	private View.OnClickListener clickListener;

	public CreditRulesAdapter(){
		
	}
	public CreditRulesAdapter(Context context, ArrayList<NameValueBO> data) {
		this.context = context;
		if (data != null) {
			// Shallow clone, so later changes to the caller's list do not affect the rows.
			this.data = (ArrayList<NameValueBO>) data.clone();
		}
	}

	public void setListData(ArrayList<NameValueBO> data) {
		// Clears the old list before replacing it, so a null argument leaves the adapter empty.
		this.data.clear();
		if (data != null) {
			this.data = (ArrayList<NameValueBO>) data.clone();
		}
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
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
		// Ids are the positions themselves, since the pairs carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		view = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.credit_rule_item, null);

		TextView mainLabe = (TextView) view.findViewById(R.id.main_label);
		TextView subLabe = (TextView) view.findViewById(R.id.sub_label);
		TextView rightLabe = (TextView) view.findViewById(R.id.right_label);

		View arrow = view
				.findViewById(R.id.infoperson_item_curcredit_02);
		// The arrow is made invisible rather than gone, so it still takes up its space and the
		// right label stays in place.
		arrow.setVisibility(View.INVISIBLE);

		subLabe.setVisibility(View.GONE);
		final NameValueBO rule = data.get(position);
		mainLabe.setText(rule.getName());
		// A value of "10" is shown as +10分.
		rightLabe.setText("+" + (rule.getValue() + "") + "分");

		return view;
	}

}
