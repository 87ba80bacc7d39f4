/*
 * A REST client for one configured service that keeps a logged-in HTTP client between calls. The
 * constructor reads the address, app id, secret and context for a service prefix from
 * /rest_client_conf.properties and authenticates at once. Each doPost sends a form with appId, a
 * fresh tk and the caller's parameters through the stored client. When a reply has code "999", it
 * closes that client, authenticates again and retries, up to three times, counting the retries in
 * authTime. Instance state is shared by all calls on one object, so close should be called when
 * the object is no longer used.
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
import org.json.JSONObject;

/**
 * 需将rest_client_conf.properties放入classpath，
 * 如果工程是maven架构，可直接复制到resource文件夹下
 *
 */
public class RestClientForLamboSession {
	private Logger log=Logger.getLogger(RestClientForLamboSession.class);
	/**
	 * Holds the client whose authorisation succeeded; null means no authorised client, and doPost
	 * then tries to authenticate first.
	 */
	private CloseableHttpClient clientAuthorizationed=null;
	
	private String servaddr;
	private String appId;
	private String secretId;
	private String servContext;
	
	/**
	 * Counts re-authentication retries within one doPost chain; it is reset to 0 whenever a reply
	 * ends the chain.
	 */
	private int authTime=0;
	/**
	 * 构造一个restClient对象，注意此对象未实例化之前需在配置文件中进行配置。
	 * 参数servApp即为配置文件中的数据采集服务范围。
	 * @param servApp
	 */
	public RestClientForLamboSession(String servApp){
		// For servApp "crm" the keys are "crm.servaddr", "crm.appid", "crm.secretid" and
		// "crm.servcontext".
		this.servaddr=PropertiesUtil.getString(servApp+".servaddr", "/rest_client_conf.properties");
		this.appId=PropertiesUtil.getString(servApp+".appid", "/rest_client_conf.properties");
		this.secretId=PropertiesUtil.getString(servApp+".secretid", "/rest_client_conf.properties");
		this.servContext=PropertiesUtil.getString(servApp+".servcontext", "/rest_client_conf.properties");
		if(servaddr.indexOf("http")==-1){
			servaddr="http://"+servaddr;
		}
		this.authTime=0;
		// A failed authentication here is only logged and leaves the client null, so the first
		// doPost tries again.
		initClientAuthorizationed();
	}
	
	/**
	 * Posts appId and tk to {servaddr}/{servContext}/openApi/appAuthorization on a new client.
	 * Only a reply whose "code" is "000" stores that client; a missing code throws a
	 * JSONException, which is caught and logged. The finally block closes the new client whenever
	 * it was not stored, so error or empty replies leave no open client.
	 */
	private void initClientAuthorizationed(){
		String authUrl=servaddr+"/"+servContext+"/openApi/appAuthorization";
		String tk=ServiceTkEncrypt.getTkStr(appId, secretId);
		HttpClientBuilder httpClientBuilder= HttpClientBuilder.create();
		CloseableHttpClient closeableHttpClient=httpClientBuilder.build();
		HttpPost httpPost=new HttpPost(authUrl);
		List<NameValuePair> formparams=new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("appId",appId));
		formparams.add(new BasicNameValuePair("tk",tk));
		try{
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse=closeableHttpClient.execute(httpPost);
			HttpEntity httpEntity=httpResponse.getEntity();
			if(httpEntity!=null){
				String result=EntityUtils.toString(httpEntity, "UTF-8");
				JSONObject resultObj=new JSONObject(result);
				if(!(resultObj.getString("code").equals("000"))){
					throw new Exception(resultObj.toString());
				}
				this.clientAuthorizationed=closeableHttpClient;
			}
		}catch(Exception e){
			log.error("客户端认证失败,认证URL为："+authUrl,e);
		}finally{
			if(this.clientAuthorizationed!=closeableHttpClient){
				try {
					closeableHttpClient.close();
				} catch (IOException e) {
					log.error("客户端关闭失败",e);
				}
			}
		}
	}
	
	public String doPost(String url,Map<String,String> parmsMap){
		String restUrl=servaddr+"/"+servContext+"/"+url;
		if(clientAuthorizationed==null){
			initClientAuthorizationed();
			if(clientAuthorizationed==null){
				log.error("clientAuthorizationed==null");
				return null;
			}
		}
		HttpPost httpPost=new HttpPost(restUrl);
		List<NameValuePair> formparams=new ArrayList<NameValuePair>();
		// A new tk is built for each request and sent together with appId before the caller's
		// parameters.
		String tk=ServiceTkEncrypt.getTkStr(appId, secretId);
		formparams.add(new BasicNameValuePair("appId",appId));
		formparams.add(new BasicNameValuePair("tk",tk));
		if(parmsMap!=null){
			for(String key:parmsMap.keySet()){
				formparams.add(new BasicNameValuePair(key,parmsMap.get(key)));
			}
		}
		// Returns "" when the reply has no body, null only when authentication fails, and whatever
		// body was read if parsing it as JSON throws.
		String result="";
		try{
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(formparams,"UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse=clientAuthorizationed.execute(httpPost);
			HttpEntity httpEntity=httpResponse.getEntity();
			if(httpEntity!=null){
				result=EntityUtils.toString(httpEntity, "UTF-8");
				JSONObject resultJson=new JSONObject(result);
				//兼容需保持登录认证使用session方式，若session过期，则重新初始化http client去获取认证
				if(resultJson.has("code")&&resultJson.get("code").equals("999")&&authTime<3){
					close();
					// Clearing the field makes the retried doPost authenticate with a fresh client
					// before sending.
					clientAuthorizationed=null;
					result=doPost(url,parmsMap, true);
				}else{
					//调用结束后重新计数，session再过期时仍可重新认证
					authTime=0;
				}
			}
		}catch(Exception e){
			log.error("调用远程服务失败,服务地址为："+restUrl+",返回内容为："+result,e);
		}
		return result;
	}
	/**
	 * Adds one retry to authTime before re-entering the public doPost, so the retry path is what
	 * moves the count toward its cap of 3.
	 */
	private String doPost(String url,Map<String,String> parmsMap,boolean once){
		if(once){
			authTime++;
		}
		return doPost(url,parmsMap);
	}
	
	/**
	 * Leaves the field set after closing, which is why doPost clears it itself after calling
	 * close.
	 */
	public void close(){
		if(clientAuthorizationed!=null){
			try {
				this.clientAuthorizationed.close();
			} catch (IOException e) {
				log.error("客户端关闭失败",e);
			}
		}
	}
}
