/*
 * Serializable share payload. The constructor copies the given lists into its own, and a null list
 * becomes empty. The getters hand out those internal lists, so changes made through them alter
 * this object.
 */
package cn.com.pelrara.publicinspect.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享内容：本地图片路径列表、与之下标对应的网络图片地址列表、标题、描述和地址。
 * 经 Intent 的 "ShareBO" 传给 ShareActivity。
 */
public class ShareBO implements Serializable {
	private static final long serialVersionUID = -2619503384270918843L;

	/** 本地图片路径 */
	private ArrayList<String> picList = new ArrayList<String>();
	/** 网络图片地址，与 picList 下标对应 */
	private ArrayList<String> picHttpList = new ArrayList<String>();
	/** 标题（分享文字） */
	private String title;
	/** 描述 */
	private String desc;
	/** 地址 */
	private String address;

	/**
	 * The two lists are not checked for equal length; keeping their indexes in step is up to the
	 * caller.
	 */
	public ShareBO(List<String> picList, List<String> picHttpList, String title, String desc, String address) {
		if (picList != null) {
			this.picList.addAll(picList);
		}
		if (picHttpList != null) {
			this.picHttpList.addAll(picHttpList);
		}
		this.title = title;
		this.desc = desc;
		this.address = address;
	}

	public List<String> getPicList() {
		return picList;
	}

	public List<String> getPicHttpList() {
		return picHttpList;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getAddress() {
		return address;
	}
}
