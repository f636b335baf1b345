// Stand-in for the app's backend (test-only local server): a tiny ordered JSON object and writer,
// since org.json is not on this source root.
package localserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** One JSON object in key order; values are Number, Boolean, String, J, or a Collection of those. */
final class J extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * A null value stays under its key and is written as null, whereas org.json's put with null
     * removes the key.
     */
    J p(String k, Object v) {
        put(k, v);
        return this;
    }

    J with(Map<String, Object> m) {
        putAll(m);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                str(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            // NaN and infinite doubles come out as NaN or Infinity, whereas org.json rejects such
            // numbers with an exception.
            sb.append(v);
        } else {
            str(sb, v.toString());
        }
    }

    private static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
