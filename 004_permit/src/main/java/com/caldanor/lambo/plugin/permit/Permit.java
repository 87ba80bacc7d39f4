package com.caldanor.lambo.plugin.permit;

import com.caldanor.lambo.plantform.service.support.uc.context.UcContext;
import com.caldanor.lambo.plugin.permit.dao.PermitMapper;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("permitPluginService")
public class Permit implements IPermit{
	
	private Logger log = Logger.getLogger(Permit.class);
	
	@Autowired
	private PermitMapper permitMapper;
	
	@Autowired
	private IPermitRuleDataService permitRuleDataService;
	
	private static String DEFAULT_ROLLID = "default";
	
	public boolean urlHashPermit(String requestUri){
		
		Map permissionMap = permitRuleDataService.getPermitRuleData();
		
		/**
		 * 获取当前用户登录信息，并取得当前用户的角色串，判断角色串是否包含有admin角色，有的话返回true
		 */
		String userGroup = UcContext.getLoginUserGroup();
		
		if(userGroup != null){
			//判断是否有admin角色，有的话直接返回true
			if(userGroup.indexOf(",")>=0){
				String[] userGroups = userGroup.split(",");
				for(int i=0;i<userGroups.length;i++){
					if(userGroups[i].equals("admin")){
						return true;
					}
				}
			}else if(userGroup.equals("admin")){
				return true;
			}
		}else{
			// A missing group is treated as an empty string so the string checks below can run
			// without null.
			userGroup = "";
		}
		
		
		
		/**
		 * 对requestUri进行处理，因为配置的时候并没有加虚拟应用上下文，所以取得系统当前的应用上下文
		 * 执行替换工作
		 */
		if(requestUri.trim().equals("")){
			return false;
		}
		
		String appContext  = "";
		
		// Example: "/demo/user/list" gives context "/demo" and path "user/list"; a bare "/demo"
		// becomes "demo/", giving context "/demo" and an empty path that the trailing-slash step
		// turns into "/".
		if(requestUri.startsWith("/")){
			requestUri = requestUri.substring(1);
			if(requestUri.indexOf("/")==-1){//只有应用上下文，即应用根路径
				requestUri += "/";
			}
			appContext = "/"+requestUri.substring(0,requestUri.indexOf("/"));//虚拟上下文
			requestUri = requestUri.substring(requestUri.indexOf("/")+1);
		}
		if(appContext.equals("")){
			return false;
		}
		// Rule urls are stored with a trailing slash, so the path gets one too before matching.
		if(!requestUri.endsWith("/")){
			requestUri += "/";
		}
		/**
		 * 从permission中取出虚拟上下文对应 的List
		 */
		if(!permissionMap.containsKey(appContext)){
			return true;
		}else{
			List permissionList = (List)permissionMap.get(appContext);
			
			/**
			 * 遍历permissionList,进行URL模式匹配
			 */
			for(int i=0;i<permissionList.size();i++){
				Map tmp = (Map)permissionList.get(i);
				String url = (String) tmp.get("url");
				
				boolean isPassed = this.isMatch(requestUri, url);
				if(isPassed){
					String permitGroup = (String) tmp.get("permit");
					
					if(permitGroup!=null && !"".equals(permitGroup)){
						/**判断是否为default权限，如果为default，直接返回true**/
						if(permitGroup.indexOf(","+DEFAULT_ROLLID+",")<=-1 && !permitGroup.startsWith(DEFAULT_ROLLID+",") && !permitGroup.endsWith(","+DEFAULT_ROLLID) && !permitGroup.equals(DEFAULT_ROLLID)){
							
							// The four checks test exact membership in the comma-separated permit
							// list: for "a,b,c", role "b" hits ",b,", "a" hits the prefix and "c"
							// the suffix.
							if(userGroup.indexOf(",")>=0){
								String[] userGroups = userGroup.split(",");
								for(int k=0;k<userGroups.length;k++){
									if(permitGroup.indexOf(","+userGroups[k]+",")>-1||permitGroup.startsWith(userGroups[k]+",") || permitGroup.endsWith(","+userGroups[k]) || permitGroup.equals(userGroups[k])){
										return true;
									}
								}
								return false;
								
							}else{
								if(permitGroup.indexOf(","+userGroup+",")>-1 || permitGroup.startsWith(userGroup+",") ||  permitGroup.endsWith(","+userGroup) || permitGroup.equals(userGroup)){
									return true;
								}else{
									return false;
								}
							}
							
							
						}else{
							return true;
						}
					}
				}
			}
			/**
			 * 没有可匹配的
			 * 判断最后一个配置是否有**匹配所有，如果有的话判断权限是否为default
			 */
			if(permissionList.size()>0){
				Map lastMap = (Map) permissionList.get(permissionList.size()-1);
				if(lastMap!=null && lastMap.get("url").equals("**/") && lastMap.get("permit").equals(DEFAULT_ROLLID)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean isMatch(String requestUrl,String url){
		
		if(requestUrl.equals(url)){
			return true;
		}else if(url.endsWith("**/")){
			String furl = url.substring(0, url.length()-3);
			if(requestUrl.startsWith(furl)){
				return true;
			}
		}
		
		if(requestUrl.indexOf("?")>-1 && requestUrl.startsWith(url)){
			return true;
		}
		
		return false;
	}

}
