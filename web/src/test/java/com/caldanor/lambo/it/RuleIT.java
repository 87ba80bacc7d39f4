/*
 * Checks RuleUtil's lookup of a rule value. It takes the company's row in LAMBO_RULE first, then
 * the row of company 00, then the default in the ruleconf XML file. Values are cached, so each
 * test clears the cache after it changes the table. It also loads the XML through a context class
 * loader whose path has a space. Finally, RuleXmlUtil renders the rule file as HTML form fields
 * filled with the current values.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plantform.service.support.rule.RuleCacheUtil;
import com.caldanor.lambo.plantform.service.support.rule.RuleUtil;
import com.caldanor.lambo.plantform.service.support.rule.RuleXmlUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Business rules from ruleconf/*.xml and the rules table, and their HTML form.
 */
public class RuleIT extends InProcess {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void companyThenCompany00ThenTheFileDefault() {
		SqlClient.excuteDelete("DELETE FROM LAMBO_RULE WHERE RULE_ID LIKE 'ORDER_%'");
		SqlClient.excuteInsert("INSERT INTO LAMBO_RULE (COM_ID, RULE_ID, REF_ID, RULE_VALUE) VALUES "
				+ "('c1', 'ORDER_MAX_AMOUNT', NULL, '500'), ('00', 'ORDER_AUDIT', NULL, '0'), ('c1', 'ORDER_UNIT', 'shop', 'item')");
		// Clears the cached rules so the rows just inserted are read.
		RuleUtil.clearAllRuleCache();
		assertEquals("500", RuleUtil.getRuleValue("ORDER_MAX_AMOUNT", "c1"));
		// Neither c2 nor 00 has a row for this rule, so the file default of 1000 is used.
		assertEquals("1000", RuleUtil.getRuleValue("ORDER_MAX_AMOUNT", "c2"));
		// c1 has no ORDER_AUDIT row, so the 00 row's value 0 is used.
		assertEquals("0", RuleUtil.getRuleValue("ORDER_AUDIT", "c1"));
		// The row with ref id shop is found only when that ref id is asked for. Without it, the
		// lookup falls to the file default, box.
		assertEquals("item", RuleUtil.getRuleValueWithRefId("ORDER_UNIT", "c1", "shop"));
		assertEquals("box", RuleUtil.getRuleValue("ORDER_UNIT", "c1"));

		// updateRuleValue changes the value seen without a cache clear.
		RuleCacheUtil.updateRuleValue("ORDER_MAX_AMOUNT", "c1", null, "800");
		assertEquals("800", RuleUtil.getRuleValue("ORDER_MAX_AMOUNT", "c1"));
		SqlClient.excuteDelete("DELETE FROM LAMBO_RULE WHERE RULE_ID LIKE 'ORDER_%'");
		RuleUtil.clearAllRuleCache();
		// With the rows deleted and the cache cleared, both rules fall back to their file
		// defaults.
		assertEquals("1000", RuleUtil.getRuleValue("ORDER_MAX_AMOUNT", "c1"));
		assertEquals("1", RuleUtil.getRuleValue("ORDER_AUDIT", "c1"));
	}

	@Test
	public void rulesOfAWebAppWhosePathHasASpace() throws Exception {
		File ruleconf = folder.newFolder("web app", "ruleconf");
		Files.copy(getClass().getResourceAsStream("/ruleconf/lambo.xml"), new File(ruleconf, "lambo.xml").toPath());
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The null parent means the loader sees only the temporary folder, so the rules can come
		// only from the path with a space.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { ruleconf.getParentFile().toURI().toURL() }, null));
		try {
			RuleUtil.clearAllRuleCache();
			assertEquals("1000", RuleUtil.getRuleValue("ORDER_MAX_AMOUNT", "c2"));
		} finally {
			// Restores the loader and clears the cache, so rules loaded from the temporary folder
			// do not reach other tests.
			thread.setContextClassLoader(loader);
			RuleUtil.clearAllRuleCache();
		}
	}

	@Test
	public void rulesFileAsFormFieldsWithTheCurrentValues() {
		SqlClient.excuteDelete("DELETE FROM LAMBO_RULE WHERE RULE_ID LIKE 'ORDER_%'");
		RuleUtil.clearAllRuleCache();
		// Sets the 00 value under ref id N to item, so the unit select below marks item as
		// selected.
		RuleCacheUtil.updateRuleValue("ORDER_UNIT", "00", "N", "item");
		Map html = RuleXmlUtil.getModuleHtml("lambo");
		assertTrue(((String) html.get("ultab")).contains("<a href=\"#mod_base\">基础规则</a>"));
		String content = (String) html.get("ulcontent");
		assertTrue(content.contains("<label>订单</label>"));
		assertTrue(content.contains("name=\"ORDER_MAX_AMOUNT\"	 value=\"1000\""));
		assertTrue(content.contains("<input type='radio'  checked='checked' name='ORDER_AUDIT' value='1'/>是"));
		assertTrue(content.contains("<input type='checkbox'   checked='checked' name='ORDER_CHANNELS' value='app'/>手机"));
		assertTrue(content.contains("<option value='item'selected='selected'>件</option>"));
		// Sets the value back to box once the HTML has been checked.
		RuleCacheUtil.updateRuleValue("ORDER_UNIT", "00", "N", "box");
	}
}
