package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The in-memory state of the backend stand-in: the tree read from data.json (accounts, users,
 * assets, ...) and what the calls add to it (sessions, uploads, new records). Shared helpers for
 * lookups, ids, time and place names live here too.
 */
public final class Store {
	public final Map<String, Object> root;
	public final Track track = new Track(this);
	final ZoneId zone;
	private long clock = -1;
	private int seq = 100;

	Store(Map<String, Object> root) {
		this.root = root;
		this.zone = ZoneId.of(J.s(root, "timeZone", "UTC"));
		for (String k : new String[]{"sessions", "uploads", "alertsLog", "feedback", "commands", "captchas", "resets", "loginFailures", "shares"}) {
			if (!root.containsKey(k)) root.put(k, k.equals("sessions") || k.equals("captchas") || k.equals("resets") || k.equals("loginFailures") || k.equals("shares") ? new LinkedHashMap<>() : new ArrayList<>());
		}
	}

	/** Times below 0 in data.json (messages) are offsets from the start. */
	void anchor() {
		long now = now();
		for (Map<String, Object> m : list("messages")) if (J.n(m, "time") < 0) m.put("time", now + J.n(m, "time"));
	}

	static Store load() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/backend/data.json");
		String text;
		if (in != null) {
			try (InputStream i = in) {
				text = new String(i.readAllBytes(), StandardCharsets.UTF_8);
			}
		} else {
			text = Files.readString(Path.of("stubs/server/backend/data.json"));
		}
		Store st = new Store(J.parseMap(text));
		st.anchor();
		return st;
	}

	// ---- time

	/** Now, or the time a test fixed with Backend.setNow. */
	public long now() {
		return clock >= 0 ? clock : System.currentTimeMillis();
	}

	void setNow(long t) {
		clock = t;
	}

	int historyDays() {
		return (int) J.d(root, "historyDays", 4);
	}

	long startOfDay(long t) {
		return Instant.ofEpochMilli(t).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
	}

	String fmt(long t, String pattern) {
		return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochMilli(t).atZone(zone));
	}

	/** "2 min ago", "3 h ago", "yesterday 18:20", "12 Jun 09:05". */
	String friendly(long t) {
		long age = now() - t;
		if (age < 0) age = 0;
		if (age < 60_000) return "just now";
		if (age < Track.HOUR) return (age / 60_000) + " min ago";
		if (t >= startOfDay(now())) return (age / Track.HOUR) + " h ago";
		if (t >= startOfDay(now()) - Track.DAY) return "yesterday " + fmt(t, "HH:mm");
		return fmt(t, "dd MMM HH:mm");
	}

	static String duration(long ms) {
		long m = Math.round(ms / 60_000.0);
		if (m < 60) return m + " min";
		return (m / 60) + " h " + (m % 60) + " min";
	}

	// ---- records

	public List<Map<String, Object>> list(String name) {
		return J.ll(root, name);
	}

	public Map<String, Object> byId(String listName, String id) {
		if (id == null) return null;
		for (Map<String, Object> o : list(listName)) if (id.equals(J.s(o, "id"))) return o;
		return null;
	}

	public List<Map<String, Object>> where(String listName, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> o : list(listName)) if (p.test(o)) r.add(o);
		return r;
	}

	public List<Map<String, Object>> of(String listName, String customerId) {
		return where(listName, o -> customerId.equals(J.s(o, "customerId")));
	}

	public Map<String, Object> account(String customerId) {
		for (Map<String, Object> a : list("accounts")) if (J.s(a, "customerId").equals(customerId)) return a;
		return null;
	}

	public Map<String, Object> userByLogin(String login) {
		if (login == null) return null;
		String l = login.trim();
		for (Map<String, Object> u : list("users")) {
			if (l.equalsIgnoreCase(J.s(u, "email")) || l.equals(J.s(u, "mobile"))) return u;
		}
		// the app sends the login id unencoded, so a "+" may arrive as a space
		if (l.contains(" ")) return userByLogin(l.replace(' ', '+'));
		return null;
	}

	public String newId(String prefix) {
		return prefix + (++seq);
	}

	// ---- places

	/** The nearest named place (the account's places first, then the city's areas) to a point. */
	public Map<String, Object> nearest(String customerId, double lat, double lng) {
		Map<String, Object> best = null;
		double bestKm = Double.MAX_VALUE;
		if (customerId != null) {
			for (Map<String, Object> p : of("places", customerId)) {
				double d = Track.km(lat, lng, J.d(p, "lat"), J.d(p, "lng"));
				if (d < 0.5 && d < bestKm) {
					bestKm = d;
					best = p;
				}
			}
			if (best != null) return J.map("placeTitle", J.s(best, "title"), "address", J.s(best, "address"), "km", bestKm, "id", J.s(best, "id"));
		}
		for (Map<String, Object> a : list("areas")) {
			double d = Track.km(lat, lng, J.d(a, "lat"), J.d(a, "lng"));
			if (d < bestKm) {
				bestKm = d;
				best = a;
			}
		}
		if (best == null) return J.map("address", String.format(Locale.ENGLISH, "%.5f, %.5f", lat, lng), "km", 0.0);
		String city = J.s(root, "city", "");
		String address = bestKm < 0.3 ? J.s(best, "title") + ", " + city : String.format(Locale.ENGLISH, "%.1f km from %s, %s", bestKm, J.s(best, "title"), city);
		return J.map("address", address, "area", J.s(best, "title"), "km", bestKm);
	}

	public String address(String customerId, double lat, double lng) {
		Map<String, Object> n = nearest(customerId, lat, lng);
		return J.s(n, "placeTitle") != null ? J.s(n, "placeTitle") + ", " + J.s(n, "address") : J.s(n, "address");
	}
}
