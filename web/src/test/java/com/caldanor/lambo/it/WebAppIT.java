package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Jobs 1-5 and 9: the web app's own files and the monitor span, through Jetty.
 */
public class WebAppIT {
	private final Lambo lambo = new Lambo();

	@Test
	public void appVersionIsVersionXml() throws Exception {
		JSONObject version = new JSONObject(lambo.get("/free/getAppVersion"));
		assertEquals("lambo", version.getString("cur_app"));
		assertEquals("1.0.0", version.getString("id"));
		assertEquals("2026-12-01", version.getString("createdate"));
		assertEquals("2026-12-10", version.getString("depolydate"));
	}

	@Test
	public void resourceAndRoleJsonAreServedAsTheyAre() throws Exception {
		assertEquals("/system/**", new JSONArray(lambo.get("/free/getResourceJson")).getJSONObject(0).getString("url"));
		assertEquals("admin", new JSONArray(lambo.get("/free/getRoleJson")).getJSONObject(0).getString("id"));
	}

	@Test
	public void menuJsonByType() throws Exception {
		assertEquals("系统管理", new JSONArray(lambo.get("/free/get-menu-json")).getJSONObject(0).getString("text"));
		assertEquals("报表", new JSONArray(lambo.get("/free/get-menu-json?menuType=report")).getJSONObject(0).getString("text"));
		assertEquals("[]", lambo.get("/free/get-menu-json?menuType=nothing"));
	}

	@Test
	public void defaultMenuTreeRenamesIconAndUrl() throws Exception {
		JSONObject leaf = new JSONArray(lambo.get("/system-default-menu/query-default-menu-tree"))
				.getJSONObject(0).getJSONArray("children").getJSONObject(0);
		assertEquals("fa-user", leaf.getString("menuIcon"));
		assertEquals("/system/user", leaf.getString("menuUrl"));
	}

	@Test
	public void monitorFilterLogsTheSpan() throws Exception {
		String probe = UUID.randomUUID().toString();
		Thread.sleep(1100); // SampleImp samples the first 5 requests of each second
		lambo.get("/free/getRoleJson?probe=" + probe);
		String span = "url=" + Lambo.URL + "/free/getRoleJson?probe=" + probe;
		boolean logged = false;
		for (int i = 0; i < 50 && !logged; i++) { // logged once the filter chain has answered
			Thread.sleep(100);
			logged = new String(Files.readAllBytes(Paths.get(System.getProperty("java.io.tmpdir"), "lambo.log")), "UTF-8").contains(span);
		}
		assertTrue(logged);
	}
}
