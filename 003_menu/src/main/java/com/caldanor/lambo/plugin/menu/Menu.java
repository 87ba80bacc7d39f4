/*
 * Builds the JSON menu tree a logged-in user may see. When the system config flag for personalised
 * menus is "1", virtual apps come from the menu service; an app without a reference app has its
 * menu rows built into a tree here, and an app with one fetches a ready tree over HTTP from that
 * app's context. Otherwise the tree is read from menu.json under WEB-INF/classes. Menu URLs are
 * prefixed with an application context, entries are filtered through PermitPlugin.urlHashPermit,
 * and apps or branches left with no children are dropped.
 */
package com.caldanor.lambo.plugin.menu;

import com.caldanor.lambo.framework.mvc.AppInfo;
import com.caldanor.lambo.framework.mvc.AppInfoHolder;
import com.caldanor.lambo.framework.util.FileUtil;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.plugin.menu.service.IMenuService;
import com.caldanor.lambo.plugin.menu.tool.Static;
import com.caldanor.lambo.plugin.permit.PermitPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Exposed as the Spring bean "menuPluginService"; menuService is injected, so every path except
 * the plain menu.json one needs a running Spring context.
 */
@Service("menuPluginService")
public class Menu implements IMenu {
	@Autowired
	private IMenuService		menuService;
	
	private static Logger		log					= Logger.getLogger(Menu.class);
	
