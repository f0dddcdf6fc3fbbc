/*
 * Shows the user's saved parking lots and hands the tapped one back to the caller. The list is
 * read as JSON from the "COLLECT_LIST" entry of the "SP_PARKING" preferences and turned into
 * title/address rows for a two-line SimpleAdapter. A tap returns that ParkingPoiBO under the extra
 * "parkingBO" with RESULT_OK. With nothing stored the activity shows a toast and closes at once.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.ningbo.R;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 停车场列表
 */
public class ParkingCollectionActivity extends Activity {

	private ListView listView;
	private ArrayList<ParkingPoiBO> parkingList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_collection);

		// listView must be found before loadCollection sets its adapter.
		initViews();

		loadCollection();
	}

	private void loadCollection() {
		// Starts as an empty list so the field is set even when nothing is stored.
		parkingList=new ArrayList<ParkingPoiBO>();
		String collectStr = SharedPrefTool.getValue("SP_PARKING", "COLLECT_LIST", "");
		if(!TextUtils.isEmpty(collectStr)){
			Gson gson=new Gson();
			// The TypeToken keeps the generic element type so Gson builds ParkingPoiBO objects
			// rather than plain maps.
			Type type=new TypeToken<ArrayList<ParkingPoiBO>>(){}.getType();
			parkingList=gson.fromJson(collectStr, type);

			ArrayList<Map<String,Object>>mapCollection=new ArrayList<Map<String,Object>>();
			// Rows are built in list order, so a row's position indexes straight into parkingList
			// in the click handler.
			for (ParkingPoiBO ParkingPoiBO : parkingList) {
				Map<String,Object>item=new HashMap<String,Object>();
				item.put("title",ParkingPoiBO.getTitle());
				item.put("address", ParkingPoiBO.getAddress());
				mapCollection.add(item);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, mapCollection,
					android.R.layout.simple_list_item_2,
					new String[]{"title","address"}, new int[]{
					android.R.id.text1,
					android.R.id.text2
			});
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					ParkingPoiBO poiBO = parkingList.get(position);
					Intent intent=new Intent();
					intent.putExtra("parkingBO", poiBO);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}else{
			Toast.makeText(ParkingCollectionActivity.this, "无收藏内容！", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	private void initViews() {
		listView=(ListView) findViewById(R.id.listView);

	}

	/**
	 * Takes a View so it fits a click-handler signature; it just closes without setting a result.
	 */
	public void finish(View view){
		finish();
	}


}
