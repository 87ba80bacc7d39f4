package com.caldanor.lambo.plantform.service.support.rule;

import java.util.List;

/**
 * 业务规则 基础数据获取服务
 */
public interface IRuleService {

	/**
	 * 获取所有业务规则记录
	 * @return
	 */
	public List queryAllRules();
}
