/*
 * Calls a remote REST service behind a token check. Each doPost call first sends a GET to the
 * token endpoint and parses the XML reply. It goes on only when exactly one xsm element carries
 * code 0000, then calls the target path: with GET when there are no parameters, or with a GBK
 * form-encoded POST otherwise. Every outcome is returned as a JSON string holding code and msg,
 * plus result when the call succeeds. Once the token check has passed, a background thread
 * requests the logout path using the same HttpClient. The base address ipContext comes from
 * properties, or is given directly in the second constructor.
 */
package com.caldanor.lambo.framework.util.restclient;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;
import com.caldanor.lambo.framework.util.JsonUtil;
import com.caldanor.lambo.framework.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RestClientForXSM {

	/**
	 * Instance logger, also used by the inner LogoutThread because that class is not static.
	 */
	private  Logger log = Logger.getLogger(RestClientForXSM.class);
	
	/**
	 * Only ipContext and token are read by doPost; servaddr and servContext exist only to build
	 * ipContext in the first constructor.
	 */
	private String servaddr;
    private String token; 
    private  String servContext;
	private String ipContext;
	
	/***
	 * 默认构造函数
	 * @param servApp
	 * @param comId
	 */
	public RestClientForXSM(String servApp, String comId){
		// All values are looked up in /rest_client_conf.properties, keyed by servApp; the token
		// key also includes comId, so servApp "a" with comId "1" reads "a.1.token".
		this.servaddr = PropertiesUtil.getString(servApp + ".servaddr",  "/rest_client_conf.properties");
		this.servContext = PropertiesUtil.getString(servApp + ".servcontext", "/rest_client_conf.properties");
		this.token = PropertiesUtil.getString(servApp +  "." + comId + ".token", "/rest_client_conf.properties");
		if(servaddr.indexOf("http") == -1)
		{
			 servaddr = "http://" + servaddr;
		}
		this.ipContext = servaddr + "/" + servContext;
	}
	
	/***
	 * 使用省份信息动态指定服务地址
	 * @param servApp
	 * @param comId
	 * @param provinceIpContext
	 */
	public RestClientForXSM(String servApp, String comId,String provinceIpContext){
		// servaddr and servContext stay null here, so provinceIpContext must already be the full
		// base prefix, context path included.
		this.token = PropertiesUtil.getString(servApp +  "." + comId + ".token", "/rest_client_conf.properties");
		this.ipContext  = provinceIpContext;
	}
	
	/**
	 * Result codes: 0001 when the token reply is not HTTP 200 or fails the xsm check, 0003 when
	 * anything is thrown during the token step, 0002 when the service call throws an IOException,
	 * and 0000 otherwise.
	 */
	@LogAround("调用新商盟rest服务")
	public String doPost(String url, Map<String, String> parm) {
		if (log.isDebugEnabled()) {
			log.debug("调用新商盟rest服务-----------开始");
        }
		Map rtnMap = new HashMap();
		String code = "0000";
		String msg = "获取成功";

		/* 令牌认证 */
		HttpClient client = new HttpClient();
		try {
			if (log.isDebugEnabled()) {
				log.debug("身份认证开始，认证URL为：" + ipContext + "/tokenconsumer");
	        }
			GetMethod get = new GetMethod(ipContext + "/tokenconsumer?xmlStr=" + token);
			client.executeMethod(get);
			// A non-200 token reply returns at once, so neither the service call nor the logout
			// runs.
			if (get.getStatusCode() != HttpStatus.SC_OK) {
				if (log.isDebugEnabled()) {
					log.debug("令牌认证失败1........");
		        }
				code = "0001";
				msg = "令牌认证失败1";
				rtnMap.put("code", code);
				rtnMap.put("msg", msg);
				return JsonUtil.object2json(rtnMap);
			}
			SAXReader reader = new SAXReader();
			// These parser features stop the reply from pulling in external entities or DTDs.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The body string is turned back into GBK bytes before parsing.
			Document doc = reader.read(new ByteArrayInputStream(get.getResponseBodyAsString().getBytes("GBK")));
			List listBack = doc.selectNodes("//xsm");
			// If the code attribute is missing, attributeValue gives null and trim throws; the
			// catch below turns that into 0003.
			if (listBack.size() != 1 || !((Element) listBack.get(0)).attributeValue("code").trim().equals("0000")) {
				if (log.isDebugEnabled()) {
					log.debug("sc令牌认证失败2........");
				}
				code = "0001";
				msg = "令牌认证失败2";
				rtnMap.put("code", code);
				rtnMap.put("msg", msg);
				return JsonUtil.object2json(rtnMap);
			}
		} catch (Throwable e) {
			if (log.isDebugEnabled()) {
				log.error("令牌验证出错3", e);
	        }
			code = "0003";
			msg = "令牌认证失败3";
			rtnMap.put("code", code);
			rtnMap.put("msg", msg);
			return JsonUtil.object2json(rtnMap);
		}
		if (log.isDebugEnabled()) {
			log.debug("身份认证结束，认证成功");
        }
		/*
		 * 调用服务网关：无参数时用GET，有参数时用POST
		 * */
		String result = "";
		HttpMethod method = null;
		// A null or empty map selects GET; any entry selects POST.
		if (null == parm || parm.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("调用服务开始，服务URL为：" + ipContext + "/" + url);
	        }
			method = getMethod(ipContext + "/" + url);
			try {
				client.executeMethod(method);
				byte[] resultByte = method.getResponseBody();
				// The body is decoded as UTF-8, whatever charset the response declares.
				result = new String(resultByte,"UTF-8");
				rtnMap.put("result", result);
			} catch (HttpException e) {
				// On failure no result key is added, code becomes 0002, msg carries the exception
				// text, and logout still runs.
				code = "0002";
				msg = "调用方法失败" + e;
				e.printStackTrace();
			} catch (IOException e) {
				code = "0002";
				msg = "调用方法失败" + e;
				e.printStackTrace();
			}
		} else {
			// Each map entry becomes one form field.
			NameValuePair[] data = generatNameValuePair(parm, "GBK");
			if (log.isDebugEnabled()) {
				log.debug("调用服务开始，服务URL为：" + ipContext + "/" + url);
	        }
			method = postMethod(ipContext + "/" + url, data);
			try {
				client.executeMethod(method);
				result = new String(method.getResponseBody(), "UTF-8");
				rtnMap.put("result", result);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				code = "0002";
				msg = "调用方法失败" + e;
			} catch (IOException e) {
				e.printStackTrace();
				code = "0002";
				msg = "调用方法失败" + e;
			}

		}
		// Logout is started in the background and not awaited, so doPost returns without waiting
		// for it to finish.
		logout(client, ipContext);
		rtnMap.put("code", code);
		rtnMap.put("msg", msg);

		if (log.isDebugEnabled()) {
			log.debug("服务调用完成");
		}
		if (log.isDebugEnabled()) {
			log.debug("调用新商盟rest服务-----------结束");
		}

		return JsonUtil.object2json(rtnMap);
	}
    
    
	/**
	 * Starts one new thread per call; an exception while starting it is caught, so it never
	 * reaches the caller.
	 */
	private void logout(HttpClient client, String ipContext){
		try {
			LogoutThread logoutThread = new LogoutThread(client, ipContext);
			logoutThread.start();
			
		}
		catch (Exception e){
			if (log.isDebugEnabled()) {
				log.error("异步退出失败，错误", e);
			 }
		}
		
	}
	
	/**
	 * Requests ipContext plus /users/userext/logout with the shared client and discards the reply;
	 * errors are caught inside run.
	 */
	public   class LogoutThread extends Thread{
		HttpClient client;
		String ipContext;
		
		public LogoutThread(HttpClient client, String ipContext){
			this.client = client;
			this.ipContext = ipContext;
		}
		
		@Override
		public void run() {
			try{
				HttpMethod method = getMethod(ipContext + "/users/userext/logout");
				try {
					client.executeMethod(method);
					// The body is read so that the response is consumed, even though its content
					// is ignored.
					method.getResponseBodyAsString();
					
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}catch(Exception e){
				  if (log.isDebugEnabled()) {
					  log.error("异步退出执行出错==", e);
				  }
			}
		}
	}
	
	
	
	
	
	/**
	 * Only builds the GET; the caller executes it.
	 */
	private static HttpMethod getMethod(String url)
	{
		GetMethod get = new GetMethod(url);
		get.releaseConnection();
		return get;
	}
	
	
	/**
	 * Builds a form POST whose Content-Type declares GBK; the caller executes it.
	 */
	private static HttpMethod postMethod(String url, NameValuePair[] param) {
		PostMethod post = new PostMethod(url);
		post.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=GBK");
		post.setRequestBody(param);
		post.releaseConnection();
		return post;
	}
	
    
	/**
	 * 将指定的map转换成NameValuePair数组
	 * @param map
	 * @param charset
	 * @return
	 */
	private static NameValuePair[] generatNameValuePair(Map<String, String> map, String charset) {
		// The array is sized to the map and filled in the map's iteration order, so {a=1, b=2}
		// gives two pairs.
		NameValuePair[] nameValuePair = new NameValuePair[map.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			nameValuePair[i++] = new NameValuePair(entry.getKey(), entry.getValue());
		}
		return nameValuePair;
	}
    
}
