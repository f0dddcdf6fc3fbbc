/*
 * A point-of-interest record that is also a Baidu map OverlayItem, so it can be placed on a map,
 * and is Parcelable, so it can be passed between Android components. getMapProcessor builds one
 * from a string map. On the way it scales degree coordinates by 1e6, cuts the update time to 10
 * characters, and for types 1 to 3 turns the comma-separated media path into MultimediaBO photo
 * entries. writeToParcel and CREATOR must keep the same field order as the 19-argument
 * constructor. photoLists, email and fax are not written to the parcel.
 */
package cn.com.pelrara.publicinspect.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicPOIBO extends OverlayItem implements Parcelable
{
	/**
	 * Query-string prefix for media downloads; makeMutiMediaBo appends a normalised media name to
	 * it.
	 */
	public final static String HTTP_PREFIX="product=11&reqType=downloadMedia&mediaName=";
	/**
	 * Appended after the media name to form the thumbnail request.
	 */
	public final static String THUMB_SUFFIX=".thumb";

	/**
	 * 星级编号
	 */
	private int starLevelID = 0;
	/**
	 * poi编号
	 */
	private String poiID;
	/**
	 * poi名称
	 */
	private String poiName;

	/**
	 * poi类型
	 */
	private int poiType;
	
	/**
	 * poi类型名称
	 */
	private String poiTypeName;
	
	/**
	 * poi纬度
	 */
	private double latitude;
	
	/**
	 * poi经度
	 */
	private double longitude;
	
	/**
	 * poi地址
	 */
	private String address;
	
	/**
	 * poi简短描述
	 */
	private String simpleDesp;
	
	/**
	 * poi详细描述
	 */
	private String detailDesp;
	
	/**
	 * 所属
	 */
	private String belongTO;
	
	/**
	 * 电话号码
	 */
	private String phoneNum;
	
	/**
	 * 媒体路径
	 */
	private String mediaPath;
	
	/**
	 * 创建时间
	 */
	private String createTime;
	
	/**
	 * 最后一次更新时间
	 */
	private String lastUpdateTime;
		
	/**
	 * Filled only by makeMutiMediaBo or setPhotoLists; because it is not parcelled, an instance
	 * read back from a Parcel has it null.
	 */
	private List<MultimediaBO> photoLists;
	private String email;
	private String fax;
	/**
	 * Together with bikeLeft, bikeEmpty and status, this is set only by the 19-argument
	 * constructor or the setters; getMapProcessor leaves them at their defaults.
	 */
	private int distance;
	private int bikeLeft;
	private int bikeEmpty;
	private String status;
	
	/**
	 * Starts at the placeholder GeoPoint(-1,-1) with empty title and snippet; getMapProcessor
	 * later replaces the point through setGeoPoint.
	 */
	public PublicPOIBO()
	{
		super(new GeoPoint(-1,-1),"","");
	}

	
	public PublicPOIBO(GeoPoint arg0, String arg1, String arg2)
	{
		super(arg0, arg1, arg2);
	}


	/**
	 * GeoPoint takes ints, so the coordinates are truncated and are expected already scaled by
	 * 1e6. Unlike setLatitude and setLongitude, this constructor does no scaling: passing 39.9
	 * yields GeoPoint(39, ...).
	 */
	public PublicPOIBO(String poiID, String poiName,int poiType, String poiTypeName,
			double latitude, double longitude, String address, String simpleDesp,
			String detailDesp, String belongTO, String phoneNum, String mediaPath,
			String createTime, String lastUpdateTime, int starLevelID)
	{
		super(new GeoPoint((int)latitude,(int)longitude),"","");
		this.poiID = poiID;
		this.poiName = poiName;
		this.poiType = poiType;
		this.poiTypeName = poiTypeName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.simpleDesp = simpleDesp;
		this.detailDesp = detailDesp;
		this.belongTO = belongTO;
		this.phoneNum = phoneNum;
		this.mediaPath = mediaPath;
		this.createTime = createTime;
		this.lastUpdateTime = lastUpdateTime;
		this.starLevelID = starLevelID;
	}
	
	/**
	 * Builds a contact-only record, with no location beyond the placeholder point.
	 */
	public PublicPOIBO(String poiID, String poiName,String address, String phoneNum, String email)
	{
		super(new GeoPoint(-1,-1),"","");
		this.poiID = poiID;
		this.poiName = poiName;
		this.address = address;
		this.phoneNum = phoneNum;
		this.email=email;
		
	}
	
	/**
	 * Used by CREATOR to rebuild a parcelled instance; its parameter order matches the write order
	 * in writeToParcel.
	 */
	public PublicPOIBO(String poiID, String poiName, int poiType, String poiTypeName,
			double latitude, double longitude, String address, String simpleDesp,
			String detailDesp, String belongTO, String phoneNum, String mediaPath,
			String createTime, String lastUpdateTime, int starLevelID, int distance,
			int bikeLeft, int bikeEmpty, String status)
	{
		this(poiID,poiName,poiType,poiTypeName,latitude,longitude,
					address,simpleDesp,detailDesp,belongTO,phoneNum,mediaPath,createTime,lastUpdateTime,starLevelID);
		this.distance=distance;
		this.bikeLeft=bikeLeft;
		this.bikeEmpty=bikeEmpty;
		this.status=status;
	}
	
	public String getPOIID()
	{
		return poiID;
	}

	public void setPOIID(String poiID)
	{
		this.poiID = poiID;
	}

	public String getPOIName()
	{
		return poiName;
	}

	public void setPOIName(String poiName)
	{
		this.poiName = poiName;
	}

	public int getPOIType()
	{
		return poiType;
	}

	public void setPOIType(int poiType)
	{
		this.poiType = poiType;
	}

	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * Values below 200 are taken as degrees and scaled. For example, 39.915 becomes 39915000.0,
	 * while 39915000 is kept as it is. Negative degrees are also below 200 and are scaled, and 0.0
	 * stays 0.
	 */
	public void setLatitude(double latitude)
	{
		if (latitude < 200)
			this.latitude = latitude * 1e6;
		else
			this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * Uses the same rule as setLatitude. Since 200 exceeds 180, every degree longitude is scaled,
	 * so 116.404 becomes 116404000.0.
	 */
	public void setLongitude(double longitude)
	{
		if (longitude < 200)
			this.longitude = longitude * 1e6;
		else
			this.longitude = longitude;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getSimpleDesp()
	{
		return simpleDesp;
	}

	public void setSimpleDesp(String simpleDesp)
	{
		this.simpleDesp = simpleDesp;
	}

	public String getDetailDesp()
	{
		return detailDesp;
	}

	public void setDetailDesp(String detailDesp)
	{
		this.detailDesp = detailDesp;
	}

	public String getBelongTO()
	{
		return belongTO;
	}

	public void setBelongTO(String belongTO)
	{
		this.belongTO = belongTO;
	}

	public String getPhoneNum()
	{
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum)
	{
		this.phoneNum = phoneNum;
	}

	public String getMediaPath()
	{		
		return mediaPath;
	}

	public void setMediaPath(String mediaPath)
	{
		this.mediaPath = mediaPath;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getLastUpdateTime()
	{
		return lastUpdateTime;
	}
	
	/**
	 * Keeps only the first 10 characters, so a 19-character timestamp string is cut to its leading
	 * 10. Null and shorter strings are stored unchanged.
	 */
	public void setLastUpdateTime(String lastUpdateTime)
	{
		if(lastUpdateTime != null && lastUpdateTime.length()>=10)
		{
			this.lastUpdateTime = lastUpdateTime.substring(0,10);
		}
		else
		{
			this.lastUpdateTime = lastUpdateTime;
		}
	}
	
	public String getPOITypeName()
	{
		return poiTypeName;
	}

	public void setPOITypeName(String poiTypeName)
	{
		this.poiTypeName = poiTypeName;
	}
	
	
	public List<MultimediaBO> getPhotoLists()
	{
		return photoLists;
	}

	public void setPhotoLists(List<MultimediaBO> photoLists)
	{
		this.photoLists = photoLists;
	}


	public int getStarLevelID()
	{
		return starLevelID;
	}

	public void setStarLevelID(int starLevelID)
	{
		this.starLevelID = starLevelID;
	}

	
	public String getEmail()
	{
		return email;
	}


	public void setEmail(String email)
	{
		this.email = email;
	}


	public String getFax()
	{
		return fax;
	}


	public void setFax(String fax)
	{
		this.fax = fax;
	}


	public void setDistance(int distance) {
		this.distance = distance;
	}


	public int getDistance() {
		return distance;
	}


	public void setBikeLeft(int bikeLeft) {
		this.bikeLeft = bikeLeft;
	}


	public int getBikeLeft() {
		return bikeLeft;
	}


	public void setBikeEmpty(int bikeEmpty) {
		this.bikeEmpty = bikeEmpty;
	}


	public int getBikeEmpty() {
		return bikeEmpty;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getStatus() {
		return status;
	}


	/**
	 * Acts only for types 1, 2 and 3; for any other type photoLists is left untouched. mediaPath
	 * must be non-null because split is called on it, which is why getMapProcessor checks it
	 * first. Empty segments are skipped, so "a.jpg,,b.jpg" yields two entries.
	 */
	public void makeMutiMediaBo()
	{
		if (getPOIType() == 1 || getPOIType() == 2 || getPOIType() == 3)
		{
			List<MultimediaBO> mutilMediaList = new ArrayList<MultimediaBO>();
			String[] list = getMediaPath().split(",");
				for (int i = 0; i < list.length ; i++)
				{
					if (list[i] == null || list[i].equals(""))
						continue;
					MultimediaBO mutiMediaBO = new MultimediaBO();
					mutiMediaBO.setType(MultimediaBO.TYPE_PHOTO);
					String str=list[i];
					try
					{
						// First every run of backslashes becomes one '/', then runs of two or more
						// '/' collapse to one, so dir\sub//a.jpg becomes dir/sub/a.jpg. If either
						// replacement throws, the raw segment is used.
						str = str.replaceAll("\\\\{1,}", "/");
						str = str.replaceAll("\\/{2,}", "/");
					}
					catch(Exception e)
					{
						str=list[i];
					}
					// With str "p/a.jpg" and poiID "7", the three paths are as follows. The
					// download path is HTTP_PREFIX followed by "p/a.jpg&relationID=7". The
					// thumbnail path is HTTP_PREFIX followed by "p/a.jpg.thumb". The local file is
					// Directory.CACHE_PATH followed by "p/a.jpg".
					mutiMediaBO.setHttpPath(HTTP_PREFIX+str+"&relationID="+poiID);
					mutiMediaBO.setHttpThumbPath(HTTP_PREFIX+str+THUMB_SUFFIX);
					mutiMediaBO.setFile(Directory.CACHE_PATH +str);
					mutiMediaBO.setMediaName(str);
					mutilMediaList.add(mutiMediaBO);
				}
			// Replaces any earlier list entirely; it becomes an empty list when every segment is
			// empty.
			photoLists = mutilMediaList;
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the fields in the exact order readFromParcel reads them. The GeoPoint is not written;
	 * the 19-argument constructor rebuilds it from the stored latitude and longitude.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1)
	{
		dest.writeString(poiID);
		dest.writeString(poiName);
		dest.writeInt(poiType);
		dest.writeString(poiTypeName);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(address);
		dest.writeString(simpleDesp);
		dest.writeString(detailDesp);
		dest.writeString(belongTO);
		dest.writeString(phoneNum);
		dest.writeString(mediaPath);
		dest.writeString(createTime);
		dest.writeString(lastUpdateTime);
		dest.writeInt(starLevelID);
		dest.writeInt(distance);
		dest.writeInt(bikeLeft);
		dest.writeInt(bikeEmpty);
		dest.writeString(status);
	}
    /**
     * createFromParcel and newArray delegate to the typed helpers below.
     */
    public final static Creator<PublicPOIBO> CREATOR = new Creator(){

    	@Override
		public Object createFromParcel(Parcel source)
        {
			return readFromParcel(source);
        }

    	@Override
		public Object[] newArray(int size)
        {
            return createArray(size);
        }

		public PublicPOIBO readFromParcel(Parcel source)
        {
            // Java evaluates arguments left to right, so each read takes the next value written by
            // writeToParcel. Reordering either side shifts every later field.
            return new PublicPOIBO(source.readString(),source.readString(),
            						source.readInt(),source.readString(),
            						source.readDouble(),source.readDouble(),
            						source.readString(),source.readString(),source.readString(),
            						source.readString(),source.readString(),source.readString(),
            						source.readString(),source.readString(),
            						source.readInt(),
            						source.readInt(),source.readInt(),
            						source.readInt(),source.readString());
        }


		public PublicPOIBO[] createArray(int size)
        {
			return new PublicPOIBO[size];
        }
    };
	
    public static IMapProcessor<OverlayItem> getMapProcessor()
    {
		return new IMapProcessor<OverlayItem>()
		{
			@SuppressWarnings("unchecked")
			@Override
			public OverlayItem convert(
					Object obj)
			{
				return fromMap((Map<String, String>) obj);
			}

			public OverlayItem fromMap(
					Map<String, String> map)
			{
				PublicPOIBO poibo = new PublicPOIBO();
				poibo.setPOIID(map.get("PID"));
				poibo.setPOIName(map.get("PN"));
				// A missing PT yields -1, which is outside 1 to 3, so no photo list is built.
				poibo.setPOIType(TypeConvert.parseInt(map.get("PT"), -1));
				
				// These raw values may be in degrees; the setters below scale them.
				double latitude = TypeConvert.parseDouble(map.get("LAT"), 0.0);
				double longitude = TypeConvert.parseDouble(map.get("LON"), 0.0);
				
				poibo.setLatitude(latitude);
				poibo.setLongitude(longitude);
				poibo.setAddress(map.get("ADR"));
				poibo.setSimpleDesp(map.get("SD"));
				poibo.setBelongTO(map.get("BT"));
				poibo.setPhoneNum(map.get("P"));
				poibo.setMediaPath(map.get("M"));
				poibo.setLastUpdateTime(map.get("LUT"));
				poibo.setDetailDesp(map.get("DD"));
				poibo.setStarLevelID(TypeConvert.parseInt(map.get("LVL"), 0));
				poibo.setGeoPoint(new GeoPoint((int)latitude,(int)longitude));
				// The null check protects the split inside makeMutiMediaBo.
				if(poibo.getMediaPath() != null)
				{
					poibo.makeMutiMediaBo();
				}
				
				// Uses the scaled stored coordinates, replacing the point set earlier from the raw
				// map values. For example, LAT "39.9" gives 39900000 here instead of 39.
				poibo.setGeoPoint(new GeoPoint((int)poibo.getLatitude(),(int)poibo.getLongitude()));
				return poibo;
			}

		};
    }
}
