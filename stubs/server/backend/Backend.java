package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * A small working stand-in for the app's tracking backend (the real service, which stores the fleet
 * and commands the trackers, can't be had): a plain HTTP server on 127.0.0.1 that serves every
 * endpoint the app calls, from an in-memory state loaded from data.json, with real logins and
 * sessions, paging, filters, changes that later lists show, and answers derived from generated
 * tracker positions. See README.
 *
 * <pre>
 *   Backend server = Backend.start(0);          // 0 = a free port
 *   prefs config_pref_v1 = server.configUrl();  // the app reads its config from there
 *   ... server.data(), server.requests(), server.otp(loginId), server.captchaText(id) ...
 *   server.stop();
 * </pre>
 */
public final class Backend {
	/** One request the server received, as a test can check it. */
	public static final class Request {
		public final String method, path, name;
		public final Map<String, String> query, headers;
		/** The parsed JSON body (maps, lists, strings, Long/Double numbers, booleans), or null. */
		public final Object body;
		public final long time;
		/** The reply sent, as JSON. */
		public String reply;

		Request(String method, String path, String name, Map<String, String> query, Map<String, String> headers, Object body, long time) {
			this.method = method;
			this.path = path;
			this.name = name;
			this.query = query;
			this.headers = headers;
			this.body = body;
			this.time = time;
		}

		@SuppressWarnings("unchecked")
		public Map<String, Object> bodyMap() {
			return body instanceof Map ? (Map<String, Object>) body : Collections.emptyMap();
		}

		@Override
		public String toString() {
			return method + " " + name + " " + query + (body == null ? "" : " " + J.json(body));
		}
	}

	interface Handler {
		Map<String, Object> handle(Call c) throws Exception;
	}

	static {
		// replies leave at once instead of waiting on delayed ACKs (read once, by the JDK's server)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		System.setProperty("java.awt.headless", "true");
	}

	/** Endpoints that answer without a session. */
	static final Set<String> PUBLIC = Set.of("config", "login", "captcha/refresh", "reset/password/verify/email", "reset/password/resend/otp",
			"reset/password/verify/otp", "reset/password", "asset/share/check", "asset/live/get", "asset/timeline");

	final Store store;
	final Map<String, Handler> handlers = new LinkedHashMap<>();
	final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
	final Map<String, String> fileTypes = new java.util.concurrent.ConcurrentHashMap<>();
	private final List<Request> log = Collections.synchronizedList(new ArrayList<>());
	private HttpServer http;
	private ExecutorService pool;
	private String base;

	private Backend(Store store) {
		this.store = store;
		AuthApi.register(this);
		AssetApi.register(this);
		ReportApi.register(this);
		PlaceApi.register(this);
		AdminApi.register(this);
		RouteApi.register(this);
	}

	void on(String name, Handler h) {
		handlers.put(name, h);
	}

	/** Starts a server with a fresh state from data.json on 127.0.0.1:port (0 = a free port). */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(Store.load());
		b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		b.http.setExecutor(b.pool);
		b.http.createContext("/", b::serve);
		b.http.start();
		b.base = "http://127.0.0.1:" + b.http.getAddress().getPort();
		return b;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT */
	public String baseUrl() {
		return base;
	}

	/** The URL of the config, for the app's config_pref_v1 preference. */
	public String configUrl() {
		return base + "/api/config?v=1";
	}

	/** The URL the config gives for an endpoint name. */
	public String url(String name) {
		return base + "/api/" + name + "?v=1";
	}

	/** The live state (the data.json tree plus what calls changed); lock on it while reading. */
	public Map<String, Object> data() {
		return store.root;
	}

	/** The mutable config section (e.g. put "block" to a URL to block the app). */
	public Map<String, Object> config() {
		return J.mm(store.root, "config");
	}

	/** Makes the config block the app with the server's block page (AppBlockActivity), or unblocks it. */
	public void block(boolean on) {
		synchronized (store.root) {
			if (on) config().put("block", base + "/page/block");
			else config().remove("block");
		}
	}

	public List<Request> requests() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** The requests received for an endpoint name ("login", "assets", "config", "locale/en", "files/..."). */
	public List<Request> requests(String name) {
		List<Request> r = new ArrayList<>();
		for (Request q : requests()) if (q.name.equals(name)) r.add(q);
		return r;
	}

