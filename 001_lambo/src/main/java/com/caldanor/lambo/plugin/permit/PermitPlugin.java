/*
 * Static entry point that forwards each URL permission check to an IPermit implementation obtained
 * from the Spring context.
 */
package com.caldanor.lambo.plugin.permit;

import com.caldanor.lambo.framework.util.SpringContextUtil;

/**
 * @Description:判断用户是否用当前URL的访问权限接口，具体实现由接口提供者提供具体实现。
 *                                                                          调用规则为，根据实现类的bean命名规则为固定值“permitPluginService”，根据此规则取实现类，调用方法.外部接口实现者无须感知内部调用
 */
public class PermitPlugin {
	/**
	 * Looked up only once, when the class is first initialized, so the context must already hold
	 * the bean by then.
	 */
	static IPermit permitService=(IPermit)SpringContextUtil.getBean("permitPluginService");
	/**
	 * 判断用户是否有该URL的访问权限
	 */
	public static boolean urlHashPermit(String url){
		return permitService.urlHashPermit(url);
	}
	
	public static void main(String[] args) {

	}
	
}
