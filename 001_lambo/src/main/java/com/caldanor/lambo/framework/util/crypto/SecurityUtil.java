/*
 * Encrypts text with AES-GCM under a 128-bit key derived from the password by PBKDF2-HMAC-SHA256
 * over 100000 iterations. The output is lowercase hex of the salt (16 bytes), then the IV (12
 * bytes), then the ciphertext with its 16-byte tag. decrypt parses the same layout, and key always
 * takes the salt from the first 16 bytes of the array it is given.
 */
package com.caldanor.lambo.framework.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密钥由口令加随机盐经PBKDF2派生，密文（盐+IV+密文）为十六进制（可放入cookie和URL）
 */
public class SecurityUtil {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int SALT_LENGTH = 16;
	private static final int ITERATIONS = 100000;

	public static String encrypt(String text, String password) {
		try {
			// One random draw fills both the salt (bytes 0 to 15) and the IV (bytes 16 to 27); key
			// uses only the salt part.
			byte[] saltAndIv = new byte[SALT_LENGTH + IV_LENGTH];
			new SecureRandom().nextBytes(saltAndIv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(password, saltAndIv), new GCMParameterSpec(128, saltAndIv, SALT_LENGTH, IV_LENGTH));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// For 5 bytes of UTF-8 text the output is 28 + 5 + 16 = 49 bytes, or 98 hex
			// characters.
			byte[] out = Arrays.copyOf(saltAndIv, saltAndIv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, saltAndIv.length, encrypted.length);
			return HexFormat.of().formatHex(out);
		} catch (Exception e) {
			throw new IllegalStateException("加密失败", e);
		}
	}

	/**
	 * @throws IllegalArgumentException 密文不是本类以该口令加密的结果时
	 */
	public static String decrypt(String cipherText, String password) {
		try {
			byte[] in = HexFormat.of().parseHex(cipherText);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A wrong password, an altered byte or input that is too short fails parsing or the
			// GCM tag check, and each of these is caught below.
			cipher.init(Cipher.DECRYPT_MODE, key(password, in), new GCMParameterSpec(128, in, SALT_LENGTH, IV_LENGTH));
			return new String(cipher.doFinal(in, SALT_LENGTH + IV_LENGTH, in.length - SALT_LENGTH - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("解密失败", e);
		}
	}

	/** 由口令和密文开头的盐派生 */
	private static SecretKeySpec key(String password, byte[] salt) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(salt, SALT_LENGTH), ITERATIONS, 128);
		return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
	}
}
