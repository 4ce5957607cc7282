package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start and account endpoints of the backend stand-in: config, locale file, login with captcha,
 * password reset, logout, info, account list, profile, settings and password.
 */
final class AuthApi {
	static final int MAX_FAILS = 3;
	static final SecureRandom RND = new SecureRandom();

	static void register(Backend b) {
		b.on("config", AuthApi::config);
		for (Map<String, Object> l : J.l(J.m(b.store.root, "config"), "appLocales")) b.on("locale/" + J.s(l, "key"), AuthApi::locale);
		b.on("login", AuthApi::login);
		b.on("captcha/refresh", AuthApi::captchaRefresh);
		b.on("reset/password/verify/email", AuthApi::verifyEmail);
		b.on("reset/password/resend/otp", AuthApi::resendOtp);
		b.on("reset/password/verify/otp", AuthApi::verifyOtp);
		b.on("reset/password", AuthApi::resetPassword);
		b.on("logout", AuthApi::logout);
		b.on("info", c -> customer(c, c.sid));
		b.on("account/list", AuthApi::accountList);
		b.on("update_profile", AuthApi::updateProfile);
		b.on("update_settings", AuthApi::updateSettings);
		b.on("update_password", AuthApi::updatePassword);
		b.on("update/push/token", AuthApi::pushToken);
	}

	// ---- config and locale

	static Map<String, Object> config(Call c) {
		Map<String, Object> cfg = J.copy(J.m(c.st.root, "config"));
		Map<String, Object> r = Call.ok();
		r.putAll(cfg);
		Map<String, Object> urls = new LinkedHashMap<>();
		for (String name : c.backend.handlers.keySet()) {
			if (name.equals("config") || name.startsWith("locale/")) continue;
			urls.put(name, J.map("url", c.backend.url(name), "timeOut", 30000, "name", name, "version", "1", "cacheable", false));
		}
		r.put("urls", urls);
		r.put("appLocales", locales(c));
		r.put("defaultLocale", J.s(cfg, "defaultLocale", "en"));
		if (c.user != null) {
			r.put("loggedIn", true);
			r.put("customer", customer(c, c.sid));
		} else {
			r.put("loggedIn", false);
		}
		return r;
	}

	static List<Object> locales(Call c) {
		List<Object> locales = new ArrayList<>();
		for (Map<String, Object> l : J.l(J.copy(J.m(c.st.root, "config")), "appLocales")) {
			l.put("url", c.backend.url("locale/" + J.s(l, "key")));
			locales.add(l);
		}
		return locales;
	}

	static Map<String, Object> locale(Call c) {
		String key = c.req.name.substring(7);
		Map<String, Object> texts = J.copy(J.m(J.m(c.st.root, "locale"), key));
		return Call.ok("data", texts, "url", c.backend.url(c.req.name), "key", key);
	}

	// ---- the customer (login, info, config, profile, settings)

