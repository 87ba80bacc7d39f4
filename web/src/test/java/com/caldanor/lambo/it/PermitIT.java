/*
 * Checks PermitPlugin.urlHashPermit against the rules for the current user's group, which actAs
 * sets. The tests cover the admin group, comma-separated group lists, wildcard and unmatched URLs,
 * and URLs of another app. They also cover rules read from LAMBO_PERMIT once PERMIT_ADVANCE is set
 * and /free/permit-ruledata-cache-clear empties the cache, a failed rule load, and the JSP tag and
 * function. Tests that change the config table, the settings file or the cache put them back in
 * finally or try-with-resources, so later tests see the file rules again.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.caldanor.lambo.framework.tag.LamboFunction;
import com.caldanor.lambo.framework.tag.PermitTag;
import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plugin.permit.PermitPlugin;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * URL permissions from resource.json (through sso.apacheIp) or the database, and their cache.
 */
public class PermitIT extends InProcess {

	@Test
	public void adminPassesEverything() {
		actAs("admin");
		assertTrue(PermitPlugin.urlHashPermit("/lambo/system/user"));
		assertTrue(PermitPlugin.urlHashPermit("/lambo/nothing/here"));
		// A list that holds admin anywhere still passes every URL.
		actAs("user,admin");
		assertTrue(PermitPlugin.urlHashPermit("/lambo/system/user"));
	}

	@Test
	public void groupListsOfRuleAndUser() {
		actAs("user");
		assertTrue(PermitPlugin.urlHashPermit("/lambo/demo/list"));
		assertFalse(PermitPlugin.urlHashPermit("/lambo/system/user"));
		actAs("guest");
		assertFalse(PermitPlugin.urlHashPermit("/lambo/demo/list"));
		actAs("guest,manager");
		assertTrue(PermitPlugin.urlHashPermit("/lambo/demo/list"));
		assertFalse(PermitPlugin.urlHashPermit("/lambo/system/user"));
	}

	@Test
	public void starStarDefaultOtherAppsAndUnmatchedUrls() {
		actAs("manager");
		assertTrue(PermitPlugin.urlHashPermit("/lambo/report/daily/detail"));
		// A URL that only shares a prefix with a permitted one is refused.
		assertFalse(PermitPlugin.urlHashPermit("/lambo/reports"));
		assertFalse(PermitPlugin.urlHashPermit("/lambo/unknown"));
		// Empty and context-only URLs are refused.
		assertFalse(PermitPlugin.urlHashPermit(""));
		assertFalse(PermitPlugin.urlHashPermit("/lambo"));
		// With no user, free URLs and URLs under another app's context pass, while a guarded URL
		// of this app is refused.
		actAs(null);
		assertTrue(PermitPlugin.urlHashPermit("/lambo/free/anything"));
		assertTrue(PermitPlugin.urlHashPermit("/otherapp/system/user"));
		assertFalse(PermitPlugin.urlHashPermit("/lambo/demo/list"));
	}

	@Test
	public void databaseRulesOnceTheCacheIsCleared() throws Exception {
		// Deletes rows an earlier run left behind before inserting, and REPLACE keeps the single
		// app row from clashing.
		SqlClient.excuteDelete("DELETE FROM LAMBO_PERMIT WHERE APP_ID = 'permitapp'");
		SqlClient.excuteInsert("REPLACE INTO LAMBO_APP (APP_ID, APP_NAME, APP_CONTEXT) VALUES ('permitapp', 'Lambo', 'lambo')");
		SqlClient.excuteInsert("INSERT INTO LAMBO_PERMIT (APP_ID, URL, NAME, PERMIT) VALUES ('permitapp', '/db/page', 'DB page', 'user'), ('permitapp', 'db/page', 'DB page', 'manager'), ('permitapp', '/lambo/db/own', 'DB own', 'manager')");
		actAs("manager");
		// The database rows are not consulted before PERMIT_ADVANCE is set.
		assertFalse(PermitPlugin.urlHashPermit("/lambo/db/page"));
		try {
			SqlClient.excuteInsert("REPLACE INTO SYS_CONFIG (SYS_CONFIG_KEY, SYS_CONFIG_VALUE) VALUES ('PERMIT_ADVANCE', '1')");
			// Setting the flag alone changes nothing while the earlier rules stay cached.
			assertFalse("still the cached rules", PermitPlugin.urlHashPermit("/lambo/db/page"));
			// The clear endpoint answers with the body 1.
			assertEquals("1", mvc.perform(get("/free/permit-ruledata-cache-clear")).andReturn().getResponse().getContentAsString());
			actAs("manager");
			// Manager is granted through the row stored as db/page, with no leading slash, and
			// through the row that holds the full /lambo/db/own.
			assertTrue(PermitPlugin.urlHashPermit("/lambo/db/page"));
			assertTrue(PermitPlugin.urlHashPermit("/lambo/db/own"));
			actAs("user");
			// A trailing slash on the asked URL still matches the user row for /db/page.
			assertTrue(PermitPlugin.urlHashPermit("/lambo/db/page/"));
			actAs("guest");
			assertFalse(PermitPlugin.urlHashPermit("/lambo/db/page"));
		} finally {
			// Removes the flag and clears the cache again, so later tests go back to the file
			// rules.
			SqlClient.excuteDelete("DELETE FROM SYS_CONFIG WHERE SYS_CONFIG_KEY = 'PERMIT_ADVANCE'");
			mvc.perform(get("/free/permit-ruledata-cache-clear"));
		}
	}

	@Test
	public void unreachableRulesAreNotCachedAsNoRules() throws Exception {
		try (Settings settings = Settings.inProcess("plantform.properties")) {
			// Points the rule source at localhost port 1, where no rules server is expected to
			// answer, so loading the rules throws.
			settings.set("sso.apacheIp", "localhost:1");
			mvc.perform(get("/free/permit-ruledata-cache-clear"));
			actAs(null);
			PermitPlugin.urlHashPermit("/lambo/demo/list");
			// Reached only if the check returned without rules. AssertionError is not a
			// RuntimeException, so it escapes the catch below and fails the test.
			throw new AssertionError("passed without rules");
		} catch (RuntimeException e) {
			// 加载资源权限配置文件出错
		}
		// Once the settings file is restored, the failed load must not linger as an empty rule
		// set. The guarded URL is therefore refused again under the real rules.
		actAs(null);
		assertFalse(PermitPlugin.urlHashPermit("/lambo/demo/list"));
	}

	@Test
	public void jspTagAndFunction() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("ctx", "lambo");
		PermitTag tag = new PermitTag();
		tag.setPageContext(new MockPageContext(new MockServletContext(), request));
		// The URL has no leading slash here, and the ctx request attribute supplies the context.
		tag.setUrl("system/user");
		actAs("user");
		// SKIP_BODY hides the tag body from user, while EVAL_BODY_INCLUDE below shows it to admin.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertTrue(LamboFunction.urlHasPermit("/lambo/demo/list"));
		actAs("admin");
		tag.setUrl("/system/user");
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
	}
}
