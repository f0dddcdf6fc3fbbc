/*
 * Checks the home-page manage screen in edit mode. A tap adds a catalogue entry, a repeated tap
 * does not add it twice, and the change is saved. The test counts the saved entries through
 * HomeUtils.loadSelected for the current person. It switches to edit mode and searches the
 * expandable list's grids for the TYPE_WEIBO entry. It taps that entry twice, then reloads the
 * saved entries and expects exactly one more, with RESULT_OK set on the activity.
 */
package cn.com.pelrara.publicinspect.home.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In edit mode an entry of the catalog that is not on the home page yet is added once, and saved. */
@RunWith(RobolectricTestRunner.class)
public class HomeManageActivityTest {

    /**
     * Linear scan by type; an empty list gives false.
     */
    private static boolean hasType(List<ItemEntry> entries, String type) {
        for (ItemEntry e : entries) {
            if (type.equals(e.getType())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addedEntryIsSavedOnce() {
        HomeManageActivity activity = Robolectric.buildActivity(HomeManageActivity.class).setup().get();
        // Baseline taken before any edit, against which the single added entry is measured.
        int before = HomeUtils.loadSelected(activity, InfoPersonalDAO.queryCurinfoPersonal()).size();
        JobTestSupport.tap(activity.findViewById(R.id.home_manage_edit));
        // Running the main looper applies the edit-mode change before the list's children are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.home_manage_list);
        AllGridView grid = null;
        int position = -1;
        // The outer loop stops at the first grid holding the entry. The inner loop has no break,
        // so position is the last matching index in that grid.
        for (int i = 0; i < list.getChildCount() && grid == null; i++) {
            if (list.getChildAt(i) instanceof AllGridView) {
                ListAdapter items = ((AllGridView) list.getChildAt(i)).getAdapter();
                for (int j = 0; j < items.getCount(); j++) {
                    if ("TYPE_WEIBO".equals(((ItemEntry) items.getItem(j)).getType())) {
                        grid = (AllGridView) list.getChildAt(i);
                        position = j;
                    }
                }
            }
        }
        assertNotNull("城管微博 not shown", grid);
        // Clicking twice at the same position checks that a repeated tap does not add the entry
        // again, as the before + 1 assertion below requires.
        grid.performItemClick(null, position, position);
        grid.performItemClick(null, position, position);

        // Reloading from storage, not from the adapter, proves the selection was saved.
        List<ItemEntry> saved = HomeUtils.loadSelected(activity, InfoPersonalDAO.queryCurinfoPersonal());
        assertEquals(before + 1, saved.size());
        assertTrue(hasType(saved, "TYPE_WEIBO"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