	/**
	 * 登录后获取菜单 在同一个框架内，运用默认虚拟应用
	 * @return JSONArray
	 */
	public JSONArray getMenuPermited()
	{
	    // A null menuType later selects either all virtual apps or menu.json's defaultType.
	    return getMenuPermited(null);
	}
	/**
	 * Each app object carries MENU_TYPE_ID, SEQ, VIRTUAL_APP_ID, BUSI_CODE, text, icon and
	 * children. A JSONException ends the loop, and the apps built so far are returned.
	 */
	public JSONArray getMenuPermited(String menuType) {
		JSONArray arr=new JSONArray();
		boolean hasMenuAdvance=hasMenuAdvance();
		if(hasMenuAdvance){
			if (log.isDebugEnabled()) {log.debug("启用了个性化菜单");}
			try {
				List<Map<String,String>> appList=new ArrayList<Map<String,String>>();
				// A null or empty menuType lists every virtual app; otherwise only those with that
				// business code are listed.
				if(menuType!=null&&!"".equals(menuType)){
					appList=menuService.queryVirtualAppByBusiCode(menuType);
					
				}else{
					appList=menuService.queryVirtualApp();
				}
				JSONObject appObj;
				Map<String,String> appMap;
				int j=appList.size();
				for(int i=0;i<j;i++){
					appObj=new JSONObject();
					appMap=appList.get(i);
					appObj.put("MENU_TYPE_ID",appMap.get("MENU_TYPE_ID"));
					appObj.put("SEQ",appMap.get("SEQ"));
					appObj.put("VIRTUAL_APP_ID",appMap.get("VIRTUAL_APP_ID"));
					appObj.put("BUSI_CODE",appMap.get("BUSI_CODE"));
					appObj.put("text",appMap.get("APP_NAME"));
					appObj.put("icon",appMap.get("APP_ICON"));
					String refAppId=appMap.get("REF_APP_ID");
					JSONArray menuArr=new JSONArray();
					// With no REF_APP_ID, the app's menu rows come from the menu service and are
					// turned into a tree here.
					if(refAppId ==null||"".equals(refAppId)){
						List<Map<String,String>> menuList=menuService.queryVirtualAppMenu(appMap.get("VIRTUAL_APP_ID"));
						if("platform".equals(menuType)){
							log.debug("menuList==="+menuList);
						}
						Map map;
						String menuUrl;
						int n=menuList.size();
						for(int m=0;m<n;m++){
							map=menuList.get(m);
							menuUrl=(String) map.get("MENU_URL");
							//不同应用之间跳转
							if(map.get("APP_CONTEXT")!=null&&!"".equals(map.get("APP_CONTEXT"))&&!"/".equals(menuUrl)){//属于应用菜单
								//oneContext = APP_CONTEXT
								String oneContext=map.get("APP_CONTEXT")+"";
								// The context is normalised to start with "/" so it can be
								// compared with a URL's first path segment.
								if(!oneContext.startsWith("/")){
									oneContext="/"+oneContext;
								}
								//menuUrl = /app_context/**
								if(menuUrl.startsWith("/")){
									// Example with context "/crm": "/crm/list" is kept,
									// "/order/list" becomes "/crm/order/list", and "list" becomes
									// "/crm/list". A URL of "/" itself is excluded by the
									// condition above, because splitting it yields no elements.
									String [] urlArrs = menuUrl.split("/");
									String virtualContext="/"+urlArrs[1];
									if(!virtualContext.equals(oneContext)){
										menuUrl=oneContext+menuUrl;
									}
								}else{
									menuUrl=oneContext+"/"+menuUrl;
								}
								// The row map is changed in place so the tree builder reads the
								// prefixed URL, and the permission is checked against that final
								// URL.
								map.put("MENU_URL", menuUrl);
								map.put("PERMIT", urlHashPermit(menuUrl));
								if("platform".equals(menuType)){
									log.debug("menuUrl==="+menuUrl);
									log.debug("hashpermit==="+urlHashPermit(menuUrl));
								}
								
							}else{
								// Rows with no app context, or whose URL is "/", are shown without
								// a permission check.
								map.put("PERMIT", true);
							}
						}
						// Only rows with PERMIT true are placed in the tree; deleteNullPoint then
						// removes branches whose children array is empty.
						menuArr=getVirtualMenuTree(menuList, Static.VIRTUAL_MENU_ROOT);
						if("platform".equals(menuType)){
							log.debug("menuArr==="+menuArr);
						}
						menuArr=deleteNullPoint(menuArr);
					}else{
						// An app with a REF_APP_ID gets its whole tree from the referenced app's
						// context over HTTP.
						menuArr=getDefaultAppMenuTree(appMap.get("APP_CONTEXT"),menuType);
					}
					// Apps whose menu is empty after filtering are left out of the result.
					if(menuArr.length()>0){
						appObj.put("children",menuArr);
						arr.put(appObj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(log.isDebugEnabled()){log.debug("获取菜单出错="+e);}
			}
		}else{
			if(log.isDebugEnabled()){log.debug("未启用个性化菜单");};
			// Without personalised menus, the tree is prefixed with the current app's context from
			// AppInfoHolder before the permission filter, because the filter checks full URLs.
			arr=getMenuAll(menuType);
			AppInfo appInfo=AppInfoHolder.getAppInfo();
			String appContext=appInfo.getAppContext();
			if(!appContext.startsWith("/")){
				appContext="/"+appContext;
			}
			arr=reCreatUrl(arr,appContext);
			arr=getPermitDefaultMenu(arr);
		}
		if("platform".equals(menuType)){
			log.debug("arr=="+arr);
		}
		return arr;
	}
	
	/**
	 * A null or empty appId falls back to the single-argument form. Otherwise only virtual apps
	 * whose REF_APP_ID matches an entry are kept, each tree is fetched over HTTP, and with
	 * personalised menus off the result is always an empty array.
	 */
	public JSONArray getMenuPermited(String menuType,String[] appId) {
		JSONArray arr=new JSONArray();
		if(appId==null||appId.length==0){
			return getMenuPermited(menuType);
		}
		boolean hasMenuAdvance=hasMenuAdvance();
		if(hasMenuAdvance){
			if (log.isDebugEnabled()) {log.debug("启用了个性化菜单");}
			try {
				List<Map<String,String>> appList=new ArrayList<Map<String,String>>();
				if(menuType!=null&&!"".equals(menuType)){
					appList=menuService.queryVirtualAppByBusiCode(menuType);
				}else{
					appList=menuService.queryVirtualApp();
				}
				
				List<Map<String,String>> realAppList=new ArrayList<Map<String,String>>();
				int j=appId.length;
				// The outer loop runs over appId, so results follow appId order, and a repeated id
				// adds the same app twice.
				for(int i=0;i<j;i++){
					int n=appList.size();
					Map<String,String> oneAppMap;
					for(int m=0;m<n;m++){
						oneAppMap=appList.get(m);
						String refAppId=oneAppMap.get("REF_APP_ID");
						//REF_APP_ID 非空
						if(refAppId !=null && !("").equals(refAppId)){
							if(refAppId.equals(appId[i])){//对比当前的相同的话就加上
								realAppList.add(oneAppMap);
							}
						}
					}
				}
				JSONObject appObj;
				Map<String,String> appMap;
				int j1=realAppList.size();
				for(int i=0;i<j1;i++){
					appObj=new JSONObject();
					appMap=realAppList.get(i);
					appObj.put("MENU_TYPE_ID",appMap.get("MENU_TYPE_ID"));
					appObj.put("SEQ",appMap.get("SEQ"));
					appObj.put("VIRTUAL_APP_ID",appMap.get("VIRTUAL_APP_ID"));
					appObj.put("BUSI_CODE",appMap.get("BUSI_CODE"));
					appObj.put("text",appMap.get("APP_NAME"));
					appObj.put("icon",appMap.get("APP_ICON"));
					String refAppId=appMap.get("REF_APP_ID");
					JSONArray menuArr=new JSONArray();
					menuArr=getDefaultAppMenuTree(appMap.get("APP_CONTEXT"),menuType);
					if(menuArr.length()>0){
						appObj.put("children",menuArr);
						arr.put(appObj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr;
	}

	/**
	 * 登录后获取菜单 在不同框架内，运用对应组织定义的虚拟应用
	 * @return JSONArray
	 */
	@Deprecated
	public JSONArray getMenuPermitedWithOrangId(String organId) {
		// Takes the BUSI_CODE of the first row the service returns for the organisation as the
		// menu type. An empty organId, no rows, or a failed query (logged only at debug level)
		// gives an empty array.
		JSONArray arr=new JSONArray();
		if(organId==null||"".equals(organId)){
			return arr;
		}
		List<Map<String,String>> menuTypeList=new ArrayList<Map<String,String>>();
		try{
			menuTypeList=menuService.queryOrganToMenuType(organId);
		}catch(Exception e){
			if(log.isDebugEnabled()){log.debug("根据组织获取菜单报错："+e);}
		}
		if(menuTypeList.size()>0){
			Map<String, String> menuTypeMap=menuTypeList.get(0);
			String menuType=menuTypeMap.get("BUSI_CODE");
			arr=getMenuPermited(menuType);
		}
		return arr;
	}
	/**
	 * 登录后获取菜单 在不同框架内，运用对应组织定义的虚拟应用
	 * @return JSONArray
	 */
	@Deprecated
	public JSONArray getMenuPermitedWithOrangId(String organId,String[] appId) {
		// Same lookup as the single-argument form, then restricted to the given reference app ids.
		JSONArray arr=new JSONArray();
		if(organId==null||"".equals(organId)){
			return arr;
		}
		List<Map<String,String>> menuTypeList=new ArrayList<Map<String,String>>();
		try{
			menuTypeList=menuService.queryOrganToMenuType(organId);
		}catch(Exception e){
			if(log.isDebugEnabled()){log.debug("根据组织和应用获取菜单报错："+e);}
		}
		if(menuTypeList.size()>0){
			Map<String, String> menuTypeMap=menuTypeList.get(0);
			String menuType=menuTypeMap.get("BUSI_CODE");
			arr=getMenuPermited(menuType,appId);
		}
		return arr;
	}
	
	/**
	 * Delegates every permission decision in this class to PermitPlugin.
	 */
	private static boolean urlHashPermit(String url) {
		return PermitPlugin.urlHashPermit(url);
	}
	private JSONArray getDefaultAppMenuTree(String appContext,String menuType)
	{
	    JSONArray arr=new JSONArray();
	    String apacheIp=null;
	    try {
			apacheIp=PropertiesUtil.getString("sso.apacheIp","/plantform.properties");
			if(apacheIp.indexOf("http")==-1){
				apacheIp="http://"+apacheIp;
			}
			if(apacheIp.endsWith("/")){
				apacheIp=apacheIp.substring(0,apacheIp.length()-1);
			}
		} catch (Exception e) {
			log.debug("获取IP出错="+e);
		}
		HttpClient httpClient	= new HttpClient();
		if(!appContext.startsWith("/")){
			appContext="/"+appContext;
		}
		// The context has been given a leading "/" just above, so the path joins without a doubled
		// or missing slash.
		String postUrl = apacheIp+appContext+"/free/get-menu-json";
		if(menuType!=null&&!"".equals(menuType))
		{
		    postUrl=postUrl+"?menuType="+menuType;
		}
		// This sets only the connection timeout (5000 ms); reading the response has no timeout set
		// here.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
		PostMethod postMethod = new PostMethod(postUrl){
			   //请求使用UTF-8编码
	           public String getRequestCharSet(){  
	            return "UTF-8";  
	        }  
		};

		try {
			httpClient.executeMethod(postMethod);
			// The lines are joined without their line breaks, which does not affect JSON parsing.
			BufferedReader bufferReader=new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream(),"UTF-8"));
			StringBuffer stringBuffer=new StringBuffer();
			String tmpStr="";
			while((tmpStr=bufferReader.readLine())!=null){
				stringBuffer.append(tmpStr);
			}
			String jsonStr=stringBuffer.toString();
			// A body that is not a JSON array, such as an error page, leaves the result empty.
			if(jsonStr.startsWith("[")){
				
				arr=new JSONArray(jsonStr);
				arr=reCreatUrl(arr,appContext);
				arr=getPermitDefaultMenu(arr);
			}
		} catch (HttpException e) {
			log.error("HttpException", e);
		} catch (IOException e) {
			log.error("IOException", e);
		} catch (JSONException e) {
			log.error("JSONException", e);
		} finally {
			// Runs on success and on every caught error, so the HTTP connection is always returned
			// to the manager.
			postMethod.releaseConnection();
		}
		return arr;
	}
	
	/**
	 * Walks the tree recursively and rewrites leaf URLs in place; parent nodes keep their own url.
	 * A leaf with no "url" throws a JSONException, which stops the walk and leaves later nodes
	 * unchanged.
	 */
	private JSONArray reCreatUrl(JSONArray arr,String appContext){
		try{
		JSONObject obj;
		String url;
		int j=arr.length();
		for(int i=0;i<j;i++){
			obj=arr.getJSONObject(i);
			if(obj.has("children")){
				reCreatUrl(obj.getJSONArray("children"), appContext);
			}else{
				url=obj.getString("url");
				if(url.startsWith("/")){
					String [] urlArrs = url.split("/");
					// For a url of "/", split yields no elements, so virtualContext becomes "" and
					// the result is appContext + "/".
					String virtualContext=urlArrs.length>1?"/"+urlArrs[1]:"";
					if(!virtualContext.equals(appContext)){
						url=appContext+url;
					}
				}else{
					url=appContext+"/"+url;
				}
				obj.put("url",url);
			}
		}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Picks rows whose PARENT_ID equals menuId, keeping their list order. Every row must already
	 * have a Boolean PERMIT, because the cast below would fail on a missing one.
	 */
	private static JSONArray getVirtualMenuTree(List<Map<String, String>> menuList,String menuId) throws JSONException{
		List<Map<String,String>>newList=new ArrayList<Map<String,String>>();
		newList.addAll(menuList);
		JSONArray newArr =new JSONArray();
		int j=menuList.size();
		Map menuMap;
		JSONObject obj;
		JSONArray childArr;
		for(int i=0;i<j;i++){
			menuMap=menuList.get(i);
			if(menuId.equals(menuMap.get("PARENT_ID"))&&(Boolean)menuMap.get("PERMIT")){
				obj=new JSONObject();
				obj.put("menuId",menuMap.get("MENU_ID"));
				obj.put("text",menuMap.get("MENU_NAME"));
				obj.put("icon",menuMap.get("MENU_ICON"));
				obj.put("url", menuMap.get("MENU_URL"));
				obj.put("parentId",menuMap.get("PARENT_ID"));
				obj.put("menuIndex",menuMap.get("menuIndex"));
				obj.put("note",menuMap.get("NOTE"));
				childArr=new JSONArray();
				if(!"1".equals(menuMap.get("IS_LEAF"))){
					// A branch is removed from the copy passed down, so the recursion beneath it
					// no longer sees that row and a row cannot be nested under itself.
					newList.remove(menuMap);
					obj.put("isParent",true);
					// Non-leaf rows get a children array even when it ends up empty; those are
					// pruned later by deleteNullPoint.
					childArr=getVirtualMenuTree(newList, menuMap.get("MENU_ID")+"");						
					obj.put("children",childArr);
				}
				obj.put("isLeaf",menuMap.get("IS_LEAF"));
				newArr.put(obj);
			}
		}
		return newArr;
	}
	
	
	/**
	 * Filters in place. Children are filtered first, so a branch is removed only once none of its
	 * children survive. Leaves whose url fails the permission check are removed, and nodes with
	 * neither children nor url are kept.
	 */
	private JSONArray getPermitDefaultMenu(JSONArray menuJsonArr){
		try {
			for (int i = 0; i < menuJsonArr.length(); i++) {
				JSONObject menuObj = menuJsonArr.getJSONObject(i);
				if (menuObj.has("children")) {
					JSONArray subMenuArr = menuObj.getJSONArray("children");
					getPermitDefaultMenu(subMenuArr);
					if(subMenuArr.length()==0){
					   menuJsonArr.remove(i);
					   // Stepping back one index makes the loop visit the element that shifted
					   // into the removed slot.
					   i=i-1;
					}
				}else if(menuObj.has("url")){
					String subMenuUrl = menuObj.getString("url");
					boolean permit = urlHashPermit(subMenuUrl);
					if (!permit) {
						menuJsonArr.remove(i);
						i = i - 1;
					}
				}
			}
		} catch (Exception e)
		{
			log.error("getPermitDefaultMenu:", e);
		}
		return menuJsonArr;
	}
	
	/**
	 * 判断是否启用个性化菜单 
	 * 默认为未启用状态
	 * @return boolean
	 */
	private boolean hasMenuAdvance(){
	    // Any query failure or a missing config row leaves personalised menus off.
	    boolean ret=false;
	    try
        {
            List<Map<String, String>> list = menuService.querySysConfig(Static.MENU_ADVANCE);
            if (list.size() > 0)
            {
                Map<String, String> map = list.get(0);
                if("1".equals(map.get("SYS_CONFIG_VALUE")))
                {
                    ret=true;
                }
            }
        } catch (Exception e)
        {
            log.error("没有初始化个性菜单hasMenuAdvance:", e);
        }
	    return ret;
	}
	private JSONArray getMenuAll(String menuType)
	{
	    JSONObject menuConfig=null;
	    JSONArray result=new JSONArray();
	    try
        {
	       
            // menu.json holds "menuConfig", which maps type names to menu arrays, and
            // "defaultType", which is used when no type is given.
            String menuJson = FileUtil.readFile(FileUtil.getRealFolder("/WEB-INF/classes/menu.json"));
           
            JSONObject menuObj=new JSONObject(menuJson);
           
            menuConfig = menuObj.getJSONObject("menuConfig");
            if(menuType==null||menuType.equals("")){
                menuType=menuObj.getString("defaultType");
            }
            // An unknown type is thrown and caught below, so the caller gets an empty array.
            if (!menuConfig.has(menuType)) { throw new RuntimeException("不存在的菜单类型：" + menuType); }
            result = menuConfig.getJSONArray(menuType);
        } catch (Exception e)
        {
           log.error("加载菜单配置文件出错getMenuAll:",e);
        }
	    return result;
	}
	
	/**
	 * Emptiness is tested before recursing, so a branch whose children are all removed during the
	 * recursion keeps its now-empty children array.
	 */
	private  JSONArray deleteNullPoint(JSONArray menuArr)
	{
		try {
	        for (int i = 0; i < menuArr.length(); i++) {
	            JSONObject menuObj = menuArr.getJSONObject(i);
	            if (menuObj.has("children")) {
	                JSONArray subMenuArr = menuObj.getJSONArray("children");
	                if(subMenuArr.length()==0){
	                    menuArr.remove(i);
	                    i=i-1;
	                }else {
	                    deleteNullPoint(subMenuArr);
	                }
	            }
	        }
		} catch (Exception e)
		{
			log.error("deleteNullPoint:", e);
		}
		return menuArr;
	}
	
	/**
	 * Not called by the other methods. "/" becomes "" after substring(1); indexOf then returns -1,
	 * so substring(0) leaves "" and an empty line is printed.
	 */
	public static void main(String[] args)
    {
	  String a="/";
	  a=a.substring(1);
	  a=a.substring(a.indexOf("/")+1);
	  System.out.println(a);
	}
	
}
