/*
 * Lets the user type a place keyword, shows AMap input suggestions for it while typing, and
 * returns the tapped suggestion to the caller. Each text change starts an asynchronous suggestion
 * request. Its result reaches onGetInputtips only if the text has not changed since the request.
 * That method then swaps in both a new adapter and the tips list that item clicks read from.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.ningbo.amap.util.ToastUtil;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * 停车诱导的关键字输入页：边输入边取高德输入提示，点中一条后把它作为 "ExtraTip"
 * 以 ParkingSearchActivity.RESULT_CODE_INPUTTIPS 交回。
 */
public class InputTipsActivity extends Activity implements TextWatcher, Inputtips.InputtipsListener {

	private ListView tipsList;
	private List<Tip> tips;
	/**
	 * Holds the latest trimmed text; responses for any other keyword are dropped.
	 */
	private String currentKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText input = new EditText(this);
		input.setHint("搜索地点");
		input.setSingleLine(true);
		input.addTextChangedListener(this);
		root.addView(input);
		tipsList = new ListView(this);
		tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes tips, the same list the current adapter was built from, so
				// both must be replaced together as onGetInputtips does.
				intent.putExtra("ExtraTip", tips.get(position));
				setResult(ParkingSearchActivity.RESULT_CODE_INPUTTIPS, intent);
				finish();
			}
		});
		root.addView(tipsList);
		setContentView(root);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		final String keyword = s.toString().trim();
		currentKeyword = keyword;
		// Blank input sends no request and instead feeds a null list through the normal result
		// path, which sets tips to null.
		if (keyword.length() == 0) {
			onGetInputtips(null, AMapException.CODE_AMAP_SUCCESS);
			return;
		}
		Inputtips inputtips = new Inputtips(this, new InputtipsQuery(keyword, ""));
		inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(List<Tip> list, int rCode) {
				// Each request keeps its own keyword. Typing "ab" and then "abc" sends two
				// requests, and the "ab" reply is ignored even if it arrives last.
				if (keyword.equals(currentKeyword)) {
					InputTipsActivity.this.onGetInputtips(list, rCode);
				}
			}
		});
		inputtips.requestInputtipsAsyn();
	}

	@Override
	public void onGetInputtips(List<Tip> list, int rCode) {
		// On an error code a toast is shown and the previous suggestions stay on screen.
		if (rCode != AMapException.CODE_AMAP_SUCCESS) {
			ToastUtil.showerror(this, rCode);
			return;
		}
		tips = list;
		tipsList.setAdapter(new InputTipsAdapter(this, list));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