	static Map<String, Object> customer(Call c, String sid) {
		Store st = c.st;
		Map<String, Object> u = c.user, acc = c.account;
		Map<String, Object> role = c.role();
		List<Object> accounts = new ArrayList<>();
		for (String cid : J.m(u, "roles").keySet()) {
			Map<String, Object> a = st.account(cid);
			if (a == null) continue;
			accounts.add(J.map("customerId", cid, "title", J.s(a, "title"), "type", J.s(a, "type"), "logo", J.s(a, "logo"), "created", J.n(a, "created"),
					"trackers", st.of("trackers", cid).size(), "features", J.copy(J.m(a, "features"))));
		}
		Map<String, Object> settings = J.copy(J.m(acc, "appSettings"));
		Map<String, Object> mine = J.m(J.m(u, "settings"), c.cid);
		if (mine != null) settings.putAll(J.copy(mine));
		Map<String, Object> center = center(st, c.cid);
		Map<String, Object> r = Call.ok(
				"id", J.s(u, "id"), "customerId", c.cid, "accountId", J.s(u, "accountId"),
				"firstName", J.s(u, "firstName"), "lastName", J.s(u, "lastName"), "email", J.s(u, "email"),
				"accounts", accounts, "permissions", Call.permissionBits(st, role), "appSessionId", sid,
				"channels", J.copy(J.l(acc, "channels")), "appSettings", settings,
				"appLocales", locales(c),
				"assetTypes", J.copy(J.m(acc, "assetTypes")),
				"alertFilters", J.map("overspeed", "Over speed", "ignition_on", "Ignition on", "ignition_off", "Ignition off", "geofence_entry", "Geofence entry", "geofence_exit", "Geofence exit", "low_battery", "Low battery"),
				"reportTypes", J.map("trips", "Trips", "stoppages", "Stoppages", "overspeed", "Over speed", "distance", "Daily distance"),
				"fuel", fuelTypes(st), "currencies", J.copy(st.list("currencies")),
				"distanceUnits", J.list(J.map("key", "km", "value", "Kilometres"), J.map("key", "mi", "value", "Miles")),
				"mapLocales", J.list(J.map("key", "en", "value", "English"), J.map("key", "hi", "value", "Hindi"), J.map("key", "kn", "value", "Kannada")),
				"dateRange", J.list(J.map("key", "today", "value", "Today"), J.map("key", "yesterday", "value", "Yesterday"), J.map("key", "week", "value", "Last 7 days"),
						J.map("key", "fortnight", "value", "Last 14 days"), J.map("key", "month", "value", "This month"), J.map("key", "last_month", "value", "Last month"), J.map("key", "custom", "value", "Custom")),
				"documentTypeEntity", J.list(J.map("key", "VEHICLE", "value", "Vehicle"), J.map("key", "EMPLOYEE", "value", "Employee"), J.map("key", "ASSET", "value", "Asset"), J.map("key", "CUSTOMER", "value", "Customer")),
				"routeSchedule", RouteApi.schedules("WEEKLY", List.of("2", "3", "4", "5", "6")),
				"supportQuery", J.list("Tracker offline", "Wrong location", "Billing", "Other"),
				"lat", J.d(center, "lat"), "lng", J.d(center, "lng"),
				"assetShare", J.b(J.m(acc, "features"), "assetShare"), "stoppages", true, "chgPassBlock", true,
				"darEnable", J.b(J.m(acc, "accountSettings"), "dar"), "dropDownLimit", 50, "soundFrequency", 3,
				"imgHeight", 1024, "imgWidth", 1024, "localeData", new LinkedHashMap<>());
		if (J.m(u, "notification") != null) r.put("notification", J.copy(J.m(u, "notification")));
		return r;
	}

