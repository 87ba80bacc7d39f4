/*
 * Collects monitoring data per session in a static concurrent map from session id to LogObject.
 * Each setter fetches the object or creates one stamped with the current time, updates one field,
 * and stores it back. setCmdTimes finishes a session: it logs the object at debug level and
 * removes it, so a later call for that id starts a fresh object. addSqlInfo records only into an
 * existing entry; otherwise it just logs the statement. addSpan skips the map and writes into the
 * thread's Span through SystemContext.
 */
package com.caldanor.lambo.framework.interceptor.monitor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 性能监控平台的工具类 <br/>
 * 每次监控，都把各指标信息存放到一个map中，key为sessionId
 * 设置cmdTimes时输出该sessionId的数据，并把map中对应的sessionId的数据清空
 * 
 */
public class MonitorUtil {
	private static Map<String, LogObject> logMap = new ConcurrentHashMap<String, LogObject>();

	private static Log log = LogFactory.getLog(MonitorUtil.class);

	/**
	 * Stays empty when the local host name cannot be resolved, so the logged localIP is then
	 * blank.
	 */
	private static String localIP = "";

	static {
		try {
			localIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			localIP = "";
		}
	}

	/**
	 * A null session id is logged as an error and ignored; no entry is created.
	 */
	public static void setUserId(String sessionId, String userId) {
		if (sessionId == null) {
			log.error("sessionId is null.userId=" + userId);
			return;
		}
		// The first call for a session creates its entry and stamps the start date used later by
		// LogObject.toString.
		LogObject logObj = logMap.get(sessionId);
		if (logObj == null) {
			logObj = new LogObject();
			logObj.setSessionId(sessionId);
			logObj.setStartDate(Calendar.getInstance().getTime());
		}
		logObj.setUserId(userId);
		logMap.put(sessionId, logObj);
	}

	public static LogObject getLogObj(String sessionId) {
		if (sessionId == null) {
			log.error("sessionId is null.sessionId=null");
			return null;
		}
		return logMap.get(sessionId);
	}

	public static void setUrl(String sessionId, String url) {
		if (sessionId == null) {
			log.error("sessionId is null.url=" + url);
			return;
		}
		LogObject logObj = logMap.get(sessionId);
		if (logObj == null) {
			logObj = new LogObject();
			logObj.setSessionId(sessionId);
			logObj.setStartDate(Calendar.getInstance().getTime());
		}
		logObj.setUrl(url);
		logMap.put(sessionId, logObj);
	}

	public static void setSqlId(String sessionId, String sqlId) {
		if (sessionId == null) {
			log.error("sessionId is null.sqlId=" + sqlId);
			return;
		}
		LogObject logObj = logMap.get(sessionId);
		if (logObj == null) {
			logObj = new LogObject();
			logObj.setStartDate(Calendar.getInstance().getTime());
		}
		logObj.setSqlId(sqlId);
		logMap.put(sessionId, logObj);
	}

	public static void addSpan(String sessionId, String sqlIdText,
			String sqlText, long time) {
		// Routes to SystemContext's nine-argument addSpan with empty parent, tracer, service and
		// address values. The duration is cast to int and also back-dates the start. The calling
		// thread must already hold a Span, as MonitorFilter sets one.
		SystemContext.addSpan(sessionId, "", "", "", (int) time, "", "",
				"sqlId=" + sqlIdText, "sql=" + sqlText);
	}

	public static void addSqlInfo(String sessionId, String sqlId, String sql,
			long sqlTimes) {
		// 先输出基本的sql信息
		if (sessionId == null) {
			// Without a session id, the statement is only written to the debug log; nothing is
			// stored.
			log.debug("\r\n sessionId is null.SqlInfo=" + sqlId);
			StringBuffer buffer = new StringBuffer();

			buffer.append("\r\n localIP=" + localIP);
			buffer.append("\r\n sqlId=" + sqlId);
			buffer.append("\r\n sql=" + sql);
			buffer.append("\r\n sqlTimes=" + sqlTimes);

			log.debug(buffer.toString());
			return;
		}
		LogObject logObj = logMap.get(sessionId);
		// No open entry, either never started or already closed by setCmdTimes, so the statement
		// is logged on its own instead of being stored.
		if (logObj == null) {
			StringBuffer buffer = new StringBuffer();

			buffer.append("\r\n sessionId=" + sessionId);
			buffer.append("\r\n localIP=" + localIP);
			buffer.append("\r\n sqlId=" + sqlId);
			buffer.append("\r\n sql=" + sql);
			buffer.append("\r\n sqlTimes=" + sqlTimes);
			log.debug(buffer.toString());
			return;
		}

		// The duration is stored as text, e.g. 15 becomes "15".
		logObj.addSqlInfo(sqlId, sql, sqlTimes + "");

		logMap.put(sessionId, logObj);
	}

	public static void setSql(String sessionId, String mysql) {
		if (sessionId == null) {
			log.error("sessionId is null.sql=" + mysql);
			return;
		}
		LogObject logObj = logMap.get(sessionId);
		if (logObj == null) {
			logObj = new LogObject();
			logObj.setStartDate(Calendar.getInstance().getTime());
		}
		logObj.setMysql(mysql);
		logMap.put(sessionId, logObj);
	}

	public static void setCmdTimes(String sessionId, long cmdTimes) {
		if (sessionId == null) {
			log.error("sessionId is null.cmdTimes" + cmdTimes);
			return;
		}
		LogObject logObj = logMap.get(sessionId);
		if (logObj == null) {
			logObj = new LogObject();
			logObj.setStartDate(Calendar.getInstance().getTime());
		}
		logObj.setCmdTimes(cmdTimes);
		logMap.put(sessionId, logObj);
		
		// Logging the object calls LogObject.toString, which renders the whole session.
		log.debug(logObj);
		
		// Removal after logging ends the session's record and keeps the map from holding finished
		// sessions.
		logMap.remove(sessionId);
	}

	public static void setSqlTimes(String sessionId, long sqlTimes) {
		if (sessionId == null) {
			log.error("sessionId is null.sqlTimes" + sqlTimes);
			return;
		}
		LogObject logObj = logMap.get(sessionId);
		if (logObj == null) {
			logObj = new LogObject();
			logObj.setStartDate(Calendar.getInstance().getTime());
		}
		logObj.setSqlTimes(sqlTimes);
		logMap.put(sessionId, logObj);
	}

	/**
	 * Example run: creates entry "aa" with a URL, sets its SQL time to 100, then sets cmdTimes to
	 * 234, which logs and removes it.
	 */
	public static void main(String[] args) {
		setUrl("aa", "aa.cmd");
		setSqlTimes("aa", 100);
		setCmdTimes("aa", 234);
	}
}
