package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asset endpoints of the backend stand-in: the asset list with live state, one asset, sharing,
 * alert settings, commands, trackers, create/update/delete, groups and vehicle specs.
 */
final class AssetApi {
	static final long OFFLINE_AFTER = 30 * Track.MIN;

	static void register(Backend b) {
		b.on("assets", AssetApi::assets);
		b.on("asset/titles", AssetApi::titles);
		b.on("asset", c -> {
			c.perm("asset_detail");
			return asset(c, c.asset(c.need("asset_id")), c.qb("daily_playback"));
		});
		b.on("asset/share/check", AssetApi::shareCheck);
		b.on("asset/live/get", AssetApi::shareLive);
		b.on("asset/share/update", AssetApi::shareUpdate);
		b.on("asset/notification/update", AssetApi::notificationUpdate);
		b.on("update_asset_settings", AssetApi::settings);
		b.on("command", AssetApi::command);
		b.on("asset/unlock/login", AssetApi::unlock);
		b.on("asset/trackers", AssetApi::freeTrackers);
		b.on("asset/attach", AssetApi::trackerAttach);
		b.on("asset/deattach", AssetApi::trackerDetach);
		b.on("asset/create", AssetApi::create);
		b.on("asset/update", AssetApi::update);
		b.on("asset/delete", AssetApi::delete);
		b.on("asset/group/list", c -> c.page(groups(c), "No asset groups yet"));
		b.on("asset/group/create", AssetApi::groupCreate);
		b.on("asset/group/update", AssetApi::groupUpdate);
		b.on("vehicle/specs", c -> Call.ok("data", J.copy(c.st.list("vehicleSpecs"))));
		b.on("device/details", AssetApi::deviceDetails);
		b.on("tracker/list", AssetApi::trackerList);
	}

	// ---- live state

	/** {p: latest report or null, state: MOVING/IDLE/STOPPED/OFFLINE/NO_DATA, color, text}. */
	static Map<String, Object> live(Store st, Map<String, Object> a) {
		Map<String, Object> r = new LinkedHashMap<>();
		if (J.s(a, "trackerId") == null) {
			r.put("state", "NO_DATA");
			r.put("color", "#9E9E9E");
			r.put("text", "No tracker");
			return r;
		}
		Track.P p = st.track.latest(a);
		r.put("p", p);
		String state;
		if (p == null) state = "NO_DATA";
		else if (st.now() - p.t > OFFLINE_AFTER) state = "OFFLINE";
		else if (p.speed > 0) state = "MOVING";
		else if (p.ign) state = "IDLE";
		else state = "STOPPED";
		r.put("state", state);
		r.put("color", Map.of("MOVING", "#43A047", "IDLE", "#FB8C00", "STOPPED", "#E53935", "OFFLINE", "#757575", "NO_DATA", "#9E9E9E").get(state));
		r.put("text", Map.of("MOVING", "Moving", "IDLE", "Idle", "STOPPED", "Stopped", "OFFLINE", "Offline", "NO_DATA", "No data").get(state));
		return r;
	}

	static Map<String, Object> geo(Store st, String cid, String id, double lat, double lng) {
		Map<String, Object> n = st.nearest(cid, lat, lng);
		return J.map("id", id, "lat", lat, "lng", lng, "address", J.s(n, "address"), "placeTitle", J.s(n, "placeTitle"));
	}

	static String groupTitle(Store st, Map<String, Object> a) {
		Map<String, Object> g = st.byId("groups", J.s(a, "groupId"));
		return g == null ? null : J.s(g, "title");
	}

