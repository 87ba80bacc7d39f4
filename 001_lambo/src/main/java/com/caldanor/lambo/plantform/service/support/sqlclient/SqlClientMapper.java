/*
 * Lower-level data access contract that runs a caller-supplied SQL string; the service
 * implementation forwards to it and adds single-row and existence helpers.
 */
package com.caldanor.lambo.plantform.service.support.sqlclient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用SQL语句数据操作接口，提供数据管理操作
 */
public interface SqlClientMapper {
	public List<Map<String, Object>> selectList(String sql);
	public List<LinkedHashMap<String, Object>> selectListWithLinkedHashMap(String sql);
	public int excuteUpdate(String sql);
	public int excuteInsert(String sql);
	public int excuteDelete(String sql);
}
