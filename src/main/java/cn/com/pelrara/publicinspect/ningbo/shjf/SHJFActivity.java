/*
 * Shows a three-cell grid for water, electricity and gas bills, and a tap opens an external
 * payment app through a deep link that carries the chosen bill type. initGrid builds MoreGridBO
 * items, each tagged with a grid type, and hands them to a MoreGridAdapter. The click listener
 * reads the type back from the adapter and maps it to a type string for launchPayment.
 * launchPayment first checks with PackageManager that the app is installed; if it is not, it opens
 * the app-store page for that package instead of the link.
 */
package cn.com.pelrara.publicinspect.ningbo.shjf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.home.MoreGridAdapter;
import cn.com.pelrara.publicinspect.ningbo.R;

import java.util.ArrayList;

public class SHJFActivity extends Activity {
    private GridView gridView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shjf);
        initGrid();
    }

    /**
     * The cells are built in display order, and the click position indexes this same list through
     * the adapter.
     */
    private void initGrid() {
        gridView = (GridView) findViewById(R.id.gridView);
        ArrayList<MoreGridBO> list = new ArrayList<MoreGridBO>();
        // The gridBO variable is reused, but each cell gets a new object, so the three list
        // entries are distinct.
        MoreGridBO gridBO = new MoreGridBO();
        gridBO.setTitle("水");
        gridBO.setImageResoureceID(R.drawable.v2_jiaofei_water);
        gridBO.setGridType(MoreGridBO.GRID_TYPE_WATER);
        list.add(gridBO);

        gridBO = new MoreGridBO();
        gridBO.setTitle("电");
        gridBO.setImageResoureceID(R.drawable.v2_jiaofei_electric);
        gridBO.setGridType(MoreGridBO.GRID_TYPE_ELECTRIC);
        list.add(gridBO);

        gridBO = new MoreGridBO();
        gridBO.setTitle("燃气");
        gridBO.setImageResoureceID(R.drawable.v2_jiaofei_gas);
        gridBO.setGridType(MoreGridBO.GRID_TYPE_GAS);
        list.add(gridBO);

        final MoreGridAdapter adapter = new MoreGridAdapter(this,list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type stored on the item decides the action, not the position, so reordering
                // the cells keeps each mapping intact; any other type does nothing.
                MoreGridBO bo = (MoreGridBO) adapter.getItem(position);
                switch (bo.getGridType()){
                    case MoreGridBO.GRID_TYPE_WATER:
                        launchPayment("water");
                        break;
                    case MoreGridBO.GRID_TYPE_ELECTRIC:
                        launchPayment("electric");
                        break;
                    case MoreGridBO.GRID_TYPE_GAS:
                        launchPayment("gas");
                        break;
                }
            }
        });

    }

    /**
     * type is the string placed in the subBizType parameter, and the grid listener passes one of
     * "water", "electric" or "gas".
     */
    private void launchPayment(String type) {
        // The deep link is built only when the package lookup succeeds; otherwise the app-store
        // branch runs.
        if (isPackageInstalled(this,"com.eg.android.AlipayGphone")){
            // For example, type "gas" yields a URL whose subBizType reads gas, followed by the
            // fixed source, area-code and city parameters.
            String url = "alipays://platformapi/startapp?appId=20000193" +
                    "&url=/www/setNewAccount.htm?" +
                    "subBizType="+type+
                    "&sourceId=jiaofeihd_smylb_hangzhou630" +
                    "&adcode=330200&city=宁波" ;
            // instId is appended with an empty value.
            url=url+"&instId=";
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
        } else {
            // The market: URI asks an installed store app to show this package's page;
            // FLAG_ACTIVITY_NEW_TASK is added only to this intent.
            Uri uri = Uri.parse("market://details?id="+ "com.eg.android.AlipayGphone");//跳转应用市场
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The toast, which asks the user to install the client first, is shown before the
            // store opens.
            Toast.makeText(this, "请先安装支付宝客户端！", Toast.LENGTH_SHORT).show();
            startActivity(intent);

        }
    }

    /**
     * 判断某个App是否安装
     */
    private boolean isPackageInstalled(Context context,String packageName) {
        // packageInfo stays null when getPackageInfo throws NameNotFoundException, so the method
        // returns true only if the lookup succeeded; flags 0 requests no extra details.
        PackageInfo packageInfo = null;
        try {
            PackageManager pm=context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    /**
     * The public (View) signature is the form that android:onClick layout handlers need; it only
     * closes this screen.
     */
    public void back(View view) {
        finish();
    }
}
