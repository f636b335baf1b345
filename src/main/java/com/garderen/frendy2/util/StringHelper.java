/*
 * Text utilities: joining a stream's lines into one string, and splitting on delimiter characters.
 */
package com.garderen.frendy2.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringHelper {
	/** UTF-8 텍스트 파일(raw 약관 등)을 줄바꿈 그대로 읽는다. 읽기 실패 시 읽은 데까지 */
	public static String getTxtFileReader(InputStream in) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips both \r\n and \n, so every line ends with a single '\n',
				// including a last line that had none.
				sb.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** delim 으로 나눈 index 번째 토큰. 없으면 "" */
	public static String getStringTokenized(String str, String delim, int index) {
		ArrayList<String> tokens = getStringTokenized(str, delim);
		return index < tokens.size() ? tokens.get(index) : "";
	}

	public static ArrayList<String> getStringTokenized(String str, String delim) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (str == null)
			return tokens;
		// Every character of delim is a separator and empty tokens are skipped. For example,
		// "a,,b" with "," gives [a, b], so index 1 is "b".
		StringTokenizer st = new StringTokenizer(str, delim);
		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken());
		}
		return tokens;
	}
}
