/*
 * Decrypts a service token string with SecurityUtil under a fixed password.
 */
package com.caldanor.lambo.framework.sst;

import com.caldanor.lambo.framework.util.crypto.SecurityUtil;

public class ServiceTkDecrypt {
	private static String password = "<SST_PASSWORD>";

	public static String decryptTkStr(String tkStr) {
		// The result is only readable if this password equals the one ServiceTkEncrypt used.
		return SecurityUtil.decrypt(tkStr, password);
	}
	
	public static void main(String[] args) {
		String tk = "";
		
		String decryptTkStr = decryptTkStr(tk);
		System.out.append(decryptTkStr);
	}
}
