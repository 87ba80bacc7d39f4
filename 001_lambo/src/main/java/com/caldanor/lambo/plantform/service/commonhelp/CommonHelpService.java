/*
 * Service that hands a caller-supplied SQL string straight to CommonHelpMapper and returns its
 * List, in both a plain form and a paginated form.
 */
package com.caldanor.lambo.plantform.service.commonhelp;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;
import com.caldanor.lambo.framework.aspect.annotation.PaginationService;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ClassName: CommonHelpService 
 * @Description:帮助功能sql查询的Service层 
 */
@Service("commonHelpService")
public class CommonHelpService implements ICommonHelpService {
	private Logger log = Logger.getLogger(CommonHelpService.class);
	
	@Autowired
	private CommonHelpMapper commonHelpMapper;

	/**
	 * 按照传入sql查询所有结果
	 * @param sql
	 * @return
	 */
	@Override
	@LogAround
	public List getListBySql(String sql) {
		// The SQL text is passed on unchanged.
		return commonHelpMapper.getListBySql(sql);
	}
	/**
	 * 按照传入sql分页查询所有结果
	 * @param sql
	 * @return
	 */
	@Override
	@PaginationService
	@LogAround
	public List getListBySqlWithPagination(String sql) {
		// The body is identical to getListBySql; the only difference is the @PaginationService
		// annotation.
		return commonHelpMapper.getListBySql(sql);
	}


}
