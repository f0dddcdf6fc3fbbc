/*
 * Route search screen that collects a start and an end point and opens BusMapActivity with their
 * coordinates. Points come from the map picker, which returns under request code 2 for the start
 * and 3 for the end, or from a location fix delivered through LocateService's static locateFinish
 * callback slot. Whichever input has focus decides which of startNode and endNode is filled. The
 * callback is registered in onCreate and onResume and cleared in onDestroy. The activity depends
 * on HomeActivity.locateService having been set before it starts.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.report.ChooseLocActivity;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 线路查找界面
 * */
public class RouteSearchActivity_new extends Activity implements OnClickListener
{

    public static final String KEY_GEOPOINT = "geoPoint";
    private static final String TAG = RouteSearchActivity_new.class.getSimpleName();

    private ImageButton swapButton;
    private Button endPointButton;
    private Button currentLocationButton;
    private Button mapPointButton;
    private Button searchButton;
    public BMapManager mBMapMan;
    protected MKSearch mMKSearch;
    private EditText startInput;
    private EditText endInput;
    private ProgressDialog progressDialog;
    public LocateService locateService;
    public BDLocation myLocatoin;
    
    private BroadcastReceiver locateReceiver = null;

    private MKSearch searchHelper = null;
    
    /**
     * Route endpoints whose pt stays null until a map pick or location fix sets it; the search
     * click checks for that null before reading coordinates.
     */
    private MKPlanNode startNode = new MKPlanNode();
    private MKPlanNode endNode   = new MKPlanNode();
    /**
     * Set by startLocating so that the next fix may overwrite a focused input that already holds
     * text; cleared only after a fix with positive coordinates.
     */
    private boolean isLocating = false; //是否正在定位

    private String defaultCity = "宜春";
    private String fallbackCity = "宜春";

    /**
     * Instance stored in LocateService's static slot; it keeps the fix on the activity and then
     * applies it to whichever input is focused.
     */
    public LocateService.ILocateFinish locateFinish = new LocateService.ILocateFinish()
    {

        public void onfinish(BDLocation myLocatoin)
        {
            RouteSearchActivity_new.this.myLocatoin = myLocatoin;
            finishLocation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set and reads HomeActivity's static service, so a null service
        // there throws a NullPointerException at getmBMapMan.
        bindLocateService();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route_search);
        bindViews();
        
        registerLocateFinish();

    }

