/*
 * Builds the menus a user may open through MenuPlugin, after actAs sets the thread's app context
 * /lambo and the user groups. The first test reads menu.json. The second seeds virtual apps and
 * menus in the database, switches MENU_ADVANCE on in SYS_CONFIG, and removes the flag afterwards.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;

import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plugin.menu.MenuPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The menus a user may open, from menu.json or (MENU_ADVANCE=1) from the virtual apps of the database.
 */
public class MenuIT extends InProcess {

	@Test
	public void menuJsonUnderTheAppContextWithoutForbiddenEntriesAndEmptyFolders() {
		// A user of group "user" keeps a single top entry, and its URLs are prefixed with the app
		// context.
		actAs("user");
		JSONArray menu = MenuPlugin.getMenuPermited();
		assertEquals(1, menu.length());
		assertEquals("演示", menu.getJSONObject(0).getString("text"));
		assertEquals("/lambo/demo/list", menu.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("url"));
		actAs("admin");
		// The argument selects the menu type; the second child of the first entry is the role
		// page.
		JSONArray system = MenuPlugin.getMenuPermited("main").getJSONObject(0).getJSONArray("children");
		assertEquals("/lambo/system/role", system.getJSONObject(1).getString("url"));
		actAs("manager");
		assertEquals("/lambo/report/daily", MenuPlugin.getMenuPermited("report").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("url"));
	}

	@Test
	public void virtualAppsOfTheDatabase() {
		// Child menus are deleted before their virtual apps, and every row key starts with menu so
		// the cleanup touches nothing else.
		SqlClient.excuteDelete("DELETE FROM LAMBO_VIRTUAL_MENU WHERE VIRTUAL_APP_ID = 'menuva1'");
		SqlClient.excuteDelete("DELETE FROM LAMBO_VIRTUAL_APP WHERE VIRTUAL_APP_ID IN ('menuva1', 'menuva2')");
		// REPLACE lets a rerun insert the same keys again.
		SqlClient.excuteInsert("REPLACE INTO LAMBO_APP (APP_ID, APP_NAME, APP_CONTEXT) VALUES ('menuapp', 'Lambo', 'lambo')");
		SqlClient.excuteInsert("REPLACE INTO LAMBO_MENU_TYPE (MENU_TYPE_ID, BUSI_CODE) VALUES ('menutype', 'report')");
		SqlClient.excuteInsert("REPLACE INTO LAMBO_ORGAN_MENU_TYPE (ORGAN_ID, MENU_TYPE_ID) VALUES ('menuorgan', 'menutype')");
		// menuva1 carries its own menus; menuva2 has no menus of its own and references menuapp.
		SqlClient.excuteInsert("INSERT INTO LAMBO_VIRTUAL_APP (VIRTUAL_APP_ID, MENU_TYPE_ID, SEQ, APP_NAME, APP_ICON, REF_APP_ID) VALUES "
				+ "('menuva1', 'menutype', '1', 'Own menus', 'fa-home', NULL), ('menuva2', 'menutype', '2', 'Referenced app', 'fa-link', 'menuapp')");
		// A folder with two leaves, one of them written without a leading slash, and an empty
		// folder; the test expects the empty folder to be dropped.
		SqlClient.excuteInsert("INSERT INTO LAMBO_VIRTUAL_MENU (MENU_ID, VIRTUAL_APP_ID, PARENT_ID, MENU_NAME, MENU_URL, MENU_INDEX, IS_LEAF, APP_ID) VALUES "
				+ "('menuf', 'menuva1', '#', 'Folder', '/', '1', '0', NULL), ('menul', 'menuva1', 'menuf', 'List', '/demo/list', '1', '1', 'menuapp'),"
				+ "('menus', 'menuva1', 'menuf', 'Users', 'system/user', '2', '1', 'menuapp'), ('menue', 'menuva1', '#', 'Empty', '/', '2', '0', NULL)");
		try {
			SqlClient.excuteInsert("REPLACE INTO SYS_CONFIG (SYS_CONFIG_KEY, SYS_CONFIG_VALUE) VALUES ('MENU_ADVANCE', '1')");
			// Groups are given as one comma-separated string.
			actAs("user,manager");
			JSONArray apps = MenuPlugin.getMenuPermited("report");
			assertEquals(2, apps.length());
			JSONArray own = apps.getJSONObject(0).getJSONArray("children");
			assertEquals(1, own.length());
			JSONArray folder = own.getJSONObject(0).getJSONArray("children");
			assertEquals(1, folder.length());
			// The leaf's /demo/list is prefixed with /lambo, the APP_CONTEXT of its app menuapp.
			assertEquals("/lambo/demo/list", folder.getJSONObject(0).getString("url"));
			JSONObject referenced = apps.getJSONObject(1);
			assertEquals("Referenced app", referenced.getString("text"));
			// The referenced app shows menuapp's report menus, three levels down.
			assertEquals("/lambo/report/daily", referenced.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("url"));

			// Passing app ids keeps only the virtual app that references menuapp.
			String[] appIds = { "menuapp" };
			assertEquals("Referenced app", MenuPlugin.getMenuPermited("report", appIds).getJSONObject(0).getString("text"));
			assertEquals(1, MenuPlugin.getMenuPermited("report", appIds).length());
			// menuorgan maps to menutype through LAMBO_ORGAN_MENU_TYPE, giving the same apps as
			// asking for "report"; an unmapped organ gets an empty array.
			assertEquals(apps.toString(), MenuPlugin.getMenuPermitedWithOrangId("menuorgan").toString());
			assertEquals(1, MenuPlugin.getMenuPermitedWithOrangId("menuorgan", appIds).length());
			assertEquals(0, MenuPlugin.getMenuPermitedWithOrangId("noorgan").length());
		} finally {
			// The flag is removed even on failure, so other tests read menu.json.
			SqlClient.excuteDelete("DELETE FROM SYS_CONFIG WHERE SYS_CONFIG_KEY = 'MENU_ADVANCE'");
		}
	}
}
