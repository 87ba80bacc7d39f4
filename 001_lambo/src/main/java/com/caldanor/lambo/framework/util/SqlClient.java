/*
 * Gives static access to the sqlClientService Spring bean and forwards raw SQL strings to it
 * unchanged. The bean is looked up when the class loads, so the Spring context must be available
 * before the first call.
 */
package com.caldanor.lambo.framework.util;

import com.caldanor.lambo.plantform.service.support.sqlclient.ISqlClientService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 对SqlClientService的简单封装
 *  
 *
 */
public class SqlClient {
	
	/**
	 * Resolved once in the static initializer; a failed lookup makes class initialization fail,
	 * and this class cannot be used after that.
	 */
	private static ISqlClientService sqlClient = (ISqlClientService) SpringContextUtil.getBean("sqlClientService");
	
	public static List<Map<String, Object>> selectList(String sql){
		return sqlClient.selectList(sql);
	}
	
	/**
	 * 查询多条数据,结果集使用保持插入顺序的LinkedHashMap。
	 */
	public static List<LinkedHashMap<String, Object>> selectListWithLinkedHashMap(String sql){
		return sqlClient.selectListWithLinkedHashMap(sql);
	}
	
	public static Map<String, Object> selectOne(String sql){
		return sqlClient.selectOne(sql);
	}
	
	public static boolean existsResult(String sql){
		return sqlClient.existsResult(sql);
	}
	
	public static int excuteUpdate(String sql){
		return sqlClient.excuteUpdate(sql);
	}
	
	public static int excuteInsert(String sql){
		return sqlClient.excuteInsert(sql);
	}
	
	public static int excuteDelete(String sql){
		return sqlClient.excuteDelete(sql);
	}

	/**
	 * Empty entry point with no behaviour.
	 */
	public static void main(String[] args) {
	}

}
