/*
 * JSP tag that includes its body only when PermitPlugin grants the current request access to a
 * URL. Before the check, the URL is made absolute against the application context read from the
 * "ctx" request attribute.
 */
package com.caldanor.lambo.framework.tag;

import com.caldanor.lambo.plugin.permit.PermitPlugin;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class PermitTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	private String url = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int doStartTag() throws JspException {

		ServletRequest req = this.pageContext.getRequest();
		// The "ctx" attribute must be present on the request; it is normalized to start with "/".
		String appContext = (String) req.getAttribute("ctx");
		if (!appContext.startsWith("/")) {
			appContext = "/" + appContext;
		}
		// With ctx "app": "/sys/list" splits to ["", "sys", "list"], giving "/sys", which differs
		// from "/app", so the URL becomes "/app/sys/list". "/app/x" is left unchanged, and
		// "list.do" becomes "/app/list.do". The rewritten value is stored back into the url field.
		if (url.startsWith("/")) {
			String[] urlArrs = url.split("/");
			String virtualContext = "/"+urlArrs[1];
			if (!virtualContext.equals(appContext)) {
				url = appContext + url;
			}
		} else {
			url = appContext + "/" + url;
		}

		if (PermitPlugin.urlHashPermit(url)) {
			return EVAL_BODY_INCLUDE;
		} else {
			return SKIP_BODY;
		}

	}


	@Override
	public void release() {
		super.release();
	}

}
