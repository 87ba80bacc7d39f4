package org.loushang.util;

/**
 * Stand-in for the Loushang key holder (outside code that cannot be had): the key that ST tokens
 * must carry, from the system property loushang.publicKey.
 */
public class KeyHolder {

	public static String getPublicKey() {
		return System.getProperty("loushang.publicKey", "lambo-st-key");
	}
}
