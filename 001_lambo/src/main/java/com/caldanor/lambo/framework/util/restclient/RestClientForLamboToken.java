/*
 * A REST client with no lasting connection: each doPost builds its own HTTP client, sends appId, a
 * fresh tk and the caller's parameters as a UTF-8 form, returns the reply body and closes the
 * client. Settings for one service prefix are read once from /rest_client_conf.properties when the
 * object is built. Because no client or session is kept between calls, there is no authentication
 * step and no retry.
 */
package com.caldanor.lambo.framework.util.restclient;

import com.caldanor.lambo.framework.sst.ServiceTkEncrypt;
import com.caldanor.lambo.framework.util.PropertiesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * 需将rest_client_conf.properties放入classpath，
 * 如果工程是maven架构，可直接复制到resource文件夹下
 *
 */
public class RestClientForLamboToken {
	private Logger log=Logger.getLogger(RestClientForLamboToken.class);
	
	private String servaddr;
	private String appId;
	private String secretId;
	private String servContext;
	
	/**
	 * 构造一个restClient对象，注意此对象未实例化之前需在配置文件中进行配置。
	 * 参数servApp即为配置文件中的数据采集服务范围。
	 * @param servApp
	 */
	public RestClientForLamboToken(String servApp){
		// Only reads configuration; no request is made until doPost.
		this.servaddr=PropertiesUtil.getString(servApp+".servaddr", "/rest_client_conf.properties");
		this.appId=PropertiesUtil.getString(servApp+".appid", "/rest_client_conf.properties");
		this.secretId=PropertiesUtil.getString(servApp+".secretid", "/rest_client_conf.properties");
		this.servContext=PropertiesUtil.getString(servApp+".servcontext", "/rest_client_conf.properties");
		if(servaddr.indexOf("http")==-1){
			servaddr="http://"+servaddr;
		}
	}
	
	/**
	 * Returns the body as a UTF-8 string, or null when the reply has no body or the request fails.
	 */
	public String doPost(String url,Map<String,String> parmsMap){
		String restUrl=servaddr+"/"+servContext+"/"+url;
		String tk=ServiceTkEncrypt.getTkStr(appId, secretId);
		HttpClientBuilder httpClientBuilder= HttpClientBuilder.create();
		CloseableHttpClient closeableHttpClient=httpClientBuilder.build();
		HttpPost httpPost=new HttpPost(restUrl);
		//灰度发布环境下，该参数用于区分本次调用路由到灰度环境，还是到普通环境。
		//发起灰度调用的客户端需要配置该java系统参数。
		String gray_scale=System.getProperty("gray_scale");
		if(gray_scale!=null&&!"".equals(gray_scale)){
			httpPost.setHeader("Cookie", "gray_scale="+gray_scale);
		}
		
		List<NameValuePair> formparams=new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("appId",appId));
		formparams.add(new BasicNameValuePair("tk",tk));
		if(parmsMap!=null){
			for(Map.Entry<String,String> entry:parmsMap.entrySet()){
				formparams.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}
		}
		String retStr=null;
		try{
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse=closeableHttpClient.execute(httpPost);
			HttpEntity httpEntity=httpResponse.getEntity();
			if(httpEntity!=null){
				retStr=EntityUtils.toString(httpEntity, "UTF-8");
			}
		}catch(Exception e){
			log.error("调用远程服务失败,服务地址为："+restUrl,e);
		}
		// Runs after both success and a caught exception, since the block above handles every
		// Exception.
		try {
			closeableHttpClient.close();
		} catch (IOException e) {
			log.error("客户端关闭失败",e);
		}
		return retStr;
	}
}