	/** An asset as the app's Asset class reads it, with its live state. */
	static Map<String, Object> asset(Call c, Map<String, Object> a, boolean dailyPlayback) {
		Store st = c.st;
		String type = J.s(a, "assetType");
		boolean vehicle = "VEHICLE".equals(type);
		Map<String, Object> live = live(st, a);
		Track.P p = (Track.P) live.get("p");
		Map<String, Object> tracker = st.byId("trackers", J.s(a, "trackerId"));
		Map<String, Object> r = Call.ok("id", J.s(a, "id"), "title", J.s(a, "title"), "number", J.s(a, "number"), "assetType", type, "type", J.s(a, "type"),
				"color", J.s(a, "color"), "thumb", J.s(a, "thumb", "{base}/img/" + J.s(a, "type") + ".png"),
				"groupId", J.s(a, "groupId"), "groupT", groupTitle(st, a), "trackerId", J.s(a, "trackerId"), "imei", J.s(tracker, "imei"),
				"model", J.s(a, "model"), "manufacture", J.s(a, "manufacture"), "purchaseYear", J.s(a, "purchaseYear"), "fuelType", J.s(a, "fuelType"));
		r.put("mileage", J.d(a, "mileage"));
		if (p != null) {
			r.put("geoData", geo(st, c.cid == null ? J.s(a, "customerId") : c.cid, J.s(a, "id"), p.lat, p.lng));
			r.put("speed", Math.round(p.speed));
			r.put("heading", Math.round(p.heading));
			r.put("ignition", p.ign);
			r.put("lastUpdate", p.t);
			r.put("friendlyDate", st.friendly(p.t));
			if (p.bty != null) r.put("battery", p.bty);
		}
		r.put("state", live.get("state"));
		r.put("stateText", live.get("text"));
		r.put("stateColor", live.get("color"));
		r.put("features", J.map("dir", true, "speed", !"ASSET".equals(type), "alert", true, "ac", false, "engine", vehicle, "trip", true, "positions", true, "live", true,
				"filterLimitor", true, "parking", vehicle, "feeds", false, "route", J.s(a, "routeId") != null, "settings", true, "documents", true,
				"leaves", false, "attendance", false, "immobilizer", vehicle && J.b(J.m(c.account, "features"), "immobilizer"),
				"document", true, "share", true, "shareNotification", J.b(J.m(c.account, "accountSettings"), "shareNotification"), "immobilizerIO", vehicle ? 1 : 0));
		r.put("alerts", alertSettings(st, a));
		r.put("alertsAvai", vehicle ? J.list("speed", "ignition", "parking", "geoFence") : J.list("speed", "geoFence"));
		if (vehicle && J.b(J.m(c.account, "features"), "immobilizer"))
			r.put("imCommands", J.list(J.map("cmd", "IMMOBILIZE", "label", "Stop engine"), J.map("cmd", "MOBILIZE", "label", "Resume engine"), J.map("cmd", "LOCATE", "label", "Ask for position")));
		Map<String, Object> sub = J.m(tracker, "subscription");
		if (sub != null) {
			r.put("subscription", J.map("startDate", J.s(sub, "startDate"), "endDate", J.s(sub, "endDate")));
			if ("Expired".equals(J.s(sub, "state")))
				r.put("expPaymentInfo", J.list(J.map("key", "Subscription", "value", "Expired on " + J.s(sub, "endDate")), J.map("key", "Renew", "value", "Contact support to renew the tracker plan")));
		}
		Map<String, Object> driver = st.byId("drivers", J.s(a, "driverId"));
		if (vehicle) r.put("attachDriver", driver != null);
		if (driver != null) r.put("driver", AdminApi.driverJson(driver));
		r.put("speedFilter", 5);
		r.put("stopFilter", 5);
		r.put("unlockImei", "EMPLOYEE".equals(type) && !a.containsKey("imeiUnlocked"));
		r.put("attach", tracker != null);
		Map<String, Object> share = J.m(a, "share");
		boolean shared = share != null && (J.nOrNull(share, "until") == null || J.n(share, "until") > st.now());
		r.put("shared", shared);
		r.put("shareDesc", "Share the live location of " + J.s(a, "title") + " with a link or code.");
		r.put("rideShareDesc", "Track " + J.s(a, "title") + " live with code " + (shared ? J.s(share, "code") : "(not shared)"));
		if (shared) {
			r.put("rideURL", "{base}/page/share?code=" + J.s(share, "code"));
			r.put("linkString", J.s(share, "code"));
		}
		r.put("notification", J.b(a, "notification"));
		r.put("nMsg", J.s(a, "nMsg", J.s(J.m(c.account, "accountSettings"), "nMsg")));
		r.put("showState", true);
		r.put("immobilizerState", J.b(a, "immobilized"));
		r.put("batteryChart", J.b(a, "battery"));
		r.put("traffic", J.b(J.m(c.account, "features"), "traffic"));
		r.put("rl", false);
		r.put("timelineEnable", true);
		r.put("markers", markers(c, a));
		r.put("topBar", J.list(topBar(st, a, live)));
		if (J.s(a, "routeId") != null) {
			Map<String, Object> rt = st.byId("routes", J.s(a, "routeId"));
			if (rt != null) r.put("route", RouteApi.assetRoute(c, rt));
		}
		if (dailyPlayback) {
			long now = st.now();
			r.put("dailyPlayback", ReportApi.locs(st, st.track.positions(a, st.startOfDay(now), now), false));
		}
		return r;
	}

