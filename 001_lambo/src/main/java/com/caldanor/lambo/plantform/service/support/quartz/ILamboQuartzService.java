package com.caldanor.lambo.plantform.service.support.quartz;

import java.util.List;
import java.util.Map;

/**
 * 定时器相关操作接口
 */
public interface ILamboQuartzService {

	/**
	 * 查询所有定时器
	 * @param input
	 * @return
	 */
	public List<Map> getQuartzMethod(Map input);

	/**
	 * 添加定时器
	 * @param input
	 * @return
	 */
	public int insertQuartz(Map input);

	/**
	 * 删除定时器
	 * @param input
	 * @return
	 */
	public int deleteQuartz(Map input);
	
	/**
	 * 更新定时器
	 * @param input
	 * @return
	 */
	public int updateQuartz(Map input);
	
	/**
	 * 注册所有定时器任务
	 */
	public void doRegister();
}
