package cn.com.pelrara.publicinspect.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * XListView as the paged list screens (TelListActivity, ServerListActivity...) use it: load more
 * enabled, the screen as listener, the first page asked for through startLoadMore, and
 * stopRefresh/stopLoadMore called when a load ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewTest {
	private XListView listView;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new XListView(activity);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
				assertEquals("正在加载...", text(R.id.xlistview_header_hint_textview));
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"a", "b", "c"}));
		activity.setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) listView.findViewById(id)).getText().toString();
	}

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		float step = (toY - fromY) / 5;
		for (int i = 1; i <= 5; i++) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + step * i, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesOnlyPastHeaderHeight() {
		drag(100, 150); // 50px of finger is under 60dp of header
		assertEquals(0, refreshes);

		drag(100, 400);
		assertEquals(1, refreshes);
		assertEquals("下拉刷新", text(R.id.xlistview_header_hint_textview));
	}

	@Test
	public void loadMoreFromStartPullUpAndFooterClick() {
		listView.startLoadMore();
		listView.startLoadMore(); // ignored while the first page is loading
		assertEquals(1, loads);
		assertEquals("正在加载...", text(R.id.xlistview_footer_hint_textview));

		listView.stopLoadMore();
		assertEquals("查看更多", text(R.id.xlistview_footer_hint_textview));

		drag(400, 150);
		assertEquals(2, loads);
		listView.stopLoadMore();

		((android.view.View) listView.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick();
		assertEquals(3, loads);
		assertEquals(0, refreshes);
	}
}