	static Map<String, Object> fuelTypes(Store st) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : J.strs(st.root, "fuelTypes")) m.put(f, f);
		return m;
	}

	static Map<String, Object> center(Store st, String cid) {
		double lat = 0, lng = 0;
		List<Map<String, Object>> pl = st.of("places", cid);
		for (Map<String, Object> p : pl) {
			lat += J.d(p, "lat");
			lng += J.d(p, "lng");
		}
		return pl.isEmpty() ? J.map("lat", 12.9716, "lng", 77.5946) : J.map("lat", lat / pl.size(), "lng", lng / pl.size());
	}

	// ---- login and captcha

	static Map<String, Object> login(Call c) {
		Store st = c.st;
		Map<String, Object> b = c.body();
		String login = J.s(b, "username"), password = J.s(b, "password");
		if (J.empty(login) || J.empty(password)) throw new J.Bad("Please enter your email or mobile number and password.");
		String key = login.trim().toLowerCase();
		Map<String, Object> fails = J.m(st.root, "loginFailures");
		int failed = (int) J.d(fails, key);
		if (failed >= MAX_FAILS) {
			String id = J.s(b, "captchaId"), text = J.s(b, "captchaText");
			Map<String, Object> cap = J.m(J.m(st.root, "captchas"), id);
			if (cap == null || text == null || !text.trim().equalsIgnoreCase(J.s(cap, "text"))) {
				fails.put(key, failed + 1);
				return loginFailed(c, key, cap == null || text == null ? "Please enter the text shown in the picture." : "The text does not match the picture. Please try again.", id);
			}
		}
		Map<String, Object> u = st.userByLogin(login);
		if (u == null || !password.equals(J.s(u, "password"))) {
			fails.put(key, failed + 1);
			return loginFailed(c, key, "The email/mobile number or password is not correct.", J.s(b, "captchaId"));
		}
		if (!"Active".equalsIgnoreCase(J.s(u, "status", "Active"))) throw new J.Bad(403, "This user is disabled. Please contact your administrator.");
		Long from = J.nOrNull(u, "start"), until = J.nOrNull(u, "end");
		Map<String, Object> role = st.byId("roles", J.s(J.m(u, "roles"), J.s(u, "accountId")));
		if (J.b(role, "timeRestriction") && ((from != null && st.now() < from) || (until != null && st.now() > until)))
			throw new J.Bad(403, "Your access is not open at this time. Please contact your administrator.");
		Map<String, Object> cfg = J.m(st.root, "config");
		if (!J.empty(J.s(cfg, "termConditionUrl")) && b.containsKey("termCondition") && !J.b(b, "termCondition"))
			throw new J.Bad("Please accept the terms and conditions.");
		fails.remove(key);
		String sid = "S" + Long.toHexString(RND.nextLong()) + Long.toHexString(st.now());
		J.m(st.root, "sessions").put(sid, J.map("userId", J.s(u, "id"), "customerId", J.s(u, "accountId"), "created", st.now(),
				"device", J.s(b, "device"), "token", J.s(b, "token")));
		u.put("lastLogin", st.now());
		c.bind(sid);
		Map<String, Object> r = customer(c, sid);
		r.put("msg", "Welcome, " + J.s(u, "firstName"));
		return r;
	}

	private static Map<String, Object> loginFailed(Call c, String key, String msg, String captchaId) {
		Map<String, Object> r = J.map("s", false, "rc", 401, "ed", msg);
		if ((int) J.d(J.m(c.st.root, "loginFailures"), key) >= MAX_FAILS) {
			String id = J.empty(captchaId) || J.m(J.m(c.st.root, "captchas"), captchaId) == null ? c.st.newId("cap") : captchaId;
			r.put("captchaId", id);
			r.put("captchaImg", newCaptcha(c.st, id));
		}
		return r;
	}

	/** A new text for the captcha id; returns its picture as base64 PNG. */
	static String newCaptcha(Store st, String id) {
		String chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < 5; i++) t.append(chars.charAt(RND.nextInt(chars.length())));
		J.m(st.root, "captchas").put(id, J.map("text", t.toString(), "created", st.now()));
		return Media.captchaPng(t.toString());
	}

	static Map<String, Object> captchaRefresh(Call c) {
		String id = c.q("captcha_id");
		if (id == null || J.m(J.m(c.st.root, "captchas"), id) == null) id = c.st.newId("cap");
		return Call.ok("d", newCaptcha(c.st, id), "captchaId", id);
	}

	// ---- password reset: login id -> OTP -> reset token -> new password

	static Map<String, Object> verifyEmail(Call c) {
		String login = c.need("email");
		Map<String, Object> u = c.st.userByLogin(login);
		if (u == null) throw new J.Bad(404, "No user found with " + login.trim() + ".");
		String tid = "T" + Long.toHexString(RND.nextLong());
		Map<String, Object> t = J.map("userId", J.s(u, "id"), "login", login.trim(), "stage", "otp", "created", c.st.now());
		J.m(c.st.root, "resets").put(tid, t);
		return otpReply(c, tid, t, u);
	}

	private static Map<String, Object> otpReply(Call c, String tid, Map<String, Object> t, Map<String, Object> u) {
		t.put("otp", String.format("%06d", RND.nextInt(1_000_000)));
		t.put("sent", c.st.now());
		String email = J.s(u, "email");
		String masked = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
		return Call.ok("transactionId", tid, "loginId", J.s(t, "login"), "otpLength", 6, "otpHint", "Enter the 6-digit code sent to " + masked,
				"msg", "We sent a code to " + masked);
	}

	private static Map<String, Object> transaction(Call c, String tid, String stage) {
		Map<String, Object> t = J.m(J.m(c.st.root, "resets"), tid);
		if (t == null || !stage.equals(J.s(t, "stage"))) throw new J.Bad("This reset request has expired. Please start again.");
		if (c.st.now() - J.n(t, "created") > 30 * Track.MIN) throw new J.Bad("This reset request has expired. Please start again.");
		return t;
	}

	static Map<String, Object> resendOtp(Call c) {
		String tid = c.need("transaction_id");
		Map<String, Object> t = transaction(c, tid, "otp");
		return otpReply(c, tid, t, c.st.byId("users", J.s(t, "userId")));
	}

	static Map<String, Object> verifyOtp(Call c) {
		String tid = c.need("transaction_id");
		Map<String, Object> t = transaction(c, tid, "otp");
		String otp = c.need("otp").trim();
		if (!otp.equals(J.s(t, "otp"))) {
			t.put("tries", J.n(t, "tries") + 1);
			throw new J.Bad("The code is not correct.");
		}
		String token = "R" + Long.toHexString(RND.nextLong());
		t.put("stage", "used");
		J.m(c.st.root, "resets").put(token, J.map("userId", J.s(t, "userId"), "login", J.s(t, "login"), "stage", "password", "created", c.st.now()));
		return Call.ok("d", token, "msg", "Code verified. Choose a new password.");
	}

	static Map<String, Object> resetPassword(Call c) {
		Map<String, Object> b = c.body();
		String token = J.s(b, "transactionId");
		if (token == null) for (Map.Entry<String, Object> e : b.entrySet()) if (e.getKey().toLowerCase().contains("transaction")) token = J.str(e.getValue());
		Map<String, Object> t = transaction(c, token, "password");
		String pass = null, confirm = null;
		for (Map.Entry<String, Object> e : b.entrySet()) {
			String k = e.getKey().toLowerCase();
			if (!k.contains("pass")) continue;
			if (k.contains("confirm")) confirm = J.str(e.getValue());
			else pass = J.str(e.getValue());
		}
		if (pass == null) pass = confirm;
		if (confirm == null) confirm = pass;
		if (J.empty(pass)) throw new J.Bad("Please enter a new password.");
		if (!pass.equals(confirm)) throw new J.Bad("The passwords do not match.");
		if (pass.length() < 6) throw new J.Bad("The password needs at least 6 characters.");
		Map<String, Object> u = c.st.byId("users", J.s(t, "userId"));
		u.put("password", pass);
		t.put("stage", "done");
		J.m(c.st.root, "loginFailures").remove(J.s(u, "email").toLowerCase());
		return Call.ok("msg", "Your password has been changed. Sign in with the new password.");
	}

	/** The OTP of the running reset of a login id (or of a transaction id). */
	static String otpOf(Store st, String loginOrTid) {
		Map<String, Object> resets = J.m(st.root, "resets");
		Map<String, Object> byId = J.m(resets, loginOrTid);
		if (byId != null) return J.s(byId, "otp");
		String otp = null;
		Map<String, Object> u = st.userByLogin(loginOrTid);
		for (Object o : resets.values()) {
			Map<String, Object> t = J.m(o);
			if ("otp".equals(J.s(t, "stage")) && (loginOrTid.equalsIgnoreCase(J.s(t, "login")) || (u != null && J.s(u, "id").equals(J.s(t, "userId"))))) otp = J.s(t, "otp");
		}
		return otp;
	}

	// ---- session

	static Map<String, Object> logout(Call c) {
		J.m(c.st.root, "sessions").remove(c.sid);
		return Call.ok("msg", "You are signed out.");
	}

	static Map<String, Object> accountList(Call c) {
		List<Object> l = new ArrayList<>();
		for (String cid : J.m(c.user, "roles").keySet()) {
			Map<String, Object> a = c.st.account(cid);
			if (a != null) l.add(J.map("id", cid, "title", J.s(a, "title"), "created", c.st.fmt(J.n(a, "created"), "yyyy-MM-dd"), "trackers", c.st.of("trackers", cid).size()));
		}
		return c.page(l, "No accounts found");
	}

	static Map<String, Object> updateProfile(Call c) {
		c.perm("settings_profile_update");
		Map<String, Object> b = c.body();
		String first = J.s(b, "firstName"), last = J.s(b, "lastName");
		if (first != null && first.trim().isEmpty()) throw new J.Bad("First name can not be empty.");
		if (first != null) c.user.put("firstName", first.trim());
		if (last != null) c.user.put("lastName", last.trim());
		if (J.b(b, "classNameR")) c.user.remove("className");
		else if (J.s(b, "className") != null) c.user.put("className", J.s(b, "className"));
		Map<String, Object> r = customer(c, c.sid);
		r.put("msg", "Profile updated.");
		return r;
	}

	static Map<String, Object> updateSettings(Call c) {
		Map<String, Object> b = c.body();
		Map<String, Object> mine = J.mm(J.mm(c.user, "settings"), c.cid);
		Map<String, Object> def = J.m(c.account, "appSettings");
		for (Map.Entry<String, Object> e : b.entrySet()) {
			String k = e.getKey();
			Object v = e.getValue();
			if (k.equals("locale") && !localeKnown(c.st, J.str(v))) throw new J.Bad("Unknown language " + v);
			// a key of the ringtone list is filed in the list, where the app reads it (and kept in step at the top level where it stands too)
			boolean tone = false;
			for (Map<String, Object> t : J.l(def, "ringtone")) tone |= k.equals(J.s(t, "key"));
			if (!tone && def.containsKey(k) && !(J.m(def.get(k)) != null)) {
				mine.put(k, v);
			} else if (J.m(J.m(def, "fleetPushSettings"), k) != null || J.m(J.m(def, "empPushSettings"), k) != null) {
				String group = J.m(J.m(def, "fleetPushSettings"), k) != null ? "fleetPushSettings" : "empPushSettings";
				Map<String, Object> g = J.mm(mine, group);
				if (g.isEmpty()) g.putAll(J.copy(J.m(def, group)));
				J.mm(g, k).put("enable", J.b(b, k));
			} else if (k.equals("sound")) {
				mine.put("sound", J.map("title", "Sound", "enable", J.b(b, k)));
			} else if (k.equals("push")) {
				mine.put("fleetPush", J.b(b, k));
			} else if (k.equals("emp_push")) {
				mine.put("employeePush", J.b(b, k));
			} else {
				List<Map<String, Object>> tones = J.ll(mine, "ringtone");
				if (tones.isEmpty()) tones.addAll(J.copy(J.l(def, "ringtone")));
				boolean found = false;
				for (Map<String, Object> t : tones) {
					if (k.equals(J.s(t, "key"))) {
						t.put("value", (long) J.d(b, k));
						found = true;
					}
				}
				if (!found || def.containsKey(k)) mine.put(k, v);
			}
		}
		Map<String, Object> r = customer(c, c.sid);
		r.put("msg", "Settings saved.");
		return r;
	}

	static boolean localeKnown(Store st, String key) {
		for (Map<String, Object> l : J.l(J.m(st.root, "config"), "appLocales")) if (J.s(l, "key").equals(key)) return true;
		return false;
	}

	static Map<String, Object> updatePassword(Call c) {
		c.perm("settings_password_update");
		Map<String, Object> b = c.body();
		String old = J.s(b, "oldPassword"), neu = J.s(b, "newPassword"), conf = J.s(b, "confirmPassword");
		if (J.empty(old)) throw new J.Bad("Please enter your current password.");
		if (!old.equals(J.s(c.user, "password"))) throw new J.Bad("The current password is not correct.");
		if (J.empty(neu) || neu.length() < 6) throw new J.Bad("The new password needs at least 6 characters.");
		if (conf != null && !conf.equals(neu)) throw new J.Bad("The passwords do not match.");
		c.user.put("password", neu);
		return Call.ok("msg", "Password changed.");
	}

	static Map<String, Object> pushToken(Call c) {
		String tok = c.need("gplay_token");
		c.session.put("token", tok);
		c.user.put("pushToken", tok);
		return Call.ok("msg", "Token saved.");
	}
}
