/*
 * Wraps a WebServiceClient in a dynamic IRequest proxy that can answer doRequest from a local
 * offlineReq table. In offline mode the request XML built by getRequestXml serves as the lookup
 * key: a stored response is returned without contacting the server, and a miss calls the real
 * client and stores any non-null reply. Other methods, and every call while offline mode is off,
 * go straight to the target.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.itf.IRequest;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

public class WebServiceClientProxy implements InvocationHandler{
	private WebServiceClient	target;

	private final String selectSql = "select reqRes from offlineReq where reqKey =?"; 
	private final String insertSql = "insert into  offlineReq(reqKey,reqRes) values (?,?)"; 

	private static String[] columnNames ={"reqKey","reqRes"};
	
	private boolean offlineMode = false; //true为离线模式，false非离线模式
	/**
	 * Must run before the proxy is used, since it sets the target that invokeTarget calls.
	 */
	public IRequest<String> getProxy(WebServiceClient target) {
		this.target = target;
		return (IRequest<String>) Proxy.newProxyInstance(target.getClass().getClassLoader(), new Class[] { IRequest.class }, this);
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object retResult=null;
		
		/*是否打开离线处理*/
		if(offlineMode && method.getName().equals("doRequest"))
		{
			// The key is the plain request XML, built before invoke adds product and city-code
			// elements or encrypts, so equal parameters map to the same row.
			String reqKey = WebServiceClient.getRequestXml((RequestParam) args[0]);
			//查询离线回应
			retResult=queryOfflineResponse(reqKey);
			
			if(retResult == null)
			{
				//请求服务器端
				retResult = invokeTarget(method, args);
				//保存回应
				if(retResult != null ){
				Logger.debug("[WebServiceClientProxy]", "--------保存离线数据---------------");
					saveOfflineResponse(reqKey, retResult.toString());
				}
			}
			else
				Logger.debug("[WebServiceClientProxy]", "--------------使用离线数据----------------");
		}
		else{
			retResult = invokeTarget(method, args);
		}
		return retResult;
	}

	 //查询离线回应
	private String  queryOfflineResponse(String reqKey) {
		List<Map<String, Object>> resultObjList = DBHelper.query(selectSql, new String[]{reqKey},DBHelper.MAPROWPROCESSOR);
		String result = null;
		if( resultObjList != null && resultObjList.size() > 0 )
		   result =(String) resultObjList.get(0).get(columnNames[1]); 
		
		return result;
	}
	//保存离线回应
	private boolean saveOfflineResponse(String reqKey,String reqRes) {
		int ret = DBHelper.update(insertSql, new String[]{reqKey,reqRes});
			return ret==0 ;
	}
	private Object invokeTarget(Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the target's own exception.
			throw e.getCause() != null ? e.getCause() : e;
		}
	}
}
