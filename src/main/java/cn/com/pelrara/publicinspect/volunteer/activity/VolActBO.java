/*
 * Serializable bean for one volunteer activity, with plain getters and setters. Counts, flags and
 * coordinates default to 0 and strings to null until set.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import java.io.Serializable;

/**
 * 志愿者活动
 */
public class VolActBO implements Serializable {
	/**
	 * Instances serialized under one value cannot be read back after the value changes.
	 */
	private static final long serialVersionUID = 1814120411206004406L;

	/** 活动ID */
	private int volActID;
	/** 活动名称 */
	private String volActName;
	/** 活动描述 */
	private String volActDesc;
	/** 活动地点 */
	private String address;
	/** 活动时间 */
	private String activityTime;
	/** 开始时间 */
	private String startTime;
	/** 结束时间 */
	private String endTime;
	/** 计划人数 */
	private int peopleNum;
	/** 已报名人数 */
	private int joinPeopleNum;
	/** 点赞数 */
	private int likeNum;
	/** 评论数 */
	private int commNum;
	/** 我是否已点赞：1 是，0 否 */
	private int isMeLike;
	/** 报名状态ID */
	private int status;
	/** 组织者电话 */
	private String contact;
	/** 组织者名称 */
	private String originator;
	/** 纬度 */
	private double lat;
	/** 经度 */
	private double lon;

	public int getVolActID() {
		return volActID;
	}

	public void setVolActID(int volActID) {
		this.volActID = volActID;
	}

	public String getVolActName() {
		return volActName;
	}

	public void setVolActName(String volActName) {
		this.volActName = volActName;
	}

	public String getVolActDesc() {
		return volActDesc;
	}

	public void setVolActDesc(String volActDesc) {
		this.volActDesc = volActDesc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}

	public int getJoinPeopleNum() {
		return joinPeopleNum;
	}

	/**
	 * Setters store values as given; this class checks no relation between the planned and joined
	 * counts.
	 */
	public void setJoinPeopleNum(int joinPeopleNum) {
		this.joinPeopleNum = joinPeopleNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommNum() {
		return commNum;
	}

	public void setCommNum(int commNum) {
		this.commNum = commNum;
	}

	/**
	 * A flag kept as an int rather than a boolean, so it is not limited to 0 and 1 here.
	 */
	public int getIsMeLike() {
		return isMeLike;
	}

	public void setIsMeLike(int isMeLike) {
		this.isMeLike = isMeLike;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
