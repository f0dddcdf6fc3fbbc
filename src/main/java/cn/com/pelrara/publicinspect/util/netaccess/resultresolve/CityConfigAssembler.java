/*
 * Reads the cityConfig object and joins its servers into one comma-separated string. Each navis
 * entry becomes a MainFunctionBtnBO whose drawable ids are resolved from the app's resources, with
 * FuncBo children built from its optional funcs array. A missing required key or a value of the
 * wrong type throws JSONException, which is logged, and the whole result is null.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.constance.Constant;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCityInfo 的结果串：与城市配置缓存相同的 json
 * {"cityConfig":{"funcVer":…,"servers":[…],"navis":[{navid,navname,classname,drawablename,navtype,funcs:[…]}],"isZY":…}}。
 * 组装为 MainFunctionDAO 读取的列表：0 服务器列表（逗号分隔）、1 功能配置版本、2 功能按钮列表、3 isZY。
 */
public class CityConfigAssembler implements IBoListAssemler {

	@Override
	public List<?> getBoList(String json) {
		try {
			JSONObject cityCfg = new JSONObject(json).getJSONObject("cityConfig");
			JSONArray servers = cityCfg.getJSONArray("servers");
			StringBuilder serverList = new StringBuilder();
			for (int i = 0; i < servers.length(); i++) {
				// For example ["a","b"] becomes "a,b"; an empty array gives "".
				serverList.append(i == 0 ? "" : ",").append(servers.getString(i));
			}
			Resources res = PublicInspectApp.getInstance().getResources();
			JSONArray navis = cityCfg.getJSONArray("navis");
			List<MainFunctionBtnBO> btns = new ArrayList<MainFunctionBtnBO>();
			for (int i = 0; i < navis.length(); i++) {
				JSONObject nav = navis.getJSONObject(i);
				MainFunctionBtnBO btn = new MainFunctionBtnBO();
				btn.setID(nav.getInt("navid"));
				btn.setName(nav.getString("navname"));
				btn.setClassName(nav.getString("classname"));
				btn.setDrawableName(nav.getString("drawablename"));
				// getIdentifier returns 0 when no drawable has that name. The same applies to the
				// "_more" variant below.
				btn.setDrawableID(res.getIdentifier(btn.getDrawableName(), "drawable", Constant.PACKAGENAME));
				btn.setDrawableIDmore(res.getIdentifier(btn.getDrawableName() + "_more", "drawable", Constant.PACKAGENAME));
				// Only a navtype equal to TYPE_FUNCTION, ignoring case, gives FUNCTION; every
				// other value gives FRAGMENT.
				btn.setType_fun(nav.getString("navtype").equalsIgnoreCase(MainFunctionBtnBO.TYPE_FUNCTION)
						? MainActivity.TYPE_FUN.FUNCTION : MainActivity.TYPE_FUN.FRAGMENT);
				// optJSONArray returns null when funcs is absent. The loop condition checks for
				// null, so such a button gets an empty list.
				JSONArray funcArray = nav.optJSONArray("funcs");
				List<FuncBo> funcs = new ArrayList<FuncBo>();
				for (int j = 0; funcArray != null && j < funcArray.length(); j++) {
					JSONObject f = funcArray.getJSONObject(j);
					// Each function's parent id is taken from its button.
					FuncBo func = new FuncBo(f.getInt("funcid"), f.getString("funcname"), btn.getID(),
							f.getInt("position"), f.getString("layoutName"));
					funcs.add(func);
				}
				btn.setFuncs(funcs);
				btns.add(btn);
			}
			List<Object> objs = new ArrayList<Object>();
			objs.add(serverList.toString());
			// Item order is the contract: funcVer is required, while isZY is optional and defaults
			// to "0".
			objs.add(cityCfg.getString("funcVer"));
			objs.add(btns);
			objs.add(cityCfg.optString("isZY", "0"));
			return objs;
		} catch (JSONException e) {
			Logger.error("[CityConfigAssembler]", "城市配置解析失败:" + json, e);
			return null;
		}
	}
}