	public Request lastRequest(String name) {
		List<Request> r = requests(name);
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	public void clearRequests() {
		log.clear();
	}

	/** The OTP of the running password reset of a login id (email or mobile), or null. */
	public String otp(String loginId) {
		synchronized (store.root) {
			return AuthApi.otpOf(store, loginId);
		}
	}

	/** The text of a captcha the server issued, or null. */
	public String captchaText(String captchaId) {
		synchronized (store.root) {
			return J.s(J.m(J.m(store.root, "captchas"), captchaId), "text");
		}
	}

	/** Signs in as the app would and returns the login reply (a CustomerResponse JSON with appSessionId). */
	public String login(String loginId, String password) {
		synchronized (store.root) {
			Call c = new Call(this, new Request("POST", "/api/login", "login", Map.of(), Map.of(), J.map("username", loginId, "password", password, "termCondition", true), store.now()));
			return fill(J.json(envelope(AuthApi.login(c))));
		}
	}

	/** Fixes the server's clock (ms since epoch), so derived answers are repeatable; -1 = real time. */
	public void setNow(long t) {
		synchronized (store.root) {
			store.setNow(t);
		}
	}

	public long now() {
		return store.now();
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		Request req = null;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
			byte[] raw = body(ex);
			// "/config" too: the app's built-in config_url (http://127.0.0.1:8080/config) reaches a server started on 8080
			String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
			if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
			if (path.startsWith("/files/") || path.startsWith("/img/") || path.startsWith("/page/")) {
				req = new Request(ex.getRequestMethod(), path, name, query, headers, null, store.now());
				log.add(req);
				Object[] r = Media.serve(this, ex.getRequestMethod(), path, raw, headers);
				type = (String) r[0];
				out = (byte[]) r[1];
				if (out == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else {
				Object body = null;
				String err = null;
				if (raw.length > 0) {
					try {
						body = J.parse(new String(raw, StandardCharsets.UTF_8));
					} catch (RuntimeException e) {
						err = "The request body is not JSON";
					}
				}
				req = new Request(ex.getRequestMethod(), path, name, query, headers, body, store.now());
				log.add(req);
				Map<String, Object> reply;
				if (err != null) reply = J.map("s", false, "rc", 400, "ed", err);
				else reply = dispatch(req);
				out = fill(J.json(reply)).getBytes(StandardCharsets.UTF_8);
				req.reply = new String(out, StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = J.json(J.map("s", false, "rc", 501, "ed", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
			if (req != null) req.reply = new String(out, StandardCharsets.UTF_8);
		}
		send(ex, 200, type, out);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		byte[] raw;
		try (InputStream in = ex.getRequestBody()) {
			raw = in.readAllBytes();
		}
		String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
		if (raw.length > 0 && enc != null && enc.toLowerCase().contains("gzip")) {
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
				raw = in.readAllBytes();
			} catch (IOException e) {
				// not really gzipped: keep the bytes as they came
			}
		}
		return raw;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int i = part.indexOf('=');
			String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
			try {
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				q.put(k, v);
			}
		}
		return q;
	}

	String fill(String json) {
		return json.replace("{base}", base == null ? "" : base);
	}

	Map<String, Object> dispatch(Request req) {
		synchronized (store.root) {
			Handler h = handlers.get(req.name);
			if (h == null) return J.map("s", false, "rc", 404, "ed", "Unknown endpoint " + req.name);
			Call c = new Call(this, req);
			try {
				String sid = req.headers.get("tlp-sid");
				boolean hasSid = sid != null && !sid.isEmpty() && !"null".equals(sid);
				boolean known = hasSid && J.m(J.m(store.root, "sessions"), sid) != null;
				boolean preLogin = req.name.equals("login") || req.name.startsWith("reset/") || req.name.equals("captcha/refresh");
				if (hasSid && !known && !preLogin) return J.map("s", false, "rc", 500, "ed", "Your session has ended. Please sign in again.");
				if (known) c.bind(sid);
				if (c.user == null && !PUBLIC.contains(req.name) && !req.name.startsWith("locale/")) return J.map("s", false, "rc", 500, "ed", "Please sign in.");
				return envelope(h.handle(c));
			} catch (J.Bad e) {
				return J.map("s", false, "rc", e.rc, "ed", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				return J.map("s", false, "rc", 501, "ed", "Server error: " + e);
			}
		}
	}

	static Map<String, Object> envelope(Map<String, Object> reply) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("s", reply.getOrDefault("s", true));
		r.put("rc", reply.getOrDefault("rc", Boolean.FALSE.equals(r.get("s")) ? 400 : 200));
		r.putAll(reply);
		return r;
	}
}
