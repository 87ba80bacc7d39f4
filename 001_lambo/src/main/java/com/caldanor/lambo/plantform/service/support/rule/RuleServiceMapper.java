/*
 * Data-access method returning all stored rule rows for RuleServiceImpl.
 */
package com.caldanor.lambo.plantform.service.support.rule;

import java.util.List;

public interface RuleServiceMapper {

	public List queryAllRules();
}
