/*
 * Supplies the main-screen button list for a city, either from a fixed default set or from a
 * server-provided city configuration. That configuration is cached per city code in a
 * DES-encrypted JSON file. getPelraraBtns starts two threads that load content and string
 * configuration into static fields, reads the cache for its version and server URL, then asks the
 * server for city info with that version. After the threads finish, it returns the cached buttons
 * if the versions match, or the server's buttons after rewriting the cache. As a side effect it
 * sets the server URL and isZY flag in SysConfig. buildConfigJson and parseConfigJson write and
 * read the same JSON shape, and GetCityConfigAsyTask runs getPelraraBtns off the UI thread and
 * reports to a callback.
 */
package cn.com.pelrara.publicinspect;

import android.os.AsyncTask;
import android.util.Log;

import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Constant;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 得到功能按钮或配置信息的数据访问层
 */
public class MainFunctionDAO {
	
	/**
	 * Display names passed to the default buttons in getDefaultBtns.
	 */
	public static final String SHOUYE="首页", FENLEI="分类",MYCASE="我的案件",GERENXINXI="个人信息"
	,QUICKDIAL="快速拨号",WEIBO="官方微博",XITONGSHEZHI="系统设置";
	
	/**
	 * 功能按钮获取完成的回调接口
	 */
    public static abstract interface IGetPelraraBtnList{
        /**
         * btnBO is null when the server request fails or returns no CityConfig list.
         */
        public void onFinish(List<MainFunctionBtnBO> btnBO);
	}
    
	/**
	 * 异步获取城市配置并初始化所有页面的内容配置
	 */
    public static class GetCityConfigAsyTask extends AsyncTask<String, String, String>{
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
		 */
		private List<MainFunctionBtnBO> btnBO;
		private IGetPelraraBtnList caller;

		@Override
		protected String doInBackground(String... str) {
			// The city code must be the first execute argument; calling with no arguments throws
			// here.
			String cityCode = str[0];
			btnBO= getPelraraBtns(cityCode);
			
			return null;
		}
		
		/**
		 * Set this before the task finishes; otherwise the result is dropped.
		 */
		public void setCaller(IGetPelraraBtnList caller) {
			this.caller = caller;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the callback may touch views.
			if(caller!=null)
				caller.onFinish(btnBO);
			super.onPostExecute(result);
		}
	}
    
	/**
	 * 获取默认功能按钮
	 * @return
	 */
	public static ArrayList<MainFunctionBtnBO> getDefaultBtns(){
		// List order is button order: the four tab buttons, which have function lists, then dial,
		// weibo, settings and share.
		ArrayList<MainFunctionBtnBO> btnBOs = new ArrayList<MainFunctionBtnBO>();
		
		ArrayList<FuncBo> funcBOs;
		MainFunctionBtnBO btnBO;
		
		// 首页
		funcBOs = new ArrayList<FuncBo>();
		// The first FuncBo argument runs 0–9 across all buttons, while the fourth restarts at 0
		// within each button.
		funcBOs.add(new FuncBo(0,"",MainFunctionBtnBO.SHOUYE,0,"home_news"));
		funcBOs.add(new FuncBo(1,"",MainFunctionBtnBO.SHOUYE,1,"home_report"));
		funcBOs.add(new FuncBo(2,"",MainFunctionBtnBO.SHOUYE,2,"home_nearby"));
		funcBOs.add(new FuncBo(3,"",MainFunctionBtnBO.SHOUYE,3,"home_board"));
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.SHOUYE,
				SHOUYE, 
				R.drawable.topbar_homepage,
				MainActivity.TYPE_FUN.FRAGMENT, "home.HomeFragment", 
				funcBOs, 
				false);
		btnBOs.add(btnBO);
		
