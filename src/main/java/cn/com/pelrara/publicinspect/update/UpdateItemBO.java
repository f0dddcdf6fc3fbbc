package cn.com.pelrara.publicinspect.update;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;

import java.io.Serializable;
import java.util.Map;

/**
 * 版本类
 */
public class UpdateItemBO implements Serializable{
	private static final long serialVersionUID = -916420843117150736L;

	// 参数静态变量
	public static final String INTENT_UPDATE_NAME = "IntentUpdateName";
	public static final String INTENT_UPDATE_SIZE = "IntentUpdateSize";
	public static final String INTENT_UPDATE_VERSION = "IntentUpdateVersion";
	public static final String INTENT_UPDATE_URL = "IntentUpdateUrl";
	public static final String INTENT_UPDATE_REMARK = "IntentUpdateRemark";
	public static final String INTENT_UPDATE_DOWNLOAD_SIZE = "IntentDownloadSize";
	public static final String INTENT_UPDATE_TYPE = "IntentUpdateType";
	/** 与服务器约定好的名称 */
	public static final String NAME_APK = "apk";
	public static final String NAME_EVENTTYPE = "eventtype";
	public static final String NAME_RULE = "Law";
	public static final String NAME_UPDATESQL = "commonsql";
	public static final String NAME_EXTENDSQL = "ExtendSQL";
	public static final String NAME_MAP = "map";
	public static final String NAME_MAPPART = "mappart";
	/** 与服务器约定好的类型 */
	public static final String TYPE_APK = "apk";
	public static final String TYPE_DATA = "data";
	public static final String TYPE_SQL = "sql";
	public static final String TYPE_MAP = "map";
	
	/**ID*/
	private int id;
	/**名称*/
	private String name;
	/**版本号*/
	private String version;
	/**类型：apk,data,sql,map*/
	private String type;
	/**大小*/
	private int size;
	/**下载地址*/
	private String url;
	/**更新说明*/
	private String remark;
	
	private String installPath;
	/**是否强制更新,1强制更新 0不需要 默认为0*/
	private int isForce;
	
	/**
	 * 取ID
	 * @return int ID
	 */
	public int getID() {
		return id;
	}
	/**
	 * 设置ID
	 * @param id ID
	 */
	public void setID(int id) {
		this.id = id;
	}
	/**
	 * 取名称
	 * @return String 名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 取类型
	 * @return String 类型
	 */
	public String getType() {
		return type;
	}
	/**
	 * 设置类型
	 * @param type 类型
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * 取版本号
	 * @return String 版本号
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * 设置版本号
	 * @param version 版本号
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * 取下载地址
	 * @return String 下载地址
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * 下载地址
	 * @param url 下载地址
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * 取更新说明
	 * @return String 更新说明
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * 设置更新说明
	 * @param remark 更新说明
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * 取更新文件大小（单位字节）
	 * @return 更新文件大小（单位字节）
	 */
	public int getSize() {
		return size;
	}
	/**
	 * 设置更新文件大小（单位字节）
	 * @param size 更新文件大小
	 */
	public void setSize(int size) {
		this.size = size;
	}
	/**
	 * 取程序绝对安装路径
	 * @return String 程序绝对安装路径
	 */
	public String getInstallPath() {
		return installPath;
	}
	/**
	 * 设置程序绝对安装路径
	 * @param installPath 程序绝对安装路径
	 */
	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}
	/*
	 * 获得该升级条目描述
	 */
	public String getUpdateDesc(){
		String re = "";
		if(NAME_EVENTTYPE.equals(name))
			re="大小类";
		else if(NAME_APK.equals(name))
			re="主程序";
		else if(NAME_MAP.equals(name)||UpdateItemBO.NAME_MAPPART.equals(name))
			re="地图数据";
		else if(NAME_RULE.equals(name))
			re="法律法规";
		else 
			re="其它数据";
		return re;
	}
	/**
     * 获取获取是否强制更新
     * @return 1强制更新 0不需要
     */
    public int getIsForce() {
    	return isForce;
    }
    
    /**
     * 设置是否强制更新
     * @param isForce  1强制更新 0不需要
     */
    public void setIsForce(int isForce) {
    	this.isForce = isForce;
    }
    
	/**
	 * resultbo转化用
	 */
	public static IMapProcessor<UpdateItemBO> getMapProcessor(){
		return new IMapProcessor(){
			public Object convert(Object obj) {
		    	return fromMap((Map<String,String>)obj);
			}
			public UpdateItemBO fromMap(Map<String,String> map){
				UpdateItemBO item = new UpdateItemBO();
				item.setName(map.get("FN"));
				item.setVersion(map.get("FV"));
				item.setType(map.get("FT"));
				item.setSize(TypeConvert.parseInt(map.get("FS"),0));
				item.setUrl(map.get("FP"));
				item.setRemark(map.get("R"));
			    item.setIsForce(TypeConvert.parseInt(map.get("ISF"),0));
				return item;
			}
		};//匿名类结束
	}
}
