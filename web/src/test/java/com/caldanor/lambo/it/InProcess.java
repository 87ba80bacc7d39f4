package com.caldanor.lambo.it;

import com.caldanor.lambo.framework.mvc.AppInfo;
import com.caldanor.lambo.framework.mvc.AppInfoHolder;
import com.caldanor.lambo.framework.mvc.AuthInteceptor;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The web app's own Spring XML files, run in this JVM: root context and DispatcherServlet context, driven by MockMvc
 * behind web.xml's AuthInteceptor filter.
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration("target/lambo")
@ContextHierarchy({ @ContextConfiguration("classpath:spring/applicationContext.xml"), @ContextConfiguration("classpath:spring/spring-mvc.xml") })
public abstract class InProcess {
	@Autowired
	protected WebApplicationContext context;
	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		// MockMvc does not read web.xml, so the filter is added by hand.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new AuthInteceptor()).build();
	}

	/** as AuthInteceptor would set it for a request to /lambo by a user of these groups (none: no user) */
	protected static void actAs(String groups) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppContext("/lambo");
		AppInfoHolder.setAppInfo(appInfo);
		// Cleared first, so with groups null no user set by an earlier call remains.
		UcInfoHolder.clearUcInfo();
		if (groups != null) {
			UcInfo ucInfo = new UcInfo();
			// The user id comes from the groups, e.g. "admin" gives "u-admin".
			ucInfo.setUserId("u-" + groups);
			ucInfo.setGroup(groups);
			UcInfoHolder.setUcInfo(ucInfo);
		}
	}

	protected JSONObject json(RequestBuilder request) throws Exception {
		// Decoded as UTF-8 whatever encoding the response declares, so Chinese text in the answers
		// survives.
		return new JSONObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}
}
