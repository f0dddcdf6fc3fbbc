/*
 * Adapter that shows the credit history records (CreditAddBO) as list rows with activity info,
 * time and a signed credit change. Like the exchange adapter, it holds a shallow copy of the list,
 * replaced as a whole by setExchangedData. getView inflates a fresh row each time instead of
 * reusing convertView.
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

import java.util.ArrayList;

public class CreditHisAdapter extends BaseAdapter {
	private ArrayList<CreditAddBO> creditList = new ArrayList<CreditAddBO>();
	private Context context;

	/**
	 * Copies the list so later changes to the caller's list leave the displayed rows unchanged.
	 */
	public CreditHisAdapter(Context context, ArrayList<CreditAddBO> lst) {
		this.context = context;
		creditList = (ArrayList<CreditAddBO>) lst.clone();
	}

	public void setExchangedData(ArrayList<CreditAddBO> lst) {
		if (lst != null) {
			creditList.clear();
			creditList = (ArrayList<CreditAddBO>) lst.clone();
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
		// The cast requires the layout's root to be a RelativeLayout, otherwise it throws
		// ClassCastException.
		View view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.credithis_list_item, null);

		TextView actInfoText = (TextView) view.findViewById(R.id.credithis_item_actinfo);
		TextView timeText = (TextView) view.findViewById(R.id.credithis_item_time);
		TextView creditChangedText = (TextView) view.findViewById(R.id.credithis_item_creditchanged);

		CreditAddBO credit = creditList.get(position);

		if (credit != null) {
			actInfoText.setText(credit.getActivInfo());
			timeText.setText(credit.getPartInTime());

			// Positive changes get an explicit plus sign: 5 shows as "+5", while -3 and 0 show as
			// "-3" and "0".
			if (credit.getCreditChanged() > 0)
				creditChangedText.setText("+" + credit.getCreditChanged());
			else
				creditChangedText.setText(credit.getCreditChanged() + "");
		}

		return view;
	}
}
