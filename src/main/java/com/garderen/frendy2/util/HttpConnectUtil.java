/*
 * GET, form POST and single-file multipart uploads all funnel into request. request passes the
 * address through target, writes any body with a fixed length, and reads the reply only on HTTP
 * 200. Form and upload bodies are built fully in memory before the connection is opened.
 */
package com.garderen.frendy2.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 서버 통신. 모든 메서드는 실패하면 "" 를 돌려주며 null 을 돌려주거나 예외를 던지지 않는다.
 * JVM 시스템 속성 "frendy.server" (예 "http://127.0.0.1:43210") 가 있으면 모든 요청을 그 서버로 보낸다
 * (주소의 scheme+host+port 만 바뀌고 path 와 query 는 그대로). 단말에서는 설정되지 않는다.
 */
public class HttpConnectUtil {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/**
	 * Used both in the Content-Type header and in the delimiter lines that upload writes, so the
	 * two always match.
	 */
	private static final String BOUNDARY = "----frendy2boundary";
	/** 업로드 파일의 form field 이름 */
	private static final String UPLOAD_FIELD = "uploadedfile";

	public static String DownloadHtml(String url) {
		return DownloadHtmlGet(url);
	}

	public static String DownloadHtmlGet(String url) {
		return request(url, null, null);
	}

	/** application/x-www-form-urlencoded POST */
	public static String DownloadHtmlToHttpPost(String url, HashMap<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			// Parameter order follows HashMap iteration, which is unspecified. Null values are
			// sent as empty, and a null map fails here.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return request(url, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 파일을 multipart/form-data 로 올린다. */
	public static String HttpFileUploadImage(String url, String filePath) {
		try {
			File file = new File(filePath);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// The whole file is read into memory before sending. A missing file throws, and the
			// method then returns "".
			while ((n = in.read(buf)) > 0) {
				data.write(buf, 0, n);
			}
			in.close();
			return upload(url, file.getName(), data.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Bitmap 을 JPEG 으로 압축해 filePath 의 파일 이름으로 올린다. */
	public static String HttpFileUploadImage(String url, Bitmap bmp, String filePath) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, data);
			String name = filePath == null ? "upload.jpg" : new File(filePath).getName();
			return upload(url, name, data.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String upload(String url, String fileName, byte[] fileData) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Body layout: opening boundary line, part headers naming the field and the file, a blank
		// line, the raw bytes, then the closing boundary with trailing dashes. The part is always
		// labelled image/jpeg, whatever the bytes are.
		String head = "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + UPLOAD_FIELD + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n";
		body.write(head.getBytes(StandardCharsets.UTF_8));
		body.write(fileData);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	/** body 가 null 이면 GET, 아니면 POST. HTTP 200 의 본문(UTF-8) 또는 "" */
	private static String request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(target(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// setFixedLengthStreamingMode sends Content-Length and streams the body directly, and
			// it must come before getOutputStream. The body is written and closed before the
			// response code is read.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200, such as 201 or 404, gives "" without the body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				result.write(buf, 0, n);
			}
			in.close();
			// Leading and trailing whitespace, including a final newline, is dropped from the
			// reply.
			return result.toString("UTF-8").trim();
		} catch (Exception e) {
			Logs.Debug("HttpConnectUtil failed: " + url + " " + e);
			return "";
		} finally {
			// disconnect also runs after the early return for a non-200 status.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * frendy.server 가 있으면 scheme+host+port 를 바꾼다. 주소에 그대로 들어간 공백/비 ASCII 문자는
	 * 단말의 HttpURLConnection 처럼 퍼센트 인코딩한다.
	 */
	private static String target(String url) throws Exception {
		String server = System.getProperty("frendy.server");
		if (server != null && server.length() > 0) {
			URL u = new URL(url);
			String file = u.getFile();
			if (server.endsWith("/"))
				server = server.substring(0, server.length() - 1);
			url = server + (file.startsWith("/") ? file : "/" + file);
		}
		StringBuilder sb = new StringBuilder();
		// Escaping works on UTF-8 bytes, so a space becomes %20 and "é" becomes %C3%A9. "%" itself
		// is not escaped, so sequences already encoded pass through unchanged.
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
				sb.append('%').append(String.format("%02X", c));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}
}
