/*
 * Builds a service token by encrypting appId, secretId and the current time in milliseconds with
 * SecurityUtil under a fixed password.
 */
package com.caldanor.lambo.framework.sst;

import com.caldanor.lambo.framework.util.crypto.SecurityUtil;
import java.util.Date;

public class ServiceTkEncrypt {
	private static String password = "<SST_PASSWORD>";

	public static String getTkStr(String appId, String secretId) {
		Date d=new Date();
		long nowTime=d.getTime();
		// The three parts are joined with no separator; "2011" and "abcde" at time T give
		// "2011abcde" followed by T's digits. A reader can only split them by knowing the lengths
		// of the IDs.
		String content = appId + secretId + nowTime;
		return SecurityUtil.encrypt(content,password);
	}

	public static void main(String[] args) {
		String tk = getTkStr("2011","abcde");
		System.out.println(tk);

	}

}
