/*
 * Serves /free/getResourceJson by reading WEB-INF/classes/resource.json through FileUtil and
 * returning its text as it is. A read error is logged and, like a null or blank file, gives an
 * empty string.
 */
package com.caldanor.lambo.plantform.controller.rest;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;
import com.caldanor.lambo.framework.util.FileUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>说明：获取resource.json文件，为人员权限分配提供资源规范参考地址</p>
 *
 */
@Controller
public class GetResourceController {
	
    private Logger log = Logger.getLogger(GetResourceController.class);

	@ResponseBody
	@RequestMapping("/free/getResourceJson")
	@LogAround("获取resource.json文件")
	public String getResourceJson(Model model, HttpServletRequest req) {
		// This stays "" if readFile throws.
		String jsonStr = "";
		try {
			//获取resource.json绝对路径，绝对路径名>/WEB-INF/classes/resource.json
			String resourceFileStr = "/WEB-INF/classes/resource.json";
			//文件路径为resourceFileStr的文件内容
			jsonStr = FileUtil.readFile(FileUtil.getRealFolder(resourceFileStr));
		} catch (Exception e) {
			log.error("加载菜单配置文件resource.json出错", e);
		}
		// Content that is only whitespace is also returned as "".
		if(jsonStr == null || jsonStr.trim().equals("")){
			jsonStr = "";
		}
		return jsonStr;
	}

}
