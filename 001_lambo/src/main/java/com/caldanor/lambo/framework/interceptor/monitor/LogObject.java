/*
 * Holds one session's monitoring data: user, URL, executed SQL with their times and total command
 * time. It renders that data as CRLF-separated text for logging. MonitorUtil creates and fills
 * these objects, keyed by session id, and logs one when the session's command time is set. SQL
 * details go into a map keyed by sql id, so a repeated id overwrites the earlier statement instead
 * of adding a second one.
 */
package com.caldanor.lambo.framework.interceptor.monitor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 性能监控系统需要的数据结构
 * 
 */
public class LogObject {

	/**
	 * SimpleDateFormat keeps mutable state, so toString formats through a clone rather than
	 * sharing this static instance across threads.
	 */
	private static final DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");
	//用户ID
	private String userId;

	private String sessionId;

	private String sqlId;

	private String url;

	private String mysql;

	private long cmdTimes;

	private long sqlTimes;

	private Date startDate;

	/**
	 * Keyed by sql id; each inner map holds the entries "sqlId", "sql" and "sqlTimes".
	 */
	private Map<String, Map<String, String>> sqlInfos = new HashMap<String, Map<String, String>>();

	public void addSqlInfo(String sqlId, String sql, String sqlTimes) {
		Map<String, String> map = sqlInfos.get(sqlId);
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// When sql is null, only the id is written, so an earlier sql and time for the same id
		// stay in place.
		map.put("sqlId", sqlId);
		if (sql != null) {
			map.put("sql", sql);
			map.put("sqlTimes", sqlTimes);
		}
		sqlInfos.put(sqlId, map);
	}

	public Collection<Map<String, String>> getSqlInfos() {
		return sqlInfos.values();
	}

	public void setSqlInfos(Map<String, Map<String, String>> sqlInfos) {
		this.sqlInfos = sqlInfos;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Returns "" instead of null, so the rendered text shows "userId=" rather than "userId=null".
	 */
	public String getUserId() {
		return null == userId ? "" : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSqlId() {
		return null == sqlId ? "" : sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMysql() {
		return null == mysql ? "" : mysql;
	}

	public void setMysql(String mysql) {
		this.mysql = mysql;
	}

	public long getCmdTimes() {
		return cmdTimes;
	}

	public void setCmdTimes(long cmdTimes) {
		this.cmdTimes = cmdTimes;
	}

	public long getSqlTimes() {
		return sqlTimes;
	}

	public void setSqlTimes(long sqlTimes) {
		this.sqlTimes = sqlTimes;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("Session invoke info.sessionId=:" + sessionId);
		// startDate must be set before this runs; every MonitorUtil path that creates a LogObject
		// sets it.
		buffer.append("\r\n startDate=" + ((DateFormat) formatter.clone()).format(getStartDate()));
		buffer.append("\r\n url=" + url);
		buffer.append("\r\n userId=" + getUserId());
		// Iteration follows HashMap order, so SQL entries do not appear in the order they were
		// added.
		Iterator iterator = getSqlInfos().iterator();
		while (iterator.hasNext()) {
			Map<String, String> map = (Map<String, String>) iterator.next();
			String sqlId = map.get("sqlId");
			String sql = map.get("sql");
			String sqlTimes = map.get("sqlTimes");
			buffer.append("\r\n sqlId=" + sqlId);
			buffer.append("\r\n sql=" + sql);
			buffer.append("\r\n sqlTimes=" + sqlTimes);
		}
		buffer.append("\r\n cmdTimes=" + getCmdTimes());

		return buffer.toString();
	}
}
