// Stand-in for the app's backend (test-only local server): one request's parameters, from the
// query string, a url-encoded form body or a multipart/form-data body (whose file part is kept).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    final Map<String, String> p = new HashMap<>();
    /** The uploaded file's bytes, or null. */
    byte[] file;

    Req(HttpExchange x) throws IOException {
        form(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            int b = ct.indexOf("boundary=");
            if (b >= 0) multipart(body, ct.substring(b + 9).replace("\"", "").split(";")[0].trim());
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String raw) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e <= 0) continue;
            p.putIfAbsent(kv.substring(0, e), dec(kv.substring(e + 1)));
        }
    }

    /** URL-decoded v, or v itself when it is not well formed. */
    static String dec(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher m = NAME.matcher(head);
            String name = m.find() ? m.group(1) : null;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=") || "uploadedfile".equals(name)) {
                if (file == null) file = bytes;
            } else if (name != null) {
                p.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The decoded value, or "" when absent. */
    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** An int value, 0 when absent or not a number. */
    int i(String k) {
        try {
            return Integer.parseInt(s(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A Base64 value decoded as UTF-8 text; raw Base64 in a query has had its '+' turned into ' '. */
    String b64(String k) {
        String v = s(k).replace(' ', '+').replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        while (v.length() % 4 != 0) v += "=";
        try {
            return new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s(k);
        }
    }

    /** A Base64 number (latitude, longitude), or null. */
    Double b64num(String k) {
        try {
            return Double.valueOf(b64(k).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
