/*
 * Rule service bean named ruleService, which RuleCacheUtil looks up; queryAllRules returns the
 * mapper's rule rows unchanged.
 */
package com.caldanor.lambo.plantform.service.support.rule;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 描述: 业务规则数据获取服务。
 */
@Service("ruleService")
public class RuleServiceImpl implements IRuleService {

	@Autowired
	private RuleServiceMapper ruleServiceMapper;

	@Override
	public List queryAllRules() {
		return ruleServiceMapper.queryAllRules();
	}

}
