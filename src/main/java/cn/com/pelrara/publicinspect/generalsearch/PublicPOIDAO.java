/*
 * Static data access for public POIs from two sources. The local PublicPOIs table is filtered by a
 * type list and by distance from a device point. The server is reached through DataAccessFacade
 * with XML requests that declare gb2312, for POI lists, per-type counts and comment posting. One
 * type and city pair instead sends a JSON-like request whose reply parseServerPOIs reads. Lists
 * are returned as OverlayItems built from PublicPOIBO. Failures are logged and give an empty or
 * partial list, null, or the raw CommonResult, depending on the method.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.database.Cursor;
import android.text.TextUtils;

import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicPOIDAO
{
	public static final int PUBLIC_POI_NUMS_LENGTH=4;//数据长度为4
	/**
	 * 查询本地库中某些类型、在指定半径内的POI数量
	 * 
	 * @param POITypes
	 * @param deviceLocation
	 * @return
	 */
	public static int getPublicPOINumbyType(String POITypes, GeoPoint deviceLocation, double Radius)
	{
		// Counts by running the full query with maxCount -1, which means no cap, so every matching
		// row is built just to be counted. With a null location every row of the given types is
		// counted, whatever the Radius.
		return getPublicPOIbyType(POITypes, deviceLocation, Radius, -1).size();
	}

	/**
	 * 查询本地库中某些类型、在指定半径内的POI
	 * 
	 *
	 * @param deviceLocation
	 * @return
	 */
	public static List<OverlayItem> getPublicPOIbyType(String POITypes, GeoPoint deviceLocation, double Radius,
			int maxCount)
	{
		List<OverlayItem> poiList = new ArrayList<OverlayItem>();
		Cursor cursor = null;
		try
		{
			// POITypes is pasted into the IN clause, so it must already be a comma-separated SQL
			// list such as 1,3.
			cursor = DBOpenHelper.getWritableDatabase().rawQuery(
					"select * from PublicPOIs where POITYPE in ("+POITypes+")", null);
			while (cursor.moveToNext())
			{
				PublicPOIBO publicPOIBO = new PublicPOIBO();
				// Columns are read by position, so the table's column order must match these
				// indexes. Columns 5 and 8 are not read.
				publicPOIBO.setPOIID(cursor.getString(0));
				publicPOIBO.setPOIName(cursor.getString(1));
				publicPOIBO.setSimpleDesp(cursor.getString(2));
				publicPOIBO.setDetailDesp(cursor.getString(3));
				publicPOIBO.setPOITypeName(cursor.getString(4));
				publicPOIBO.setPhoneNum(cursor.getString(6));
				publicPOIBO.setMediaPath(cursor.getString(7));
				publicPOIBO.setCreateTime(cursor.getString(9));
				publicPOIBO.setLastUpdateTime(cursor.getString(10));
				publicPOIBO.setAddress(cursor.getString(11));
				publicPOIBO.setLatitude(cursor.getDouble(12));
				publicPOIBO.setLongitude(cursor.getDouble(13));
				// Baidu's int GeoPoint takes values scaled by 1E6, so the stored coordinates are
				// truncated to int and only make sense if they are already in that form, e.g.
				// 39915000.
				publicPOIBO.setGeoPoint(new GeoPoint((int) cursor.getDouble(12), (int) cursor.getDouble(13)));
				// Without a device location there is no distance filter and no maxCount cap, and
				// every row of the types is returned.
				if(deviceLocation==null){
					poiList.add(publicPOIBO);
					continue;
				}
				double r = DistanceUtil.getDistance(deviceLocation, publicPOIBO.getPoint());//返回结果是m,与百度地图单位一致
				if (r <= Radius)
				{
					poiList.add(publicPOIBO);
					// A maxCount of 0 or less means no limit. Otherwise the scan stops once that
					// many POIs lie inside the radius, so maxCount 3 gives the first three matches
					// in table order, not the three nearest.
					if (maxCount>0 && poiList.size() >= maxCount)
					{
						break;
					}

				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a malformed type list, is logged, and the POIs gathered so far
			// are still returned.
			Logger.error("[PublicPOIDAO]", "查询周边案件错误", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return poiList;
	}

	/**
	 * 从服务器端查询某些类型、在指定半径内的POI
	 * 
	 *
	 * @return
	 */
	public static List<OverlayItem> getPublicPOIbyTypeFromServer(String poiTypes, int Radius, int maxCount,
			double curLatitude, double curLongitude,String extendIn)
	{
		List poiList=null;
		//类型6在城市编码2951下走其他接口
		if(poiTypes.equals("6") && SysConfig.getNowcitycode().equals("2951")){
			// Coordinates above 200 are taken as 1E6-scaled values and divided back to degrees, so
			// 39915000 becomes 39.915. Smaller values are sent unchanged.
			String requestText="{LATITUDE:"+(curLatitude>200?curLatitude/1E6:curLatitude)
			+",LONGITUDE:"+(curLongitude>200?curLongitude/1E6:curLongitude)+",DISTANCE:10000,PAGE_INDEX:0,PAGE_SIZE:50}";
			poiList= parseServerPOIs(DataAccessFacade.getInstance().requestTongZhou(requestText));
			return poiList;
		}
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='gb2312'?><request><function name='searchPublicPOI'/>")
				.append("<params>")
				.append("<typeIDs>").append(poiTypes).append("</typeIDs>")
				.append("<latitude>").append(curLatitude).append("</latitude>")
				.append("<lontitude>").append(curLongitude).append("</lontitude>")
				.append("<searchR>").append(Radius).append("</searchR>")
				.append("<maxCount>").append(maxCount).append("</maxCount>")
				.append("<extendIn>").append(extendIn==null?"":extendIn).append("</extendIn>")
				.append("</params></request>");
		CommonResult result = DataAccessFacade.getInstance().requestServer(xml.toString());
		if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS) {

			// SysConfig.isZY chooses how the reply is read: through PublicPOIBO.getMapProcessor()
			// or as the publicPOIData BO list.
			if(SysConfig.isZY()){
				poiList = result.getDataList(PublicPOIBO.getMapProcessor());
			}
			else {
				poiList = result.getBoList("publicPOIData");
			}

		}else {
			// On failure poiList stays null, so callers must handle null as well as an empty list.
			Logger.error("[PublicPOIDAO]", "searchPublicPOI 获取失败:"+result);
		}
		return poiList;
	}
	/**
	 * 解析统一服务器返回的poi信息
	 * @param poisJsonString
	 * @return
	 */
	private static  List<OverlayItem> parseServerPOIs(String poisJsonString){
		// Stays null unless RETURN_CODE is 0 and RETURN_DATA is an object. A successful reply with
		// no LIST gives an empty list.
		List<OverlayItem> publicPOIBOs=null; 
		try{
			if(poisJsonString != null && !"".equals(poisJsonString)){
				JSONObject jsonObject=new JSONObject(poisJsonString);
				if(jsonObject.optInt("RETURN_CODE", -1)==0){//成功
					JSONObject dataObj=jsonObject.optJSONObject("RETURN_DATA");
					if(dataObj!=null){
						JSONArray datas=dataObj.optJSONArray("LIST");
						publicPOIBOs=new ArrayList<OverlayItem>();
						if(datas!=null &&datas.length()>0){
							for(int i=0;i<datas.length();i++){
								JSONObject aboCar=datas.getJSONObject(i);
								PublicPOIBO publicPOIBO=new PublicPOIBO();
								// optInt gives 0 when SITE_ID is missing, so such a site gets the
								// id "0".
								publicPOIBO.setPOIID(aboCar.optInt("SITE_ID")+"");//id
								publicPOIBO.setPOIName(aboCar.optString("SITE_NAME"));//站点名称
								publicPOIBO.setAddress(aboCar.optString("ADDRESS"));//地址
								publicPOIBO.setLatitude(aboCar.optDouble("LAT",0));//纬度
								publicPOIBO.setLongitude(aboCar.optDouble("LNG",0));//经度
								publicPOIBO.setBikeLeft(aboCar.optInt("BIKE_LEFT",0));//当前车辆
								publicPOIBO.setBikeEmpty(aboCar.optInt("BIKE_EMPTY",0));//空闲数量
								publicPOIBO.setDistance(aboCar.optInt("DISTANCE",0));//距离信息
								// LAT and LNG are cast straight to int, so the point is only
								// meaningful if they arrive scaled by 1E6. A degree value such as
								// 39.9 would become 39.
								publicPOIBO.setGeoPoint(new GeoPoint((int)publicPOIBO.getLatitude(),(int)publicPOIBO.getLongitude()));
								publicPOIBOs.add(publicPOIBO);
							}
						}
					}
				}
			}
		}catch(Exception e){
			// An error part-way through returns the sites read so far, or null if it happened
			// before the list was created.
			Logger.error("[PublicPOIDAO]", "");
		}

		return publicPOIBOs;
	}

	/**
	 * 从服务器端查询指定半径内各个类型POI的数量
	 * 
	 * @param searchRadius
	 * @param curLatitude
	 * @param curLongitude
	 * @return
	 */
	public static String getPublicPOINumsFromServer(int searchRadius,double curLatitude,double curLongitude)
	{
		String returnValue=null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getPublicPOINum'/>")
				.append("<params>")
				.append("<latitude>").append(curLatitude).append("</latitude>")
				.append("<lontitude>").append(curLongitude).append("</lontitude>")
				.append("<searchR>").append(searchRadius).append("</searchR>")
				.append("</params></request>");
		CommonResult result = DataAccessFacade.getInstance().requestServer(xml.toString());
		if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS) {
			// Only the first element of publicPOIDataNums is returned, cast to String.
			List poiNumLists=result.getBoList("publicPOIDataNums");
			if(poiNumLists !=null && poiNumLists.size()!=0){
				returnValue=(String) poiNumLists.get(0);
			}
		}else {
			Logger.error("[PublicPOIDAO]", "searchPublicPOI 获取失败:"+result);
		}
		return returnValue;
	}
	
	/**
	 * 发表POI评论
	 * @param poiID 资料ID
	 * @param level 评论级别
	 * @param comment 评论内容
	 * @return 错误码为0表示成功
	 */
	public static CommonResult updatePublicPOIComment(int poiID,int level,String comment)
	{
		StringBuilder xml = new StringBuilder();
		// Reads the stored personal record so that the user's phone number is sent with the
		// comment. This runs on the caller's thread, which for the comment screen is the task's
		// worker thread.
		String cellPhone = new InfoPersonalDAO().queryCurinfoPersonal().getTelPhone();
		// 评论内容由用户输入，需转义后再放入XML
		String commentText = comment == null ? null : TextUtils.htmlEncode(comment);
		// A null comment is appended as the text "null" inside commentDesc.
		xml.append("<?xml version='1.0' encoding='gb2312'?><request><function name='updatePOIComment'/>")
				.append("<params>")
				.append("<poiID>").append(poiID).append("</poiID>")
				.append("<level>").append(level).append("</level>")
				.append("<commentDesc>").append(commentText).append("</commentDesc>")
				.append("<cellPhone>").append(cellPhone).append("</cellPhone>")
				.append("</params></request>");
		// The raw CommonResult is returned, which may be null, so the caller decides success from
		// its error code.
		return DataAccessFacade.getInstance().requestServer(xml.toString());

	}

}
