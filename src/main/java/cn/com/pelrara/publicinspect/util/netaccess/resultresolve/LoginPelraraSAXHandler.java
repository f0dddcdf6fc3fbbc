/*
 * Turns an XML reply made of repeated row elements into update items, cities and configuration
 * pairs in a single SAX pass. Each opening row creates a fresh item and city and clears the config
 * slot, and every opening tag starts a new text buffer that characters fills. On each closing
 * child tag, endElement copies the decoded text into the matching field. On the closing row, it
 * keeps whichever of the three records received a non-empty key. getBoList runs the parse and
 * returns the three collections together.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.home.ChooseCityActivity;
import cn.com.pelrara.publicinspect.update.UpdateItemBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.XmlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginPelraraSAXHandler extends DefaultHandler implements IBoListAssemler
{

	private List<UpdateItemBO> itemList = new ArrayList<UpdateItemBO>();
	private List<ChooseCityActivity.CityBo> cityList = new ArrayList<ChooseCityActivity.CityBo>();
	private Map<String, String> configMap = new HashMap<String, String>();
	/**
	 * This is a field, so each getBoList call appends three more entries to it. Callers read index
	 * 0 as the item list, 1 as the city list and 2 as the config map.
	 */
	private List<Object> resultList = new ArrayList<Object>();
	/**
	 * Holds the text of the element being read. It is replaced on every startElement, so only text
	 * after the latest opening tag is kept.
	 */
	private StringBuilder textBuffer;
	private UpdateItemBO currentItem;
	private ChooseCityActivity.CityBo currentCity;
	/**
	 * Name and value of a config pair inside the current row; both are reset to null at each row
	 * start.
	 */
	private String configName;
	private String configValue;
	
	public LoginPelraraSAXHandler()
	{
		itemList = new ArrayList<UpdateItemBO>();
	}
	
	@Override
	public List<?> getBoList(String simpleRestultSql)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// The handler itself receives the callbacks. Field elements must sit inside a row:
			// before the first row, currentItem and currentCity are null, the parse fails, and the
			// catch returns null.
			parser.parse(new InputSource(new StringReader(simpleRestultSql)), this);
			resultList.add(itemList);
			resultList.add(cityList);
			resultList.add(configMap);
			return resultList;
		} catch (Exception e)
		{
			Logger.error("LoginPelraraSAXHandler", "[UpdateItems]xml=" + simpleRestultSql, e);
			return null;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Before the first opening tag there is no buffer yet, so any text seen then is dropped.
		if (textBuffer != null)
		{
			textBuffer.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			// One row may carry an item, a city, a config pair or several of them. Each is kept
			// only when its key (FN, CC, or both CFGN and CFGV) is non-empty, so a row with only
			// city tags adds no item.
			if(currentItem.getName() != null && currentItem.getName().equals("") == false)
				itemList.add(currentItem);
			
			if(currentCity.getCityCode() != null && currentCity.getCityCode().equals("") == false)
				cityList.add(currentCity);

			if(configName != null && configValue != null && configName.equals("") == false && configValue.equals("") == false)
				configMap.put(configName, configValue);

		} else
		{
			// Entities are decoded first, then one trailing newline is dropped, e.g. "2.1\n"
			// becomes "2.1". Other whitespace is kept.
			String str = XmlHelper.ParseEnityToChar(textBuffer.toString());
			if (str.length() > 0 && str.charAt(str.length() - 1) == '\n')
				str = str.substring(0, str.length() - 1);
			if (qName.equalsIgnoreCase("FN"))
				currentItem.setName(str);
			else if (qName.equalsIgnoreCase("FV"))
				currentItem.setVersion(str);
			else if (qName.equalsIgnoreCase("FT"))
				currentItem.setType(str);
			else if (qName.equalsIgnoreCase("FZ"))
				currentItem.setSize(TypeConvert.parseInt(str, -1));
			else if (qName.equalsIgnoreCase("FP"))
				currentItem.setUrl(str);
			else if (qName.equalsIgnoreCase("I"))
				currentItem.setIsForce(TypeConvert.parseInt(str, 0));
			else if (qName.equalsIgnoreCase("R"))
				currentItem.setRemark(str);
			else if (qName.equalsIgnoreCase("CC"))
				currentCity.setCityCode(str);
			else if (qName.equalsIgnoreCase("IH"))
				currentCity.setHot(str.equals("1"));
			else if (qName.equalsIgnoreCase("CN"))
				currentCity.setCityName(str);
			else if (qName.equalsIgnoreCase("SC"))
				currentCity.setSeniorCode(str);
			else if (qName.equalsIgnoreCase("GD"))
				currentCity.setAreaGrade(str);
			else if (qName.equalsIgnoreCase("LN"))
				currentCity.setLocateName(str);
			else if(qName.equalsIgnoreCase("CFGN"))
				configName = str;
			else if(qName.equalsIgnoreCase("CFGV"))
				configValue = str;
				
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			currentItem = new UpdateItemBO();
			currentCity = new ChooseCityActivity.CityBo();
			configName = null;
			configValue = null;
		}
		textBuffer = new StringBuilder();
	}

}
