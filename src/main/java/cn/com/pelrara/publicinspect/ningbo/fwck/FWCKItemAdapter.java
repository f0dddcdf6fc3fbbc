/*
 * Renders FWCKItemBO rows for one service-window type inside a ListView. Every row inflates the
 * same layout, and getView picks which child views to show from the fixed windowType. The four
 * business types show name, phone and address, hiding any that are empty. The accepted-item type
 * shows number, item name and the two time limits. A fresh ViewHolder resolves the child views on
 * each call.
 */
package cn.com.pelrara.publicinspect.ningbo.fwck;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

import java.util.List;

public class FWCKItemAdapter extends BaseAdapter {
    private Context context;
    private List<FWCKItemBO> items;
    /**
     * One of the FWCKActivity type labels. It is fixed for the adapter's lifetime and selects the
     * row variant for every position.
     */
    private String windowType;

    public FWCKItemAdapter(Context context, List<FWCKItemBO> items, String windowType) {
        this.context = context;
        this.items = items;
        this.windowType = windowType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since items carry no identifier of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FWCKItemBO pnt = items.get(position);
        // Inflates only when the ListView has no recycled row to hand back; a recycled row keeps
        // whatever visibility the previous item left on it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fwck_item_list_item, null);
        }

        // A new holder is built on each call, so all child views are looked up again rather than
        // cached on the row.
        ViewHolder viewHolder = new ViewHolder(convertView);
        switch (windowType) {
            case FWCKActivity.TYPE_XZSP:
            case FWCKActivity.TYPE_GSYY:
            case FWCKActivity.TYPE_WFTC:
            // The four business types share one variant. Each field is first forced VISIBLE and
            // then hidden if its value is empty, because a recycled row may have hidden it for an
            // earlier item. TextUtils.isEmpty treats null and "" alike. For example, an item with
            // a null phone and a set address shows the address prefixed with 地址： and no phone
            // line.
            case FWCKActivity.TYPE_RQYY:
                //隐藏受理事项窗口，显示商业窗口
                viewHolder.txt_no.setVisibility(View.GONE);
                viewHolder.txt_issuesName.setVisibility(View.GONE);
                viewHolder.rl_limit.setVisibility(View.GONE);
                viewHolder.txt_companyName.setVisibility(View.VISIBLE);
                viewHolder.txt_bussinessWindow.setVisibility(View.VISIBLE);
                viewHolder.txt_phoneNumber.setVisibility(View.VISIBLE);
                viewHolder.txt_address.setVisibility(View.VISIBLE);
                viewHolder.txt_regionName.setVisibility(View.GONE);

                if (TextUtils.isEmpty(pnt.address)) {
                    viewHolder.txt_address.setVisibility(View.GONE);
                } else {
                    viewHolder.txt_address.setText("地址：" + pnt.address);
                }
                if (TextUtils.isEmpty(pnt.district)) {
                    viewHolder.txt_regionName.setVisibility(View.GONE);
                } else {
                    viewHolder.txt_regionName.setText(pnt.district);
                }
                if (TextUtils.isEmpty(pnt.phone)) {
                    viewHolder.txt_phoneNumber.setVisibility(View.GONE);
                } else {
                    viewHolder.txt_phoneNumber.setText("电话：" + pnt.phone);
                }
                if (TextUtils.isEmpty(pnt.name)) {
                    viewHolder.txt_bussinessWindow.setVisibility(View.GONE);
                } else {
                    viewHolder.txt_bussinessWindow.setText(pnt.name);
                }
                break;
            // Accepted-item rows show the number, item name and both time limits, and hide every
            // business field. Values are set as given, so a null field leaves its TextView blank.
            case FWCKActivity.TYPE_SLSX:
                //显示受理事项窗口，隐藏商业窗口
                viewHolder.txt_no.setVisibility(View.VISIBLE);
                viewHolder.txt_issuesName.setVisibility(View.VISIBLE);
                viewHolder.rl_limit.setVisibility(View.VISIBLE);
                viewHolder.txt_companyName.setVisibility(View.GONE);
                viewHolder.txt_bussinessWindow.setVisibility(View.GONE);
                viewHolder.txt_phoneNumber.setVisibility(View.GONE);
                viewHolder.txt_address.setVisibility(View.GONE);
                viewHolder.txt_regionName.setVisibility(View.GONE);
                viewHolder.txt_no.setText(pnt.no);
                viewHolder.txt_issuesName.setText(pnt.name);
                viewHolder.txt_lawLimit.setText(pnt.lawLimit);
                viewHolder.txt_promiseLimit.setText(pnt.promiseLimit);
                // A windowType that matches no case leaves the inflated or recycled visibility
                // untouched. A null windowType makes the string switch throw NullPointerException.
                break;
        }
        return convertView;
    }

    /**
     * Holds references to the child views of fwck_item_list_item, all resolved in the constructor.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView txt_no;
        public TextView txt_companyName;
        public TextView txt_bussinessWindow;
        public TextView txt_regionName;
        public TextView txt_address;
        public TextView txt_phoneNumber;
        public TextView txt_issuesName;
        public TextView txt_promiseLimit;
        public LinearLayout ll_promiseLimit;
        public TextView txt_lawLimit;
        public RelativeLayout rl_limit;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.txt_no = (TextView) rootView.findViewById(R.id.txt_no);
            this.txt_companyName = (TextView) rootView.findViewById(R.id.txt_companyName);
            this.txt_bussinessWindow = (TextView) rootView.findViewById(R.id.txt_bussinessWindow);
            this.txt_regionName = (TextView) rootView.findViewById(R.id.txt_regionName);
            this.txt_address = (TextView) rootView.findViewById(R.id.txt_address);
            this.txt_phoneNumber = (TextView) rootView.findViewById(R.id.txt_phoneNumber);
            this.txt_issuesName = (TextView) rootView.findViewById(R.id.txt_issuesName);
            this.txt_promiseLimit = (TextView) rootView.findViewById(R.id.txt_promiseLimit);
            this.ll_promiseLimit = (LinearLayout) rootView.findViewById(R.id.ll_promiseLimit);
            this.txt_lawLimit = (TextView) rootView.findViewById(R.id.txt_lawLimit);
            this.rl_limit = (RelativeLayout) rootView.findViewById(R.id.rl_limit);
        }
    }
}
