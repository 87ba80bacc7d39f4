/*
 * Menu permission contract that returns JSON menu trees. Its overloads choose the platform default
 * menu or a given menuType, can limit the tree to given app ids, or can take an explicit organ id
 * in place of the logged-in user's.
 */
package com.caldanor.lambo.plugin.menu;

import org.json.JSONArray;

public interface IMenu {
	/**
	 * 
	 * 功能说明：获取当前管理员用户具有权限查看的菜单树，菜单为平台默认配置的菜单；
	 * @return
	 */
	public JSONArray getMenuPermited();
	/**
	 * 
	 * 功能说明：获取当前管理员用户具有权限查看的菜单树，菜单为用户自定义配置的menuType；
	 * @param menuType
	 * @return
	 */
	public JSONArray getMenuPermited(String menuType);
	/**
	 * 
	 * 功能说明：从指定appId取得当前管理员用户具有权限查看的菜单树，菜单为用户自定义配置的menuType；
	 * @param menuType
	 * @return
	 */
	public JSONArray getMenuPermited(String menuType,String[] appId);
	
	/**
	 * 
	 * 功能说明：获取登录用户具有权限查看的菜单树，菜单为平台默认配置的菜单；指定用户的机构Id，而非登录用户的机构Id；
	 * @return
	 */
	public JSONArray getMenuPermitedWithOrangId(String organId);
	
	/**
	 * 
	 * 功能说明：获取登录用户具有权限查看的菜单树，菜单为平台默认配置的菜单；指定用户的机构Id，而非登录用户的机构Id；
	 * @return
	 */
	public JSONArray getMenuPermitedWithOrangId(String organId,String[] appId);
}
