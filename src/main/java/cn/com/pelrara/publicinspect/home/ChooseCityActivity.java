/*
 * Shows a city picker and records the user's choice. The list is built from
 * SysConfig.supportedCityList: grade-3 entries become sub-areas offered in a dialog, and
 * sortCities turns the rest into letter sections with header rows, a hot group and a located-city
 * row at the top. A broadcast receiver patches that located row when LocateService reports a
 * position, and typing in the search box swaps the adapter between the full list and search
 * results. Picking a supported city starts an async config fetch. Its callback either saves the
 * city and opens HomeActivity on first launch, or broadcasts GET_CITY_END; if the fetch returns
 * nothing, a self test and cached config are tried.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.BasicDataService;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.MainFunctionDAO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspect.selftest.ServiceTestor;
import cn.com.pelrara.publicinspect.util.HanziToPinyin;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.ActivityHelper;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import com.baidu.location.BDLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ChooseCityActivity extends BaseActivity {
	/**
	 * Action of the broadcast sent with the chosen CityBo under the "city" extra when the screen
	 * was not opened in first-time mode.
	 */
	public static final String GET_CITY_END = "cn.com.pelrara.publicinspect.home.ChooseCityActivity.cityend";
	public static String IS_FIRST_TIME = "isFirstTime";

	private ChooseCityAdaptor cityAdapter;
	private TextView titleText;
	private EditText searchEdit;
	/**
	 * Despite the name, this holds every supported city whose area grade is 3; these are only
	 * offered as sub-areas in the dialog shown when their parent is tapped.
	 */
	private List<CityBo> hotCities;
	/**
	 * The list the adapter shows by default; after sortCities it also holds header rows, so
	 * position 0 is a header and position 1 is the located-city row.
	 */
	private List<CityBo> normalCities;
	/**
	 * Every supported city, used both for searching and for the support check in chooseCity, where
	 * contains() compares only cityCode.
	 */
	private List<CityBo> allCities;
	private ListView choiceListView;
	private Button backButton;
	/**
	 * Static, so it is shared by all instances and kept after the activity finishes;
	 * initLocateReceiver only rebuilds it when it is null or its code is null or "-1".
	 */
	private static CityBo currentCity;
	private boolean isFirstTime = false;
	private BasicDataService dataService;
	private LocateService locateService;
	private BroadcastReceiver locateReceiver;
	/**
	 * Reused for every query: it is cleared on each text change and then handed to the adapter, so
	 * the adapter and this field point at the same list.
	 */
	private List<CityBo> searchResults = new ArrayList<CityBo>();
	private String logTag = "[ChooseCityActivity]";
	private View firstHintView;
	XProgressDialog progressDialog = null;

	private ServiceConnection dataServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			dataService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			dataService = ((BasicDataService.ServiceBinder) service).getService();
			// Asks the data service to move to the APK-info stage; onDestroy compares the
			// service's stage against this same constant to decide whether to stop it.
			dataService.requestStage(BasicDataService.STAGE_APKINFO);
		}
	};

	private ServiceConnection locateServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			locateService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			locateService = ((LocateService.MyBinder) service).getService();
		}
	};

	// 第一次打开应用时提示信息
	private int hintCount = 4;
	/**
	 * Must hold exactly hintCount ids, since onCreate and showHintAnimation index it from 0 to
	 * hintCount - 1.
	 */
	private int[] hintIds = { R.id.hint0, R.id.hint1, R.id.hint2, R.id.hint3 };
	private ImageView[] hintViews = new ImageView[hintCount];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays true while this screen is choosing; it is cleared in the config callback, on the
		// no-change path of chooseCity and in onDestroy.
		SysConfig.isPelraraData = true;

		ActivityHelper.configHelper(ChooseCityActivity.this);

		Intent dataIntent = new Intent();
		dataIntent.setClass(ChooseCityActivity.this, BasicDataService.class);
		// Both services are started as well as bound, so under Android's rules they keep running
		// after onDestroy unbinds them unless stopService is called.
		bindService(dataIntent, dataServiceConnection, Context.BIND_AUTO_CREATE);
		startService(dataIntent);

		Intent locateIntent = new Intent();
		locateIntent.setClass(ChooseCityActivity.this, LocateService.class);
		startService(locateIntent);
		bindService(locateIntent, locateServiceConnection, Context.BIND_AUTO_CREATE);

		setContentView(R.layout.choose_city);

		Intent intent = this.getIntent();
		if (intent != null) {
			// isFirstTime drives the hint overlay, the hidden back button, the back-key dialog,
			// and whether chooseCity saves the choice itself or broadcasts it.
			isFirstTime = intent.getBooleanExtra(IS_FIRST_TIME, false);
		}

		choiceListView = (ListView) findViewById(R.id.choose_city_list);
		titleText = (TextView) findViewById(R.id.choose_city_title_txt);
		backButton = (Button) findViewById(R.id.choose_city_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChooseCityActivity.this.finish();
			}
		});

		// 第一次打开应用时提示信息
		firstHintView = findViewById(R.id.first_hint_view);
		if (isFirstTime) {
			backButton.setVisibility(View.GONE);
			firstHintView.setVisibility(View.VISIBLE);
			firstHintView.setClickable(true);

			// Each hint image is hidden first and shown again by showHintAnimation, so they appear
			// only through their staggered animations.
			for (int i = 0; i < hintCount; i++) {
				hintViews[i] = (ImageView) findViewById(hintIds[i]);
				hintViews[i].setVisibility(View.GONE);
			}
			// 显示动画效果
			showHintAnimation();
		} else {
			backButton.setVisibility(View.VISIBLE);
			firstHintView.setVisibility(View.GONE);
			Toast.makeText(ChooseCityActivity.this, "请选择您想要访问的城市！", Toast.LENGTH_SHORT).show();
		}

		searchEdit = (EditText) findViewById(R.id.choose_city_search_content);
		titleText.setText(R.string.choose_city_titile);
		normalCities = new ArrayList<CityBo>();
		hotCities = new ArrayList<CityBo>();
		allCities = new ArrayList<CityBo>();
		if (null != SysConfig.supportedCityList && SysConfig.supportedCityList.size() > 0) {
			for (CityBo city : SysConfig.supportedCityList) {
				allCities.add(city);
				// Grade exactly 3 marks a sub-area; any other grade goes to the main list.
				if (TypeConvert.parseInt(city.getAreaGrade(), -1) == 3) {
					hotCities.add(city);
				} else {
					normalCities.add(city);
				}
			}
		}

		// 获取定位城市
		initLocateReceiver();

		// Must run after initLocateReceiver, which guarantees currentCity is non-null; sortCities
		// copies it into the located row.
		sortCities(normalCities);
		cityAdapter = new ChooseCityAdaptor(this);
		cityAdapter.setMdata(normalCities);
		choiceListView.setAdapter(cityAdapter);
		choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taken from whatever list the adapter currently holds, so after a search this is
				// a search result rather than an entry of normalCities.
				final CityBo city = (CityBo) parent.getItemAtPosition(position);
				final List<CityBo> senior = new ArrayList<CityBo>();
				for (CityBo item : hotCities) {
					// Sub-areas are found by matching their seniorCode to the tapped city's code,
					// ignoring case. For example, a city with code X and two grade-3 entries whose
					// seniorCode is X gives a dialog with three items: index 0 picks the city
					// itself and indexes 1 and 2 pick the sub-areas.
					if (item.getSeniorCode().equalsIgnoreCase(city.getCityCode())) {
						senior.add(item);
					}
				}
				if (senior.size() > 0) {
					String[] items = new String[senior.size() + 1];
					items[0] = city.getCityName();
					for (int i = 1; i <= senior.size(); i++) {
						// The leading tabs indent sub-areas under the parent name at index 0.
						items[i] = "\t\t\t\t" + senior.get(i - 1).getCityName();
					}
					new AlertDialog.Builder(ChooseCityActivity.this).setTitle("选择区域").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							if (index == 0) {
								chooseCity(city);
							} else {
								chooseCity(senior.get(index - 1));
							}
							dialog.dismiss();// dismiss the alertDialog
						}
					}).show();
				} else {
					chooseCity(city);
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty query, or no supported cities at all, restores the sorted default list
				// instead of searching.
				if (s == null || s.toString().equals("") || null == allCities || allCities.size() == 0) {
					cityAdapter.setMdata(normalCities);
					cityAdapter.notifyDataSetChanged();
					return;
				}

				searchResults.clear();

				String pattern = buildPinyinRegex(s);
				for (CityBo city : allCities) {
					// A city matches when its Chinese name contains the typed text, or when its
					// pinyin, as a whole string, fits the regex built below.
					if (city.getCityName().contains(s) || HanziToPinyin.getPinYin(city.getCityName()).matches(pattern)) {
						searchResults.add(city);
					}
				}

				cityAdapter.setMdata(searchResults);
				cityAdapter.notifyDataSetChanged();
			}

			// Builds a regex that accepts the typed characters in order, with any run of lowercase
			// a-z letters before, between and after them. For example, "bj" gives
			// [a-z]*\Qb\E[a-z]*\Qj\E[a-z]*, which matches "beijing". Pattern.quote keeps a typed
			// "." or "*" literal.
			private String buildPinyinRegex(CharSequence chars) {
				if (chars == null || chars.length() == 0)
					return "";

				StringBuilder regex = new StringBuilder();
				regex.append("[a-z]*");

				for (int i = 0; i <= chars.length() - 1; i++) {
					regex.append(Pattern.quote(String.valueOf(chars.charAt(i)))).append("[a-z]*");
				}

				return regex.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Makes sure currentCity exists before sortCities reads it; when no real city is known it uses
	 * a "-1" placeholder and asks LocateService to broadcast the next fix.
	 */
	private void initLocateReceiver() {
		// 城市为空其定位城市代码为空时才启动广播防止多次启动
		if (null == currentCity || currentCity.getCityCode() == null || currentCity.getCityCode().equals("-1")) {

			// 看LocateService服务显示是否记录有当前位置的城市
			if (locateService != null && locateService.getLastLocation() != null) {
				BDLocation curLocation = locateService.getLastLocation();
				currentCity = new CityBo(curLocation.getCityCode(), curLocation.getCity());
				currentCity.setLocateName(curLocation.getCity());
			}
		}

		// Code "-1" with an empty name is the "not located" marker; getView hides the located row
		// for it.
		if (currentCity == null || currentCity.getCityCode() == null || currentCity.getCityCode().equals("-1")) {
			currentCity = new CityBo("-1", "");
			LocateService.setSendBroadcast(true);
		}

		IntentFilter locateIntentFilter = new IntentFilter();
		locateIntentFilter.addAction("cn.com.pelrara.publicinspect.generalsearch.locateService.locate_success");
		locateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A null city extra keeps broadcasts requested. Otherwise broadcasts are switched
				// off and the values are copied into normalCities at index 1, the separate
				// located-row object sortCities inserted, so the visible row changes without
				// rebuilding the list.
				if (intent.getAction().equals("cn.com.pelrara.publicinspect.generalsearch.locateService.locate_success")) {

					// 接受当前位置的定位城市
					ChooseCityActivity.currentCity = (CityBo) intent.getSerializableExtra("city");
					if (currentCity == null) {
						LocateService.setSendBroadcast(true);
					} else {
						LocateService.setSendBroadcast(false);
						// 更新定位当前城市的显示内容
						normalCities.get(1).setCityCode(currentCity.getCityCode());
						normalCities.get(1).setCityName(currentCity.getCityName());
						normalCities.get(1).setLocateName(currentCity.getLocateName());
						cityAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		registerReceiver(locateReceiver, locateIntentFilter);
	}

	/**
	 * Orders cities by one cached character, the first pinyin letter. It then inserts a header row
	 * for each letter, puts copies of hot cities in front, and finally prepends the located-city
	 * header and row. Collections.sort is stable, so cities sharing a first letter keep their
	 * input order.
	 */
	private void sortCities(List<CityBo> cities) {
		Collections.sort(cities, new Comparator<Object>() {
			public int compare(Object object1, Object object2) {
				CityBo city1 = (CityBo) object1;
				CityBo city2 = (CityBo) object2;
				return compareCities(city1, city2);
			}

			public int compareCities(CityBo city1, CityBo city2) {
				int result = 0;
				char tag1 = city1.getTag();
				char tag2 = city2.getTag();
				// A tag of '\0' means "not computed yet"; the first letter is computed once and
				// cached in the city, so later sorts reuse it.
				if (tag1 == '\0') {
					char firstChar1 = HanziToPinyin.getPinYin(city1.cityName).charAt(0);
					tag1 = firstChar1;
					city1.setTag(firstChar1);
				}
				if (tag2 == '\0') {
					char firstChar2 = HanziToPinyin.getPinYin(city2.cityName).charAt(0);
					tag2 = firstChar2;
					city2.setTag(firstChar2);
				}
				if (tag1 < tag2)
					result = -1;
				else if (tag1 > tag2) {
					result = 1;
				} else {
					result = 0;
				}
				return result;
			}
		});
		// A one-element list never reaches the comparator, so its tag would stay '\0' without this
		// step.
		if (cities.size() == 1) {
			CityBo city = cities.get(0);
			char tag2 = HanziToPinyin.getPinYin(city.cityName).charAt(0);
			city.setTag(tag2);
		}
		char lastTag = '\0';
		int size = cities.size();
		// 对排序后的城市数据按字母顺序添加相关的头部那一条titel数据
		for (int i = 0; i < size; i++) {
			CityBo city = cities.get(i);
			char currentTag = city.getTag();
			// Inserting a header at i pushes the city to i + 1; raising i and size skips past it.
			// For example, tags b, b, s become [b header, b, b, s header, s].
			if (lastTag != currentTag) {
				lastTag = currentTag;
				CityBo flagCity = new CityBo("", "" + city.getTag() + "");
				flagCity.setFlag(true);
				cities.add(i, flagCity);
				size += 1;
				i += 1;
			}
		}

		// 把热门城市移到非热门城市前面，以便定位城市放在它们的上面
		List<CityBo> tempCities = new ArrayList<CityBo>();
		// Hot cities are copied, not removed, so each also stays in its letter section. Because
		// each is inserted at index 0 in turn, the hot group ends up in reverse order.
		for (CityBo city : cities) {
			if (city.hot) {
				tempCities.add(city);
			}
		}
		for (CityBo city : tempCities) {
			cities.add(0, city);
		}
		// The hot header is added only when at least one city is hot.
		if (tempCities.size() > 0) {
			CityBo flagCity = new CityBo("", "热门城市");
			flagCity.setFlag(true);
			cities.add(0, flagCity);
		}

		// 将定位城市的布局和布局头部的标题加入到列表中
		CityBo currentCityBo = new CityBo();
		currentCityBo.setCityCode(ChooseCityActivity.currentCity.getCityCode());
		currentCityBo.setCityName(ChooseCityActivity.currentCity.getCityName());
		currentCityBo.setLocateName(ChooseCityActivity.currentCity.getLocateName());
		cities.add(0, currentCityBo);

		CityBo tempFlagCity = new CityBo("", "定位当前所在城市");
		tempFlagCity.setFlag(true);
		cities.add(0, tempFlagCity);
	}

	/**
	 * The data service is stopped only if it never reached the APK-info stage. Everything runs in
	 * one try block, so an exception from an earlier step skips the later ones, including clearing
	 * isPelraraData, and is only logged.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (dataService != null && dataService.getCurrentStage() < BasicDataService.STAGE_APKINFO) {
				Intent stopIntent = new Intent();
				stopIntent.setClass(ChooseCityActivity.this, BasicDataService.class);
				stopService(stopIntent);
			}
			unbindService(dataServiceConnection);
			unbindService(locateServiceConnection);
			if (locateReceiver != null) {
				this.unregisterReceiver(locateReceiver);
			}
			SysConfig.isPelraraData = false;
		} catch (Exception e) {
			Log.d(logTag, "unbind:" + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * setMdata must be called before the list asks for its count, since getCount reads the list
	 * without a null check.
	 */
	static class ChooseCityAdaptor extends BaseAdapter {
		private List<CityBo> cities;
		private Context context;

		public ChooseCityAdaptor(Context context) {
			this.context = context;
		}

		public void setMdata(List<CityBo> data) {
			this.cities = data;
		}

		public int getCount() {
			return cities.size();
		}

		public CityBo getItem(int position) {
			return cities.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			CityBo city = getItem(position);
			// Header rows, and rows whose code is the literal string "null", cannot be tapped.
			return !city.flag && !city.getCityCode().equals("null");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final CityBo city = getItem(position);
			View view = null;
			// Position 1 always gets the located-city layout, whatever list is set, to match the
			// layout sortCities builds; it hides its content while the code is null or "-1".
			if (position == 1) {
				view = LayoutInflater.from(context).inflate(R.layout.choose_city_locate, null);
				View choose_city_locate_view = view.findViewById(R.id.choose_city_locate_view);
				TextView locateCityTV = (TextView) view.findViewById(R.id.choose_city_locate_city);

				if (city.getCityCode() == null || city.getCityCode().equals("-1")) {
					choose_city_locate_view.setVisibility(View.GONE);
				} else {
					choose_city_locate_view.setVisibility(View.VISIBLE);
					locateCityTV.setText(city.getCityName());
				}
			} else if (city.flag) {
				// A new view is inflated on every call and convertView is never reused; the holder
				// is only a local helper and is not attached to the view.
				view = LayoutInflater.from(context).inflate(R.layout.choose_city_listview_flag, null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.choose_city_listitem_flag);
				holder.nameView.setText(city.cityName);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.choose_city_listviewitem, null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.choose_city_list_item);
				holder.nameView.setText(city.cityName);
			}
			return view;
		}

		class ViewHolder {
			TextView nameView;
		}
	}

	/**
	 * Serializable so it can travel as the "city" extra in broadcasts. equals and hashCode use
	 * only cityCode, so any two rows with the same code count as the same city.
	 */
	public static class CityBo implements Serializable {

		private static final long serialVersionUID = 8925593929241330698L;

		public CityBo() {
		}

		public CityBo(String cityCode, String cityName) {
			this.cityCode = cityCode;
			this.cityName = cityName;
		}

		private String cityCode;
		private String cityName;
		private String seniorCode = "";
		private String areaGrade = "";
		private String locateCode = "";
		private String locateName = "";
		private boolean hot = false;
		private boolean flag = false;
		private boolean supportPI;
		private String serverAddr = "";
		private char tag = '\0';

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public String getSeniorCode() {
			return seniorCode;
		}

		public void setSeniorCode(String seniorCode) {
			this.seniorCode = seniorCode;
		}

		public String getAreaGrade() {
			return areaGrade;
		}

		public void setAreaGrade(String areaGrade) {
			this.areaGrade = areaGrade;
		}

		public String getLocateCode() {
			// For a grade-3 sub-area, the locate code is its parent's code and the locate name is
			// the stored locateName; for other grades, both fall back to the city's own code and
			// name.
			if (areaGrade != null && areaGrade.equals("3")) {
				return seniorCode;
			} else
				return cityCode;
		}

		public String getLocateName() {
			if (areaGrade != null && areaGrade.equals("3")) {
				return locateName;
			} else
				return cityName;
		}

		public void setLocateName(String locateName) {
			this.locateName = locateName;
		}

		public char getTag() {
			return tag;
		}

		public void setTag(char tag) {
			this.tag = tag;
		}

		public boolean isHot() {
			return hot;
		}

		public void setHot(boolean hot) {
			this.hot = hot;
		}

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public boolean isSupportPI() {
			return supportPI;
		}

		public void setSupportPI(boolean supportPI) {
			this.supportPI = supportPI;
		}

		public String getServerAddr() {
			return serverAddr;
		}

		public void setServerAddr(String serverAddr) {
			this.serverAddr = serverAddr;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((cityCode == null) ? 0 : cityCode.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CityBo other = (CityBo) obj;
			if (cityCode == null) {
				if (other.cityCode != null)
					return false;
			} else if (!cityCode.equals(other.cityCode))
				return false;
			return true;
		}
	}

	/**
	 * On first launch, the SysConfig "now" fields are set before the support check and before any
	 * config arrives. An unsupported city only gets a toast.
	 */
	private void chooseCity(final CityBo city) {
		SysConfig.isPelraraData = true;
		if (isFirstTime) {
			SysConfig.setNowSeniorCityCode(city.getSeniorCode());
			SysConfig.setNowcitycode(city.getCityCode());
			SysConfig.setNowcityName(city.getCityName());
			SysConfig.setNowLocateCitycode(city.getLocateCode());
			SysConfig.setNowLocateCityName(city.getLocateName());
		}
		if (!allCities.contains(city)) {
			Toast.makeText(this, "对不起，你选择的城市暂时不支持", Toast.LENGTH_SHORT).show();
		} else {
			MainFunctionDAO.GetCityConfigAsyTask task = new MainFunctionDAO.GetCityConfigAsyTask();
			task.setCaller(new MainFunctionDAO.IGetPelraraBtnList() {
				public void onFinish(List<MainFunctionBtnBO> btnList) {
					SysConfig.isPelraraData = false;
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}

					// A non-empty button list counts as success. On first launch the choice is
					// saved and HomeActivity opened; otherwise the choice goes out through the
					// GET_CITY_END broadcast.
					if (null != btnList && btnList.size() != 0) {
						MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnList;
						if (isFirstTime) {
							saveCityChoice(city);
						} else {
							Intent intent = new Intent();
							intent.setAction(GET_CITY_END);
							intent.putExtra("city", city);
							sendBroadcast(intent);
						}
						ChooseCityActivity.this.finish();
					} else {
						if (isFirstTime) {
							Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
						} else {
							// When the fetch returns nothing outside first-time mode, a server
							// self test decides whether cached config for this city can be used
							// instead.
							new ServerAsyncTask(city).execute();
						}
					}
				}

				private void saveCityChoice(final CityBo city) {
					SysConfig.setNowcitycode(city.getCityCode());
					SysConfig.setNowcityName(city.getCityName());
					SysConfig.setNowLocateCitycode(city.getLocateCode());
					SysConfig.setNowLocateCityName(city.getLocateName());

					// Saves the four values under matching keys in the "SP_CHOOSED_CITY"
					// preferences, and marks the first run as done.
					SharedPrefTool.setValueArray("SP_CHOOSED_CITY", new String[] { "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME" }, new String[] { city.getCityCode(), city.getCityName(), city.getLocateCode(), city.getLocateName() });
					SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");

					dataService.setCurrentStage(BasicDataService.STAGE_APKINFO);
					// 判断更新城市和定位城市是否一致
					if (!city.getLocateCode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", ""))) {
						locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
						locateService.getmMKSearch().poiSearchInCity(city.getLocateName(), "市政府");
					}

					startActivity(new Intent(ChooseCityActivity.this, HomeActivity.class));
				}
			});
			// The config is fetched only on first launch or when the city actually changes;
			// re-picking the current city simply closes the screen.
			if (isFirstTime || !city.getCityCode().equals(SysConfig.getNowcitycode())) {
				task.execute(city.getCityCode());
				progressDialog = new XProgressDialog(ChooseCityActivity.this, R.style.xprogressdialog);
				progressDialog.setMessage("正在获取城市配置信息，请稍候...");
				progressDialog.show();
			} else {
				SysConfig.isPelraraData = false;
				ChooseCityActivity.this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only in first-time mode: back first closes the hint overlay if it is showing, and
		// otherwise asks before finishing; returning true keeps the default back action from
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFirstTime) {
			if (firstHintView.getVisibility() == View.VISIBLE) {
				firstHintView.setVisibility(View.GONE);
				return false;
			} else {
				new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.alert_dialog_title).setMessage("是否退出？").setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ChooseCityActivity.this.finish();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs ServiceTestor in the background. If it throws, the empty map has no "状态" entry, so
	 * onPostExecute treats the run as a failure.
	 */
	public class ServerAsyncTask extends AsyncTask<Object, Void, HashMap<String, String>> {
		CityBo city;

		public ServerAsyncTask(CityBo city) {
			this.city = city;
		}

		@Override
		protected HashMap<String, String> doInBackground(Object... params) {
			HashMap<String, String> resualtMap = new HashMap<String, String>();
			try {
				resualtMap = new ServiceTestor(false).doTest();
			} catch (Exception ex) {
				Logger.error(logTag, "SelfTestingAsyncTask", ex);
			}
			return resualtMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// Cached config is tried only when the self test reports "正常". If there is no cache,
			// or the test failed, serverURL is restored from serverCache and an error toast is
			// shown.
			if (result != null && "正常".equalsIgnoreCase(result.get("状态"))) {
				List<MainFunctionBtnBO> btnList = MainFunctionDAO.getCachedCityConfig(city.getCityCode());
				if (null == btnList || btnList.size() == 0) {
					SysConfig.serverURL = SysConfig.serverCache;
					Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
					Logger.error(logTag, "获取城市配置信息失败，请稍候重试！");
				} else {
					Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，使用缓存配置！", Toast.LENGTH_SHORT).show();

					Logger.info(logTag, "获取城市配置信息失败，使用缓存配置！");

					MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnList;

					Intent intent = new Intent();
					intent.setAction(GET_CITY_END);
					intent.putExtra("city", city);
					sendBroadcast(intent);
					ChooseCityActivity.this.finish();
				}
			} else {
				SysConfig.serverURL = SysConfig.serverCache;
				Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
				Logger.error(logTag, "获取城市配置信息失败，请稍候重试！");
			}
		}
	}

	/**
	 * Even-indexed hints slide in from the right and odd ones from the left. Each lasts 500 ms and
	 * starts i*1000 ms in, so the four begin at 0, 1000, 2000 and 3000 ms. The tap-to-dismiss
	 * listener is set on the last pass.
	 */
	private void showHintAnimation() {
		for (int i = 0; i < hintCount; i++) {
			if (i < hintCount) {
				hintViews[i].setVisibility(View.VISIBLE);
			}

			if (i == hintCount - 1) {
				firstHintView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						firstHintView.setVisibility(View.GONE);
					}
				});
			}

			if (i % 2 == 0) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.i_slide_in_right);
				animation.setDuration(500);
				animation.setStartOffset(i * 1000);
				hintViews[i].setAnimation(animation);
			} else {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.i_slide_in_left);
				animation.setDuration(500);
				animation.setStartOffset(i * 1000);
				hintViews[i].setAnimation(animation);
			}
		}
	}

	/**
	 * Hides the soft keyboard from the focused view's window; without a focused view it does
	 * nothing, and any failure is logged.
	 */
	public void hideIM() {
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			if (this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			Logger.error(logTag, "隐藏输入法失败" + e.getMessage(), e);
		}
	}

}
