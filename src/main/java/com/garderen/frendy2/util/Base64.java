package com.garderen.frendy2.util;

/**
 * 표준 Base64 (RFC 4648, 패딩 포함, 줄바꿈 없음). Encoder.base64Encode 와 같은 결과를 낸다.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
