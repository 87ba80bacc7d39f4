/*
 * Serves the built-in menu tree as JSON. getMenuAll reads menu.json from the web app's classes
 * folder and picks the tree under menuConfig for the requested or default type. It returns null
 * after logging any failure. The endpoint then renames keys in the serialized text before
 * returning it.
 */
package com.caldanor.lambo.plugin.menu;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;
import com.caldanor.lambo.framework.util.FileUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system-default-menu")
public class DefaultMenuController{
	
	private static Log log = LogFactory.getLog(DefaultMenuController.class);
	
	/**
	 * 查询菜单树
	 * @param model
	 * @param req
	 * @param rep
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping("/query-default-menu-tree")
	@LogAround(" 查询内置应用的菜单树")
	public String queryDefaultMenuTree(Model model,
			HttpServletRequest req, HttpServletResponse rep) throws Exception {
		JSONArray arr = getMenuAll(null);
		//修改树中节点key，使之能正常解析
		String iconRegex = "\"icon\" *:";
		String str = arr.toString();
		str = str.replaceAll(iconRegex,"\"menuIcon\"\\:");
		
		String urlRegex = "\"url\" *:";

		str = str.replaceAll(urlRegex,"\"menuUrl\"\\:");
		return str;
	}
	
	public static JSONArray getMenuAll(String menuType){
		JSONObject menuConfig = null;
		JSONArray result = null;
		try{
			String menuJson = FileUtil.readFile(FileUtil.getRealFolder("/WEB-INF/classes/menu.json"));
			JSONObject menuObj = new JSONObject( menuJson );
			menuConfig = menuObj.getJSONObject("menuConfig");
			// A null or empty type falls back to the file's defaultType value.
			if(menuType == null || menuType.equals("")){
				menuType = menuObj.getString("defaultType");
			}
			// An unknown type throws here, but the catch below logs the error and the method
			// returns null.
			if(!menuConfig.has(menuType)){
				throw new RuntimeException("不存在的菜单类型："+menuType);
			}
			
			result = menuConfig.getJSONArray(menuType);
		}catch(Exception e){
			log.error("加载菜单配置文件出错",e);
		}
		
		return result;
		
		
	}
	
	
}
