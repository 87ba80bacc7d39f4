/*
 * Checks framework helpers without a server. Service tokens are lowercase hex that decrypt to the
 * app id and secret, and a cut token is refused. A map survives serialization. RedirectUtil keeps
 * attributes in a session map. MonitorUtil gathers a request's log object and drops it when
 * command times are set. The PostgreSQL page helper appends LIMIT and OFFSET. The second test
 * checks that an SQL span is written into the thread's current span.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.interceptor.monitor.LogObject;
import com.caldanor.lambo.framework.interceptor.monitor.MonitorUtil;
import com.caldanor.lambo.framework.interceptor.monitor.Span;
import com.caldanor.lambo.framework.interceptor.monitor.SystemContext;
import com.caldanor.lambo.framework.page.PostgresqlPageHelper;
import com.caldanor.lambo.framework.sst.ServiceTkDecrypt;
import com.caldanor.lambo.framework.sst.ServiceTkEncrypt;
import com.caldanor.lambo.framework.util.RedirectUtil;
import com.caldanor.lambo.framework.util.SerializableUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Service tokens and the framework's helpers.
 */
public class HelpersIT {

	@Test
	public void tokensAndHelpers() {
		String tk = ServiceTkEncrypt.getTkStr("app1", "secret1");
		assertTrue(tk.matches("[0-9a-f]+"));
		assertTrue(ServiceTkDecrypt.decryptTkStr(tk).startsWith("app1secret1"));
		try {
			// Removing two hex characters, one byte, must make decryption fail with
			// IllegalArgumentException.
			ServiceTkDecrypt.decryptTkStr(tk.substring(2));
			throw new AssertionError("a broken token decrypted");
		} catch (IllegalArgumentException e) {
			// 902 for OpenApi callers
		}

		Map<String, Integer> map = Collections.singletonMap("a", 1);
		assertEquals(map, SerializableUtil.deserialize(SerializableUtil.serialize(map)));

		MockHttpServletRequest request = new MockHttpServletRequest();
		RedirectUtil.setAttribute(request, "requestUrl", "/lambo/x");
		assertEquals("/lambo/x", ((Map) request.getSession().getAttribute("redirect_attributes_")).get("requestUrl"));

		MonitorUtil.setUrl("s1", "/lambo/x");
		MonitorUtil.setUserId("s1", "u1");
		MonitorUtil.addSqlInfo("s1", "sql1", "SELECT 1", 3);
		LogObject logObject = MonitorUtil.getLogObj("s1");
		assertEquals("u1", logObject.getUserId());
		assertEquals(1, logObject.getSqlInfos().size());
		// Setting command times ends the log object for s1, so the next getLogObj returns null.
		MonitorUtil.setCmdTimes("s1", 12);
		assertNull(MonitorUtil.getLogObj("s1"));

		// Start row 20 and page size 10 give OFFSET 20 and LIMIT 10.
		assertEquals("SELECT * FROM T LIMIT 10 OFFSET 20", PostgresqlPageHelper.getLimitString("SELECT * FROM T", 20, 10));
	}

	@Test
	public void monitorUtilAddsTheSqlSpanToTheRequestsSpan() {
		SystemContext.setSpan(new Span("s2"));
		long now = System.currentTimeMillis();
		MonitorUtil.addSpan("s2", "sql2", "SELECT 2", 40);
		Span span = SystemContext.getSpan();
		assertEquals(Arrays.asList("sqlId=sql2", "sql=SELECT 2"), span.getContent());
		assertEquals(40, span.getTime());
		// The span's start date is expected to be about 40 ms before the call, allowing a
		// one-second margin.
		assertTrue(Math.abs(now - 40 - span.getStartDate()) < 1000);
	}
}
