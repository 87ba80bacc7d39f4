/*
 * Registers cron-triggered Quartz jobs on the scheduler from a shared StdSchedulerFactory, and can
 * shut that scheduler down; Quartz checked exceptions are rethrown unchecked.
 */
package com.caldanor.lambo.plantform.service.support.quartz;

import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 定时任务管理
 */
public class QuartzManager {
	private static SchedulerFactory schedulerFactory = new StdSchedulerFactory();

	/**
	 * 按cron表达式添加任务并启动调度器，data放入任务的JobDataMap
	 */
	public static void addJob(String jobName, Class<? extends Job> jobClass, String cron, Map data) {
		try {
			Scheduler scheduler = schedulerFactory.getScheduler();
			// The job and trigger both use jobName as identity in the default group, so adding the
			// same name twice fails with an ObjectAlreadyExistsException wrapped as
			// RuntimeException.
			scheduler.scheduleJob(JobBuilder.newJob(jobClass).withIdentity(jobName).usingJobData(new JobDataMap(data)).build(),
					TriggerBuilder.newTrigger().withIdentity(jobName).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build());
			// Starting an already started scheduler has no effect, so every add can call it.
			scheduler.start();
		} catch (SchedulerException e) {
			throw new RuntimeException("添加定时任务出错：" + jobName, e);
		}
	}

	/**
	 * 停止并清除所有任务
	 */
	public static void shutdownJobs() {
		try {
			schedulerFactory.getScheduler().shutdown();
		} catch (SchedulerException e) {
			throw new RuntimeException("停止定时任务出错", e);
		}
	}
}
