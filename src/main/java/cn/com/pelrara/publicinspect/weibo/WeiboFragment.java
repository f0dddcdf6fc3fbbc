/*
 * Builds its whole view once in onCreate: inflates the dial layout, sets the title and back
 * button, then fills the list from the values stored in shared preferences. onCreateView only
 * returns that prebuilt view.
 */
package cn.com.pelrara.publicinspect.weibo;

import android.content.Intent;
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
import cn.com.pelrara.publicinspect.classification.WebViewActivity;
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.List;

/**
 * 官方微博 tab: lists the city's official Weibo accounts that publicLogin stored (oData group "2",
 * name = account, value = address); a tap opens the account page in WebViewActivity. Built like
 * DialFragment, on the same list layout.
 */
public class WeiboFragment extends BaseFragment
{
	/**
	 * Created in onCreate and returned from every onCreateView call, so the same view tree is
	 * reused.
	 */
	ViewGroup rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dial, null);
		buildTitle("官方微博", MainActivity.getBtnBack(MainFunctionBtnBO.WEIBO), rootView, R.id.dail_title, R.id.dail_back);
		// Registers a back-button entry titled 官方微博 with MainActivity.
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("官方微博", null));

		loadWeiboList();
	}

	private void loadWeiboList()
	{
		LinearLayout table = (LinearLayout) rootView.findViewById(R.id.dial_list);
		List<NameValueBO> weiboList = SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_WEIBO, "OfficialDataWeiBo");
		// An empty list shows a toast and leaves the table empty.
		if (weiboList.size() <= 0)
		{
			Toast.makeText(getActivity(), "没有官方微博信息!", Toast.LENGTH_LONG).show();
			return;
		}

		for (int i = 0; i < weiboList.size(); i++)
		{
			final NameValueBO item = weiboList.get(i);
			LinearLayout listItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.page_list_item, null);
			// Each row's view id is its position in the list.
			listItem.setId(i);
			TextView leftView = (TextView) listItem.findViewById(R.id.page_list_item_tvLeft);

			// The first row gets the top background, the last the bottom one, the rest the middle
			// one. A single row counts as first, so it gets the top background.
			if (i == 0) listItem.setBackgroundResource(R.drawable.setting_up);
			else if (i == weiboList.size() - 1) listItem.setBackgroundResource(R.drawable.setting_down);
			else listItem.setBackgroundResource(R.drawable.setting_middle);

			listItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// An empty value shows a toast instead of opening a page.
					if (!"".equals(item.getValue()))
					{
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						// The page title is the account name and the URL is the stored value.
						intent.putExtra(WebViewActivity.WEBTITLE, item.getName());
						intent.putExtra(WebViewActivity.WEBURL, item.getValue());
						startActivity(intent);
					}
					else
					{
						Toast.makeText(getActivity(), "微博地址为空!", Toast.LENGTH_LONG).show();
					}
				}
			});

			leftView.setText(item.getName());
			table.addView(listItem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view returned by the superclass is ignored; the prebuilt rootView is used.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
}
