/*
 * Lenient conversions from objects and strings to primitives that return the caller's default on
 * null or unparsable input instead of throwing. The integer parsers fall back to double parsing
 * and truncate, so "3.7" becomes 3.
 */
package cn.com.pelrara.publicinspect.util;

import java.util.regex.Pattern;

/**
 * 常用基本类型值转换
 * 
 */
public class TypeConvert {
	/**
	 * Optional sign, at least one digit (the lookahead), at most one dot, optional trailing
	 * percent: "-.5%" and "5." match, "1.2.3" does not.
	 */
	private static Pattern decimalPattern = Pattern.compile("[+-]?(?=\\.?[0-9])[0-9]*(\\.?)[0-9]*(\\%?)");
	
	/**
	 * A non-integer string goes through parseDouble with the same default; a non-number such as
	 * "abc" yields def.
	 */
	public static int parseInt(Object obj,int def){
		int ret = def;
		if(obj != null){
			try{
				ret = Integer.parseInt(obj.toString());
			}catch(Exception ex){
				//可能的异常为：空指针异常，小数点的异常（整型不能处理小数字符串）
				ret = (int)parseDouble(obj.toString(), def);
			}
		}
		return ret;
	}
	
	public static double parseDouble(String str,double def){
		double ret = def;
		try{
			ret = Double.parseDouble(str);
		}catch(Exception ex){}
		return ret;
	}
	
	public static float parseFloat(String str,float def){
		float ret = def;
		try{
			ret = Float.parseFloat(str);
		}catch(Exception ex){}
		return ret;
	}
	
	public static long parseLong(String str,long def){
		long ret = def;
		if(str != null){
			try{
				ret = Long.parseLong(str.toString());
			}catch(Exception ex){
				//可能的异常为：空指针异常，小数点的异常（整型不能处理小数字符串）
				ret = (long)parseDouble(str.toString(), def);
			}
		}
		return ret;
	}
	
	
	public static String [] split(String str ,String regex){
		String [] ret = null;
		if(str != null && !"".equals(str)){
			try{
				ret = str.split(regex);
			}catch(Exception ex){}
		}
		return ret;
	}
	
	public static boolean isDecimal(String str){
		boolean ret = false;
		if(str != null && !"".equals(str)){
			ret = decimalPattern.matcher(str).matches(); 
		}
		return ret;
	}
	public static String parseString(Object obj,String def){
		String ret = def;
		if(obj != null){
			ret = obj.toString(); 
		}
		return ret;
	}
}
