/*
 * An Android screen that shows a Baidu map, centres and zooms it, and marks the device's position
 * on a location overlay. It takes the map manager, the POI search object and the location service
 * from HomeActivity's static locateService. onCreate must run initLocateService before initViews,
 * because initViews registers the map listener with that manager. initOverlay runs last, because
 * it needs the map view. Location fixes arrive through the static LocateService.locateFinish
 * callback, which is set in initOverlay and onResume and cleared in onPause. The mapStatus value
 * (AUTO, SEARCH, SEARCH_RES) decides what the pull button shows and does.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MapActivity extends BaseActivity implements OnClickListener {
	public MyMapView mapView;
	private BMapManager bMapManager;
	private MKMapViewListener mapViewListener;

	private ImageView zoomInBtn;
	private ImageView zoomOutBtn;
	private ImageView locateBtn;

	public LinearLayout mapPoiSimpleInfo;

	public StepLoadListView searchListView;
	public LinearLayout searchListViewPanel;

	public LocateService locateService;

	protected MKSearch mMKSearch;

	public View poiSimpleInfo;

	protected ImageView mapSearch;
	protected ImageView ivMapReport;

	protected TextView titleText;
	protected Button backBtn;
	protected View pullImg;
	protected EditText etSearchText;

	protected RelativeLayout rl_bus_tiel;
	protected RelativeLayout rl_tile;

	/**
	 * Latest fix. Both the location callback and requestLocClick write to it.
	 */
	public BDLocation myLocatoin;

	protected boolean isFirstLoc = true;
	protected boolean isGetCurrentMap = false;

	protected LocationOverlay myOverLay;
	protected LocationData locData;

	/**
	 * Static, so all instances share it. Every onCreate resets it from SysConfig.isDBdata(). When
	 * true, the overlay position comes from shared preferences instead of the fix.
	 */
	public static boolean IS_TEST = false;

	/**
	 * The first call creates locData, hands it to myOverLay and attaches the overlay to the map,
	 * both as its location overlay and in its overlay list. Later calls only update the fields and
	 * redraw. myOverLay must already exist, which initOverlay ensures.
	 */
	protected LocateService.ILocateFinish locateFinish = new LocateService.ILocateFinish() {
		@Override
		public void onfinish(BDLocation location) {

			myLocatoin = location;

			if (locData == null) {
				locData = new LocationData();
				myOverLay.setData(locData);
				mapView.setLocOverlay(myOverLay);
				mapView.getOverlays().add(myOverLay);
			}

			// Test mode reads the stored city coordinates as integers, using -1 when a value is
			// missing or cannot be parsed.
			if (IS_TEST) {
				locData.latitude = TypeConvert.parseInt(
						SharedPrefTool.getValue(
								"SP_LOCATE_CITY",
								"LOCATE_CITY_LATITUDE", "-1"), -1);
				locData.longitude = TypeConvert.parseInt(
						SharedPrefTool.getValue(
								"SP_LOCATE_CITY",
								"LOCATE_CITY_LONGITUDE", "-1"), -1);
			} else {
				locData.latitude = myLocatoin.getLatitude();
				locData.longitude = myLocatoin.getLongitude();
			}

			// Direction and accuracy always come from the real fix, even in test mode.
			locData.direction = myLocatoin.getDerect();
			locData.accuracy = myLocatoin.getRadius();
			myOverLay.setData(locData);
			mapView.refresh();
		}
	};

	/**
	 * Starts as AUTO. initViews may replace it with the intent's "mapStatus" extra.
	 */
	private MapStatus mapStatus = MapStatus.AUTO;

	/**
	 * switchToStatus maps these to pull-button states: AUTO to 100 (hidden), SEARCH to 1,
	 * SEARCH_RES to 0.
	 */
	public enum MapStatus {
		AUTO, SEARCH, SEARCH_RES
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IS_TEST = SysConfig.isDBdata();
		initLocateService();
		initViews();
		initOverlay();

	}

	private void initOverlay() {
		myOverLay = new LocationOverlay(mapView);
		myOverLay.enableCompass();
		// Registers this screen's callback with the shared static slot, so fixes start updating
		// the overlay.
		LocateService.locateFinish = locateFinish;
	}

	/**
	 * Delegates to the shared MKSearch: a nearby POI search for inputKey around geoPoint, on page
	 * pageNum.
	 */
	public void requestSearch(String inputKey, GeoPoint geoPoint, int pageNum) {
		mMKSearch.poiSearchNearBy(inputKey, geoPoint, pageNum);
	}

	private void initLocateService() {
		// HomeActivity.locateService must already be set before this activity is created, since
		// every field here is read from it.
		locateService = HomeActivity.locateService;
		bMapManager = locateService.getmBMapMan();
		mMKSearch = locateService.getmMKSearch();
	}

	private void initViews() {
		setContentView(R.layout.mapfragment);
		rl_tile = (RelativeLayout) this.findViewById(R.id.map_title);
		rl_bus_tiel = (RelativeLayout) this.findViewById(R.id.map_bus_title);
		ivMapReport = (ImageView) this.findViewById(R.id.map_imgReport);
		mapView = (MyMapView) findViewById(R.id.map_view);
		mapSearch = (ImageView) findViewById(R.id.map_search);

		zoomInBtn = (ImageView) findViewById(R.id.map_zoomin);
		zoomOutBtn = (ImageView) findViewById(R.id.map_zoomout);

		locateBtn = (ImageView) findViewById(R.id.map_imgLocate);

		buildTitle("地图浏览", false, null);
		etSearchText = (EditText) findViewById(R.id.map_title_search_text);

		pullImg = findViewById(R.id.pull_img);
		// Stays hidden until a status change calls setPullImgState with 0, 1 or 2.
		pullImg.setVisibility(View.GONE);
		pullImg.setOnClickListener(this);

		// One listener serves all four map buttons, dispatching on view id.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.map_zoomin:
					mapView.getController().zoomIn();
					break;
				case R.id.map_zoomout:
					mapView.getController().zoomOut();
					break;
				case R.id.map_search:
					switchToStatus(MapStatus.SEARCH);
					break;
				case R.id.map_imgLocate:

					requestLocClick(false);
					break;
				default:
					break;
				}
			}
		};
		mapSearch.setOnClickListener(clickListener);
		zoomInBtn.setOnClickListener(clickListener);
		zoomOutBtn.setOnClickListener(clickListener);
		locateBtn.setOnClickListener(clickListener);

		mapViewListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {
				Logger.info("[MapActivity]", "地图截图成功");
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
				Logger.info("[MapActivity]", "地图初始化加载完成");
			}
		};

		// The listener only logs when loading finishes and when a screenshot is taken.
		mapView.regMapViewListener(bMapManager, mapViewListener);
		mapView.getController().enableClick(true);

		if (IS_TEST) {
			mapView.getController().setCenter(SysConfig.getMapCenter());
		} else {
			mapView.getController().setCenter(SysConfig.getMapCenter());
		}

		Intent intent = this.getIntent();
		// Without an extra, each coordinate defaults to -1. Only when both are positive is the map
		// re-centred on them.
		if (null != intent) {
			double coordinateX = intent.getDoubleExtra("coordinateX", -1);
			double coordinateY = intent.getDoubleExtra("coordinateY", -1);
			if (coordinateX > 0 && coordinateY > 0) {
				GeoPoint tmpPoint = null;

				// coordinateY is the latitude and coordinateX the longitude, both scaled to
				// microdegrees. For example, 39.9 becomes 39900000.
				tmpPoint = new GeoPoint(((int) (coordinateY * 1e6)),
						((int) (coordinateX * 1e6)));

				mapView.getController().setCenter(tmpPoint);

			}

			// getSerializableExtra returns null when the extra is absent, so the next line falls
			// back to AUTO. Assigning the field directly does not update the pull button.
			mapStatus = (MapStatus) intent.getSerializableExtra("mapStatus");

			if (mapStatus == null)
				mapStatus = MapStatus.AUTO;
		}

		// Zoom is applied after centring, whichever centre was chosen.
		mapView.getController().setZoom(16f);

	}

	/**
	 * Reads the last location right after asking for a new one, so the map moves to whatever
	 * LocateService holds at that moment. The isButtonClick argument is not read.
	 */
	public void requestLocClick(boolean isButtonClick) {
		locateService.requestLocation();
		myLocatoin = locateService.getLastLocation();

		// Only location types below 162 move the map. Without a last location a toast is shown
		// instead, outside test mode.
		if (myLocatoin == null ? !IS_TEST : myLocatoin.getLocType() < 162) {

			// Test mode always animates to the configured map centre, whether or not a fix exists.
			if (IS_TEST) {
				mapView.getController().animateTo(SysConfig.getMapCenter());
			} else {
				if (myLocatoin == null) {
					Toast.makeText(this, "定位失败，请检查网络", Toast.LENGTH_SHORT).show();
				} else {
					mapView.getController().animateTo(
							new GeoPoint((int) (myLocatoin.getLatitude() * 1E6),
									(int) (myLocatoin.getLongitude() * 1E6)));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		// Clears the shared callback so fixes stop reaching this paused screen. onResume puts it
		// back.
		LocateService.locateFinish = null;

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		LocateService.locateFinish = locateFinish;
		mapView.onResume();
		super.onResume();
	}

	/**
	 * A null listener makes the back button, when shown, simply finish the activity.
	 */
	public void buildTitle(String title, boolean showBack, String backTxt) {
		buildTitle(title, showBack, backTxt, null);
	}

	public void buildTitle(String title, boolean showBack, String backTxt,
			OnClickListener backListener) {
		// Looks up the title views on every call and caches them in fields that setPullImgState
		// later uses.
		titleText = (TextView) findViewById(R.id.map_title_txt);
		backBtn = (Button) findViewById(R.id.map_title_back);
		titleText.setText(title);
		if (showBack) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setText(backTxt);
			if (backListener != null) {
				backBtn.setOnClickListener(backListener);
			} else {
				backBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		} else {
			backBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pull_img:
			if (mapStatus != MapStatus.AUTO) {
				if (mapStatus == MapStatus.SEARCH_RES) {
					if (searchListViewPanel.getVisibility() != View.GONE) {
						// The panel slides out to the right, the POI summary shows, and the button
						// switches to "list" (state 2). The other branch does the reverse and sets
						// state 0.
						getPanelOut(false, searchListViewPanel);
						mapPoiSimpleInfo.setVisibility(View.VISIBLE);
						setPullImgState(2);
						mapView.refresh();
					} else {
						getPanelIn(false, searchListViewPanel);
						if (mapPoiSimpleInfo != null)
							mapPoiSimpleInfo.setVisibility(View.GONE);
						setPullImgState(0);
					}
				} else {
					if (mapStatus == MapStatus.SEARCH) {
						doSearch();
					}
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Empty here. Subclasses can override it to run the search when the pull button is pressed in
	 * SEARCH.
	 */
	protected void doSearch() {

	}

	/**
	 * Case 0 labels the button "地图", case 1 "搜索", case 2 "列表". Case 1 also swaps the title for the
	 * search field. Any other value, such as 100, hides the button and the search field. pullImg
	 * must be a Button in the layout, or the casts fail.
	 */
	public void setPullImgState(int i) {
		Logger.info("[MapActivity]", "state:" + i);
		switch (i) {
		case 0:
			((Button) pullImg).setText("地图");
			pullImg.setVisibility(View.VISIBLE);
			pullImg.setEnabled(true);
			etSearchText.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			break;
		case 1:
			((Button) pullImg).setText("搜索");
			etSearchText.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			pullImg.setVisibility(View.VISIBLE);
			pullImg.setEnabled(true);
			break;
		case 2:
			((Button) pullImg).setText("列表");
			pullImg.setVisibility(View.VISIBLE);
			pullImg.setEnabled(true);
			etSearchText.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			break;
		default:
			etSearchText.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			pullImg.setVisibility(View.GONE);
			break;
		}
	}

	public void switchToStatus(MapStatus newMapStatus) {
		// Does nothing when the status is unchanged. The first switch, on the old status, is
		// overwritten by the second, so the final button state depends only on newMapStatus.
		// Example: going from AUTO to SEARCH matches no first case, then sets state 1.
		if (mapStatus != newMapStatus) {
			switch (mapStatus) {
			case SEARCH:
				setPullImgState(1);
				break;
			case SEARCH_RES:
				setPullImgState(100);
				break;
			}

			if (newMapStatus == MapStatus.AUTO) {
				setPullImgState(100);
			} else if (newMapStatus == MapStatus.SEARCH_RES) {

				setPullImgState(0);
			} else if (newMapStatus == MapStatus.SEARCH) {
				setPullImgState(1);
			}

			mapStatus = newMapStatus;
		}
	}

	/**
	 * Expects a top-level object with an array "p", whose entries each carry addr, y, x, dis, tel
	 * and name strings. Each value is printed to standard output. A JSON error is logged, and the
	 * method returns null in every case.
	 */
	public List<Object> parsePOI(String json) {
		JSONTokener jsonParser = new JSONTokener(json);
		try {
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray jsonPoiArray = jsonObj.getJSONArray("p");
			for (int i = 0; i < jsonPoiArray.length(); i++) {
				JSONObject person = jsonPoiArray.optJSONObject(i);
				System.out.println("------------------------------------------");
				System.out.println(person.getString("addr"));
				System.out.println(person.getString("y"));
				System.out.println(person.getString("x"));
				System.out.println(person.getString("dis"));
				System.out.println(person.getString("tel"));
				System.out.println(person.getString("name"));
			}
		} catch (JSONException e) {
			Logger.error("[MapActivity]", "解析POI信息失败:  " + e.getMessage());
		}
		return null;
	}

	public void getPanelIn(boolean isLeft, View panel) {
		// Raised above its siblings so that it draws over the map while sliding in.
		panel.bringToFront();

		Animation animation = null;
		if (isLeft) {
			// Starts 435 px to the left (or right, in the other branch) and slides into place over
			// 300 ms. Fill-after holds the end position.
			animation = new TranslateAnimation(-435f, 0f, 0f, 0f);
			animation.setDuration(300);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
		} else {
			animation = new TranslateAnimation(435f, 0f, 0f, 0f);
			animation.setDuration(300);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
		}
		panel.startAnimation(animation);
		panel.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides 435 px off to the left or right over 300 ms, but the panel is set to GONE as soon as
	 * the animation starts.
	 */
	public void getPanelOut(boolean isLeft, View panel) {
		Animation animation = null;
		if (isLeft) {
			animation = new TranslateAnimation(0, -435, 0, 0);
			animation.setDuration(300);
		} else {
			animation = new TranslateAnimation(0, 435, 0, 0);
			animation.setDuration(300);
		}
		panel.startAnimation(animation);
		panel.setVisibility(View.GONE);
	}

	/**
	 * With isUp true, the panel moves 435 px in positive y (down the screen); otherwise it moves
	 * up. It is marked GONE at once.
	 */
	public void getPanelDownOut(boolean isUp, View panel) {
		Animation animation = null;
		if (isUp) {
			animation = new TranslateAnimation(0, 0, 0, 435);
			animation.setDuration(300);
		} else {
			animation = new TranslateAnimation(0, 0, 0, -435);
			animation.setDuration(300);
		}
		panel.startAnimation(animation);
		panel.setVisibility(View.GONE);
	}

	/**
	 * With isUp true, the panel enters from 435 px below; otherwise from above. It becomes VISIBLE
	 * when the animation starts.
	 */
	public void getPanelDownIn(boolean isUp, View panel) {
		Animation animation = null;
		if (isUp) {
			animation = new TranslateAnimation(0, 0, 435, 0);
			animation.setDuration(300);
		} else {
			animation = new TranslateAnimation(0, 0, -435, 0);
			animation.setDuration(300);
		}
		panel.startAnimation(animation);
		panel.setVisibility(View.VISIBLE);
	}
}
