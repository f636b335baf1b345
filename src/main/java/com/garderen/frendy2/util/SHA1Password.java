/*
 * Static text-to-hex digest helper.
 */
package com.garderen.frendy2.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Password {
	/** UTF-8 문자열의 SHA-1 값을 소문자 16진수 40자로 돌려준다. */
	public static String SHA1PasswordEncoding(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes into 0..255, and %02x keeps the leading
				// zero, so 0x0A becomes "0a" and -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
