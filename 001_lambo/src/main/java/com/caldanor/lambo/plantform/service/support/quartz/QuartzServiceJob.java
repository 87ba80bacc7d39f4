/*
 * Quartz job that reads CLAZZ and EXEC_METHOD from its job data, loads that class, creates an
 * instance with its no-argument constructor and calls the named method on it. The reflection
 * failures caught below are logged and not rethrown to the scheduler.
 */
package com.caldanor.lambo.plantform.service.support.quartz;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 批量调度 job
 */
public class QuartzServiceJob implements Job{
    private static Log log = LogFactory.getLog(QuartzServiceJob.class);
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			@SuppressWarnings("unchecked")
			Class clazz =  Class.forName((String) context.getJobDetail().getJobDataMap().get("CLAZZ"));
			// getMethod finds only public methods, including inherited ones, and here only the
			// overload that takes no parameters.
			Method method = clazz.getMethod((String) context.getJobDetail().getJobDataMap().get("EXEC_METHOD"));
			// A new instance is created on every firing, so no object state carries over between
			// runs.
			method.invoke(clazz.newInstance());
		} catch (ClassNotFoundException e) {
			log.error("没有该定时任务类："+e.getStackTrace());
			e.printStackTrace();
		} catch (SecurityException e) {
			log.error(e.getStackTrace());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			log.error("没有该定时任务类中的方法："+e.getStackTrace());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			log.error(e.getStackTrace());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			log.error(e.getStackTrace());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			log.error(e.getStackTrace());
			e.printStackTrace();
		} catch (InstantiationException e) {
			log.error(e.getStackTrace());
			e.printStackTrace();
		}
	}
	
}