		// 分类
		funcBOs = new ArrayList<FuncBo>();
		funcBOs.add(new FuncBo(4,"",MainFunctionBtnBO.FENLEI,0,"show_news"));
		funcBOs.add(new FuncBo(5,"",MainFunctionBtnBO.FENLEI,1,"show_report"));
		funcBOs.add(new FuncBo(6,"",MainFunctionBtnBO.FENLEI,2,"show_nearby"));
		funcBOs.add(new FuncBo(7,"",MainFunctionBtnBO.FENLEI,3,"show_law"));
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.FENLEI,
				FENLEI, 
				R.drawable.topbar_search, 
				R.drawable.topbar_search_more, 
				MainActivity.TYPE_FUN.FRAGMENT, "generalsearch.GeneralSearchFragment", 
				funcBOs, 
				false);
		btnBOs.add(btnBO);
		
		// 我的案件
		funcBOs = new ArrayList<FuncBo>();
		funcBOs.add(new FuncBo(8,"",MainFunctionBtnBO.MYCASE,0,"mycase"));
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.MYCASE,
				MYCASE, 
				R.drawable.topbar_mycase, 
				MainActivity.TYPE_FUN.FRAGMENT, "mycase.MycaseFragment", 
				funcBOs, 
				false);
		btnBOs.add(btnBO);
		// 个人信息
		funcBOs = new ArrayList<FuncBo>();
		funcBOs.add(new FuncBo(9,"",MainFunctionBtnBO.GERENXINXI,0,"markconvert"));
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.GERENXINXI,
				GERENXINXI, 
				R.drawable.topbar_userinfo, 
				R.drawable.topbar_userinfo_more, 
				MainActivity.TYPE_FUN.FRAGMENT, "infopersonal.InfoPersonalFragment", 
				funcBOs, 
				false);
		btnBOs.add(btnBO);
		
		// 快速拨号
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.QUICKDIAL,
				QUICKDIAL, 
				R.drawable.topbar_dial,
				R.drawable.topbar_dial_more, 
				MainActivity.TYPE_FUN.FRAGMENT, "dial.DialFragment", 
				null, 
				true);
		btnBOs.add(btnBO);

		// 官方微博
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.WEIBO,
				WEIBO, 
				R.drawable.topbar_weibo, 
				R.drawable.topbar_weibo_more, 
				MainActivity.TYPE_FUN.FRAGMENT, "weibo.WeiboFragment", 
				null, 
				true);
		btnBOs.add(btnBO);
		// 系统设置
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.XITONGSHEZHI,
				XITONGSHEZHI, 
				R.drawable.topbar_setting, 
				R.drawable.topbar_setting_more, 
				MainActivity.TYPE_FUN.FRAGMENT, "util.config.ConfigFragment", 
				null, 
				true);
		btnBOs.add(btnBO);
		
		// 分享
		btnBO = new MainFunctionBtnBO(MainFunctionBtnBO.FENXIANG,
				"分享", 
				R.drawable.topbar_share, 
				R.drawable.topbar_share, 
				MainActivity.TYPE_FUN.FUNCTION, "share", 
				null, 
				true);
		btnBOs.add(btnBO);
		return btnBOs;
	}
	
	/**
	 * 从服务器获取城市配置。
	 * 若本地缓存版本号与服务器版本号一致，则直接返回本地缓存；
	 * 否则使用服务器返回的配置并更新本地缓存。
	 * @param cityCode
	 * @return
	 */
	public static List<MainFunctionBtnBO> getPelraraBtns(
			final String cityCode){
		
		// Stays null on the cache-hit and failure paths, which return directly.
		List<MainFunctionBtnBO> btns=null;
		
        // Both threads run alongside the cache read and the server request. They write the static
        // fields MainActivity.ContentConfig and StringConfigDAO.StringConfig, and are joined
        // before the server result is checked.
        Thread getContentConfig = new Thread(" getContentConfig"){
        	@Override
            public void run(){
                MainActivity.ContentConfig = ContentDAO.getContentConfig(cityCode);
        	}
        };
        getContentConfig.start();
       
        Thread getStringConfig = new Thread(" getStringConfig"){
        	@Override
            public void run(){
                StringConfigDAO.StringConfig = StringConfigDAO.getStringConfig(cityCode);
				// 初始化首页字符串
				try {
					// Runs only after StringConfig is assigned in this thread. A failure is logged
					// and does not stop the button loading.
					StringConfigDAO.initShouyeStr();
				} catch (Exception e) {
					Log.e("[MainFunctionDAO]", "初始化首页字符串失败: "+e.getMessage(), e);
				}
        	}
        };
        getStringConfig.start();
        
        // Sent as funcVer in the getCityInfo request. "0" is used when there is no readable cache,
        // and then the server path is always taken because versions are compared only when a cache
        // exists.
        String funcVer = "0";
        // 从本地获取
        DES des = new DES(1);
        List<Object> localConfig = null;
        try {
			String cfgContent = FileUtil.readFileContent(
					Directory.FILE_CITY_CONFIG+cityCode+".config");
			// A missing or empty file leaves localConfig null. So does invalid JSON, because
			// parseConfigJson returns null.
			if(cfgContent!=null&&!cfgContent.equals("")){
				String localStr = des.decrypt(cfgContent);
				localConfig = parseConfigJson(localStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.warn("[MainFunctionDAO]", "读取功能配置文件失败，城市编码为"+cityCode+", "+e.getMessage());
		}catch (Exception e){
			e.printStackTrace();
			Logger.warn("[MainFunctionDAO]", "读取功能配置失败，城市编码为"+cityCode+" ,"+e.getMessage());
		}
        
		// Keeps the server URL in effect before the cache or server replaces it.
		SysConfig.serverCache = SysConfig.serverURL;
		// 设置服务器地址
		if(localConfig!=null){
			// Indices follow parseConfigJson's result: 0 servers, 1 version, 2 buttons, 3 isZY.
			funcVer = (String)localConfig.get(1);		// 本地功能缓存版本号
			
			String[] serverURLs =(String[]) localConfig.get(0);
			SysConfig.setServerURL(serverURLs[0]);
			
			if(localConfig.size()>=4){
				// isZY标志
				String isZY = (String)localConfig.get(3);
				if(isZY!=null&&!"".equals(isZY))
					SysConfig.setIsZY(isZY.equals("1"));

			}
			
		}
		
		// 从服务器获取	
		CommonResult result = DataAccessFacade.getInstance().requestServer(
			"<?xml version='1.0' encoding='gb2312'?><request>"
			+"<function name='getCityInfo'/><params><city>"+cityCode+"</city><funcVer>"+funcVer+"</funcVer></params></request>"
			);
		
		// Waiting here means both static configs are loaded by the time this method returns,
		// unless the wait is interrupted.
		try {
			getContentConfig.join();
			getStringConfig.join();
		} catch (InterruptedException e) {
			Logger.error("[MainFunctionDAO]", "获取内容配置异常", e);
		}
		
		
		// On failure null is returned even if a valid cache was read, though SysConfig may already
		// hold the cached server.
		if(result==null||result.getErrorCode()!=CommonResult.CODE_SUCCESS){
			Logger.error("[MainFunctionDAO]", "获取服务器配置信息失败");
			return null;
		}else{
			// Server list: 0 is a comma-separated server string, 1 the version, 2 the button list,
			// and an optional 3 the isZY flag.
			List<?> objs = result.getBoList("CityConfig");
			if(objs ==null)
				return null;
			String currentFunVersion = (String)objs.get(1);
			boolean isCache=false;
			// On this path the server URL comes from the cache, but isZY from the server response
			// overrides the cached one.
			if(localConfig != null){
				// 设置当前服务器
				String[] str = (String[])(localConfig.get(0));
				SysConfig.setServerURL(str[0]);
				
				// 设置isZY标志
				if(objs.size()>=4){
					String isZY = (String)objs.get(3);
					if(isZY!=null&&!isZY.equals(""))
						SysConfig.setIsZY(isZY.equals("1"));	
				}
				
				// The comparison ignores case. For example, cached "3" and server "3" return the
				// cached buttons, whose drawable and layout IDs were resolved when the cache was
				// parsed.
				if(funcVer.equalsIgnoreCase(currentFunVersion)){
					isCache = true;
				}
			}
			if(isCache){
				return (List<MainFunctionBtnBO>) localConfig.get(2);
			}else{
				// 从服务器上获取
				String servers = (String)objs.get(0);
				// For example, "a,b" gives ["a","b"], and "a" becomes the current server.
				String[] serverURLs = servers.split(",");

				// 设置当前服务器
				SysConfig.setServerURL(serverURLs[0]);
				// 设置isZY标志
				if(objs.size()>=4){
					String isZY = (String)objs.get(3);
					if(isZY!=null&&!isZY.equals(""))
						SysConfig.setIsZY(isZY.equals("1"));
					
				}
				
				// 更新本地缓存
				btns =(List<MainFunctionBtnBO>) objs.get(2);
				String str= buildConfigJson(objs);
				try{
					// buildConfigJson returns null when a JSONException occurs.
					if(str == null){
						Logger.warn("[MainFunctionDAO]", "配置信息加密失败，配置信息未保存，城市编码为"+cityCode);
						return btns;
					}else{
						str = des.encrypt(str);
					}
				}catch(Exception e){
					Logger.warn("[MainFunctionDAO]", "配置信息加密失败，配置信息未保存，城市编码为"+cityCode);
					return btns;
				}
				
				// A failed save is only logged, so the next call still sends the old or "0"
				// version.
				if(!FileUtil.saveStrToFile(str, Directory.FILE_CITY_CONFIG.toString()+cityCode+".config")){
					Logger.warn("[MainFunctionDAO]", "配置信息保存失败，城市编码为"+cityCode);
				}
			}
		}
		
		return btns;
	}


	/**
	 * 构造配置json，可直接保存到本地
	 * @param objs
	 * @return
	 */
	private static String buildConfigJson(List<?> objs){
		// objs has the server-response layout described above getBoList.
		String servers = (String)objs.get(0);
		String[] serverURLs = servers.split(",");
		
		String funcVer = (String)objs.get(1);
		
		List<MainFunctionBtnBO> btns =(List<MainFunctionBtnBO>) objs.get(2);
		String isZY = "0";
		// isZY is read only when there are exactly four entries; otherwise "0" is stored.
		if(objs.size()==4){
			isZY = (String)objs.get(3);
		}
		
		JSONStringer json = new JSONStringer();
		try {
			json.object();
			{
				json.key("cityConfig");
				json.object();
				{
					json.key("funcVer").value(funcVer);
					// Servers are split into a JSON array so parseConfigJson can read them back as
					// the String[] at index 0.
					json.key("servers");
					json.array();
					for(int i=0 ; i<serverURLs.length; i++){
						json.value(serverURLs[i]);
					}
					json.endArray();	// servers
					
					json.key("navis");
					json.array();
					for(int i=0; i<btns.size(); i++){
						json.object();
						{
							MainFunctionBtnBO btn = btns.get(i);
							// Only ID, name, class name, drawable name, type and functions are
							// saved. Drawable IDs are rebuilt from the name, and visibility, back
							// and updated are not kept.
							json.key("navid").value(btn.getID());
							json.key("navname").value(btn.getName());
							json.key("classname").value(btn.getClassName());
							json.key("drawablename").value(btn.getDrawableName());
							// parseConfigJson turns this back into FUNCTION only if it equals
							// "FUNCTION" ignoring case; anything else becomes FRAGMENT.
							json.key("navtype").value(btn.getType_fun());
							List<FuncBo> funcs = btn.getFuncs();
							json.key("funcs");
							json.array();
							// A null function list is saved as an empty array.
							for(int j=0; funcs!=null&&j<funcs.size(); j++){
								json.object();
								{
									FuncBo func = funcs.get(j);
									json.key("funcid").value(func.getID());
									json.key("funcname").value(func.getFuncName());
									json.key("position").value(func.getPosition());
									json.key("layoutName").value(func.getLayoutName());
								}
								json.endObject();
							}
							json.endArray();
						}
						json.endObject();
					}
					json.endArray();	// navis
					
					json.key("isZY").value(isZY);
				}
				json.endObject();	// cityConfig
			}
			json.endObject();
			
			return json.toString();
		} catch (JSONException e) {
			Logger.error("[MainFunctionDAO]", "构造配置json失败", e);
			return null;
		}
	}
	
	/**
	 * 解析城市配置json串
	 * @param json
	 * @return 列表<br/>
	 * 				0	String[] 服务器列表<br/>
	 * 				1	String	功能配置版本<br/>
	 * 				2	List<MainFunctionBtnBO> 功能按钮列表<br/>
	 * 				3	isZY<br/>
	 */
	private static List<Object> parseConfigJson(String json){
		List<Object> objs = null;
		try {
			// Any missing required key throws JSONException, and the whole parse returns null.
			JSONObject cityCfg = new JSONObject(json).getJSONObject("cityConfig");
			String funcVer = cityCfg.getString("funcVer");
			
			JSONArray servers = cityCfg.getJSONArray("servers");
			String[] serverURLs = new String[servers.length()];
			for(int i=0; i<servers.length(); i++){
				serverURLs[i] = servers.getString(i);
			}
			
			JSONArray navis = cityCfg.getJSONArray("navis");
			List<MainFunctionBtnBO> btns = new ArrayList<MainFunctionBtnBO>();
			for(int i=0 ; i<navis.length(); i++){
				JSONObject nav=navis.getJSONObject(i);
				
				MainFunctionBtnBO btn = new MainFunctionBtnBO();
				btn.setID(nav.getInt("navid"));
				btn.setName(nav.getString("navname"));
				btn.setClassName(nav.getString("classname"));
				btn.setDrawableName(nav.getString("drawablename"));
				
				// getIdentifier gives 0 when no such drawable exists, e.g. when no "_more" variant
				// is present.
				int drawableId = PublicInspectApp.getInstance().getResources().getIdentifier(nav.getString("drawablename"), "drawable",Constant.PACKAGENAME);
				btn.setDrawableID(drawableId);
				int drawableIdmore = PublicInspectApp.getInstance().getResources().getIdentifier(nav.getString("drawablename")+"_more", "drawable",Constant.PACKAGENAME);
				btn.setDrawableIDmore(drawableIdmore);
				
				btn.setType_fun(nav.getString("navtype").equalsIgnoreCase(MainFunctionBtnBO.TYPE_FUNCTION) ?
						MainActivity.TYPE_FUN.FUNCTION : MainActivity.TYPE_FUN.FRAGMENT);
				
				JSONArray fitfuncs = nav.getJSONArray("funcs");
				List<FuncBo> funcs = new ArrayList<FuncBo>();
				for(int j=0; j<fitfuncs.length(); j++){
					JSONObject ff = fitfuncs.getJSONObject(j);
					FuncBo func = new FuncBo();
					func.setID(ff.getInt("funcid"));
					func.setFuncName(ff.getString("funcname"));
					func.setPosition(ff.getInt("position"));
					func.setLayoutName(ff.getString("layoutName"));
					// The layout ID is looked up by layoutName the same way, and is 0 if there is
					// no such layout.
					int layoutResId = PublicInspectApp.
									getInstance().
									getResources().
									getIdentifier(func.getLayoutName(), "layout",Constant.PACKAGENAME);
					func.setLayoutID(layoutResId);
					funcs.add(func);
				}
				btn.setFuncs(funcs);
				btns.add(btn);
			}
			objs = new ArrayList<Object>();
			objs.add(serverURLs);
			objs.add(funcVer);
			objs.add(btns);
			// optString gives an empty string for a missing key. getPelraraBtns skips empty isZY
			// values, so the flag is left unchanged.
			String isZY = cityCfg.optString("isZY");
			if(isZY==null){
				isZY="0";
			}
			objs.add(isZY);
			
		} catch (JSONException e) {
			Logger.error("[MainFunctionDAO]",
					"解析城市配置失败"+json,
					e);
			return null;
		}
		return objs;
	}
	
	
	/**
	 * 从本地读取缓存的城市配置信息
	 * @param cityCode
	 * @return
	 */
	public static List<MainFunctionBtnBO> getCachedCityConfig(
			final String cityCode){		
		// Reads only the local cache, with no network or SysConfig changes. A corrupt cache makes
		// parseConfigJson return null, and the exception from get(2) is caught below, so null is
		// returned.
		DES des = new DES(1);
        List<MainFunctionBtnBO> btns=null;
        try {
			String cfgContent = FileUtil.readFileContent(
					Directory.FILE_CITY_CONFIG+cityCode+".config");
			if(cfgContent!= null && !cfgContent.equals("")){
				
				String localStr = des.decrypt(cfgContent);
				List<Object> loacalBtnsObj = parseConfigJson(localStr);
				
				btns =(List<MainFunctionBtnBO>) loacalBtnsObj.get(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("[MainFunctionDAO]", "读取功能配置失败，城市编码为"+cityCode, e);
		}
		return btns;
	}
	

}
