package com.cj.baseframeworks.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encoding of the data the app and the shop's server exchange (AES/CBC/PKCS5Padding with a
 * fixed key and IV).
 * The text form is URL-safe Base64 without padding, so it passes a form parameter or a url query
 * value unchanged however many times it is url-decoded.
 */
public class AES256Util {

	/**
	 * These 32 bytes in UTF-8 select AES-256; another length changes the variant or fails in init.
	 * The server must use the same key.
	 */
	private static final String KEY = "b7Kq2Xw9Lm4Rt8Vz1Nc6Hp3Sd5Fg0Jy7";

	/**
	 * The IV must be 16 bytes, the AES block size. It is the same on every call, so the same text
	 * always encrypts to the same output.
	 */
	private static final String IV = KEY.substring(0, 16);

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		// A new Cipher is made per call, because a Cipher instance must not be shared between
		// threads.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	/**
	 * Encrypts: UTF-8 text -> AES -> URL-safe Base64.
	 */
	public static String AES_Encode(String str) throws GeneralSecurityException {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
		// For example, 5 bytes of text pad to one 16-byte block, giving 22 characters; 16 bytes
		// pad to 32, giving 43.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
	}

	/**
	 * Decrypts: text that is not this class's Base64 throws IllegalArgumentException, a wrong key or
	 * damaged data a GeneralSecurityException.
	 */
	public static String AES_Decode(String str) throws GeneralSecurityException {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(str));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
