/*
 * onCreate loads the current user's home selection and the full catalog, drops volunteer groups
 * outside city 153, marks catalog entries whose type is already selected, and binds them to a list
 * with every group expanded. Taps go through one listener: in edit mode they add entries through
 * addItem, otherwise HomeUtils opens the entry as a grid item. The selected list is the shared
 * state; isSelected compares types against it, and addItem appends, saves and rolls back if the
 * save fails.
 */
package cn.com.pelrara.publicinspect.home.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.util.List;

/**
 * 首页功能管理：lists the whole catalog by group; in edit mode an entry not yet on the home page
 * can be added, and the selection is saved for the current user. Opened with request code 1000
 * from the home grid, so the caller reloads its items when this closes with RESULT_OK.
 */
public class HomeManageActivity extends BaseActivity {

    private List<ItemEntry> selected;
    private List<ItemEntry> groups;
    private ItemAllListAdapter adapter;
    private Button editButton;
    private InfoPersonalBO person;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_manage);
        buildTitle("首页管理", true, (ViewGroup) findViewById(android.R.id.content), R.id.home_manage_title, R.id.home_manage_back);
        setTitleBackgroundColor();

        person = InfoPersonalDAO.queryCurinfoPersonal();
        selected = HomeUtils.loadSelected(this, person);
        groups = HomeUtils.loadAllItems(this);
        // 志愿者分组只在城市代码为153时显示，同 MoreActivity
        for (int i = groups.size() - 1; i >= 0 && !"153".equals(SysConfig.getNowcitycode()); i--) {
            if (groups.get(i).getType().endsWith("VOL")) {
                groups.remove(i);
            }
        }
        // Marking happens before the adapter is built, so the adapter receives entries whose
        // selected flags are already set.
        markSelected(groups);

        adapter = new ItemAllListAdapter(this, groups);
        adapter.setOnItemClickListener(new ItemAllListAdapter.OnItemClickListener() {
            @Override
            public void onClick(ItemEntry entry) {
                if (adapter.isEdit()) {
                    // Taps on entries already marked selected do nothing in edit mode.
                    if (!entry.getSelected()) {
                        addItem(entry);
                    }
                } else {
                    HomeUtils.handleGridClick(HomeUtils.parseItemEntryToBO(entry, HomeManageActivity.this), HomeManageActivity.this);
                }
            }
        });
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.home_manage_list);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        // All groups are expanded, and the indicator is hidden at 295, so the whole catalog shows
        // at once.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }

        editButton = (Button) findViewById(R.id.home_manage_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text names the state the next tap switches to: 完成 while editing, 编辑
                // otherwise.
                if (adapter.isEdit()) {
                    adapter.endEdit();
                    editButton.setText("编辑");
                } else {
                    adapter.startEdit();
                    editButton.setText("完成");
                }
            }
        });
    }

    /** Entries of the catalog whose type is already on the home page show as selected. */
    private void markSelected(List<ItemEntry> entries) {
        // Null children end the recursion at leaf entries, so groups and their children are marked
        // alike.
        if (entries == null) {
            return;
        }
        for (ItemEntry entry : entries) {
            entry.setSelected(isSelected(entry));
            markSelected(entry.getChildren());
        }
    }

    private boolean isSelected(ItemEntry entry) {
        for (ItemEntry each : selected) {
            // Entries match only by type string; TextUtils.equals also counts two null types as
            // equal.
            if (TextUtils.equals(each.getType(), entry.getType())) {
                return true;
            }
        }
        return false;
    }

    /** Adds an entry (or a whole group) to the home page and saves the selection. */
    public void addItem(ItemEntry entry) {
        // A type already selected is not added again, so this method never puts a duplicate type
        // into selected.
        if (isSelected(entry)) {
            return;
        }
        entry.setSelected(true);
        selected.add(entry);
        if (HomeUtils.saveSelected(selected, person)) {
            // RESULT_OK is set only after a successful save, so the caller reloads its items only
            // when the saved selection changed.
            setResult(RESULT_OK);
            Toast.makeText(this, "已添加到首页", Toast.LENGTH_SHORT).show();
        } else {
            // The entry just appended is the last element, so removing it and clearing its mark
            // returns memory to the saved state.
            selected.remove(selected.size() - 1);
            entry.setSelected(false);
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // The list is redrawn in both outcomes, so the row shows the mark that now holds.
        adapter.notifyDataSetChanged();
    }
}
