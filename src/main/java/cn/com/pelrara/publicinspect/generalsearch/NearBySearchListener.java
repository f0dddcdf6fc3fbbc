/*
 * Opens the nearby-search screen when a general-search item is tapped, handing the tapped item
 * over as the "key" extra.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

public class NearBySearchListener implements GeneralSearchFragment.ISeachClick {

    public static final String PUBLIC_REPORT = "PUBLIC_REPORT";
    public static final String NEAR_ALL = "ALL";

    public static final String NEAR_CESUO = "CG_CESUO";
    public static final String NEAR_JIGUAN = "CG_JIGUAN";
    public static final String NEAR_TINGCHE = "CG_TINGCHE";
    public static final String NEAR_ANJIAN = "CG_ANJIAN";
    Context context;

    public NearBySearchListener() {

    }

    public NearBySearchListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSearch(GeneralSearchFragment.SearchItem item) {
        // Public-report items are ignored, as are items whose label contains the full-width "（0）"
        // count, so empty categories open nothing. The context must be set through the Context
        // constructor.
        if (!item.getSkey().equals(PUBLIC_REPORT) && !item.getName().contains("（0）")){
            Intent intent = new Intent(this.context, NearBySearchActivity.class);
            intent.putExtra("key", item);
            intent.putExtra("titieName", "我的周边");
            this.context.startActivity(intent);
        }
    }

}
