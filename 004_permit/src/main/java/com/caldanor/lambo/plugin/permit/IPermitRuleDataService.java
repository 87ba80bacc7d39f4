package com.caldanor.lambo.plugin.permit;

import java.util.Map;

/**
 * 个性化权限封装服务
 */
public interface IPermitRuleDataService {
	/**
	 * 获取所有权限规则数据
	 * @return
	 */
	public Map getPermitRuleData();
}
