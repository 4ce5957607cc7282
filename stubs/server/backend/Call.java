package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One call being served: the request, the signed-in user and active account (from tlp-sid and
 * tlp-cid), and the shared helpers of the handlers (query values, paging, replies, permissions).
 */
final class Call {
	final Backend backend;
	final Store st;
	final Backend.Request req;
	Map<String, Object> user, account, session;
	String sid, cid;

	Call(Backend backend, Backend.Request req) {
		this.backend = backend;
		this.st = backend.store;
		this.req = req;
	}

	/** Binds the session; tlp-cid picks the active account among the user's. */
	void bind(String sid) {
		this.sid = sid;
		session = J.m(J.m(st.root, "sessions"), sid);
		user = st.byId("users", J.s(session, "userId"));
		if (user == null) throw new J.Bad(500, "Your session has ended. Please sign in again.");
		String want = req.headers.get("tlp-cid");
		if (J.empty(want)) want = J.s(session, "customerId");
		if (J.m(J.m(user, "roles"), want) == null && J.s(J.m(user, "roles"), want) == null) {
			if (!J.empty(req.headers.get("tlp-cid"))) throw new J.Bad(403, "You have no access to this account.");
			want = J.s(user, "accountId");
		}
		cid = want;
		session.put("customerId", cid);
		account = st.account(cid);
	}

	// ---- query and body

	String q(String k) {
		String v = req.query.get(k);
		return J.empty(v) ? null : v;
	}

	String need(String k) {
		String v = q(k);
		if (v == null) throw new J.Bad("Missing parameter " + k);
		return v;
	}

	Long ql(String k) {
		String v = q(k);
		if (v == null) return null;
		try {
			return (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new J.Bad("Parameter " + k + " is not a number: " + v);
		}
	}

	double qd(String k, double def) {
		String v = q(k);
		if (v == null) return def;
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new J.Bad("Parameter " + k + " is not a number: " + v);
		}
	}

	int qi(String k, int def) {
		Long v = ql(k);
		return v == null ? def : v.intValue();
	}

	boolean qb(String k) {
		return "true".equalsIgnoreCase(q(k));
	}

	List<String> qs(String k) {
		List<String> r = new ArrayList<>();
		String v = q(k);
		if (v != null) for (String s : v.split(",")) if (!J.empty(s.trim())) r.add(s.trim());
		return r;
	}

	Map<String, Object> body() {
		if (!(req.body instanceof Map)) throw new J.Bad("The request needs a JSON body");
		return req.bodyMap();
	}

	/** start_time/end_time (ms); missing or "null" gives the default range. */
	long[] range(long defFrom, long defTo) {
		Long a = ql("start_time"), b = ql("end_time");
		long from = a == null ? defFrom : a, to = b == null ? defTo : b;
		if (to < from) throw new J.Bad("The end time is before the start time");
		return new long[]{from, to};
	}

	// ---- replies

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = J.map(kv);
		m.put("s", true);
		return m;
	}

	/**
	 * A page of a list: pn (from 0) and pt (page size) from the query, or the TableState body's
	 * pagination {offset, total}; without them the whole list.
	 */
	Map<String, Object> page(List<?> all, String emptyMsg, Object... extra) {
		int from = 0, size = all.size();
		Map<String, Object> pg = req.body instanceof Map ? J.m(req.bodyMap(), "pagination") : null;
		if (pg != null) {
			from = (int) J.d(pg, "offset");
			size = (int) J.d(pg, "total", all.size());
			if (size <= 0) size = all.size();
		} else if (q("pt") != null) {
			size = qi("pt", 20);
			if (size <= 0) size = 20;
			from = qi("pn", 0) * size;
		}
		List<Object> data = new ArrayList<>();
		for (int i = Math.max(0, from); i < all.size() && i < from + size; i++) data.add(all.get(i));
		Map<String, Object> r = ok(extra);
		r.put("data", data);
		r.put("hm", from + data.size() < all.size());
		r.put("total", all.size());
		r.put("count", data.size());
		if (all.isEmpty() && emptyMsg != null) r.put("ed", emptyMsg);
		return r;
	}

	// ---- access

	/** Permission keys of the user's role in the active account, as the bit string the app reads. */
	static String permissionBits(Store st, Map<String, Object> role) {
		List<String> keys = J.strs(st.root, "permissionKeys");
		List<String> pats = J.strs(role, "permissions");
		StringBuilder b = new StringBuilder();
		for (String k : keys) b.append(allowed(pats, k) ? '1' : '0');
		return b.toString();
	}

	static boolean allowed(List<String> pats, String key) {
		for (String p : pats) {
			if (p.equals("*") || p.equals(key.trim())) return true;
			if (p.endsWith("*") && key.trim().startsWith(p.substring(0, p.length() - 1))) return true;
		}
		return false;
	}

	Map<String, Object> role() {
		return st.byId("roles", J.s(J.m(user, "roles"), cid));
	}

	/** Refuses the call when the user's role lacks the permission key. */
	void perm(String key) {
		if (!allowed(J.strs(role(), "permissions"), key)) throw new J.Bad(403, "You don't have permission for this (" + key + ").");
	}

	/** The assets this user sees in the active account (a role limited to assets sees the user's assetIds). */
	List<Map<String, Object>> assets() {
		List<Map<String, Object>> all = st.of("assets", cid);
		List<String> only = J.strs(user, "assetIds");
		if (!J.b(role(), "asset") || only.isEmpty()) return all;
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> a : all) if (only.contains(J.s(a, "id"))) r.add(a);
		return r;
	}

	Map<String, Object> asset(String id) {
		if (id == null) throw new J.Bad("Missing parameter asset_id");
		for (Map<String, Object> a : assets()) if (id.equals(J.s(a, "id"))) return a;
		throw new J.Bad(404, "No asset found with id " + id);
	}

	/** A record of the active account, or a 404 answer. */
	Map<String, Object> mine(String list, String id, String what) {
		Map<String, Object> o = st.byId(list, id);
		if (o == null || !cid.equals(J.s(o, "customerId"))) throw new J.Bad(404, "No " + what + " found with id " + id);
		return o;
	}

	String userName() {
		return (J.s(user, "firstName", "") + " " + J.s(user, "lastName", "")).trim();
	}
}
