/*
 * Keeps the current request's Span in a ThreadLocal. Code on the request thread can read the
 * session and tracer ids and fill in span details. The send methods write spans at debug level.
 * The monitor session id, by contrast, is one static field shared by all threads. Each addSpan
 * overload ends in the one that overwrites the thread's Span. That overload needs a Span already
 * set, as MonitorFilter does.
 */
package com.caldanor.lambo.framework.interceptor.monitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemContext {
	private static ThreadLocal<Span> span = new ThreadLocal<Span>();

	/**
	 * A plain static, so every thread sees the value most recently set by any request.
	 */
	private static String _monitorSessionId = "";

	private static Log log = LogFactory.getLog(SystemContext.class);

	/**
	 * Returns null when no Span has been set on this thread.
	 */
	public static String getSessionId() {
		if (span.get() == null) {
			return null;
		}
		return span.get().getId();
	}

	public static void setSessionId(String _sessionId) {
		span.set(new Span(_sessionId));
	}

	public static void setSpan(Span span1) {
		span.set(span1);
	}

	public static Span getSpan() {
		return span.get();
	}

	public static String getTracerId() {
		if (span.get() == null) {
			return null;
		}
		return span.get().getTracerId();
	}

	public static void send() {
		if (span != null) {
			log.debug(span.get());
		}
	}

	public static void send(Span span) {
		log.debug(span);
	}

	public static void addSpan(String id, long startDate, String serviceId,
			String name, int time, String clientIp, String serverIp,
			String... context) {
		String parentId = "";
		String tracerId = "";
		//TJQ-4ulfycCQ8PoH4paJ2cR6:290008f9baaf4a015e042f3c580090-290008f9baaf4a015e2533a11189-5d6956ba1a950b009f333c7ec9e8de88
		if (id.lastIndexOf("-") > 0) {
			parentId = id.substring(0, id.lastIndexOf("-"));
		}else{
			parentId = id;
		}
		if (parentId.indexOf("-") > 0){
			tracerId = parentId.substring(0, parentId.indexOf("-"));
		}else{
			tracerId = parentId;
		}
		
		addSpan(id,parentId,tracerId,startDate,serviceId,name,
				time,clientIp,serverIp,context);
		
	}
	
	public static void addSpan(String id, String parentId, String tracerId,
			long startDate, String serviceId, String name, int time,
			String fromIp, String toIp, String... context) {
		// The thread's existing Span is overwritten field by field and its content is appended to,
		// not replaced.
		Span span1 = span.get();
		span1.setId(id);
		span1.setTime(time);
		span1.setFromIp(fromIp);
		span1.setName(name);
		span1.setParentId(parentId);
		span1.setToIp(toIp);
		span1.setServiceId(serviceId);
		span1.setStartDate(startDate);
		span1.setTracerId(tracerId);

		for (String c : context) {
			span1.getContent().add(c);
		}
	}

	public static void addSpan(String sessionId, String parentId, String tracerId,
			String serviceId, int time, String fromIp, String toIp, String sqlIdText,
			String sqlText)
	{
		// The start is back-dated by the duration: a 40 ms call ending now gets a start of now
		// minus 40.
		addSpan(sessionId, parentId, tracerId, System.currentTimeMillis() - time, serviceId, "", time,
				fromIp, toIp, sqlIdText, sqlText);
	}

	/**
	 * @return the _monitorSessionId
	 */
	public static String getMonitorSessionId() {
		return _monitorSessionId;
	}

	/**
	 * @param monitorSessionId the _monitorSessionId to set
	 */
	public static void setMonitorSessionId(String monitorSessionId) {
		_monitorSessionId = monitorSessionId;
	}
	
	
}
