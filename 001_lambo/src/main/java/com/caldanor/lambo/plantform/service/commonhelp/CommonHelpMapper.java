/*
 * Mapper contract that runs a caller-supplied SQL string and returns a List.
 */
package com.caldanor.lambo.plantform.service.commonhelp;

import java.util.List;

/**
 * 
 * ClassName: CommonHelpMapper 
 * @Description:帮助功能sql查询的Mapper 
 */
public interface CommonHelpMapper {
	
	public List getListBySql(String sql);

}
