/*
 * Static facade over the IMenu service. The bean named menuPluginService is looked up from the
 * Spring context once, when the class initializes, and kept in a static field. Each static method
 * passes its arguments unchanged to the matching IMenu overload and returns the service's
 * JSONArray as it is.
 */
package com.caldanor.lambo.plugin.menu;

import com.caldanor.lambo.framework.util.SpringContextUtil;

import org.json.JSONArray;

public class MenuPlugin {
	//菜单权限服务
	static IMenu menuService = (IMenu)SpringContextUtil.getBean("menuPluginService");
	
	/**
	 * 
	 * 功能说明：获取当前管理员用户具有权限查看的菜单树，菜单为平台默认配置的菜单；
	 * @return
	 */
	public static JSONArray getMenuPermited(){
		return menuService.getMenuPermited();
	}
	
	/**
	 * 
	 * 功能说明：获取当前管理员用户具有权限查看的菜单树，菜单为用户自定义配置的menuType；
	 * @param menuType
	 * @return
	 */
	public static JSONArray getMenuPermited(String menuType){
		return menuService.getMenuPermited(menuType);
	}
	
	/**
	 * 
	 * 功能说明：从指定appId取得当前管理员用户具有权限查看的菜单树，菜单为用户自定义配置的menuType；
	 * @param menuType
	 * @return
	 */
	public static JSONArray getMenuPermited(String menuType,String[] appId){
		return menuService.getMenuPermited(menuType,appId);
	}
	
	/**
	 * 
	 * 功能说明：获取登录用户具有权限查看的菜单树，菜单为平台默认配置的菜单；指定用户的机构Id，而非登录用户的机构Id；
	 * @return
	 */
	public static JSONArray getMenuPermitedWithOrangId(String organId){
		return menuService.getMenuPermitedWithOrangId(organId);
	}
	/**
	 * 
	 * 功能说明：获取登录用户具有权限查看的菜单树，菜单为平台默认配置的菜单；指定用户的机构Id，而非登录用户的机构Id；
	 * @return
	 */
	public static JSONArray getMenuPermitedWithOrangId(String organId,String[] appId){
		return menuService.getMenuPermitedWithOrangId(organId,appId);
	}
}
