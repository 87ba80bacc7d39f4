/*
 * Contract for running raw SQL text: row queries come back as column-to-value maps, with
 * single-row and existence checks, and write statements each return an int.
 */
package com.caldanor.lambo.plantform.service.support.sqlclient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface ISqlClientService {
	public List<Map<String, Object>> selectList(String sql) ;
	public List<LinkedHashMap<String, Object>> selectListWithLinkedHashMap( String sql );
	public Map<String, Object> selectOne( String sql );
	public boolean existsResult(String sql);
	public int excuteUpdate(String sql);
	public int excuteInsert(String sql);
	public int excuteDelete(String sql);
}
