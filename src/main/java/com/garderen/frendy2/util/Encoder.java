package com.garderen.frendy2.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {
	/** UTF-8 URL 인코딩. null 은 "" */
	public static String urlEncode(String str) {
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/** Base64.encodeBytes(str.getBytes()) 와 같다. null 은 "" (위치 정보가 없을 때 lat/lng 가 null) */
	public static String base64Encode(String str) {
		if (str == null)
			return "";
		return Base64.encodeBytes(str.getBytes());
	}
}
