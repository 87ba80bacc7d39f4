/*
 * Stores the ApplicationContext that Spring passes in, so static code such as Consumer can look up
 * beans by name.
 */
package com.caldanor.lambo.framework.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring根上下文，供静态方法按名称取bean
 */
public class SpringContextUtil implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		// This throws NullPointerException before the context has been set.
		return applicationContext.getBean(name);
	}
}
