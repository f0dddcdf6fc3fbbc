/*
 * Fragment version of the paged website list, requesting group 3. It inflates its view tree in
 * onCreate and returns that tree from onCreateView. It adds a back-button entry to MainActivity
 * and hides its own back button. Paging by lastId, appending into the websites list and
 * tap-to-browse work as in SimpleServiceWebsiteActivity.
 */
package cn.com.pelrara.publicinspect.website;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网站列表
 * 
 */
@SuppressLint("UseSparseArrays")
public class WebsiteFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	private Button backButton;
	private XListView listView;
	private BaseAsyn loadTask;
	/**
	 * Inflated once in onCreate with no parent, so every onCreateView call returns this same tree.
	 */
	ViewGroup rootView = null;
	private WebsiteListAdapter adapter;

	private List<WebsiteBO> websites = new ArrayList<WebsiteBO>();
	private int lastId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating here rather than in onCreateView means the views and the first load exist
		// before the fragment is laid out.
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.website_list_fragment, null);
		initViews();
		initList();
	}

	private void initViews() {
		MainActivity main = this.getMainActivity();
		// Navigation back is handled by the host activity's button entry, not by this fragment's
		// own button.
		main.addBackButton(new MainActivity.BackButtonBO("快速拨号", null));

		backButton = (Button) rootView.findViewById(R.id.back);
		listView = (XListView) rootView.findViewById(R.id.list);
	}

	@SuppressWarnings("deprecation")
	private void initList() {
		// Hidden because the host activity supplies the back control.
		backButton.setVisibility(View.GONE);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new WebsiteListAdapter(getActivity(), websites);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of adapter indexes, so position 1 maps to item 0. Only
				// non-empty addresses open a browser.
				if (position <= adapter.getCount()) {
					WebsiteBO item = adapter.getItem(position - 1);
					if (item.getAddress() != null && !"".equalsIgnoreCase(item.getAddress())) {
						try {
							Intent browserIntent = new Intent("android.intent.action.VIEW");
							browserIntent.setData(Uri.parse(item.getAddress()));
							startActivity(browserIntent);
						} catch (Exception e) {
							Logger.debug("[DialFragment]", e.getMessage());
						}
					}
				}
			}
		});
		backButton.setOnClickListener(this);
		// The listener is set first, so the load request can come back through onLoadMore.
		listView.startLoadMore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void cancelLoad() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Cancels any pending request first, so one page request runs at a time.
	 */
	private void loadServerPage() {
		cancelLoad();
		loadTask = new BaseAsyn(getActivity());
		loadTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {

			@Override
			public Object doInBackground() {
				// Group 3 is fixed for this fragment.
				return WebsiteDAO.getServerPOIList(lastId, 3);
			}

			@Override
			public void onPostExecute(Object result) {
				try {
					if (result != null) {
						websites.addAll((List<WebsiteBO>) result);
						adapter.setData(websites);
					}
					listView.stopRefresh();
					listView.stopLoadMore();
					// Keeps the last held id as the next start id; for example, last id 17 means
					// the next request sends startID 17.
					if (websites.size() > 0)
						lastId = websites.get(websites.size() - 1).getId();
					else
						lastId = 0;
					if (result != null)
						adapter.notifyDataSetChanged();

				} catch (Exception e) {
					Logger.debug("[DialFragment]", e.getMessage());
				}
			}
		});
		loadTask.execute();
	}

	@Override
	public void onRefresh() {
		Logger.debug("[DialFragment]", "refresh");
		listView.stopRefresh();
		listView.stopLoadMore();
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onLoadMore() {
		loadServerPage();
	}

	@Override
	public void onClick(View arg0) {
	}

}
