/*
 * Binds a coordinate-info chat message to its chat row. findViews looks up both the left and right
 * row and list views and attaches them to the chat holder; initViews later picks one side, shows
 * it, parses the message into maps and fills the list through CoInfoSearchViewAdapter.
 * setInVisible and initViews both read holder.coinfoHolder, so they depend on findViews having run
 * for that holder. A click on the list either expands the adapter's "more" row or builds a
 * PelraraMsg from the clicked entry.
 */
package cn.com.pelrara.publicinspect.im.coinfo;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.im.IMChatListViewHolder;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig.COINFO_KEY_ID;
import static cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig.COINFO_KEY_SYSTEMID;

public class IMCoinfoViewUtil {

    public static void findViews(View view, IMChatListViewHolder holder, boolean isRight) {
        IMCoinfoViewHolder cInfoHolder = new IMCoinfoViewHolder();
        holder.coinfoHolder = cInfoHolder;

        // Both sides are looked up, so the same row can later show either one.
        cInfoHolder.coinfoRowLeft = view.findViewById(R.id.im_chat_coinfo_row_left);
        cInfoHolder.listViewLeft = (ListView) view.findViewById(R.id.im_chat_item_coinfo_listview_left);

        cInfoHolder.coinfoRowRight = view.findViewById(R.id.im_chat_coinfo_row_right);
        cInfoHolder.listViewRight = (ListView) view.findViewById(R.id.im_chat_item_coinfo_listview_right);
    }

    public static void setInVisible(IMChatListViewHolder holder) {
        holder.coinfoHolder.coinfoRowLeft.setVisibility(View.GONE);
        holder.coinfoHolder.coinfoRowRight.setVisibility(View.GONE);
    }

    public static void initViews(final Activity activity, final IMChatListViewHolder holder,
                                 final PelraraMsg pelraraMsg, boolean isRight) {
        // The side is chosen and made visible before the list is filled and measured.
        final IMCoinfoViewHolder.CoinfoView coinfoView = createCoinfoView(holder, isRight);
        showCoinfoView(coinfoView);

        String list = (String) pelraraMsg.getArg(IMSocketConstConfig.COINFO_KEY_CONTENT);
        String createTime = (String) pelraraMsg.getArg(IMSocketConstConfig.COINFO_CREATE_TIME);

        // The Content argument holds the whole entry list as one string. Each element becomes a
        // map that the adapter reads through the Name, Content, CoordX and CoordY keys.
        List<String> contentList = StringUtils.changeString2List(list);
        List<Object> dataList = new ArrayList<Object>();
        for (int i = 0; i < contentList.size(); i++) {
            dataList.add(StringUtils.changeString2Map(contentList.get(i)));
        }

        holder.tvTip.setText(createTime);

        final CoInfoSearchViewAdapter adapter = new CoInfoSearchViewAdapter(activity, dataList);
        coinfoView.listView.setAdapter(adapter);
        // Sizes the list to its rows after the first page is loaded. The same call runs again
        // after showMore, so the height follows the added rows.
        CommonUtil.setListViewHeightBasedOnChildren(coinfoView.listView);

        //设置监听器
        coinfoView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter is read back from the list instead of using the captured local.
                CoInfoSearchViewAdapter adapter = (CoInfoSearchViewAdapter) coinfoView.listView.getAdapter();

                // 点击的是“查看更多”条目时加载下一页
                if (adapter.isEnd(position)) {
                    adapter.showMore();
                    CommonUtil.setListViewHeightBasedOnChildren(coinfoView.listView);
                    // 查看更多
                } else {
                    Object item = ((CoInfoSearchViewAdapter) coinfoView.listView.getAdapter()).getItem(position);
                    if (!(item instanceof String)) {
                        PelraraMsg msg = new PelraraMsg();
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> map = (HashMap<String, String>) item;
                        msg.setPkgName(pelraraMsg.getPkgName());
                        // The new message carries the source message's package name and SystemID,
                        // and the clicked entry's ID.
                        msg.putArg(COINFO_KEY_ID, map.get(COINFO_KEY_ID));
                        msg.putArg(COINFO_KEY_SYSTEMID, (String) pelraraMsg.getArg(COINFO_KEY_SYSTEMID));
                    }
                }
            }
        });
    }

    private static IMCoinfoViewHolder.CoinfoView createCoinfoView(IMChatListViewHolder holder, boolean isRight) {
        IMCoinfoViewHolder cInfoHolder = holder.coinfoHolder;

        // The inner class needs an enclosing IMCoinfoViewHolder. Storing the result there keeps
        // the chosen pair with the chat row.
        final IMCoinfoViewHolder.CoinfoView coinfoView = cInfoHolder.new CoinfoView();
        cInfoHolder.coinfoView = coinfoView;

        // false selects the left pair and true selects the right pair.
        if (!isRight) {
            coinfoView.coinfoRow = cInfoHolder.coinfoRowLeft;
            coinfoView.listView = cInfoHolder.listViewLeft;
        } else {
            coinfoView.coinfoRow = cInfoHolder.coinfoRowRight;
            coinfoView.listView = cInfoHolder.listViewRight;
        }

        return coinfoView;
    }

    private static void showCoinfoView(IMCoinfoViewHolder.CoinfoView coinfoView) {
        coinfoView.coinfoRow.setVisibility(View.VISIBLE);
        coinfoView.listView.setVisibility(View.VISIBLE);
    }
}
