/*
 * Serializable holder for one home-grid entry. It keeps a display name, sub-name, icon, position
 * and position key, a type ID matching the TYPE_ constants, a count, a background colour and an
 * optional IClick action. doClick runs the action only if one has been set. A static map from
 * entry number to icon resource is filled on the first call to getItemDrawables and shared by all
 * callers.
 */
package cn.com.pelrara.publicinspect.home;

import android.annotation.SuppressLint;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.itf.IClick;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Suppresses the lint hint to use SparseArray for Integer keys, so the icon map stays a HashMap.
 */
@SuppressLint("UseSparseArrays")
public class XGridViewBO implements Serializable
{
	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -8858529804546368051L;
	public static final int TYPE_REPORT = 1;//随手拍举报
	public static final int TYPE_SUGGEST = 2;//随手拍建议
	public static final int TYPE_ADVICE = 3;//随手拍咨询
	public static final int TYPE_SERVICE = 4;	//预约服务
	public static final int TYPE_VOLUNTEER = 5;	//志愿者
	public static final int TYPE_WOMENVOL = 6;	//女性志愿者
	public static final int TYPE_SIGN = 7;	//请假事件
	public static final int TYPE_MORE = 8;	//更多
	public static final int TYPE_CONVENIENCE  = 9;    //便民查询
	public static final int TYPE_MARK_SORT  = 10;  //积分排行
	public static final int TYPE_NEWS  = 11;       //信息通知
	public static final int TYPE_MYCASE  = 12;       //我的事件
	public static final int TYPE_EVALUATE  = 13;       //满意度评价
	public static final int TYPE_SURVEY  = 14;       //问卷调查
	/**
	 * Static, so every instance shares it and serialization of an instance leaves it out.
	 */
	private static HashMap<Integer,Integer> itemDrawables = new HashMap<Integer,Integer>();
	private int position;
	private String positionKey;
	private String itemName;		//条目名称
	private String subItemName;		//子条目名称
	private int itemDrawable;	//图标id
	private int index = -1;		//序号，默认-1
	private int num = 0;
	private int itemTypeId;	//功能类型ID
	private IClick clickListener;//监听事件
	private int backgroundColor;
	/**
	 * 条目在列表中的顺序
	 *
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getItemDrawable()
	{
		return itemDrawable;
	}
	public void setItemDrawable(int itemDrawable)
	{
		this.itemDrawable = itemDrawable;
	}
	public String getItemName()
	{
		return itemName;
	}
	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}
	public String getSubItemName()
	{
		return subItemName;
	}
	public void setSubItemName(String subItemName)
	{
		this.subItemName = subItemName;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}
	public int getIndex()
	{
		return index;
	}
	public void setNum(int num)
	{
		this.num = num;
	}
	public int getNum()
	{
		return num;
	}
	public int getItemTypeID()
	{
		return itemTypeId;
	}
	public void setItemTypeID(int itemTypeId)
	{
		this.itemTypeId = itemTypeId;
	}
	public void setIClick(IClick click)
	{
		clickListener = click;
	}
	public IClick getIClick()
	{
		return clickListener;
	}
	/**
	 * Does nothing when no listener has been set.
	 */
	public void doClick()
	{
		if(clickListener!=null)
			clickListener.click();
	}
	public void setBackgroudColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	public int getBackgroudColor()
	{
		return backgroundColor;
	}
	public static HashMap<Integer,Integer> getItemDrawables()
	{
		// Filled only while empty, so the eight entries go in once. Callers get the live map, so
		// any change they make is seen by every later caller.
		if(itemDrawables.size()==0)
		{
			// 首页九宫格: 1-3 the report types (icons as on the report sheet), 4 便民服务,
			// 5-8 市民参与, 雷达, 积分排行, 天气服务
			itemDrawables.put(1, R.drawable.icon_report);
			itemDrawables.put(2, R.drawable.icon_advice);
			itemDrawables.put(3, R.drawable.icon_suggest);
			itemDrawables.put(4, R.drawable.icon_bianminfuwu);
			itemDrawables.put(5, R.drawable.v2_more_canyu);
			itemDrawables.put(6, R.drawable.home_btn_leida);
			itemDrawables.put(7, R.drawable.v2_score_rank);
			itemDrawables.put(8, R.drawable.icon_anjian);
		}
		return itemDrawables;
	}
	/**
	 * 设置对应位置的key
	 */
	public void setPositionKey(String positionKey) {
		this.positionKey = positionKey;
	}
	public String getPositionKey() {
		return positionKey;
	}
}
