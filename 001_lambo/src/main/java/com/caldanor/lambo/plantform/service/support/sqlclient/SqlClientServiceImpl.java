/*
 * Spring service that forwards each SQL string to the injected mapper. List and write calls pass
 * straight through, while selectOne and existsResult both run the full list query and then inspect
 * the rows that come back.
 */
package com.caldanor.lambo.plantform.service.support.sqlclient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sqlClientService")
public class SqlClientServiceImpl implements ISqlClientService {
	private static Log log = LogFactory.getLog(SqlClientServiceImpl.class);
	/**			数据操作接口，完成基本操作；			*/
	@Autowired
	private SqlClientMapper sqlClientMapper;
	
	public List<Map<String, Object>> selectList(String sql) {
		return this.sqlClientMapper.selectList(sql);
	}
	/**
	 * Returns only the first row, or null when the list is null or empty; for example, a query
	 * yielding three rows returns the map at index 0.
	 */
	public Map<String, Object> selectOne(String sql) {
		Map<String, Object> map = null;
		List<Map<String, Object>> resultList = this.sqlClientMapper.selectList(sql);
		if (resultList != null && resultList.size() > 0){
			map = resultList.get(0);
		}
		return map;
	}
	public List<LinkedHashMap<String, Object>> selectListWithLinkedHashMap(
			String sql) {
		return this.sqlClientMapper.selectListWithLinkedHashMap(sql);
	}
	/**
	 * A null result list counts as zero rows, so the result is true only when at least one row
	 * came back.
	 */
	public boolean existsResult(String sql) {
		int k = 0;
		List<Map<String, Object>> resultList = this.sqlClientMapper.selectList(sql);
		if(resultList!=null){k=resultList.size();}
		if (k> 0 ){return true;} return false;
	}

	public int excuteUpdate(String sql) {
		return this.sqlClientMapper.excuteUpdate(sql);
	}

	public int excuteInsert(String sql) {
		return this.sqlClientMapper.excuteInsert(sql);
	}
	
	public int excuteDelete(String sql) {
		return this.sqlClientMapper.excuteDelete(sql);
	}

}
