/*
 * Lets the user pick a location from a list of nearby POIs supplied by the shared locate service.
 * onCreate starts a fixed two-category search around the last fix, shows a progress dialog and
 * attaches the service's list view. A broadcast receiver closes the dialog when the search-finish
 * action arrives. Tapping a row returns the POI's coordinates and address and finishes. finish and
 * onDestroy undo the receiver, the click hook and the attached list.
 */
package cn.com.pelrara.publicinspect.report;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationActivity extends BaseActivity {
    /**
     * 列表视图
     */
    private View listLayout;
    private ViewGroup container;
    private BroadcastReceiver searchReceiver;
    /*
     * 控制数据获取进度框
     */
    private ProgressDialog progressDialog;
    /**
     * The locate service calls this listener for row taps and supplies its own list items, which
     * are cast to MKPoiInfo.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            MKPoiInfo ptinfo = (MKPoiInfo) ((ListView) parent)
                    .getItemAtPosition(pos);

            Intent intent = new Intent();
            // Unlike ChooseLocActivity, these values are integer E6 units, not degrees, under the
            // same "latitude" and "longtitude" keys.
            intent.putExtra("latitude",
                    ptinfo.pt.getLatitudeE6());
            intent.putExtra("longtitude",
                    ptinfo.pt.getLongitudeE6());
            intent.putExtra("addressDesc",
                    ptinfo.address);
            setResult(RESULT_OK, intent);
            finish();
        }
    };


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlocation);

        GeoPoint currPt;
        // With no fix, the search is still issued, centred on GeoPoint(-1, -1).
        if (MainActivity.locateService.getLastLocation() == null) {
            currPt = new GeoPoint(-1, -1);
        } else {
            currPt = new GeoPoint(
                    (int) (MainActivity.locateService.getLastLocation().getLatitude() * 1e6),
                    (int) (MainActivity.locateService.getLastLocation().getLongitude() * 1e6));
        }

        // 执行默认兴趣点搜索
        String[] typeNames = {"美食", "公司"};
        // Searches the two category names around currPt with a radius argument of 5000; the
        // results fill the service's list layout.
        MainActivity.locateService.requestSearch(typeNames, currPt, 5000);

        // 弹出数据获取框
        progressDialog = new ProgressDialog(this);
        // The dialog is dismissed by the search-finish broadcast, by back press or in onDestroy.
        progressDialog.setTitle("请稍候...");
        progressDialog.setMessage("正在查询,请稍候...");
        progressDialog.show();

        // 设置标题
        buildTitle("选取位置", true, "");

        // 显示列表
        container = (ViewGroup) findViewById(R.id.location_view);
        // The click listener must be set before the list is built so rows route taps to
        // itemClickListener.
        MainActivity.locateService.setOnListViewClick(itemClickListener);
        MainActivity.locateService.listLayout = null;
        // listLayout is reset to null so getListLayout is called afresh with this activity.
        listLayout = MainActivity.locateService.getListLayout(this);
        container.addView(listLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 注册查询广播接收器
        registerSearchReceiver();
    }

    /**
     * 注册查询广播接收器
     */
    private void registerSearchReceiver() {
        IntentFilter searchFilter = new IntentFilter();
        searchFilter.addAction("cn.com.pelrara.publicinspect.generalsearch.searchfinish");

        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // 查询完成后关闭进度框
                if ("cn.com.pelrara.publicinspect.generalsearch.searchfinish".equalsIgnoreCase(action)) {
                    // The receiver is registered after the dialog is created, so progressDialog is
                    // never null here.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

        // Unregistered in whichever of finish or onDestroy runs first; nulling the field keeps the
        // other one from unregistering again.
        registerReceiver(searchReceiver, searchFilter);

    }


    /**
     * 顶端标题栏设置
     *
     * @param caption     标题
     * @param showBackBtn 是否显示后退按钮
     * @param rightBtnCap 右按钮文本
     */
    public void buildTitle(String caption, boolean showBackBtn, String rightBtnCap) {
        // Uses this layout's own title views, which is why it does not rely on the base title bar.
        TextView titleTxt = (TextView) findViewById(R.id.location_title_txt);
        Button backBtn = (Button) findViewById(R.id.location_title_back);

        // 显示标题文本
        titleTxt.setText(caption);

        // 判断是否显示后退按钮
        if (showBackBtn) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backBtn.setVisibility(View.GONE);
        }


    }

    /**
     * 关闭前注销广播接收器并移除列表
     */
    @Override
    public void finish() {
        // finish also runs through the back button and row taps, so cleanup happens here before
        // the activity is destroyed.
        if (searchReceiver != null) {
            unregisterReceiver(searchReceiver);
            searchReceiver = null;
        }
        //设置listener为null
        MainActivity.locateService.setOnListViewClick(null);
        // Detaches the service-owned list view so it no longer belongs to this activity's view
        // tree.
        container.removeView(listLayout);
        super.finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Covers destruction without finish, such as a system teardown; it skips the work if
        // finish already cleaned up.
        if (searchReceiver != null) {
            unregisterReceiver(searchReceiver);
            searchReceiver = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back press closes a pending dialog; super then calls finish, which does the rest of the
        // cleanup.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onBackPressed();
    }


}
