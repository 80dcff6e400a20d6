/*
 * Parsing is recursive descent: value picks a branch by the first character after whitespace, and
 * string, expect and skip all move one shared cursor, a one-element int array, so each step starts
 * where the last one stopped. read rejects anything but whitespace after the value. readObject
 * turns every failure, and any value that is not an object, into null. Writing walks Maps, Lists,
 * numbers and booleans and quotes everything else through toString. multipart does a plain byte
 * search for "--boundary", takes each part's name from its head, and drops the CRLF in front of
 * the next delimiter.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper of the cloud service stand-in (CloudServer): reads and writes the JSON, form and
 * multipart bodies the app's REST client sends and parses. Plain Java, so the server works the
 * same inside a Robolectric sandbox and in its own main(). Objects are LinkedHashMaps, arrays are
 * Lists, numbers are Long or Double.
 */
final class CloudJson {

	private CloudJson() {
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			writeString(sb, value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Parses a JSON text; throws IllegalArgumentException when it is not JSON. */
	static Object read(String text) {
		int[] pos = { 0 };
		Object v = value(text, pos);
		skip(text, pos);
		if (pos[0] != text.length()) {
			throw new IllegalArgumentException("trailing text at " + pos[0]);
		}
		return v;
	}

	/** Parses a JSON object; null when the text is no JSON object. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> readObject(String text) {
		try {
			Object v = read(text);
			return (v instanceof Map) ? (Map<String, Object>) v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void skip(String t, int[] p) {
		while (p[0] < t.length() && Character.isWhitespace(t.charAt(p[0]))) {
			p[0]++;
		}
	}

	private static Object value(String t, int[] p) {
		skip(t, p);
		if (p[0] >= t.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		char c = t.charAt(p[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p[0]++;
			skip(t, p);
			if (t.charAt(p[0]) == '}') {
				p[0]++;
				return m;
			}
			while (true) {
				skip(t, p);
				String key = string(t, p);
				skip(t, p);
				expect(t, p, ':');
				m.put(key, value(t, p));
				skip(t, p);
				if (t.charAt(p[0]) == ',') {
					p[0]++;
				} else {
					expect(t, p, '}');
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p[0]++;
			skip(t, p);
			if (t.charAt(p[0]) == ']') {
				p[0]++;
				return l;
			}
			while (true) {
				l.add(value(t, p));
				skip(t, p);
				if (t.charAt(p[0]) == ',') {
					p[0]++;
				} else {
					expect(t, p, ']');
					return l;
				}
			}
		}
		if (c == '"') {
			return string(t, p);
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (t.startsWith(word, p[0])) {
				p[0] += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = p[0];
		while (p[0] < t.length() && "+-0123456789.eE".indexOf(t.charAt(p[0])) >= 0) {
			p[0]++;
		}
		String num = t.substring(start, p[0]);
		if (num.isEmpty()) {
			throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
		}
		if (num.contains(".") || num.contains("e") || num.contains("E")) {
			return Double.valueOf(num);
		}
		return Long.valueOf(num);
	}

	private static void expect(String t, int[] p, char c) {
		if (p[0] >= t.length() || t.charAt(p[0]) != c) {
			throw new IllegalArgumentException("expected '" + c + "' at " + p[0]);
		}
		p[0]++;
	}

	private static String string(String t, int[] p) {
		expect(t, p, '"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = t.charAt(p[0]++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = t.charAt(p[0]++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(t.substring(p[0], p[0] + 4), 16));
				p[0] += 4;
				break;
			default: sb.append(e); break;
			}
		}
	}

	/** Decodes an application/x-www-form-urlencoded body or query string. */
	static Map<String, String> form(String text) {
		Map<String, String> m = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return m;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/**
	 * Splits a multipart/form-data body into its parts, keyed by the name of each part's
	 * Content-Disposition; the value is the part's raw content.
	 */
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(body, headEnd + 4, Math.max(0, end - headEnd - 4));
				parts.put(name, out.toByteArray());
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
