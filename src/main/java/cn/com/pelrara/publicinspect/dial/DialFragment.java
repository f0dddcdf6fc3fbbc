/*
 * A fragment version of the quick-dial list. It builds its whole view in onCreate: it inflates the
 * layout, sets the title and back behaviour through BaseFragment and MainActivity, and fills one
 * row per phone entry from shared preferences. onCreateView then returns that view. Tapping a row
 * dials its number with ACTION_CALL, and an empty list only produces a toast.
 */
package cn.com.pelrara.publicinspect.dial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.List;

/**
 * 常用电话控制类
 */
@SuppressLint("UseSparseArrays")
public class DialFragment extends BaseFragment
{
	ViewGroup rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState
			)
	{
		super.onCreate(savedInstanceState);
		// Inflating here, before onCreateView, means the rows are built once per fragment instance
		// and the same view is handed back later.
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dial, null);
		// Passes the title text, the back target for QUICKDIAL, and the ids of the title and back
		// views inside rootView to buildTitle.
		buildTitle("快速拨号", MainActivity.getBtnBack(MainFunctionBtnBO.QUICKDIAL), rootView, R.id.dail_title, R.id.dail_back);
		// Registers a back-stack entry with the hosting MainActivity; this runs in onCreate, after
		// the fragment is attached.
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("快速拨号", null));
		
		loadDialList();
	}

	private void loadDialList()
	{
		LinearLayout table =(LinearLayout) rootView.findViewById(R.id.dial_list);
		
		List<NameValueBO> dailList = SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_DAIL ,"OfficialDataDail");
		if(dailList.size()<=0)
		{
			Toast.makeText(getActivity(),"没有增加相关电话号码!", Toast.LENGTH_LONG).show();	
			return;
		}
		
		for (int i = 0 ;i<dailList.size();i ++)
		{
			final NameValueBO item = dailList.get(i);
			
			LinearLayout  listItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.page_list_item, null);
			// Each row's view id is its list index.
			listItem.setId(i);
			TextView leftView = (TextView)listItem.findViewById(R.id.page_list_item_tvLeft);
			TextView rightView=(TextView)listItem.findViewById(R.id.page_list_item_tvRight);
			
			// Uses the same rule as the activity: top background for the first row, bottom for the
			// last, middle for the rest. A single row gets only the top background.
			if(i==0) 		listItem.setBackgroundResource(R.drawable.setting_up);
			else if(i==dailList.size()-1) 		listItem.setBackgroundResource(R.drawable.setting_down);
			else 		listItem.setBackgroundResource(R.drawable.setting_middle);
			
			listItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// An empty number shows the dial-failed toast; otherwise the call intent is
					// started through the fragment.
					if (!"".equals(item.getValue())) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + item.getValue()));
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(),
								"拨号失败!", Toast.LENGTH_LONG)
								.show();
					}	
				}
			});
			
			leftView.setText(item.getName());
			rightView.setText(item.getValue());
			table.addView(listItem);
		}
		
	}
	/**
	 * The superclass result is ignored and the rootView prepared in onCreate is returned; it was
	 * inflated without a parent, so it can be attached to the container.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState
			)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
}
