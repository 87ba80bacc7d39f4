/*
 * Serves /free/get-menu-json. It reads WEB-INF/classes/menu.json, takes its menuConfig object and
 * returns the array stored under the requested menuType. When that parameter is missing or empty,
 * the file's defaultType is used instead. Any failure, such as an unreadable file, invalid JSON, a
 * missing key or an unknown type, is logged, and "[]" is returned.
 */
package com.caldanor.lambo.plantform.controller.rest;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;
import com.caldanor.lambo.framework.util.FileUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SysMenuController {
    private static Log log = LogFactory.getLog(SysMenuController.class);

    @ResponseBody
    @RequestMapping(value = "/free/get-menu-json")
    @LogAround("查询应用权限菜单")
    public String getAllMenu(Model model, HttpServletRequest req){
        String menuType = req.getParameter("menuType");
        JSONObject menuConfig = null;
        // Starting with an empty array makes every error path return "[]".
        JSONArray result = new JSONArray();
        try {
            // 获取菜单配置文件
            String menuJson = FileUtil.readFile(FileUtil.getRealFolder("/WEB-INF/classes/menu.json"));

            JSONObject menuObj = new JSONObject(menuJson);
            menuConfig = menuObj.getJSONObject("menuConfig");

            // 确定菜单类型
            if (menuType == null || menuType.equals("")) {
            	// 如果未传入菜单类型，则使用菜单配置文件中定义的默认类型
                menuType = menuObj.getString("defaultType");
            }
            
            // An unknown type is thrown so that it reaches the same catch; for example, menuType
            // "x" with no "x" key in menuConfig gives "[]".
            if(!menuConfig.has(menuType)){
                throw new RuntimeException("不存在的菜单类型："+menuType);
            }
            
            // getJSONArray throws if the value under the key is not an array, and the catch below
            // then returns "[]".
            result = menuConfig.getJSONArray(menuType);
        } catch (Exception e) {
            log.error("加载菜单配置文件menu.json出错", e);
        }
        return result.toString();
    }
}
