/*
 * Holds one main-screen navigation button: its ID, display name, target class name, whether it
 * opens a fragment or runs a function, its normal and "more" drawables, visibility, back-button
 * flag, list of pull-up functions and an update flag. Default buttons are built with the filled
 * constructors. Buttons loaded from a saved city configuration start empty and are filled through
 * the setters.
 */
package cn.com.pelrara.publicinspect;

import android.view.View;

import java.util.List;

/**
 * 主界面功能按钮业务对象
 */
public class MainFunctionBtnBO {
	/**
	 * Stays -1 until a constructor or setID assigns it. In getDefaultBtns the IDs are the
	 * SHOUYE…FENXIANG constants below.
	 */
	private int id=-1;
	private String className;				// 影响的模块名称
	private MainActivity.TYPE_FUN type_fun;	// 功能类型(模块/功能)
	private int drawableID;					// 按钮的Drawableid
	
	private int visibility=View.VISIBLE;	// 是否可见
	
	public static final String TYPE_FRAGMENT = "FRAGMENT";
	public static final String TYPE_FUNCTION = "FUNCTION";
	
	// 更多选项按钮
	private int drawableIDmore;
	
	private String name;
	
	/**
	 * In getDefaultBtns this is false for the four tab buttons and true for the dial, weibo,
	 * settings and share buttons.
	 */
	private boolean back=false;				// 返回按钮显示由此决定
	
	/**
	 * May be null: the dial, weibo, settings and share defaults pass null, and buildConfigJson
	 * then writes an empty "funcs" array.
	 */
	private List<FuncBo> funcs;				// 上拉按钮列表
	
	private boolean updated=false;			// 是否有更新
	
	/**
	 * Used as button IDs and as the third FuncBo argument in getDefaultBtns. The values 0–8 are
	 * taken in order, and GENGDUO stands apart at 9999.
	 */
	public static int SHOUYE=0,			// 首页
			FENLEI=1,						// 分类
			MYCASE=2,						// 我的案件
			GERENXINXI=3,							// 个人信息
			QUICKDIAL=4,						// 快速拨号
			WEIBO=5,						// 官方微博
			XITONGSHEZHI=6,						// 系统设置
			CLASSIFICATION=7,
			
			FENXIANG=8,
			
			GENGDUO=9999;						// 更多
	
	/**
	 * Only this name, not the resource IDs, goes into the saved configuration. On loading,
	 * "topbar_search" resolves drawableID and "topbar_search_more" resolves drawableIDmore.
	 */
	private String drawableName;			// 资源文件名字（便于序列化到本地）


	// 首页 对应模块名称
	public static String SHOUYE_CLASSNAME = "home.HomeFragment";
	
	/**
	 * 带“更多”图标的按钮对象
	 * @param ID
	 * @param name
	 * @param drawableID
	 * @param drawableIDmore
	 * @param type_fun
	 * @param className
	 * @param funcs
	 * @param b
	 */
	public MainFunctionBtnBO(int ID,String name, int drawableID,int drawableIDmore, MainActivity.TYPE_FUN type_fun,
			String className,List<FuncBo> funcs,Boolean b) 
	{
		// drawableName and visibility are not set here: visibility stays VISIBLE and drawableName
		// stays null.
		this.id=ID;
		this.className = className;
		this.type_fun = type_fun;
		this.drawableID = drawableID;
		this.back=b;
		this.funcs=funcs;
		this.name=name;
		this.drawableIDmore=drawableIDmore;
	}
	
	/**
	 * 不带“更多”图标的按钮对象
	 * @param ID
	 * @param name
	 * @param drawableID
	 * @param type_fun
	 * @param className
	 * @param funcs
	 * @param b
	 */
	public MainFunctionBtnBO(int ID,String name, int drawableID, MainActivity.TYPE_FUN type_fun,
			String className,List<FuncBo> funcs,Boolean b) 
	{
		// drawableIDmore keeps its default of 0 in this constructor.
		this.id=ID;
		this.className = className;
		this.type_fun = type_fun;
		this.drawableID = drawableID;
		this.back=b;
		this.funcs=funcs;
		this.name=name;
	}
	
	/**
	 * 空对象，由解析的配置逐项赋值
	 */
	public MainFunctionBtnBO() 
	{
	}
	
	public int getID() {
		return id;
	}

	public void setID(int iD) {
		id = iD;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public MainActivity.TYPE_FUN getType_fun() {
		return type_fun;
	}

	public void setType_fun(MainActivity.TYPE_FUN type_fun) {
		this.type_fun = type_fun;
	}

	public int getDrawableID() {
		return drawableID;
	}

	public void setDrawableID(int drawableID) {
		this.drawableID = drawableID;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getDrawableIDmore() {
		return drawableIDmore;
	}

	public void setDrawableIDmore(int drawableIDmore) {
		this.drawableIDmore = drawableIDmore;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBack() {
		return back;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	public List<FuncBo> getFuncs() {
		return funcs;
	}

	public void setFuncs(List<FuncBo> funcs) {
		this.funcs = funcs;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public String getDrawableName() {
		return drawableName;
	}

	public void setDrawableName(String drawableName) {
		this.drawableName = drawableName;
	}

	@Override
	public String toString() {
		// back, updated and drawableName are not included in this text.
		return "MainFunctionBtnBO [ID=" + id + ", className=" + className
		+ ", type_fun=" + type_fun + ", drawableID=" + drawableID
		+ ", drawableIDmore=" + drawableIDmore + ", visibility="
		+ visibility + ", name=" + name + ", funcs=" + funcs + "]";
	}

	
}
