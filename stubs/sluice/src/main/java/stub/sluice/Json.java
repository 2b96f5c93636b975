// Stand-in for the vendor's Sluice server (local tests only): a tiny JSON reader and writer.
package stub.sluice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    int pos;

    private Json(String s, int pos) { this.s = s; this.pos = pos; }

    static Object parse(String text) { return new Json(text, 0).value(); }

    /** Reads one JSON value starting at {@code from}; returns the value and the index just after it. */
    static Object[] parseAt(String text, int from) {
        Json j = new Json(text, from);
        Object v = j.value();
        return new Object[]{v, j.pos};
    }

    private void ws() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private Object value() {
        ws();
        char c = s.charAt(pos);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            pos++; ws();
            if (s.charAt(pos) == '}') { pos++; return m; }
            while (true) {
                // Unlike a conforming JSON parser, this skips the one character after each key
                // without checking that it is a colon. Below, any character other than the closing
                // brace or bracket is taken as the comma between items.
                ws(); String k = str(); ws(); pos++; // ':'
                m.put(k, value()); ws();
                if (s.charAt(pos++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            pos++; ws();
            if (s.charAt(pos) == ']') { pos++; return l; }
            while (true) {
                l.add(value()); ws();
                if (s.charAt(pos++) == ']') return l;
            }
        }
        if (c == '"') return str();
        if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
        if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
        if (s.startsWith("null", pos)) { pos += 4; return null; }
        int start = pos;
        while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
        String n = s.substring(start, pos);
        if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String str() {
        StringBuilder b = new StringBuilder();
        pos++; // opening quote
        while (true) {
            char c = s.charAt(pos++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(pos++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
                default: b.append(e);
            }
        }
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) b.append(',');
                write(((List<?>) v).get(i), b);
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            // Unlike JSON writers that reject them, a Double NaN or Infinity is written by
            // toString as a bare word that JSON does not allow.
            b.append(v); // numbers, booleans, null
        }
    }
}
