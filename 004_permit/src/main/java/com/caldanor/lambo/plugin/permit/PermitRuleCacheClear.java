/*
 * Exposes a request mapping that only empties every entry of the PERMIT_CACHE cache, so the next
 * rule lookup rebuilds the rule data; the response body is "1".
 */
package com.caldanor.lambo.plugin.permit;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PermitRuleCacheClear {
	private static Log log = LogFactory.getLog(PermitRuleCacheClear.class);
	@RequestMapping(value = "/free/permit-ruledata-cache-clear")
	@ResponseBody
	@LogAround("进入个性化角色页面")
	@CacheEvict(value = "PERMIT_CACHE", allEntries = true)
	public String permitRuleDataCacheClear(Model model,HttpServletRequest req) throws Exception {
		// The eviction is done by the annotation around the call, so the body only supplies the
		// reply.
		return "1";
	}
	
}