    private void bindViews()
    {
        startInput = (EditText) findViewById(R.id.startPoint);
        endInput = (EditText) findViewById(R.id.endPoint);
        swapButton = (ImageButton) findViewById(R.id.bTrans);
        mapPointButton = (Button) findViewById(R.id.bMapPoint);
        currentLocationButton = (Button) findViewById(R.id.bMyLoc);
        endPointButton = (Button) findViewById(R.id.bFav);
        searchButton = (Button) findViewById(R.id.bSearch);

        swapButton.setOnClickListener(this);
        mapPointButton.setOnClickListener(this);
        currentLocationButton.setOnClickListener(this);
        endPointButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        Button back = (Button) findViewById(R.id.routesearch_back);
        back.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                RouteSearchActivity_new.this.finish();
            }
        });
    }

    private void bindLocateService()
    {
        locateService = HomeActivity.locateService;
        mBMapMan = locateService.getmBMapMan();
        mMKSearch = locateService.getmMKSearch();
    }

    private void registerLocateFinish()
    {
        LocateService.locateFinish = locateFinish;
    }

    /**
     * A fix is used only when both latitude and longitude are positive; any other fix is ignored
     * and isLocating stays set, so a later fix can still fill the field. The start input is
     * checked before the end input. A focused field is filled only if it is empty or a locate was
     * requested. Degrees become microdegrees, for example 27.5 becomes 27500000.
     */
    public void finishLocation()
    {
        if(myLocatoin.getLatitude() > 0 && myLocatoin.getLongitude() > 0){
            if(startInput.isFocused() && (isLocating || "".equals(startInput.getText().toString()))){
                startInput.setText("我的位置");
                startNode.pt = new GeoPoint((int) (myLocatoin.getLatitude() * 1e6), (int) (myLocatoin.getLongitude() * 1e6));;
            }else if(endInput.isFocused() && (isLocating || "".equals(endInput.getText().toString()))){
                endInput.setText("我的位置");
                endNode.pt = new GeoPoint((int) (myLocatoin.getLatitude() * 1e6), (int) (myLocatoin.getLongitude() * 1e6));;
            }
            // Cleared even when neither input had focus, which drops that fix without filling
            // anything.
            isLocating = false;
        }
    }

    @Override
    protected void onDestroy()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        // Clear the shared slot only if it still holds this instance's callback, so a newer
        // instance that registered later keeps its callback.
        if (LocateService.locateFinish == locateFinish)
        {
            LocateService.locateFinish = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reclaims the shared callback slot when this screen returns to the front, since another
        // screen may have replaced it meanwhile.
        registerLocateFinish();
    }

    /**
     * 返回
     * */
    public void goBack(View view)
    {
        this.finish();
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Text and node objects are swapped together, so each displayed label stays paired
            // with its coordinates.
            case R.id.bTrans:
                //调换起始点
            	Editable tempText = startInput.getText();
            	startInput.setText(endInput.getText());
            	endInput.setText(tempText);
            	MKPlanNode tempNode = startNode;
            	startNode = endNode;
            	endNode = tempNode;
                break;
            // Request code 2 targets the start and 3 the end, matching onActivityResult. With
            // neither input focused, no picker is opened.
            case R.id.bMapPoint:
                //地图上选择
            	if(startInput.isFocused()){
            		startActivityForResult(new Intent(this, ChooseLocActivity.class), 2);
            	}else if(endInput.isFocused()){
            		startActivityForResult(new Intent(this, ChooseLocActivity.class), 3);
            	}
                break;
            case R.id.bMyLoc:
                //我的位置
                startLocating();
                break;
            case R.id.bSearch:
                //搜索
                String startAddress = startInput.getText().toString();
                // A point counts as chosen only when its latitude in microdegrees is positive.
                // Typed text alone never sets coordinates, so a typed address still fails here.
                if(startNode.pt == null || startNode.pt.getLatitudeE6() <= 0){
					Toast.makeText(this, "请从地图中选择起点", Toast.LENGTH_SHORT).show();
				}else if(endNode.pt == null || endNode.pt.getLatitudeE6() <= 0){
					Toast.makeText(this, "请从地图中选择终点", Toast.LENGTH_SHORT).show();
				}else{
					// Coordinates go out as four int microdegree extras, not as the node objects.
					Intent i = new Intent(this, BusMapActivity.class);
					i.putExtra("startLat", startNode.pt.getLatitudeE6());
					i.putExtra("startLon", startNode.pt.getLongitudeE6());
	                i.putExtra("endLat", endNode.pt.getLatitudeE6());
	                i.putExtra("endLon", endNode.pt.getLongitudeE6());
	                startActivity(i);
				}
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks and results without data are ignored, leaving both nodes unchanged.
        if (resultCode == RESULT_OK && data != null)
        {
        	Bundle bundle = data.getExtras();
        	double latitude = 0;
        	double longtitude = 0;
        	String addressDesc = null;
        	GeoPoint point;
        	
            switch (requestCode)
            {
                case 2:
                    //开始
                	latitude = bundle.getDouble("latitude", 0);
                	longtitude = bundle.getDouble("longtitude", 0);
                	addressDesc = bundle.getString("addressDesc");
                	
                	if(latitude > 0 && longtitude > 0){
                		// Converts to microdegrees by truncating, for example 114.5 becomes
                		// 114500000.
                		point = new GeoPoint((int) (latitude * 1e6), (int) (longtitude * 1e6));
                		startInput.setText(addressDesc);
                		startNode.pt = point;
                		startNode.name = addressDesc;
                	}
                    break;
                case 3:
                    //结束
                	latitude = bundle.getDouble("latitude", 0);
                	longtitude = bundle.getDouble("longtitude", 0);
                	addressDesc = bundle.getString("addressDesc");
                	
                	if(latitude > 0 && longtitude > 0){
                		point = new GeoPoint((int) (latitude * 1e6), (int) (longtitude * 1e6));
                		endInput.setText(addressDesc);
                		endNode.pt = point;
                		endNode.name = addressDesc;
                	}
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * The flag is set before the service starts so that the fix arriving through locateFinish may
     * overwrite the focused field even if it already has text.
     */
    private void startLocating(){
    	isLocating = true;
    	startService(new Intent(this, LocateService.class));
        Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
    }
}
