/*
 * Shows a grouped list of office contacts on a scrollable home tab. onCreateView binds the views
 * and an adapter over the fragment's items list, then calls RefreshView, which shows the progress
 * bar and starts a LoadNearByPOIS task whose callback either reveals the failure text or refills
 * items in place. MyAdapter renders each PublicPOIBO row and shows a group header only where the
 * belongTo value changes from the row above. The adapter and the fragment share one ArrayList, so
 * the list must be refilled rather than reassigned for the adapter to see new rows.
 */
package cn.com.pelrara.publicinspect.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchAsyTask;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

import com.baidu.mapapi.map.OverlayItem;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************
 * Module:  HomeOfficeContactFragment.java
 ***********************************************************************/
public class HomeOfficeContactFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    private ListView listView;
    private MyAdapter adapter; //列表adaptor
    private ProgressBarWithText progressBar;
    private TextView failView;
    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    @Override
    public View getScrollableView() {
        return listView;
    }

    public static HomeOfficeContactFragment newInstance(){
        return new HomeOfficeContactFragment();
    }

    @Override
    public void RefreshView() {
        // Touches views bound in onCreateView, so it must only run after they are assigned.
        progressBar.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        NearBySearchAsyTask.LoadNearByPOIS task = new NearBySearchAsyTask.LoadNearByPOIS(new NearBySearchActivity.IOnGetDataFinish() {
            @Override
            public void onFinish(List<OverlayItem> items2) {
                progressBar.setVisibility(View.GONE);
                // On null or empty results the failure text appears, but items keeps its earlier
                // rows, which stay listed under it.
                if (items2 == null || items2.size() == 0) {
                    failView.setVisibility(View.VISIBLE);
                } else {
                    // Refilling in place keeps the adapter's reference valid, so
                    // notifyDataSetChanged is enough.
                    items.clear();
                    items.addAll(items2);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Six string arguments handed unchanged to LoadNearByPOIS, the last one null.
        task.execute(new String[]{"3",
                "10000",
                "1000", "-1", "-1", null});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.home_fragment_hotcase, container, false);
        progressBar = (ProgressBarWithText) retView.findViewById(R.id.overtimepross);
        failView = (TextView) retView.findViewById(R.id.load_data_fail);
        listView = (ListView) retView.findViewById(R.id.listView);
        // A cache color hint of 0 makes the scroll cache transparent.
        listView.setCacheColorHint(0);
        adapter = new MyAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        RefreshView();
        return retView;
    }

    public class MyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<OverlayItem> items;
        /**
         * Set from the row at index - 1 before each header decision, so the comparison does not
         * depend on the order in which rows are rendered.
         */
        private String lastBelongTo;

        public MyAdapter(Context context, ArrayList<OverlayItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public OverlayItem getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row position doubles as the id, so ids do not follow an item across refills.
            return index;
        }

        class ViewHolder {
            TextView groupName;
            LinearLayout detailInfo;
            TextView name;
            TextView address;
            TextView phone;
            TextView email;
            TextView fax;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // View holder pattern: the child views are looked up once per inflated row and kept in
            // the tag for recycled rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.office_contact_item, null);
                holder.groupName = (TextView) convertView.findViewById(R.id.office_contact_groupname);
                holder.detailInfo = (LinearLayout) convertView.findViewById(R.id.office_contact_detailinfo);
                holder.name = (TextView) convertView.findViewById(R.id.office_contact_name);
                holder.address = (TextView) convertView.findViewById(R.id.office_contact_address);
                holder.phone = (TextView) convertView.findViewById(R.id.office_contact_phone);
                holder.email = (TextView) convertView.findViewById(R.id.office_contact_email);
                holder.fax = (TextView) convertView.findViewById(R.id.office_contact_fax);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OverlayItem item = items.get(index);
            // Rows that are not PublicPOIBO are returned as inflated or recycled, with no fields
            // set.
            if (!(item instanceof PublicPOIBO))
                return convertView;

            // 相邻belongTo相等，合并为一组，相邻belongTo不等，用组标识。
            PublicPOIBO poibo = (PublicPOIBO) item;
            // Example with belongTo values A, A, B: row 0 has no predecessor and shows header A,
            // row 1 matches A and hides its header, row 2 differs and shows header B. A null or
            // empty previous value always forces a header, so consecutive empty groups each get
            // one.
            lastBelongTo = index > 0 && items.get(index - 1) instanceof PublicPOIBO
                    ? ((PublicPOIBO) items.get(index - 1)).getBelongTO() : null;
            if (lastBelongTo != null && !"".equals(lastBelongTo) && lastBelongTo.equals(poibo.getBelongTO()))
                holder.groupName.setVisibility(View.GONE);
            else {
                // 上一行的类别标识为空或者与当前行不一致，显示为标题并刷新
                lastBelongTo = poibo.getBelongTO();
                holder.groupName.setVisibility(View.VISIBLE);
                holder.groupName.setText(lastBelongTo);

            }
            holder.name.setText(poibo.getPOIName());
            if (poibo.getAddress() != null && !"".equals(poibo.getAddress())) {
                holder.address.setText("地址：" + poibo.getAddress());
                holder.address.setVisibility(View.VISIBLE);
            } else {
                holder.address.setVisibility(View.GONE);
            }
            // Always shown; a null phone number concatenates to the text null after the prefix.
            holder.phone.setText("电话：" + poibo.getPhoneNum());

            // The email slot falls back to the simple description when there is no email; a
            // non-null but empty email still shows the prefix alone.
            if (poibo.getEmail() != null) {
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText("邮箱：" + poibo.getEmail());
            } else if (poibo.getSimpleDesp() != null) {
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(poibo.getSimpleDesp());
            } else {
                holder.email.setVisibility(View.GONE);
                // Clearing the text as well as hiding it stops a recycled row carrying over the
                // previous contact's value.
                holder.email.setText("");
            }

            if (poibo.getFax() != null) {
                holder.fax.setVisibility(View.VISIBLE);
                holder.fax.setText("传真：" + poibo.getFax());
            } else {
                holder.fax.setVisibility(View.GONE);
                holder.fax.setText("");
            }
            return convertView;
        }
    }
}
