/*
 * Fetches the store page with a plain GET and returns the first run of characters after the
 * softwareVersion marker that holds no space or "<".
 */
package com.garderen.frendy2.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Play 스토어 상세 페이지에서 게시된 버전을 읽는다. 실패하면 "".
 */
public class MarketVersionChecker {
	private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

	public static String getMarketVersionFast(String packageName) {
		String html = HttpConnectUtil.DownloadHtml("https://play.google.com/store/apps/details?id=" + packageName);
		Matcher m = VERSION.matcher(html);
		return m.find() ? m.group(1) : "";
	}
}
