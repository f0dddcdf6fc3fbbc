/*
 * SAX handler that collects forecast entries and life-index tips from the weather XML into two
 * lists. startElement starts a new WeatherData at each date element and a new WeatherTips at each
 * title element, and records the current element name. characters writes text into whichever
 * object is open. endElement adds the weather object to its list at temperature and the tips
 * object at des. The XML must therefore open each forecast with date and close it with
 * temperature, and open each tip with title and close it with des.
 */
package cn.com.pelrara.publicinspect.service;

import cn.com.pelrara.publicinspect.util.XmlHelper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析天气预报xml
 *  
 */
public class WeatherSAXHandler extends DefaultHandler
{
	/**
	 * null outside any element, so text between tags is ignored.
	 */
	private String currentElement = null;
	/**
	 * One element's text may arrive in several characters calls, so it is built up here and
	 * cleared at every startElement.
	 */
	private StringBuilder currentText = new StringBuilder();
	
	//未来几天天气信息
	private List<WeatherData> weatherList;
	//生活指数
	private List<WeatherTips> tipsList;
	
	private WeatherData currentWeather;
	private WeatherTips currentTips;
	
	public WeatherSAXHandler(){
		weatherList = new ArrayList<WeatherData>();
		tipsList = new ArrayList<WeatherTips>();
		currentWeather = null;
		currentTips = null;
	}

	@Override
	public void characters(char[] ch, int start, int length){
		if(currentElement == null){
			return;
		}
		else{
			// The setter is called again with all the text so far. For example, if 晴 and then 转多云
			// arrive in two calls, the final value is 晴转多云.
			currentText.append(ch, start, length);
			String value = XmlHelper.ParseEnityToChar(currentText.toString());
			
			if("date".equalsIgnoreCase(currentElement)){
				currentWeather.setDate(value);
			}
			else if("dayPictureUrl".equalsIgnoreCase(currentElement)){
				currentWeather.setDayPictureUrl(value);
			}
			else if("nightPictureUrl".equalsIgnoreCase(currentElement)){
				currentWeather.setNightPictureUrl(value);
			}
			else if("weather".equalsIgnoreCase(currentElement)){
				currentWeather.setWeather(value);
			}
			else if("wind".equalsIgnoreCase(currentElement)){
				currentWeather.setWind(value);
			}
			else if("temperature".equalsIgnoreCase(currentElement)){
				currentWeather.setTemperature(value);
			}
			else if("title".equalsIgnoreCase(currentElement)){
				currentTips.setTitle(value);
			}
			else if("zs".equalsIgnoreCase(currentElement)){
				currentTips.setZs(value);
			}
			else if("tipt".equalsIgnoreCase(currentElement)){
				currentTips.setTipt(value);
			}
			else if("des".equalsIgnoreCase(currentElement)){
				currentTips.setDes(value);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(qName.equalsIgnoreCase("temperature")){
			// temperature closes a forecast entry and des closes a tip. Fields that arrive after
			// these elements still write to the object already added.
			weatherList.add(currentWeather);
		}
		else if(qName.equalsIgnoreCase("des")){
			tipsList.add(currentTips);
		}
		// Cleared so that whitespace after a closing tag is not appended to the last element.
		currentElement = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(qName.equalsIgnoreCase("date")){
			currentWeather = new WeatherData();
		}
		else if(qName.equalsIgnoreCase("title")){
			currentTips = new WeatherTips();
		}
		currentText.setLength(0);
		// qName is compared without regard to case in characters and endElement.
		currentElement = qName;
	}	
	
	public List<WeatherData> getWeatherList(){
		return weatherList;
	}
	
	public List<WeatherTips> getWeatherTips(){
		return tipsList;
	}
}
