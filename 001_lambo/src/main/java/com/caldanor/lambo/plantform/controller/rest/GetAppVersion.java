/*
 * Serves /free/getAppVersion. It finds version.xml in the web application root by cutting the
 * classes path at /WEB-INF/, parses the file with external entities disabled, and copies four
 * attributes of the first versionid element into a map. A missing attribute becomes "/", a node
 * without attributes gives cur_app "fail", and a non-empty map is returned as a JSON object. A
 * missing file, a parse error or no versionid element yields an empty string.
 */
package com.caldanor.lambo.plantform.controller.rest;

import com.alibaba.fastjson.JSON;
import com.caldanor.lambo.framework.aspect.annotation.LogAround;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>说明：解析version.xml文件并返回数据</p>
 */
@Controller
public class GetAppVersion {
	
	private Logger log = Logger.getLogger(GetResourceController.class);
	
	@ResponseBody
	@RequestMapping("/free/getAppVersion")
	@LogAround("获取version.xml文件")
	public String getAppVersion(Model model, HttpServletRequest req) {
		// This map stays empty, or is cleared, on every failure path, and an empty map makes the
		// method return "".
		Map<String, String> parseDataMap = new HashMap<>();
		try {
			ClassLoader ccl = Thread.currentThread().getContextClassLoader();
            // getResource("") gives the root of the classes directory, for example
            // /srv/app/WEB-INF/classes/.
            String classPath = ccl.getResource("").getPath();
            // In the next step, that example path becomes /srv/app/version.xml; a path without
            // /WEB-INF/ makes indexOf return -1, so substring throws and the outer catch returns
            // "".
            log.info("classPath路径为：" + classPath);
          //从classPath中截取项目根目录路径
            String versionPath = classPath.substring(0, classPath.indexOf("/WEB-INF/")) + "/version.xml";
            File versionFile = new File(versionPath);
            log.info("versionPath路径为：" + versionPath);
            // A missing file is logged only at debug level, and the response is "".
            if(versionFile.exists()) {
            	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            	DocumentBuilder documentBuilder = null;
            	Document document = null;
            	try {
            		// These features stop the parser from reading external entities or DTDs
            		// referenced by the file.
            		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            		documentBuilder = documentBuilderFactory.newDocumentBuilder();
            		//获得Document对象
                    document = documentBuilder.parse(versionPath);
                //获取根元素
                    Element rootElement = document.getDocumentElement();
                    // If getDocumentElement returns null, only a debug line is logged and the
                    // response is "".
                    if(rootElement != null) {
	                  //获取根元素下的子元素node节点列表  
	                    NodeList childList = rootElement.getElementsByTagName("versionid");
	                    // getElementsByTagName searches every descendant, not only direct
	                    // children, and only the first match is read.
	                    if(childList != null && childList.getLength() > 0) {
	                      //获取NodeList节点列表的第一个节点,即versionid节点
		                    Node childElement = childList.item(0);
		                  //获取childElement节点的属性的map集合  
		                    NamedNodeMap childAttrMap = childElement.getAttributes();
		                    if(childAttrMap != null) {
								// Each attribute is checked on its own, so a file holding only id
								// gives "/" for the other three keys.
								if (childAttrMap.getNamedItem("createdate") != null) {
									parseDataMap.put("createdate", childAttrMap.getNamedItem("createdate").getNodeValue());
								} else {
									parseDataMap.put("createdate", "/");
								}	
								if (childAttrMap.getNamedItem("cur_app") != null) {
									parseDataMap.put("cur_app", childAttrMap.getNamedItem("cur_app").getNodeValue());
								} else {
						            parseDataMap.put("cur_app", "/");
						        }
								if (childAttrMap.getNamedItem("depolydate") != null) {
									parseDataMap.put("depolydate", childAttrMap.getNamedItem("depolydate").getNodeValue());
								} else {
									parseDataMap.put("depolydate", "/");
								}
								if (childAttrMap.getNamedItem("id") != null) {
									parseDataMap.put("id", childAttrMap.getNamedItem("id").getNodeValue());
								} else {
									parseDataMap.put("id", "/");
								}
		                    } else {
                    			// Here cur_app is set to "fail" and the other three keys to "/".
                    			parseDataMap.put("createdate", "/");
                    			parseDataMap.put("cur_app", "fail");
                    			parseDataMap.put("depolydate", "/");
                    			parseDataMap.put("id", "/");
                    		}
	                    } else {
	                    	log.debug("version.xml根元素不存在子元素.");
	                    }
	                } else {
	                	log.debug("version.xml中无根元素存在.");
	                }
		            log.info("解析出来的数据为：" + parseDataMap.toString());
            	} catch(Exception parseException) {
            		log.error("version.xml文件解析失败", parseException);
            		// The map is cleared so that fields read before the error are not returned.
            		parseDataMap.clear();
            	}
            } else {
            	log.debug("version.xml不存在.");
            }
		} catch(Exception e) {
			log.error("解析程序运行出错！", e);
		}
		
		// For example, a full versionid element yields
		// {"createdate":…,"cur_app":…,"depolydate":…,"id":…}; an empty map yields "".
		if (parseDataMap.size() > 0 && parseDataMap != null) {
			return JSON.toJSONString(parseDataMap);
		} else {
			return "";
		}
	}
}
