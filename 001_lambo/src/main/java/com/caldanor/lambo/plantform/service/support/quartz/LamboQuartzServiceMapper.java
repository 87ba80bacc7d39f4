/*
 * Data-access methods for timer records, each taking a parameter map; QuartzServiceImpl forwards
 * every call here.
 */
package com.caldanor.lambo.plantform.service.support.quartz;

import java.util.List;
import java.util.Map;

public interface LamboQuartzServiceMapper {

	public List<Map> getQuartzMethod(Map input);

	public int insertQuartz(Map input);

	public int deleteQuartz(Map input);

	public int updateQuartz(Map input);
}
