/*
 * Turns timestamps into short Chinese labels for display: a part-of-day word for the same day,
 * yesterday or the day before, a weekday name within a week, and beyond that either a weeks-ago
 * count or a bare HH:mm. The string overloads parse through DateUtil and return null when the
 * input or the parsed date is null; otherwise they pass the milliseconds to the long versions.
 * diffDateAsDesc separately describes the gap to now in years, months, days, hours and minutes.
 * The formatter field is reassigned before every use.
 */
package cn.com.pelrara.publicinspect.util;

import cn.com.im.basetlibrary.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
* 时间渲染工具类
*/
public class TimeRender {
	public static final int WEEKDAYS = 7;
	private static SimpleDateFormat timeFormat;
	public static String[] WEEK={"周日","周一","周二","周三","周四","周五","周六"};

	/**
	 * 获取当前时间的毫秒数
	 * 
	 * @return
	 */
	public static long getDateTime(){
		return System.currentTimeMillis();
	}

	/**
	 * Milliseconds since local midnight, e.g. 10:30:00.000 gives 37,800,000; it is used to compare
	 * two times of day regardless of date.
	 */
	private static long millisOfDay(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 3600000L + c.get(Calendar.MINUTE) * 60000L
				+ c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND);
	}

	public static String getTimeDesc(String dateTime, boolean showWeeksAgo)
	{
		String result = null;
		if(dateTime != null)
		{
			Date d = DateUtil.parse(dateTime);
			if(d != null)
			{
				result = getTimeDesc(d.getTime(), showWeeksAgo);
			}
		}
		return result;
	}

	public static String getTimeDesc(long dateTime, boolean showWeeksAgo) {
		StringBuffer returnStr = new StringBuffer();
		// 得到当前时间
		Calendar current = Calendar.getInstance();
		// 指定日期的指定项（小时）
		Calendar targetDate = Calendar.getInstance();
		targetDate.setTimeInMillis(dateTime);
		// 指定时间点的小时
		long targetHourOfDay = targetDate.get(Calendar.HOUR_OF_DAY);

		current.setTimeInMillis(System.currentTimeMillis());

		// 得到当前小时
		long currentHourOfDay = current.get(Calendar.HOUR_OF_DAY);
		int isYestoday = 0;
		// If now is earlier in the day than the target, the target lies on an earlier calendar day
		// than a plain 24-hour count shows, so one day is added: now 08:00 and a target of 22:00
		// yesterday is 10 hours, floors to 0, and becomes 1 (昨天).
		if (millisOfDay(current) < millisOfDay(targetDate)) {
			isYestoday = 1;
		}

		long days = (long) Math.floor((System.currentTimeMillis() - dateTime)
				/ 24 / 60 / 60 / 1000F)
				+ isYestoday;
		if (days <= WEEKDAYS) {
			if (days == 0) {
			
				// Buckets by the target's hour: 0–4, 5–6, 7–11, 12–13, 14–18, 19, then 20 onward.
				if (targetHourOfDay <= 4) {
					returnStr.append("凌晨 ");
				} else if (targetHourOfDay > 4 && targetHourOfDay <= 6) {
					returnStr.append("早上 ");
				} else if (targetHourOfDay > 6 && targetHourOfDay <= 11) {
					returnStr.append("上午 ");
				} else if (targetHourOfDay > 11 && targetHourOfDay <= 13) {
					returnStr.append("中午 ");
				} else if (targetHourOfDay > 13 && targetHourOfDay <= 18) {
					returnStr.append("下午 ");
				} else if (targetHourOfDay > 18 && targetHourOfDay <= 19) {
					returnStr.append("傍晚 ");
				} else if (targetHourOfDay > 19 && targetHourOfDay <= 24) {
					returnStr.append("晚上 ");
				} else {
					returnStr.append("今天 ");
				}
			} else if (days == 1) {
				returnStr.append("昨天 ");
			} else if (days == 2) {
				returnStr.append("前天 ");
			} else {
				returnStr.append(DateToWeek(dateTime));
			}
		} else 
		{
			if(showWeeksAgo)
			{
				// Rounds the day count up to whole weeks: 8 to 14 days give 2, 15 gives 3.
				long weeksAgo = days % WEEKDAYS == 0 ? days / WEEKDAYS : days / WEEKDAYS + 1;
				returnStr.append(weeksAgo+"周前 ");
			}else
			{
				timeFormat = new SimpleDateFormat("HH:mm");
				returnStr.append(timeFormat.format(dateTime));
			}
		}
		
		return returnStr.toString();

	}
	
	/**
	 * 获取人性化的日期描述,如今天，昨天等。
	 * 默认超过一周的按照相距给少周显示
	 * @param dateTime
	 * @return
	 */
	public static String getTimeDesc(long dateTime)
	{
		return getTimeDesc(dateTime, true);
	}
	
	/**
	 * 获取时间 如09:12
	 * @param dateTime
	 * @return
	 */
	public static String getDisplayTime(long dateTime){
		timeFormat = new SimpleDateFormat("HH:mm");
		return timeFormat.format(dateTime);
	}
	
	public static String getDisplayTimeAndDesc(String dateTime)
	{
		String result = null;
		if(dateTime != null)
		{
			Date d = DateUtil.parse(dateTime);
			if(d != null)
			{
				result = getDisplayTimeAndDesc(d.getTime());
			}
		}
		return result;
	}

	public static String getDisplayTimeAndDesc(long dateTime){
		timeFormat = new SimpleDateFormat("HH:mm");
		String time = timeFormat.format(dateTime);
		
		return getTimeDesc(dateTime)+" "+time;
	}
	
	/**
	 * 获取time对应的周几
	 * @param time
	 * @return
	 */
	public static String DateToWeek(long time){
		String week=null;
	    Calendar   cal   =   Calendar.getInstance();
	    cal.setTimeInMillis(time);
	    int   dayForWeek   =   0;
		dayForWeek = cal.get(Calendar.DAY_OF_WEEK);
	    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches WEEK's order once
	    // shifted to a zero-based index.
	    if(dayForWeek<1||dayForWeek>WEEKDAYS){//不在一周内
	    	return null;
	    }
	    week=WEEK[dayForWeek-1];
	    return week;
	} 
	
	
    /**
     * Past dates get the 前 suffix, present or future ones 后. Months count as 30 days and years as
     * 360. With endSortOnly false only the largest nonzero unit is returned; with true every
     * nonzero unit is chained. Example: 40 days 3 hours ago gives 1月10天3时前, or 1月前.
     */
    public   static   String   diffDateAsDesc(Date   date,boolean   endSortOnly)   
    {       
    	
        Date   tmpDate   =   new   Date();
        Long   date1   =   null;
        String   preOrNextTxt="";
        if(tmpDate.getTime()   >   date.getTime()){
        	date1=tmpDate.getTime()   -   date.getTime();
        	preOrNextTxt="前";
        }
        else {
        	date1=date.getTime()-tmpDate.getTime();
        	preOrNextTxt="后";
        }

    	 //间隔差毫秒回转为long型分和秒   
    	date1=date1/1000;   
       long   min=date1/60;   
       
       long   year=min/60/24/30/12;  
       min=min%(30*12*24*60);   
       long   month=min/60/30/24;   
       min=min%(30*24*60);  
       long   day=min/60/24;   
       min=min%(24*60); 
       long   hour=min/60;
       min=min%60;
       
 
       String   dateRtn="";   
       if(year>0){
    	   
    	   dateRtn=year+"年";  
           if(!endSortOnly)
           {
        	 return   dateRtn+preOrNextTxt;   
           }
       }
       if(month>0){
    	   dateRtn+=month+"月";   
           if(!endSortOnly)   
                 return   dateRtn+preOrNextTxt;   
          }
       if(day>0){   
           dateRtn+=day+"天";   
           if(!endSortOnly)   
            return   dateRtn+preOrNextTxt;   
       }   
       if(hour>0){   
           dateRtn+=hour+"时";   
           if(!endSortOnly)   
            return   dateRtn+preOrNextTxt;   
       }   
       
       if(min>0)
       {
    	   dateRtn+=min+"分";
           if(!endSortOnly)
           {
        	   return   dateRtn+preOrNextTxt;
           }
       }
       dateRtn+=preOrNextTxt; 
       return   dateRtn;   
       
    
    } 

}
