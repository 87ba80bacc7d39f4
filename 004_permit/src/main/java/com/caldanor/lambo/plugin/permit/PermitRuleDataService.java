/*
 * Builds and caches the rule map read by Permit: an application context such as "/demo" mapped to
 * an ordered list of rule maps with "url" and "permit" entries, with urls made relative to the
 * context and ending in "/". The source is chosen by the PERMIT_ADVANCE system setting: "1" loads
 * rows through PermitMapper, anything else fetches JSON over HTTP. The result stays in
 * PERMIT_CACHE until PermitRuleCacheClear empties it.
 */
package com.caldanor.lambo.plugin.permit;

import com.caldanor.lambo.framework.mvc.AppInfo;
import com.caldanor.lambo.framework.mvc.AppInfoHolder;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.plugin.permit.dao.PermitMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service("permitRuleDataService")
public class PermitRuleDataService implements IPermitRuleDataService{
	
	private Logger log = Logger.getLogger(Permit.class);
	
	@Autowired
	private PermitMapper permitMapper;
	
	@Override
	@Cacheable("PERMIT_CACHE")
	public Map getPermitRuleData(){
		Map permissionMap = null;
		Map sysConfigMap = new HashMap();
		try{
			sysConfigMap = permitMapper.getSysConfig("PERMIT_ADVANCE");
		}catch(Exception exception){
			log.debug("warning=="+exception);
			log.debug("提醒:没有个性化权限表");
			//加载远程获取的权限配置
			permissionMap = this.getResourceJsonFromFile();
		}
		
		if(sysConfigMap!=null && sysConfigMap.get("SYS_CONFIG_VALUE")!=null && "1".equals(sysConfigMap.get("SYS_CONFIG_VALUE"))){
				//加载库里的权限
				permissionMap = this.getResourceJsonFromDB();
		}else{
				//加载远程获取的权限配置
				permissionMap = this.getResourceJsonFromFile();
		}
			
		return permissionMap;
	}
	
	/**
	 * 从数据库获取权限配置
	 * @return
	 */
	private Map getResourceJsonFromDB(){
		Map permissionMap = new HashMap();
		
		Map param = new HashMap();
		
		/**
		 * 加载资源权限信息
		 */
		List permitList = permitMapper.getResourceJson(param);
		/**
		 * 遍历permitList 如果同样的URL太多，需要合并他们的权限
		 */
		Map onePermitMap = new LinkedHashMap();
		for(int i=0;i<permitList.size();i++){
			Map permitMap = (Map) permitList.get(i);
			String appId = (String) permitMap.get("APP_ID");
			String appContext = (String) permitMap.get("APP_CONTEXT");
			
			// Rows without a context cannot be placed in the map and are skipped; rows without a
			// URL are dropped as well.
			if(appContext==null){
				continue ;
			}
			
			if(!appContext.startsWith("/")){
				appContext = "/"+appContext;
			}
			
			String url = (String) permitMap.get("URL");
			if(url!=null){
				//与文件中的配置一样去掉开头的应用上下文
				if(url.startsWith(appContext+"/")){
					url = url.substring(appContext.length());
				}
				if(url.startsWith("/")){
					url = url.substring(1);
				}
				
				if(!url.endsWith("/")){
					url = url + "/";
				}
				
				// The normalized url is written back into the row itself, so the merged and
				// emitted maps carry it.
				permitMap.put("URL", url);
				
				
				String key = appContext+"/"+url+"_"+appId;
				
				if(onePermitMap.get(key)==null || "".equals(onePermitMap.get(key))){
					
					onePermitMap.put(key, permitMap);
				}else{
					
					Map tmpPermitMap = (Map) onePermitMap.get(key);
					String permit =  tmpPermitMap.get("PERMIT") + "," + permitMap.get("PERMIT");
					tmpPermitMap.put("PERMIT", permit);
					tmpPermitMap.put("URL", url);
					onePermitMap.put(key, tmpPermitMap);
					
				}
				
			}
			
		}
		
		// permitList is reused to hold one merged row per key, in insertion order.
		permitList = new ArrayList();
		
		Iterator it = onePermitMap.entrySet().iterator(); 
		
		while (it.hasNext()) { 
			
			Map.Entry entry = (Map.Entry) it.next(); 
			
			Map value = (Map)entry.getValue(); 
			
			permitList.add(value);
			
		} 
		
		for(int i=0;i<permitList.size();i++){
			Map permitMap = (Map)permitList.get(i);
			
			String appContext = (String) permitMap.get("APP_CONTEXT");
			
			if(!appContext.startsWith("/")){
				appContext = "/"+appContext;
			}
			
			String url = (String) permitMap.get("URL");
			
			// Applies the same leading-context stripping as the remote load to the merged url.
			if(url.startsWith("/") && !"/".equals(url)){
				String[] valueArrs = url.split("/");
				String virtualContext = "/"+ valueArrs[1];
				if(virtualContext.equals(appContext)){
					url = url.substring(1);
					url = url.substring(url.indexOf("/")+1);
				}else{
					url = url.substring(1);
				}
			}
			
			if(!url.endsWith("/")){
				url += "/";
			}
			
			List result = new ArrayList();
			
			// Each rule gets a fresh random id and the lowercase keys Permit reads.
			Map tmp = new HashMap();
			tmp.put("id", UUID.randomUUID());
			tmp.put("url", url);
			tmp.put("name",permitMap.get("NAME"));
			tmp.put("permit", permitMap.get("PERMIT"));
			
			result.add(tmp);
			
			
			// Rules are appended to the context's list in order, creating the list on first use.
			if(permissionMap.get(appContext)==null || "".equals(permissionMap.get(appContext))){
				permissionMap.put(appContext, result);
				
			}else{
				List tmpList = (List) permissionMap.get(appContext);
				
				tmpList.addAll(result);
				
				permissionMap.put(appContext, tmpList);
			}
		}
		
		return permissionMap;
	}
	
