/*
 * Shows the quick-dial phone list read from shared preferences, one row per NameValueBO with the
 * name on the left and the number on the right. Tapping a row starts an ACTION_CALL intent for
 * that number. If the list is empty, a toast is shown and no rows are added.
 */
package cn.com.pelrara.publicinspect.dial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.List;

public class DialActivity extends BaseActivity
{
	ViewGroup rootView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState
			)
	{
		super.onCreate(savedInstanceState);
		// loadDialList inflates a second copy of the same layout and sets it as the content view,
		// replacing this one; the rows go into that second copy.
		setContentView(R.layout.dial);
		loadDialList();
	}
	
	private void loadDialList()
	{
		// The rows must be added to rootView because it is the view actually displayed.
		rootView = (ViewGroup) LayoutInflater.from(DialActivity.this).inflate(R.layout.dial, null);
		// 显示填充列表的视图
		setContentView(rootView);
		LinearLayout table =(LinearLayout) rootView.findViewById(R.id.dial_list);
		
		List<NameValueBO> dailList = SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_DAIL ,"OfficialDataDail");
		if(dailList.size()<=0)
		{
			Toast.makeText(DialActivity.this,"没有增加相关电话号码!", Toast.LENGTH_LONG).show();	
			return;
		}
		
		for (int i = 0 ;i<dailList.size();i ++)
		{
			final NameValueBO item = dailList.get(i);
			
			LinearLayout  listItem = (LinearLayout) LayoutInflater.from(DialActivity.this).inflate(R.layout.page_list_item, null);
			// Each row's view id is its list index.
			listItem.setId(i);
			TextView leftView = (TextView)listItem.findViewById(R.id.page_list_item_tvLeft);
			TextView rightView=(TextView)listItem.findViewById(R.id.page_list_item_tvRight);
			
			// The first row gets the top background, the last gets the bottom one, and the rows in
			// between get the middle one. With a single row only the top background is used, and
			// with two rows it is top then bottom.
			if(i==0) 		listItem.setBackgroundResource(R.drawable.setting_up);
			else if(i==dailList.size()-1) 		listItem.setBackgroundResource(R.drawable.setting_down);
			else 		listItem.setBackgroundResource(R.drawable.setting_middle);
			
			listItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// item is captured per iteration, so each row dials its own number; an empty
					// value shows the dial-failed toast instead.
					if (!"".equals(item.getValue())) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + item.getValue()));
						startActivity(intent);
					} else {
						Toast.makeText(DialActivity.this,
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
}
