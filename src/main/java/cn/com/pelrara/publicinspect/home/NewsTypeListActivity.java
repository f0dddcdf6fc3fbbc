/*
 * Lists the child categories of a news type named in the intent and opens NewsListActivity for the
 * one chosen. onCreate binds the views, reads the type id and title, and attaches an adapter that
 * shares typeList. It then starts LoadTypesTask, which queries the type table through ExecSqlDAO
 * in the background, appends each valid row to typeList and notifies the adapter. Because the
 * adapter holds the same list object, the added rows appear without building a new adapter.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.convenienceservice.PublicNewsTypeBO;
import cn.com.pelrara.publicinspect.tasks.ExecSqlDAO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsTypeListActivity extends BaseActivity{

	private NewsTypeListAdapter adapter;
	private ListView listView;
	private Button backButton;
	private TextView titleView;
	/**
	 * Set to -1 when the intent carries no "newsTypeID" extra.
	 */
	private int newsTypeId ;
	private String title;
	private ArrayList<PublicNewsTypeBO> typeList = new ArrayList<PublicNewsTypeBO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_sub_list);

		// bindViews must come first because readIntentExtras writes to titleView. setupList must
		// come before the task starts because the task's callback updates the adapter.
		bindViews();
		
		readIntentExtras();
		
		setupList();
		
		new LoadTypesTask(this).execute();
	}

	private void bindViews(){
		backButton = (Button) findViewById(R.id.home_sub_backButton);
		titleView = (TextView) findViewById(R.id.home_sub_text);
		listView = (ListView) findViewById(R.id.home_sub_List);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	private void readIntentExtras(){
		Intent intent =getIntent();
		newsTypeId = intent.getIntExtra("newsTypeID", -1);
		title = intent.getStringExtra("title");
		if(title!=null&&!"".equals(title)){
			titleView.setText(title);
		}
	}
	
	private void setupList(){
		adapter = new NewsTypeListAdapter(this, typeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes typeList directly, which matches the row positions because the
				// adapter shows that same list. The "title" and "newsTypeID" extras are the keys
				// NewsListActivity reads.
				Intent intent2 = new Intent();
				intent2.setClass(NewsTypeListActivity.this, NewsListActivity.class);
				intent2.putExtra("title", typeList.get(arg2).getTypeName());
				intent2.putExtra("newsTypeID", typeList.get(arg2).getTypeID());
				startActivity(intent2);
			}
		});
	}


	/**
	 * Shows a progress dialog while the query runs and dismisses it when results arrive, before
	 * filling the list.
	 */
	class LoadTypesTask extends AsyncTask<Object, Void, List<Map<String, String>>>{
		private XProgressDialog progressDialog;
		private Activity activity;
		
		public LoadTypesTask(Activity activity){
			this.activity = activity;
			progressDialog = new XProgressDialog(activity, R.style.xprogressdialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("正在获取数据");
			progressDialog.show();
		}
		
		@Override
		protected List<Map<String, String>> doInBackground(Object... arg) {
			return queryTypes(arg);
		}
		
		protected List<Map<String, String>> queryTypes(Object... arg) {
			// Selects the types whose seniorID equals newsTypeId, ordered by id. The short column
			// aliases TI, TN, SI and TL are the keys onTypesLoaded reads back.
			String sql="select newsTypeID as TI,newsTypeName as TN,seniorID as SI,typeLevel as TL" +
					" from dlsys.tcDicPublicNewsType" +
					" where seniorID="+newsTypeId+
					" order by newsTypeID";
			ExecSqlDAO dao = ExecSqlDAO.instance();
			return dao.execSql(sql);
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			onTypesLoaded(result);
		}
		
		protected void onTypesLoaded(List<Map<String, String>> result) {
			super.onPostExecute(result);

			if(progressDialog!=null)
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			
			int newsTypeID = -1;
			// A null or empty result leaves typeList unchanged and skips the adapter notification.
			if (result != null && result.size() > 0) {
				for(int i=0;i<result.size();i++){
					PublicNewsTypeBO type = new PublicNewsTypeBO();
					// Rows whose TI is negative, or unparsable and so given the -1 default, are
					// skipped. The level and senior id default to 0.
					newsTypeID = TypeConvert.parseInt(result.get(i).get("TI"), -1);
					if(newsTypeID>=0){
						type.setTypeID(newsTypeID);
						type.setTypeName(result.get(i).get("TN"));
						type.setLevel(TypeConvert.parseInt(result.get(i).get("TL"), 0));
						type.setSeniorID(TypeConvert.parseInt(result.get(i).get("SI"), 0));
						
						typeList.add(type);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
