/*
 * Static entry points that fetch the timer service bean from the Spring context and run its
 * registration, optionally after shutting down the running jobs.
 */
package com.caldanor.lambo.plantform.service.support.quartz;

import com.caldanor.lambo.framework.util.SpringContextUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时器操作公用类
 */
public class QuartzMethodGroup {
    private static Log log = LogFactory.getLog(QuartzMethodGroup.class);
	/**
	 * 注册所有定时器任务
	 */
	public static void doRegisterQuartz() {
		// The bean name must match the @Service name on QuartzServiceImpl.
		ILamboQuartzService lamboQuartzService = (ILamboQuartzService) SpringContextUtil.getBean("lamboQuartzService");
		lamboQuartzService.doRegister();
	}

	/**
	 * 停止所有定时任务后重新注册
	 */
	public static void redoRegisterQuartz() {
		QuartzManager.shutdownJobs();
		doRegisterQuartz();
	}
}
