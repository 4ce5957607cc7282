/*
 * Reads and builds JSON-shaped state as nested maps and lists parsed by Gson, which reads whole
 * numbers as Long and other numbers as Double. The readers give null, an empty list, zero, false
 * or the given default for a missing key, a null map or a value of the wrong kind, instead of
 * throwing. The two creating readers put a new empty map or list at the key in place. Bad carries
 * a status code, which is 400 unless one is given.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers of the backend stand-in: its state is a tree of maps and lists (as Gson reads it), and
 * these read and build that tree without casts everywhere.
 */
@SuppressWarnings("unchecked")
public final class J {
	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();

	private J() {
	}

	/** A request the server can't serve: answered s:false with this text in ed. */
	public static final class Bad extends RuntimeException {
		public final int rc;

		public Bad(String message) {
			this(400, message);
		}

		public Bad(int rc, String message) {
			super(message);
			this.rc = rc;
		}
	}

	public static Object parse(String json) {
		if (json == null || json.isBlank()) return null;
		return GSON.fromJson(json, Object.class);
	}

	public static Map<String, Object> parseMap(String json) {
		return GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType());
	}

	public static String json(Object o) {
		return GSON.toJson(o);
	}

	/** Deep copy through JSON, so a reply never shares maps with the state. */
	public static <T> T copy(T o) {
		return o == null ? null : (T) GSON.fromJson(GSON.toJson(o), Object.class);
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<>();
		for (Object o : items) l.add(o);
		return l;
	}

	public static Map<String, Object> m(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	public static Map<String, Object> m(Map<String, Object> o, String k) {
		return o == null ? null : m(o.get(k));
	}

	/** The map at key k, created when absent. */
	public static Map<String, Object> mm(Map<String, Object> o, String k) {
		Map<String, Object> r = m(o.get(k));
		if (r == null) {
			r = new LinkedHashMap<>();
			o.put(k, r);
		}
		return r;
	}

	public static List<Map<String, Object>> l(Map<String, Object> o, String k) {
		Object v = o == null ? null : o.get(k);
		if (v instanceof List) return (List<Map<String, Object>>) v;
		return new ArrayList<>();
	}

	/** The list at key k, created when absent. */
	public static <T> List<T> ll(Map<String, Object> o, String k) {
		Object v = o.get(k);
		if (!(v instanceof List)) {
			v = new ArrayList<>();
			o.put(k, v);
		}
		return (List<T>) v;
	}

	public static List<String> strs(Map<String, Object> o, String k) {
		List<String> r = new ArrayList<>();
		Object v = o == null ? null : o.get(k);
		if (v instanceof Collection) for (Object x : (Collection<?>) v) r.add(x == null ? null : str(x));
		else if (v instanceof String && !((String) v).isEmpty()) for (String s : ((String) v).split(",")) r.add(s.trim());
		return r;
	}

	public static String s(Map<String, Object> o, String k) {
		Object v = o == null ? null : o.get(k);
		return v == null ? null : str(v);
	}

	public static String s(Map<String, Object> o, String k, String def) {
		String v = s(o, k);
		return v == null ? def : v;
	}

	public static String str(Object v) {
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) return Long.toString(((Double) v).longValue());
		return String.valueOf(v);
	}

	public static double d(Map<String, Object> o, String k) {
		return d(o, k, 0);
	}

	public static double d(Map<String, Object> o, String k, double def) {
		Object v = o == null ? null : o.get(k);
		if (v instanceof Number) return ((Number) v).doubleValue();
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static long n(Map<String, Object> o, String k) {
		return (long) d(o, k, 0);
	}

	public static Long nOrNull(Map<String, Object> o, String k) {
		Object v = o == null ? null : o.get(k);
		if (v instanceof Number) return ((Number) v).longValue();
		if (v instanceof String) {
			try {
				return (long) Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	public static boolean b(Map<String, Object> o, String k) {
		Object v = o == null ? null : o.get(k);
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof String) return "true".equalsIgnoreCase((String) v) || "1".equals(v);
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		return false;
	}

	public static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	/** Case-insensitive "contains" over the given fields of a record; an empty query matches all. */
	public static boolean matches(Map<String, Object> o, String q, String... fields) {
		if (empty(q)) return true;
		String needle = q.trim().toLowerCase();
		for (String f : fields) {
			String v = s(o, f);
			if (v != null && v.toLowerCase().contains(needle)) return true;
		}
		return false;
	}
}
