/*
 * Adapter that turns a list of credit exchange records into list rows showing credit used, count,
 * unit, state and time. It works on its own shallow copy of the caller's list, replaced as a whole
 * by setExchangedData. getView recycles row views through a ViewHolder. It stamps each row with
 * the record id and routes row clicks to the hosting Context, which must therefore implement
 * View.OnClickListener.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

public class CreditExchangedAdapter extends BaseAdapter {

	/**
	 * Keeps the looked-up child views on the row through setTag, so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
		TextView markText;
		TextView fareText;
		TextView unitText;
		TextView stateText;
		TextView updateTimeText;
	}

	private ArrayList<CreditDelBO> creditList = new ArrayList<CreditDelBO>();
	private Context context;

	public CreditExchangedAdapter(Context context, ArrayList<CreditDelBO> lst) {
		this.context = context;
		// Copies the list so later changes to the caller's list do not alter what is shown until
		// setExchangedData is called.
		creditList = (ArrayList<CreditDelBO>) lst.clone();
	}

	/**
	 * A null argument is ignored and the current rows stay.
	 */
	public void setExchangedData(ArrayList<CreditDelBO> lst) {
		if (lst != null) {
			// clear() empties the old internal copy, never the caller's list, because the field
			// already holds a clone.
			creditList.clear();
			creditList = (ArrayList<CreditDelBO>) lst.clone();
		}
	}

	@Override
	public int getCount() {
		return creditList != null ? creditList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return creditList != null && creditList.size() > 0 ? creditList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the record id as the row id, and falls back to the position when the list is empty.
		return creditList != null && creditList.size() > 0 ? creditList.get(position).getRecordId() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder built once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.exchanged_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.markText = (TextView) convertView.findViewById(R.id.exchanged_mark);
			viewHolder.fareText = (TextView) convertView.findViewById(R.id.exchanged_fare);
			viewHolder.unitText = (TextView) convertView.findViewById(R.id.exchanged_unit);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.exchanged_item_state);
			viewHolder.updateTimeText = (TextView) convertView.findViewById(R.id.exchanged_update_time);

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CreditDelBO exchanged = creditList.get(position);

		if (exchanged != null) {
			viewHolder.markText.setText(exchanged.getUseCredit() + "");
			viewHolder.fareText.setText(exchanged.getExchangedCount() + "");
			viewHolder.unitText.setText(exchanged.getExchangedUnit());
			viewHolder.stateText.setText(exchanged.getState());
			viewHolder.updateTimeText.setText(exchanged.getExchangedTime());
			// the list screen opens the record whose id the tapped row carries
			convertView.setId(exchanged.getRecordId());
			// The cast throws ClassCastException unless the Context passed to the constructor
			// implements View.OnClickListener.
			convertView.setOnClickListener((View.OnClickListener) context);
		}

		return convertView;
	}
}
