package cn.com.pelrara.publicinspect.widget.bottomselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.AddressPickerData;
import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的逐级选择框，最多四级。顶部一排页签显示各级已选的名称，点页签回到该级重选；
 * 下面列出当前级的选项。选中一项后取下一级，没有下一级（或已到第四级）时把各级选择交给
 * OnAddressSelectedListener，对话框由监听方关闭。
 */
public class BottomDialog extends Dialog {

	private static final int MAX_LEVEL = 4;

	private final AddressPickerData data;
	private OnAddressSelectedListener listener;

	private final TextView[] tabs = new TextView[MAX_LEVEL];
	private final BaseBO[] selected = new BaseBO[MAX_LEVEL];
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private final List<String> names = new ArrayList<String>();
	/** 当前列出的选项及其所在级 */
	private List<BaseBO> items = new ArrayList<BaseBO>();
	private int level = 0;

	public BottomDialog(Context context, AddressPickerData data) {
		super(context);
		this.data = data;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottomdialog_selector);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);

		int[] tabIds = {R.id.bottomdialog_tab0, R.id.bottomdialog_tab1, R.id.bottomdialog_tab2, R.id.bottomdialog_tab3};
		for (int i = 0; i < MAX_LEVEL; i++) {
			tabs[i] = (TextView) findViewById(tabIds[i]);
			final int tabLevel = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLevel(tabLevel);
				}
			});
		}

		listView = (ListView) findViewById(R.id.bottomdialog_list);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(items.get(position));
			}
		});

		showLevel(0);
	}

	public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 列出第targetLevel级的选项，该级及以下的选择清空
	 */
	private void showLevel(int targetLevel) {
		showItems(targetLevel, data.getItems(targetLevel, targetLevel == 0 ? null : selected[targetLevel - 1]));
	}

	private void showItems(int targetLevel, List<BaseBO> list) {
		level = targetLevel;
		for (int i = targetLevel; i < MAX_LEVEL; i++) {
			selected[i] = null;
		}
		items = list == null ? new ArrayList<BaseBO>() : list;
		names.clear();
		for (BaseBO bo : items) {
			names.add(bo.name);
		}
		adapter.notifyDataSetChanged();
		updateTabs();
	}

	private void select(BaseBO bo) {
		selected[level] = bo;
		if (level + 1 < MAX_LEVEL) {
			List<BaseBO> next = data.getItems(level + 1, bo);
			if (next != null && next.size() > 0) {
				showItems(level + 1, next);
				return;
			}
		}
		updateTabs();
		if (listener != null) {
			listener.onAddressSelected(selected[0], selected[1], selected[2], selected[3]);
		}
	}

	private void updateTabs() {
		for (int i = 0; i < MAX_LEVEL; i++) {
			if (selected[i] != null) {
				tabs[i].setVisibility(View.VISIBLE);
				tabs[i].setText(selected[i].name);
				tabs[i].setSelected(false);
			} else if (i == level) {
				// 正在选择的这一级
				tabs[i].setVisibility(View.VISIBLE);
				tabs[i].setText(R.string.bottomdialog_choose);
				tabs[i].setSelected(true);
			} else {
				tabs[i].setVisibility(View.GONE);
			}
		}
	}
}
