/*
 * Timer service that passes each query, insert, delete and update straight to the mapper. In
 * doRegister it loads every timer row and schedules the enabled ones through QuartzManager. Each
 * scheduled job runs QuartzServiceJob with the row map as its data, so the row's CLAZZ and
 * EXEC_METHOD must name a loadable class and a public no-argument method.
 */
package com.caldanor.lambo.plantform.service.support.quartz;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批量调度
 */
@Service("lamboQuartzService")
public class QuartzServiceImpl implements ILamboQuartzService {
	Logger log = Logger.getLogger(QuartzServiceImpl.class);

	@Autowired
	private LamboQuartzServiceMapper lamboQuartzServiceMapper;

	/**
	 * 查询所有定时器
	 * @param input
	 * @return
	 */
	public List<Map> getQuartzMethod(Map input) {
		return lamboQuartzServiceMapper.getQuartzMethod(input);
	}

	/**
	 * 添加定时器
	 * @param input
	 * @return
	 */
	public int insertQuartz(Map input) {
		return lamboQuartzServiceMapper.insertQuartz(input);
	}

	/**
	 * 删除定时器
	 * @param input
	 * @return
	 */
	public int deleteQuartz(Map input) {
		return lamboQuartzServiceMapper.deleteQuartz(input);
	}

	/**
	 * 更新定时器
	 * @param input
	 * @return
	 */
	public int updateQuartz(Map input) {
		return lamboQuartzServiceMapper.updateQuartz(input);
	}
	
	/**
	 * 注册所有定时器任务
	 */
	public void doRegister(){
		Map paramMap = new HashMap();
		List<Map> quartzList = getQuartzMethod(paramMap);
		// Scheduling is off unless the JVM system property schedule.start is exactly "true" after
		// trimming; when it is absent or has any other value, no row is registered.
		Boolean scheduleStart = System.getProperty("schedule.start") == null ? false : System.getProperty("schedule.start").trim().equals("true");
		for(Iterator quartzListIt = quartzList.iterator();quartzListIt.hasNext();){
			Map quartzMap = (Map) quartzListIt.next();
			if("1".equals(quartzMap.get("IS_START")) && scheduleStart){
				String time = (String)quartzMap.get("QUARTZ_TIME");
				// Job names join class and method, e.g. class com.x.Task with method run gives
				// com.x.Task_run.
				String job_name = (String)quartzMap.get("CLAZZ")+"_"+(String)quartzMap.get("EXEC_METHOD");
				QuartzManager.addJob(job_name, QuartzServiceJob.class,time,quartzMap);
				
				if(log.isDebugEnabled()){
					log.debug(job_name+"定时任务方法添加成功");
				}
			}
		}
	}
}
