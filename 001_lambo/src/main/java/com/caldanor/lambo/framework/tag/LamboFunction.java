/*
 * Static wrapper that asks PermitPlugin whether a URL is permitted.
 */
package com.caldanor.lambo.framework.tag;

import com.caldanor.lambo.plugin.permit.PermitPlugin;

public class LamboFunction {
	public static boolean urlHasPermit(String url){
		// The URL is passed on exactly as given, without the context prefixing that PermitTag
		// applies.
		return PermitPlugin.urlHashPermit(url);
	}
}