	/**
	 * 通过HTTP请求远程获取权限配置
	 * @return
	 */
	private Map getResourceJsonFromFile(){
		Map permissionMap = new HashMap();
		
		try{  
		
		HttpClient httpClient = new HttpClient();
		AppInfo appInfo = AppInfoHolder.getAppInfo();
		String appContext = appInfo.getAppContext();
		if(!appContext.startsWith("/")){
			appContext = "/"+appContext;
		}
	   String apacheIp = PropertiesUtil.getString("sso.apacheIp", "/plantform.properties");
		String postUrl = "http://"+apacheIp+appContext+"/free/getResourceJson";
		
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);// 设置连接时间
		// Overrides the request charset so the post is sent as UTF-8.
		PostMethod postMethod = new PostMethod(postUrl) {
		    public String getRequestCharSet() {
		        return "UTF-8";
		    }
		};
		// 执行postMethod
		httpClient.executeMethod(postMethod);
		// 读取内容
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(postMethod
		        .getResponseBodyAsStream(), "UTF-8"));
		StringBuffer stringBuffer = new StringBuffer();
		String tmpStr = "";
		while ((tmpStr = bufferReader.readLine()) != null) {
		    stringBuffer.append(tmpStr);
		}
		
		 String jsonStr = stringBuffer.toString();
		 
		 JSONArray jsonArr = new JSONArray(jsonStr);
		 
		 List permissionList = new ArrayList();
		 
		 for(int k=0;k<jsonArr.length();k++){
			 JSONObject jsonObj = jsonArr.getJSONObject(k);
			 
			 Map tmp = new HashMap();
			 
			 for(Iterator it =jsonObj.keys();it.hasNext();){
				String key = (String) it.next();
				String value = jsonObj.getString(key);
				
				if(key.equals("url")){
					
					// Example: with context "/demo", "/demo/actual/user/delete" loses its first
					// segment and becomes "actual/user/delete/"; "/other/x" only loses the leading
					// slash, giving "other/x/"; "/" is left as is.
					if(value.startsWith("/") && !"/".equals(value)){
						String[] valueArrs = value.split("/");
						String virtualContext = "/"+ valueArrs[1];
						
						if(virtualContext.equals(appContext)){
							value = value.substring(1);
							value = value.substring(value.indexOf("/")+1);
						}else{
							value = value.substring(1);
						}
						
					}
					
					
					
					if(!value.endsWith("/")){
						value = value + "/";
					}
				}
				
				tmp.put(key, value);
			 }
			 permissionList.add(tmp);
		 }
		 
		 // All rules land under this application's own context, since the JSON carries no context
		 // of its own.
		 permissionMap.put(appContext, permissionList);
		 
		}catch(Exception e){
			log.error("加载资源权限配置文件出错", e);
			//不返回空的权限配置，以免被缓存后所有URL都不受控
			throw new RuntimeException("加载资源权限配置文件出错", e);
		}
		
		return permissionMap;
	}
	/**
	 * Prints the result of the stripping step for one sample path: "/demo/actual/user/delete"
	 * becomes "actual/user/delete".
	 */
	public static void main(String[] args) {
		String value = "/demo/actual/user/delete";
		 value = value.substring(1);
		 value = value.substring(value.indexOf("/")+1);
		 
		 System.out.println(value);
		 
	}
	
}
