/*
 * Wraps the application's SharedPreferences for reading and writing strings, ints, lists and
 * arrays. Each method opens the private preferences file named by spKeyName from the application
 * instance. It then either reads, or writes through an editor followed by commit. Two list formats
 * exist: a prefixed, counted list of NameValueBO items, and a set of entries keyed by each item's
 * own name.
 */
package cn.com.pelrara.publicinspect.util.sharedpref;

import android.content.SharedPreferences;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.data.NameValueBO;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefTool {

	///////////////////////////////////Shared Key Value形式 开始////////////////////////////////////
	public static String getValue(String spKeyName, String valueKey, String defValue){
		SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
		 // A missing key yields defValue. A stored value of another type makes getString throw
		 // ClassCastException.
		 return sp.getString(valueKey, defValue);
	}
	
	public static int getIntValue(String spKeyName, String valueKey, int defValue){
		SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
		 return sp.getInt(valueKey, defValue);
	}
	
	public static void setIntValue(String spKeyName, String valueKey, int value){
		SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit(); 
        e.putInt(valueKey, value);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        e.commit();
	}
	
	public static void setValue(String spKeyName, String valueKey, String value){
		SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit(); 
        e.putString(valueKey, value);
        e.commit();
	}
	
	
	/*****************************支持每个Key名字不同的KeyValue方式*******************************/
	//存储List<BaseKeyValue>型	
	// keyPre 主要为了重复增加时，key是不一样就可以了
	public static void setValueList(String spKeyName, String keyPre,  List<NameValueBO> values){
		// A null or empty list writes nothing, so a list stored earlier stays readable.
		if(values != null && values.size() > 0 )
		{
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
	        SharedPreferences.Editor e = sp.edit(); 
	        // The count key does not include keyPre, so each file holds a single count. Saving a
	        // second list under another prefix replaces the first list's count. For example, three
	        // items with prefix p are stored as p0, p1 and p2, with a count of 3.
	        e.putInt(ValueKeys.BASE_KEY_VALUE_SIZE, values.size());
	        
	        NameValueBO temp;
	        // If an earlier list was longer, its entries beyond the new count are not removed, but
	        // getValueList stops reading at the count.
	        for(int index = 0; index < values.size(); index++)
	        {
	        	temp = values.get(index);
	        	e.putString(keyPre + index, temp.toSplitStr());
	        }	
	        e.commit();
		}	
	}
	
	// keyPre 主要为了重复增加时，key是不一样就可以了
	public static List<NameValueBO> getValueList(String spKeyName, String keyPre){
		List<NameValueBO> values = new ArrayList<NameValueBO>();
		
		SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
		int size = sp.getInt(ValueKeys.BASE_KEY_VALUE_SIZE, 0);
		if(size > 0)
		{			
	        
	        for(int index = 0; index < size; index++)
	        {
	        	String temp = sp.getString(keyPre + index, "");
	        	// Missing or empty entries are skipped, so the result can be shorter than the
	        	// stored count.
	        	if(temp != null && !"".equals(temp))
	        	values.add(new NameValueBO(temp));
	        }	
		}	
		return values;
	}
	
	
	//存储List<BaseKeyValue>型	
	public static void setValueList(String spKeyName, List<NameValueBO> values){
		if(values != null && values.size() > 0 )
		{
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
	        SharedPreferences.Editor e = sp.edit(); 
	        NameValueBO temp;
	        for(int index = 0; index < values.size(); index++)
	        {
	        	temp = values.get(index);
	        	// Each item's name becomes the key and its value the stored string, so for
	        	// duplicate names only the last value is kept.
	        	e.putString(temp.getName(), temp.getValue());
	        }	
	        e.commit();
		}	
	}
	
	//获取List<BaseKeyValue>型	
	public static List<String> getValueList(String spKeyName, List<String> values){

		
		List<String> list = new ArrayList<String>();
		
		if(values != null && values.size() > 0 )
		{
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
	        
	        
	        for(int index = 0; index < values.size(); index++)
	        {
	        	// Missing and empty values are dropped, so positions in the result do not line up
	        	// with the requested keys.
	        	String temp = sp.getString(values.get(index), "");
	        	if(temp != null && !"".equals(temp))
	        	list.add(temp);
	        }	
		}	
		return list;
	}
	
	public static void setValueArray(String spKeyName, String[] valueKeys, String[] values){
		// Nothing is written unless both arrays exist and have equal length. The key at index i
		// gets the value at index i.
		if(valueKeys != null && values != null && valueKeys.length == values.length )
		{
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
	        SharedPreferences.Editor e = sp.edit(); 
	        
	        for(int index = 0; index < valueKeys.length; index++)
	        {
	        	e.putString(valueKeys[index], values[index]);	        	
	        }	
	        e.commit();
		}	
	}
	
	public static String[] getValueArray(String spKeyName, String[] valueKeys){

		// A null or empty key array gives null, not an empty array.
		String[] values = null;
		if(valueKeys != null && valueKeys.length > 0 )
		{
			
			values = new String[valueKeys.length];
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(spKeyName, android.content.Context.MODE_PRIVATE);
	        
	        for(int index = 0; index < valueKeys.length; index++)
	        {
	        	// A missing key gives an empty string, which keeps each value at its key's index.
	        	values[index] = sp.getString(valueKeys[index], "");
	        }	
		}	
		return values;
	}
	///////////////////////////////////Shared Key Value形式 结束////////////////////////////////////
}
