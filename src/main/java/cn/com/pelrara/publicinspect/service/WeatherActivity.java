/*
 * Fetches a weather forecast as XML, parses it with WeatherSAXHandler, and shows today's entry. An
 * AsyncTask shows the progress bar and then runs fetchWeather off the main thread. fetchWeather
 * downloads the page, stores the parsed forecast and tips lists in fields, and returns the raw
 * page, or null on failure. Back on the main thread, null shows the failure text. Otherwise the
 * main panel is revealed and showWeather copies the first forecast entry into the text views. The
 * fields are written before the result is returned, so showWeather always reads the lists of the
 * finished parse.
 */
package cn.com.pelrara.publicinspect.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.ReadPageByURL;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * 天气预报
 * 
 *
 */
public class WeatherActivity extends Activity{
	private ViewGroup topView; //页面最上层的布局
	private Button backButton; // 返回按钮
	private ProgressBarWithText progressBar;//进度显示条
	private TextView failView;//未获取到数据时显示
	/**
	 * Kept in a field so that onDestroy can cancel it.
	 */
	private AsyncTask<Void,Void,String> loadTask;
	//布局组建
	private ViewGroup mainView;
	private TextView cityView;
	private TextView dateView;
	private TextView weatherView;
	private TextView windView;
	private TextView temperatureView;
	
	//请求地址
	private String url = "http://api.map.baidu.com/telematics/v3/weather?location=%E5%8D%97%E6%98%8C&output=xml&ak=YOUR_BAIDU_AK";
	
	//未来几天天气信息
	private List<WeatherData> weatherList = null;
	//生活指数
	private List<WeatherTips> tipsList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_activity);	
		
		initViews();//初始化组建
		loadData();//加载数据
	}
	
	/**
	 * 初始化组建
	 */
	private void initViews(){		
		topView = (ViewGroup) findViewById(R.id.weather_top);
		backButton = (Button) findViewById(R.id.weather_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.weather_overtimepross);
		failView = (TextView) findViewById(R.id.weather_data_fail);
		mainView = (ViewGroup) findViewById(R.id.weather_main);
		cityView = (TextView) findViewById(R.id.weather_city);
		dateView = (TextView) findViewById(R.id.weather_date);
		weatherView = (TextView) findViewById(R.id.weather_weather);
		windView = (TextView) findViewById(R.id.weather_wind);
		temperatureView = (TextView) findViewById(R.id.weather_temperature);
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {		
				finish();
			}
		});
	}
	
	/**
	 * 加载天气预报数据并显示
	 */
	private void loadData(){		
		loadTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return fetchInBackground(params);
			}

			protected void onPostExecute(String result) {
				showResult(result);
			};
			
			@Override
			protected void onPreExecute() {
				topView.post(new Runnable(){
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}					
				});						
			};
			
			protected void showResult(final String result){		
				topView.post(new Runnable(){
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						// The page string serves only as a success marker here; the values shown
						// come from weatherList.
						if(result == null){
							failView.setVisibility(View.VISIBLE);
						}
						else{
							progressBar.setVisibility(View.GONE);
							failView.setVisibility(View.GONE);							
							mainView.setVisibility(View.VISIBLE);
							showWeather();							
						}
					}				
				});
			}
			
			protected String fetchInBackground(Void... params){			
				return fetchWeather();
			}
		};
		loadTask.execute();
	}
	
	private void showWeather(){
		// If the XML parsed but held no complete entry, the panel stays visible with the layout's
		// default text.
		if(weatherList == null || weatherList.size() == 0){
			return;
		}
		//当天的天气信息
		WeatherData todayWeather = weatherList.get(0);
		// The city label is a fixed string and is not read from the response.
		cityView.setText("红谷滩");
		dateView.setText(todayWeather.getDate());
		weatherView.setText(todayWeather.getWeather());
		windView.setText(todayWeather.getWind());
		temperatureView.setText(todayWeather.getTemperature());
	}
	
	private String fetchWeather(){
		String retStr = null;
		try{			
			//get page
			String page = ReadPageByURL.getPage(url);
			//解析XML
			WeatherSAXHandler handler = new WeatherSAXHandler();
			// The downloaded text is parsed from memory. A null or malformed page throws into the
			// catch below.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(page)), handler); //解析xml
			weatherList = handler.getWeatherList();
			tipsList = handler.getWeatherTips();
			// The raw page is returned only after both lists are stored, so a non-null result
			// always means parsing finished.
			retStr = page;
		}
		catch(Exception e){
			// Any download or parse exception yields null, which shows the failure text.
			Logger.warn("[WeatherActivity]", e.toString());
			retStr = null;
		}
		return retStr;	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadTask != null){
			// Cancelling with true lets a running download thread be interrupted.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
