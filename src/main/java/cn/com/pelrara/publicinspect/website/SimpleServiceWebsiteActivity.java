/*
 * Shows a paged list of website entries for group 5, fetched from the server, and opens an entry's
 * address in a browser when it is tapped. onCreate binds the views, then initList wires the
 * adapter and listeners and puts the list into load-more state. Each load-more request goes
 * through loadServerPage, which sends lastId so the server returns the entries after those already
 * held. Results are appended to the websites list that the adapter reads by reference. A per-tap
 * Jsoup task is also built; it stores a fetched page in document for parseDocument.
 */
package cn.com.pelrara.publicinspect.website;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 简单服务网点列表
 * 
 */
@SuppressLint("UseSparseArrays")
public class SimpleServiceWebsiteActivity extends BaseActivity implements XListView.IXListViewListener {
	private Button backButton;
	private XListView listView;
	private BaseAsyn loadTask;
	private WebsiteListAdapter adapter;
	private AsyncTask<Void, Void, Void> itemClickTask;
	private Document document;

	/**
	 * Group id sent with every page request from this screen.
	 */
	public static final int GROUPID = 5;
	private List<WebsiteBO> websites = new ArrayList<WebsiteBO>();
	/**
	 * Id of the last entry held, sent as the start id of the next page request; 0 when the list is
	 * empty.
	 */
	private int lastId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_list_fragment);
		initViews();
		initList();
	}

	private void initViews() {

		backButton = (Button) findViewById(R.id.back);

		listView = (XListView) findViewById(R.id.list);
		TextView news_edit_text = (TextView) findViewById(R.id.news_edit_text);
		news_edit_text.setText("便民服务");
	}

	/**
	 * Requires document to be set, since select is called on it directly. eq is zero-based, so
	 * this takes the rows of the fifth table and the span markup inside the fourth strong element.
	 */
	private void parseDocument() {
		   Elements elementsTr = document.select("table");
		   Elements ele2 = elementsTr.eq(4);
		   Elements td = ele2.select("tr");	   
		   Elements elements = document.select("strong");
		   Elements ele = elements.eq(3);
		   Elements span = ele.select("span");
		   String result = span.html();
		   	}
	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void initList() {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new WebsiteListAdapter(this, websites);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Raw AsyncTask whose overrides delegate to typed helpers: the background step
				// fetches the page into document, and the completion step parses it on the UI
				// thread.
				itemClickTask = new AsyncTask() {
					@Override
					protected void onPostExecute(Object result) {
						finishRun((Void) result);
					};

					protected void finishRun(Void unused) {
						super.onPostExecute(unused);
						//数据解析
						parseDocument();
				    };
					@Override
					protected Object doInBackground(Object[] params) {
						return runInBackground((Void[]) params);
					}
					
					protected Void runInBackground(Void params[]) {
						
							String url = "https://www.jft.net.cn:4433/NewMember/memberAct/memberAction/Member/newmenu.jsp"+"?urlAction=3&t=1444987950272";
							
							// Ten-second connect and read timeout. On IOException the trace is
							// printed and document keeps its previous value, which is what
							// parseDocument then reads.
							try
							{
								//连接采集的页面地址
								document = Jsoup.connect(url).timeout(10000).get();
							} 
							catch (IOException e)
							{
								e.printStackTrace();
							}
							return null;
						
					};
					
				};
				
				// List positions are one ahead of adapter indexes, so position 1 maps to item 0.
				if (position <= adapter.getCount()) {
					WebsiteBO item = adapter.getItem(position - 1);
					// Only entries with a non-empty address open anything; comparing "" with
					// equalsIgnoreCase is the same as an emptiness test.
					if (item.getAddress() != null && !"".equalsIgnoreCase(item.getAddress())) {
						try {
							// A VIEW intent on the parsed address lets the system pick the app. A
							// failure such as no matching activity is caught and logged instead of
							// crashing the screen.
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
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleServiceWebsiteActivity.this.finish();
			}
		});
		// The listener is set before this call, so the list can report the load request back
		// through onLoadMore.
		listView.startLoadMore();
	}

	/**
	 * Cancels only a live, not-yet-cancelled task, then drops the reference so the next load
	 * starts from a new task.
	 */
	private void cancelLoad() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Cancels any pending request first, so at most one page request runs at a time.
	 */
	private void loadServerPage() {
		cancelLoad();
		loadTask = new BaseAsyn(this);
		loadTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {

			@Override
			public Object doInBackground() {
				return WebsiteDAO.getServerPOIList(lastId, GROUPID);
			}

			@Override
			public void onPostExecute(Object result) {
				try {
					// Items are appended on the UI thread, then the list is redrawn.
					if (result != null) {
						// A null result means the server reported an error. An empty list still
						// passes and adds nothing.
						websites.addAll((List<WebsiteBO>) result);
						adapter.setData(websites);
					}
					// Loading indicators are stopped whether or not data arrived.
					listView.stopRefresh();
					listView.stopLoadMore();
					// For example, if the last appended entry has id 42, the next request sends
					// startID 42.
					if (websites.size() > 0)
						lastId = websites.get(websites.size() - 1).getId();
					else
						lastId = 0;
					// Redraws only when a response list was received.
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
}
