/*
 * Forwards each click on a grid item to HomeUtils.handleGridClick, passing the MoreGridBO at the
 * clicked position together with the host activity.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.home.manage.HomeUtils;

import java.util.ArrayList;

public class GridItemClickListner implements AdapterView.OnItemClickListener {
    private Activity activity;
    private ArrayList<MoreGridBO> items;
    private int mode;

    public GridItemClickListner(Activity act, ArrayList<MoreGridBO> items) {
        this.activity = act;
        this.items = items;
    }

    public GridItemClickListner(Activity act, int type, ArrayList<MoreGridBO> items) {
        this.items = items;
        this.mode = type;
        this.activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // The position indexes items directly, so the list must hold the same items in the same
        // order as the grid's adapter; a shorter list throws IndexOutOfBoundsException.
        HomeUtils.handleGridClick(items.get(position), activity);
    }

}
