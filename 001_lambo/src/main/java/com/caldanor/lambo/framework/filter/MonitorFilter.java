/*
 * Servlet filter that wraps each request in monitoring. Before passing the request on, it stores a
 * fresh Span in the thread's SystemContext. The Span's id is the session id plus a random suffix.
 * If SampleImp lets the request through, the filter builds a second Span after the chain returns.
 * That Span holds the URL with its decoded query, the user id, the local port, the client address
 * and the elapsed time. It is passed to SystemContext.send, which writes it at debug level. The
 * plain session id is also stored as the shared monitor session id.
 */
package com.caldanor.lambo.framework.filter;

import com.caldanor.lambo.framework.interceptor.monitor.SampleImp;
import com.caldanor.lambo.framework.interceptor.monitor.Span;
import com.caldanor.lambo.framework.interceptor.monitor.SystemContext;
import com.caldanor.lambo.plantform.service.support.uc.context.UcContext;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorFilter implements Filter {
	private static Log log = LogFactory.getLog(MonitorFilter.class);
	/**
	 * 在当前线程中设置监控span，请求处理完成后对抽样的请求输出url、用户id等日志
	 */
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		long start = System.currentTimeMillis();
		
		HttpServletRequest httpReq = (HttpServletRequest) req;

		// Sampling is decided once, before the chain runs, so the same flag governs the thread's
		// span and the closing log.
		boolean isSample = SampleImp.isSample();
		
		// getSession() creates a session when the request has none, so every request gets a
		// session id here.
		String sessionId = httpReq.getSession().getId();
		if (sessionId == null) {
			sessionId = "nullsession";
		}
		SystemContext.setMonitorSessionId(sessionId);
		// UUID dashes are stripped, so a session "abc" becomes "abc:" followed by 32 hex
		// characters, unique per request.
		sessionId = sessionId + ":" + UUID.randomUUID().toString().replaceAll("-", "");
		
		// The user id is read before the chain, so the logged id is the one known when the request
		// arrived.
		String userId = UcContext.getLoginUserId();
		
		Span sp = new Span(sessionId);
		sp.setSample(isSample);
		sp.setTracerId(sessionId);
		SystemContext.setSpan(sp);
		
		chain.doFilter(req, resp);
		
		if(isSample){
			// The logged span uses its own id as tracer and parent id, marking it as the root of
			// this request's trace.
			Span logSpan = new Span(sessionId);

			logSpan.setTracerId(sessionId);
			logSpan.setParentId(sessionId);
			
			StringBuffer url = httpReq.getRequestURL();
			String clientIp = httpReq.getRemoteAddr();
			String queryString = httpReq.getQueryString();
			if (queryString != null) {
				try {
					// Decoding makes the logged URL readable, e.g. "q=a%20b" is logged as "q=a b".
					queryString = URLDecoder.decode(queryString, "UTF-8");
				} catch (IllegalArgumentException e) {
					// 不是合法的URL编码时记录原样的查询串
				}
			}			
			String urlString = url.toString();
			if (queryString != null) {
				urlString = urlString + "?" + queryString;
			}
			logSpan.getContent().add("url=" + urlString);
			
			if (!"".equals(userId) && userId != null) {
				if(log.isDebugEnabled()){
					log.debug("end getUser ; userId=" + userId);
				}
				
				logSpan.getContent().add("userId=" + userId);
			} else {
				logSpan.getContent().add("userId=");
			}

			// The elapsed time covers the whole chain and is narrowed to int for Span.setTime.
			int time = (int) (System.currentTimeMillis()-start);
			logSpan.setTime(time);
			logSpan.setFromIp(clientIp);
			logSpan.getContent().add("port=" + httpReq.getLocalPort());
			logSpan.setStartDate(start);

			SystemContext.send(logSpan);
			
		}
	}
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void destroy() {

	}
}