	static List<Object> markers(Call c, Map<String, Object> a) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> pl : c.st.of("places", J.s(a, "customerId")))
			l.add(J.map("id", J.s(pl, "id"), "lat", J.d(pl, "lat"), "lng", J.d(pl, "lng"), "address", J.s(pl, "address"), "placeTitle", J.s(pl, "title"), "icon", "{base}/img/place.png"));
		return l;
	}

	static List<Object> topBar(Store st, Map<String, Object> a, Map<String, Object> live) {
		Track.P p = (Track.P) live.get("p");
		List<Object> row = new ArrayList<>();
		row.add(J.map("text", live.get("text"), "color", live.get("color"), "help", "State of the asset now", "thumb", "{base}/img/state.png", "size", 12));
		if (p != null) {
			row.add(J.map("text", Math.round(p.speed) + " km/h", "color", "#1565C0", "help", "Speed at the last report", "thumb", "{base}/img/speed.png", "size", 12));
			if ("VEHICLE".equals(J.s(a, "assetType")))
				row.add(J.map("text", p.ign ? "Ignition on" : "Ignition off", "color", p.ign ? "#43A047" : "#757575", "help", "Ignition", "thumb", "{base}/img/ignition.png", "size", 12));
			if (p.bty != null)
				row.add(J.map("text", p.bty + "%", "color", p.bty < 45 ? "#E53935" : "#43A047", "help", "Tracker battery", "thumb", "{base}/img/battery.png", "size", 12));
			row.add(J.map("text", st.friendly(p.t), "color", "#455A64", "help", "Time of the last report", "thumb", "{base}/img/clock.png", "size", 12));
		}
		return row;
	}

	static Map<String, Object> alertSettings(Store st, Map<String, Object> a) {
		Map<String, Object> s = J.m(a, "alertSettings");
		Map<String, Object> r = s == null ? J.map("timeR", false, "speed", true, "maxSpeed", (long) J.d(a, "speedLimit", 60), "ignition", true, "parking", false, "geoFence", true) : J.copy(s);
		Map<String, Object> enter = new LinkedHashMap<>(), exit = new LinkedHashMap<>();
		Map<String, Object> ag = J.m(J.m(st.root, "assetGeo"), J.s(a, "id"));
		for (String id : J.strs(ag, "entry")) {
			Map<String, Object> g = st.byId("geofences", id);
			if (g != null) enter.put(id, J.s(g, "title"));
		}
		for (String id : J.strs(ag, "exit")) {
			Map<String, Object> g = st.byId("geofences", id);
			if (g != null) exit.put(id, J.s(g, "title"));
		}
		r.put("gtEnter", enter);
		r.put("gtExit", exit);
		return r;
	}

	// ---- lists

	static List<Map<String, Object>> filtered(Call c) {
		List<Map<String, Object>> r = new ArrayList<>();
		String type = c.q("asset_type");
		List<String> types = c.qs("asset_types");
		List<String> groups = c.qs("asset_group_ids");
		String q = c.q("q"), state = c.q("state");
		for (Map<String, Object> a : c.assets()) {
			if (type != null && !type.equalsIgnoreCase(J.s(a, "assetType"))) continue;
			if (!types.isEmpty() && !types.contains(J.s(a, "assetType"))) continue;
			if (!groups.isEmpty() && !groups.contains(J.s(a, "groupId"))) continue;
			Map<String, Object> tr = c.st.byId("trackers", J.s(a, "trackerId"));
			if (!J.matches(a, q, "title", "number", "type") && !J.matches(tr, q, "imei")) continue;
			if (state != null && !state.equalsIgnoreCase((String) live(c.st, a).get("state"))) continue;
			r.add(a);
		}
		r.sort(Comparator.comparing(a -> J.s(a, "title", "")));
		return r;
	}

	static Map<String, Object> assets(Call c) {
		c.perm("asset_view");
		List<Map<String, Object>> all = filtered(c);
		Map<String, Object> r = c.page(all, "No assets found");
		List<Object> data = new ArrayList<>();
		for (Object o : J.ll(r, "data")) data.add(asset(c, J.m(o), false));
		r.put("data", data);
		r.put("summary", summary(c));
		return r;
	}

	/** Boxes of counts per state; each box's query filters the list to that state. */
	static Map<String, Object> summary(Call c) {
		Map<String, Integer> n = new LinkedHashMap<>();
		for (String s : new String[]{"MOVING", "IDLE", "STOPPED", "OFFLINE"}) n.put(s, 0);
		int total = 0;
		for (Map<String, Object> a : c.assets()) {
			String s = (String) live(c.st, a).get("state");
			if (n.containsKey(s)) n.put(s, n.get(s) + 1);
			total++;
		}
		List<Object> boxes = new ArrayList<>();
		boxes.add(box("All", total, "#1565C0", ""));
		String[] colors = {"#43A047", "#FB8C00", "#E53935", "#757575"};
		int i = 0;
		for (Map.Entry<String, Integer> e : n.entrySet()) boxes.add(box(e.getKey().charAt(0) + e.getKey().substring(1).toLowerCase(), e.getValue(), colors[i++], "state=" + e.getKey()));
		return J.map("append", "", "state", "", "boxes", J.list(boxes));
	}

	static Map<String, Object> box(String label, int count, String color, String query) {
		return J.map("topMargin", 4, "bottomMargin", 4, "leftMargin", 4, "rightMargin", 4, "color", color, "border", color, "query", query,
				"texts", J.list(J.map("value", String.valueOf(count), "color", "#FFFFFF", "size", 18, "bold", true, "alignment", 1),
						J.map("value", label, "color", "#FFFFFF", "size", 12, "bold", false, "alignment", 1)));
	}

	static Map<String, Object> titles(Call c) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> a : filtered(c)) {
			Map<String, Object> live = live(c.st, a);
			Track.P p = (Track.P) live.get("p");
			Map<String, Object> t = J.map("id", J.s(a, "id"), "title", J.s(a, "title"), "number", J.s(a, "number"), "assetType", J.s(a, "assetType"),
					"type", J.s(a, "type"), "color", J.s(a, "color"), "groupId", J.s(a, "groupId"), "groupT", groupTitle(c.st, a), "trackerId", J.s(a, "trackerId"),
					"state", live.get("state"));
			if (p != null) t.put("geoData", geo(c.st, c.cid, J.s(a, "id"), p.lat, p.lng));
			l.add(t);
		}
		return c.page(l, "No assets found");
	}

	// ---- sharing

	static Map<String, Object> sharedAsset(Store st, String code) {
		if (J.empty(code)) throw new J.Bad("Please enter the share code.");
		for (Map<String, Object> a : st.list("assets")) {
			Map<String, Object> s = J.m(a, "share");
			if (s != null && code.trim().equalsIgnoreCase(J.s(s, "code"))) {
				if (J.nOrNull(s, "until") != null && J.n(s, "until") < st.now()) throw new J.Bad(410, "This share code has expired.");
				return a;
			}
		}
		throw new J.Bad(404, "No live location is shared with this code.");
	}

	static Map<String, Object> shareCheck(Call c) {
		Map<String, Object> a = sharedAsset(c.st, c.q("asset_share_code"));
		return Call.ok("msg", "Tracking " + J.s(a, "title"), "d", J.s(a, "id"));
	}

	static Map<String, Object> shareLive(Call c) {
		Map<String, Object> a = sharedAsset(c.st, c.q("asset_share_code"));
		// answered as the asset's own account, whoever asks
		Call as = new Call(c.backend, c.req);
		as.cid = J.s(a, "customerId");
		as.account = c.st.account(as.cid);
		Map<String, Object> r = asset(as, a, false);
		r.remove("imCommands");
		r.remove("expPaymentInfo");
		return r;
	}

	static Map<String, Object> shareUpdate(Call c) {
		c.perm("asset_share");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		boolean on = c.q("share_switch") == null || c.qb("share_switch");
		if (!on) {
			a.remove("share");
			return Call.ok("msg", "Sharing stopped.");
		}
		Long until = c.ql("end_time");
		if (until != null && until < c.st.now()) throw new J.Bad("The share end time is in the past.");
		Map<String, Object> s = J.m(a, "share");
		String code = s != null ? J.s(s, "code") : shareCode(c.st);
		a.put("share", J.map("code", code, "until", until, "by", J.s(c.user, "id"), "created", c.st.now()));
		return Call.ok("d", c.backend.baseUrl() + "/page/share?code=" + code, "msg", "Share code " + code);
	}

	static String shareCode(Store st) {
		String chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789", code;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++) b.append(chars.charAt(AuthApi.RND.nextInt(chars.length())));
			code = b.toString();
		} while (codeTaken(st, code));
		return code;
	}

	static boolean codeTaken(Store st, String code) {
		for (Map<String, Object> a : st.list("assets")) if (code.equals(J.s(J.m(a, "share"), "code"))) return true;
		return false;
	}

	static Map<String, Object> notificationUpdate(Call c) {
		Map<String, Object> a = c.asset(c.need("asset_id"));
		a.put("notification", c.qb("notification"));
		if (c.q("msg") != null) a.put("nMsg", c.q("msg"));
		return Call.ok("msg", "Notification settings saved.");
	}

	// ---- settings and commands

	static Map<String, Object> settings(Call c) {
		c.perm("asset_alert_update");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		Map<String, Object> b = c.body();
		Map<String, Object> s = J.map("timeR", J.b(b, "timeR"), "speed", J.b(b, "speed"), "maxSpeed", (long) J.d(b, "maxSpeed", J.d(a, "speedLimit", 60)),
				"ignition", J.b(b, "ignition"), "parking", J.b(b, "parking"), "geoFence", J.b(b, "geoFence"));
		if (J.b(b, "speed") && J.d(b, "maxSpeed") <= 0) throw new J.Bad("Please enter a maximum speed above 0.");
		Map<String, Object> t = J.m(b, "time");
		if (t != null && J.n(t, "end") != J.n(t, "start")) s.put("time", J.map("start", J.n(t, "start"), "end", J.n(t, "end")));
		a.put("alertSettings", s);
		Map<String, Object> r = asset(c, a, false);
		r.put("msg", "Alert settings saved.");
		return r;
	}

	static Map<String, Object> command(Call c) {
		Map<String, Object> b = c.body();
		String cmd = J.s(b, "command");
		Map<String, Object> a = c.asset(J.s(b, "assetId"));
		if (J.empty(cmd)) throw new J.Bad("Missing command");
		if (!"LOCATE".equals(cmd)) {
			c.perm("asset_immobilizer");
			if (!J.s(c.user, "password").equals(J.s(b, "password"))) throw new J.Bad(401, "The password is not correct.");
		}
		if (J.s(a, "trackerId") == null) throw new J.Bad("No tracker is attached to " + J.s(a, "title") + ".");
		if ("IMMOBILIZE".equals(cmd)) a.put("immobilized", true);
		else if ("MOBILIZE".equals(cmd)) a.put("immobilized", false);
		c.st.list("commands").add(J.map("assetId", J.s(a, "id"), "command", cmd, "by", J.s(c.user, "id"), "time", c.st.now()));
		c.st.list("alertsLog").add(J.map("assetId", J.s(a, "id"), "customerId", J.s(a, "customerId"), "type", "command", "title", "Command " + cmd,
				"detail", cmd + " sent to " + J.s(a, "title") + " by " + c.userName(), "time", c.st.now()));
		return Call.ok("msg", "Command " + cmd + " sent to " + J.s(a, "title") + ".");
	}

	static Map<String, Object> unlock(Call c) {
		c.perm("employee_imei_unlock");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		a.put("imeiUnlocked", c.st.now());
		return Call.ok("msg", J.s(a, "title") + " can now sign in on a new phone.");
	}

	// ---- trackers

	static Map<String, Object> freeTrackers(Call c) {
		c.asset(c.need("asset_id"));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> t : c.st.of("trackers", c.cid)) {
			if (attachedTo(c.st, J.s(t, "id")) != null) continue;
			l.add(J.map("id", J.s(t, "id"), "type", J.s(t, "type") + " · " + J.s(t, "imei"), "purchaseDate", J.s(t, "purchaseDate")));
		}
		Map<String, Object> r = Call.ok("data", l);
		if (l.isEmpty()) r.put("ed", "No free tracker in this account");
		return r;
	}

	static Map<String, Object> attachedTo(Store st, String trackerId) {
		for (Map<String, Object> a : st.list("assets")) if (trackerId.equals(J.s(a, "trackerId"))) return a;
		return null;
	}

	static Map<String, Object> trackerAttach(Call c) {
		c.perm("asset_device_attach");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		Map<String, Object> t = c.mine("trackers", c.need("tracker_id"), "tracker");
		Map<String, Object> other = attachedTo(c.st, J.s(t, "id"));
		if (other != null && other != a) throw new J.Bad("This tracker is attached to " + J.s(other, "title") + ".");
		a.put("trackerId", J.s(t, "id"));
		return Call.ok("msg", "Tracker " + J.s(t, "imei") + " attached to " + J.s(a, "title") + ".");
	}

	static Map<String, Object> trackerDetach(Call c) {
		c.perm("asset_device_attach");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		String tid = c.q("tracker_id");
		if (tid != null && !tid.equals(J.s(a, "trackerId"))) throw new J.Bad("This tracker is not attached to " + J.s(a, "title") + ".");
		if (J.s(a, "trackerId") == null) throw new J.Bad("No tracker is attached to " + J.s(a, "title") + ".");
		a.remove("trackerId");
		return Call.ok("msg", "Tracker detached from " + J.s(a, "title") + ".");
	}

	static Map<String, Object> deviceDetails(Call c) {
		String did = c.need("did");
		Map<String, Object> t = c.st.byId("trackers", did);
		if (t == null) {
			Map<String, Object> a = c.asset(did);
			t = c.st.byId("trackers", J.s(a, "trackerId"));
		}
		if (t == null || !c.cid.equals(J.s(t, "customerId"))) throw new J.Bad(404, "No tracker found with id " + did);
		Map<String, Object> sub = J.m(t, "subscription");
		return Call.ok("entity", J.map("title", J.s(t, "title") + " (" + J.s(t, "imei") + ")", "type", J.s(t, "type"), "subscriptionState", J.s(sub, "state"),
				"startDate", day(c.st, J.s(sub, "startDate")), "endDate", day(c.st, J.s(sub, "endDate"))));
	}

	static Long day(Store st, String ymd) {
		if (ymd == null) return null;
		return java.time.LocalDate.parse(ymd).atStartOfDay(st.zone).toInstant().toEpochMilli();
	}

	static Map<String, Object> trackerList(Call c) {
		c.perm("tracker_view");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> t : c.st.of("trackers", c.cid)) {
			Map<String, Object> a = attachedTo(c.st, J.s(t, "id"));
			Map<String, Object> sub = J.m(t, "subscription");
			Map<String, Object> row = J.map("id", J.s(t, "id"), "title", J.s(t, "title"));
			List<Object> info = J.list(J.map("key", "IMEI", "value", J.s(t, "imei")), J.map("key", "Type", "value", J.s(t, "type")),
					J.map("key", "Asset", "value", a == null ? "Not attached" : J.s(a, "title")), J.map("key", "Plan", "value", J.s(sub, "state") + " till " + J.s(sub, "endDate")));
			row.put("info", info);
			List<Object> icons = new ArrayList<>();
			if (a != null) {
				Map<String, Object> live = live(c.st, a);
				Track.P p = (Track.P) live.get("p");
				if (p != null) {
					row.put("lat", p.lat);
					row.put("lng", p.lng);
					row.put("mapInfo", J.list(J.map("key", "Last report", "value", c.st.friendly(p.t)), J.map("key", "Address", "value", c.st.address(c.cid, p.lat, p.lng))));
				}
				icons.add(J.list(J.map("url", "{base}/img/state.png", "color", live.get("color"), "hint", live.get("text"))));
			}
			// one icon row for the live state, one for the plan
			icons.add(J.list(J.map("url", "{base}/img/plan.png", "color", "Active".equals(J.s(sub, "state")) ? "#43A047" : "#E53935", "hint", J.s(sub, "state"))));
			row.put("icons", icons);
			l.add(row);
		}
		return c.page(l, "No trackers in this account");
	}

	// ---- create, update, delete

	static Map<String, Object> create(Call c) {
		c.perm("asset_add");
		Map<String, Object> b = c.body();
		String name = J.s(b, "name"), number = J.s(b, "number");
		if (J.empty(name)) throw new J.Bad("Please enter a name.");
		if (J.empty(number)) throw new J.Bad("Please enter a number.");
		for (Map<String, Object> a : c.st.of("assets", c.cid))
			if (number.trim().equalsIgnoreCase(J.s(a, "number"))) throw new J.Bad("An asset with number " + number + " already exists.");
		String kind = J.s(b, "type", "VEHICLE");
		Map<String, Object> a = J.map("id", c.st.newId("a"), "customerId", c.cid, "title", name.trim(), "number", number.trim(), "assetType", kind);
		Map<String, Object> spec = J.m(b, "VEHICLE".equals(kind) ? "specification" : "assetSpecification");
		if (spec == null) spec = J.m(b, "specification");
		if (spec != null) {
			a.put("type", J.s(spec, "type", "VEHICLE".equals(kind) ? "car" : "container"));
			a.put("color", J.s(spec, "color", "#1E88E5"));
			for (String k : new String[]{"model", "manufacture", "fuelType"}) if (J.s(spec, k) != null) a.put(k, J.s(spec, k));
			if (J.s(spec, "year") != null) a.put("purchaseYear", J.s(spec, "year"));
			if (spec.get("mileage") != null) a.put("mileage", J.d(spec, "mileage"));
		} else {
			a.put("type", "VEHICLE".equals(kind) ? "car" : "container");
			a.put("color", "#1E88E5");
		}
		if (J.s(b, "assetGroupId") != null) a.put("groupId", c.mine("groups", J.s(b, "assetGroupId"), "group").get("id"));
		c.st.list("assets").add(a);
		return Call.ok("msg", J.s(a, "title") + " added.", "d", J.s(a, "id"));
	}

	static Map<String, Object> update(Call c) {
		c.perm("asset_update");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		Map<String, Object> b = c.body();
		for (Map.Entry<String, Object> e : b.entrySet()) {
			String k = e.getKey();
			String v = e.getValue() == null ? null : J.str(e.getValue());
			switch (k) {
				case "name":
					if (J.empty(v)) throw new J.Bad("Please enter a name.");
					a.put("title", v.trim());
					break;
				case "number":
					if (J.empty(v)) throw new J.Bad("Please enter a number.");
					a.put("number", v.trim());
					break;
				case "assetGroupId":
					if (J.empty(v)) a.remove("groupId");
					else a.put("groupId", c.mine("groups", v, "group").get("id"));
					break;
				case "year":
					a.put("purchaseYear", v);
					break;
				case "mileage":
					a.put("mileage", J.d(b, k));
					break;
				case "assetSpecification.type":
					a.put("type", v);
					break;
				case "assetSpecification.color":
					a.put("color", v);
					break;
				case "employeeSpecification.rthumb":
					if (J.b(b, k)) a.remove("thumb");
					break;
				default:
					if (k.equals("type") || k.equals("color") || k.equals("model") || k.equals("manufacture") || k.equals("fuelType") || k.equals("thumb")) a.put(k, v);
			}
		}
		return Call.ok("msg", J.s(a, "title") + " updated.");
	}

	static Map<String, Object> delete(Call c) {
		c.perm("asset_delete");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		c.st.list("assets").remove(a);
		J.m(c.st.root, "assetGeo").remove(J.s(a, "id"));
		for (Map<String, Object> rt : c.st.list("routes")) J.ll(rt, "assetIds").remove(J.s(a, "id"));
		return Call.ok("msg", J.s(a, "title") + " deleted.");
	}

	// ---- groups

	static List<Object> groups(Call c) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> g : c.st.of("groups", c.cid)) l.add(J.map("id", J.s(g, "id"), "title", J.s(g, "title"), "selection", false));
		return l;
	}

	static Map<String, Object> groupCreate(Call c) {
		c.perm("group_add");
		String title = c.need("group_title").trim();
		for (Map<String, Object> g : c.st.of("groups", c.cid)) if (title.equalsIgnoreCase(J.s(g, "title"))) throw new J.Bad("A group named " + title + " already exists.");
		c.st.list("groups").add(J.map("id", c.st.newId("g"), "customerId", c.cid, "title", title));
		Map<String, Object> r = c.page(groups(c), null);
		r.put("msg", "Group " + title + " created.");
		return r;
	}

	static Map<String, Object> groupUpdate(Call c) {
		c.perm("group_update");
		Map<String, Object> g = c.mine("groups", c.need("asset_group_id"), "group");
		String title = c.need("group_title").trim();
		g.put("title", title);
		Map<String, Object> r = c.page(groups(c), null);
		r.put("msg", "Group renamed to " + title + ".");
		return r;
	}
}
