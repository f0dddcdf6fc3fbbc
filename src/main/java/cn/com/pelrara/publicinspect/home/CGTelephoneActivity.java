/*
 * Shows telephone numbers stored in shared preferences and opens the dialer for them. onCreate
 * reads the name/value list and picks one of three paths by its size: none gives a toast, exactly
 * one opens the dialer at once, and two or more are listed through MyAdapter. In that list,
 * tapping a row's picture dials the row's value. Data must be given to the adapter before it is
 * attached, since getCount reads dataList directly.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.List;

/**
 * 电话号码列表
 * 
 */
public class CGTelephoneActivity extends BaseActivity {
	private static String TAG = "[CGTelephoneActivity]";
	private static CGTelephoneActivity instance = null;
	private MyAdapter adapter;
	private ListView listView;

	/**
	 * Lazily creates one object with the plain constructor and keeps it in the static field;
	 * onCreate never assigns that field.
	 */
	public static CGTelephoneActivity getInstance() {
		if (null == instance)
			instance = new CGTelephoneActivity();
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_tel_list);

		Button btnBack = (Button) findViewById(R.id.user_list_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.tel_list);
		adapter = new MyAdapter(this);
		List<NameValueBO> list = SharedPrefTool.getValueList(
				SPKeys.SP_CITY_ODATA_DAIL,"OfficialDataDail");
		// Null and empty are handled alike: only a toast, and the activity stays on an empty list.
		if (list == null || list.size()<=0) {
			Toast.makeText(this, "没有增加相关电话号码!",Toast.LENGTH_LONG).show();
		}else if(list.size()==1){
			// "android.intent.action.VIEW" with a tel: URI opens the dialer with the trimmed
			// number filled in, without placing the call; this activity remains underneath.
			Intent phoneIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("tel:" + list.get(0).getValue().trim()));
				startActivity(phoneIntent); // 打开拨号界面

		}else {
			// setDataList must come before setAdapter, because getCount throws on a null dataList.
			adapter.setDataList(list);
			listView.setAdapter(adapter);
		}
	}

	class MyAdapter extends BaseAdapter {
		private List<NameValueBO> dataList;
		protected Context context;

		public List<NameValueBO> getDataList() {
			return dataList;
		}

		public void setDataList(List<NameValueBO> dataList) {
			this.dataList = dataList;
		}

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView telephoneView;
			TextView nameView;
			ImageView picView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row carries its ViewHolder as a tag, so the lookups are done only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cg_tel_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.cg_list_name);
				viewHolder.telephoneView = (TextView) convertView
						.findViewById(R.id.cg_list_telephone);
				viewHolder.picView = (ImageView) convertView
						.findViewById(R.id.cg_tel_pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String name = dataList.get(position).getName();
			final String value = dataList.get(position).getValue();
			// The listener is replaced on every bind, so a recycled row always dials the number of
			// its current position.
			viewHolder.picView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneIntent = new Intent("android.intent.action.VIEW",
							Uri.parse("tel:" + value.trim()));
						startActivity(phoneIntent); // 打开拨号界面

				}
			});
			viewHolder.nameView.setText(name);
			viewHolder.telephoneView.setText(value);
			return convertView;
		}

	}

}
