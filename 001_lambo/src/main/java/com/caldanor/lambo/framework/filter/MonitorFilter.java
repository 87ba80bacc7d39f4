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

		boolean isSample = SampleImp.isSample();
		
		String sessionId = httpReq.getSession().getId();
		if (sessionId == null) {
			sessionId = "nullsession";
		}
		SystemContext.setMonitorSessionId(sessionId);
		sessionId = sessionId + ":" + UUID.randomUUID().toString().replaceAll("-", "");
		
		String userId = UcContext.getLoginUserId();
		
		Span sp = new Span(sessionId);
		sp.setSample(isSample);
		sp.setTracerId(sessionId);
		SystemContext.setSpan(sp);
		
		chain.doFilter(req, resp);
		
		if(isSample){
			Span sp1 = new Span(sessionId);

			sp1.setTracerId(sessionId);
			sp1.setParentId(sessionId);
			
			StringBuffer url = httpReq.getRequestURL();
			String clientIp = httpReq.getRemoteAddr();
			String queryString = httpReq.getQueryString();
			if (queryString != null) {
				try {
					queryString = URLDecoder.decode(queryString, "UTF-8");
				} catch (IllegalArgumentException e) {
					// 不是合法的URL编码时记录原样的查询串
				}
			}			
			String urlString = url.toString();
			if (queryString != null) {
				urlString = urlString + "?" + queryString;
			}
			sp1.getContent().add("url=" + urlString);
			
			if (!"".equals(userId) && userId != null) {
				if(log.isDebugEnabled()){
					log.debug("end getUser ; userId=" + userId);
				}
				
				sp1.getContent().add("userId=" + userId);
			} else {
				sp1.getContent().add("userId=");
			}

			int time = (int) (System.currentTimeMillis()-start);
			sp1.setTime(time);
			sp1.setFromIp(clientIp);
			sp1.getContent().add("port=" + httpReq.getLocalPort());
			sp1.setStartDate(start);

			SystemContext.send(sp1);
			
		}
	}
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void destroy() {

	}
}
