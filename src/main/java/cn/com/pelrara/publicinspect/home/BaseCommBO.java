/*
 * Holds one comment and turns a server record map into a BaseCommBO. getMapProcessor returns an
 * IMapProcessor whose convert casts the incoming item to a String map and copies short keys into
 * the setters. Integer fields fall back to 0 and the publish time stays null unless a positive
 * timestamp arrives. relateObjId and floorID are not filled by this conversion; callers set them
 * through their setters.
 */
package cn.com.pelrara.publicinspect.home;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.im.basetlibrary.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 评论BO
 */
public class BaseCommBO implements Serializable  {

	private static final long serialVersionUID = 8501087003483902626L;
	// 公告id
	private int relateObjId;
	// 评论ID
	private int commId;
	// 关联父评论ID
	private int refCommId;

	// 置顶标识
	private int isTop;
	// 评论人
	private String humanName;
	/**
	 * Static and mutable, so one value is shared by every instance; nothing in this class reads or
	 * writes it.
	 */
	public static String SERVER_DATE = "";
	// 发表日期
	private String publishTime;

	private int goodCount;
	// 评论内容
	private String content;
	private int floorID;
	
	public void setRelateObjId(int relateObjId) {
		this.relateObjId = relateObjId;
	}

	/**
	 * Returns relateObjId, the id of the object the comment belongs to.
	 */
	public int getNewsId() {
		return relateObjId;
	}

	public void setCommId(int commId) {
		this.commId = commId;
	}

	public int getCommId() {
		return commId;
	}

	public void setHumanName(String humanName) {
		this.humanName = humanName;
	}

	public String getHumanName() {
		return humanName;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public int getRefCommId() {
		return refCommId;
	}

	public void setRefCommId(int refCommId) {
		this.refCommId = refCommId;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	public int getFloorID() {
		return floorID;
	}
	public void setFloorID(int floorID) {
		this.floorID = floorID;
	}


	public static IMapProcessor<BaseCommBO> getMapProcessor() {
		return new IMapProcessor<BaseCommBO>() {

			@Override
			public BaseCommBO convert(Object item) {
				// Unchecked cast: an item that is not a Map<String, String> throws
				// ClassCastException here.
				return fromMap((Map<String, String>) item);
			}

			public BaseCommBO fromMap(Map<String, String> map) {
				BaseCommBO v = new BaseCommBO();
				// Each numeric field passes 0 as the fallback to TypeConvert when its key is
				// missing or unparseable.
				v.setCommId(TypeConvert.parseInt(map.get("CID"),
						0));
				v.setHumanName(map.get("H"));
				v.setRefCommId(TypeConvert.parseInt(map.get("RCI"),
						0));
				v.setContent(map.get("C"));
				// 获取发布时间
				double nCommTime = TypeConvert.parseDouble(map.get("CF"), -1d);
				if (nCommTime > 0) {
					v.setPublishTime(DateUtil.format(new Date((long) nCommTime),
							DateUtil.FORMAT_YMDHMS));
				}
				v.setGoodCount(TypeConvert.parseInt(map.get("GC"),
						0));
				v.setIsTop(TypeConvert.parseInt(map.get("IT"),
						0));
				return v;
			}
		};
	}
}
