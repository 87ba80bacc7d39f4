package com.caldanor.lambo.it;

import com.caldanor.lambo.framework.aspect.annotation.AsynchronousCall;
import com.caldanor.lambo.plantform.service.support.uc.context.StInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcContext;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * What an application would write: a page that shows the user context of its request, and an asynchronous call
 * outside a @Service (it runs in the caller).
 */
@Controller
public class ItController {

	@ResponseBody
	@RequestMapping("/it/whoami")
	public Map<String, Object> whoami() {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", UcContext.getLoginUserId());
		user.put("name", UcContext.getLoginUserName());
		user.put("group", UcContext.getLoginUserGroup());
		// The simple class name of the held user info, or null when there is no user.
		user.put("info", UcInfoHolder.getUcInfo() == null ? null : UcInfoHolder.getUcInfo().getClass().getSimpleName());
		// com is read only when the held info is an StInfo, and is null otherwise.
		user.put("com", UcInfoHolder.getUcInfo() instanceof StInfo ? UcContext.getStInfo().getComName() : null);
		return user;
	}

	@AsynchronousCall
	public Object failing() {
		throw new IllegalStateException("failed");
	}
}
