package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the backend stand-in derives from the positions: dashboard, history positions, trips,
 * alerts, insights, report tables, the day's timeline and the direction to an asset.
 */
final class ReportApi {
	static void register(Backend b) {
		b.on("dashboard", ReportApi::dashboard);
		b.on("positions", ReportApi::positions);
		b.on("trips", ReportApi::trips);
		b.on("alerts", ReportApi::alerts);
		b.on("insights", ReportApi::insights);
		b.on("reportv2", ReportApi::report);
		b.on("asset/timeline", ReportApi::timeline);
		b.on("asset/direction", ReportApi::direction);
	}

	static String f1(double v) {
		return String.format(Locale.ENGLISH, "%.1f", v);
	}

	static List<Map<String, Object>> chosen(Call c, String param) {
		List<String> ids = c.qs(param);
		ids.remove("null");
		if (ids.isEmpty()) return c.assets();
		List<Map<String, Object>> r = new ArrayList<>();
		for (String id : ids) r.add(c.asset(id));
		return r;
	}

	// ---- dashboard

	static Map<String, Object> tile(String top, Object value, String bottom, String channel) {
		return J.map("labelTop", top, "value", String.valueOf(value), "labelBottom", bottom, "valueBottom", "", "channelType", channel);
	}

	static Map<String, Object> dashboard(Call c) {
		Store st = c.st;
		List<Map<String, Object>> assets = chosen(c, "asset_ids");
		Map<String, Integer> states = new LinkedHashMap<>();
		for (String s : new String[]{"MOVING", "IDLE", "STOPPED", "OFFLINE", "NO_DATA"}) states.put(s, 0);
		long now = st.now(), today = st.startOfDay(now), yesterday = st.startOfDay(today - Track.HOUR);
		double kmToday = 0, kmYesterday = 0, maxSpeed = 0;
		int tripsToday = 0, tripsYesterday = 0;
		long driveToday = 0, idleToday = 0;
		for (Map<String, Object> a : assets) {
			String s = (String) AssetApi.live(st, a).get("state");
			states.put(s, states.get(s) + 1);
			if (J.s(a, "trackerId") == null) continue;
			for (Track.Seg t : st.track.trips(a, today, now)) {
				kmToday += t.km();
				tripsToday++;
				driveToday += t.end() - t.start() - t.idle();
				idleToday += t.idle();
				maxSpeed = Math.max(maxSpeed, t.maxSpeed());
			}
			for (Track.Seg t : st.track.trips(a, yesterday, today - 1)) {
				kmYesterday += t.km();
				tripsYesterday++;
			}
		}
		int over = 0, geo = 0, other = 0;
		for (Map<String, Object> al : alertList(c, assets, today, now, null)) {
			String t = J.s(al, "type");
			if (t.equals("overspeed")) over++;
			else if (t.startsWith("geofence")) geo++;
			else other++;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Fleet now", J.list(tile("Total", assets.size(), "assets", "vehicles"), tile("Moving", states.get("MOVING"), "assets", "vehicles"),
				tile("Idle", states.get("IDLE"), "assets", "vehicles"), tile("Stopped", states.get("STOPPED"), "assets", "vehicles"),
				tile("Offline", states.get("OFFLINE") + states.get("NO_DATA"), "assets", "vehicles")));
		data.put("Today", J.list(tile("Distance", f1(kmToday), "km", "trips"), tile("Trips", tripsToday, "trips", "trips"),
				tile("Driving", Store.duration(driveToday), "time", "trips"), tile("Idling", Store.duration(idleToday), "time", "trips"),
				tile("Top speed", Math.round(maxSpeed), "km/h", "trips")));
		data.put("Alerts today", J.list(tile("Over speed", over, "alerts", "alerts"), tile("Geofence", geo, "alerts", "alerts"), tile("Other", other, "alerts", "alerts")));
		data.put("Yesterday", J.list(tile("Distance", f1(kmYesterday), "km", "insights"), tile("Trips", tripsYesterday, "trips", "insights")));
		return Call.ok("data", data);
	}

	// ---- positions

	static Map<String, Object> loc(Store st, Track.P p, String color, String sid) {
		Map<String, Object> l = J.map("lat", p.lat, "lng", p.lng, "time", p.t, "date", st.fmt(p.t, "dd MMM HH:mm:ss"), "speed", Math.round(p.speed) + " km/h",
				"color", color, "sid", sid, "append", p.ign ? "" : "(ignition off)");
		if (p.bty != null) l.put("bty", p.bty);
		return l;
	}

	static List<Object> locs(Store st, List<Track.P> pts, boolean withStops) {
		List<Object> l = new ArrayList<>();
		for (Track.P p : pts) l.add(loc(st, p, p.speed > 0 ? "#1E88E5" : "#757575", "0"));
		return l;
	}

	/** A trip id carries the asset and the time range: assetId_start_end. */
	static String tripId(Map<String, Object> a, Track.Seg t) {
		return J.s(a, "id") + "_" + t.start() + "_" + t.end();
	}

	static Map<String, Object> positions(Call c) {
		c.perm("asset_playback");
		Store st = c.st;
		Map<String, Object> a = c.asset(c.need("asset_id"));
		long now = st.now();
		long from, to;
		String tid = c.q("tid");
		if (tid != null) {
			String[] p = tid.split("_");
			if (p.length != 3 || !p[0].equals(J.s(a, "id"))) throw new J.Bad(404, "No trip found with id " + tid);
			from = Long.parseLong(p[1]);
			to = Long.parseLong(p[2]);
		} else {
			long[] r = c.range(st.startOfDay(now), now);
			from = r[0];
			to = r[1];
		}
		if (to - from > 7 * Track.DAY) throw new J.Bad("Please choose at most 7 days.");
		double speedLimit = c.qd("speed_filter", Double.MAX_VALUE);
		long minStop = (long) (c.qd("stopage_filter", 5) * Track.MIN);
		List<Track.P> pts = st.track.positions(a, from, to);
		List<Object> data = new ArrayList<>();
		int seg = 0;
		boolean wasMoving = false;
		List<Track.Seg> stops = new ArrayList<>();
		for (Track.Seg s : st.track.segments(pts, minStop)) if (!s.trip) stops.add(s);
		int si = 0;
		for (Track.P p : pts) {
			boolean moving = p.ign;
			if (moving && !wasMoving) seg++;
			wasMoving = moving;
			String color = p.speed > speedLimit ? "#E53935" : moving ? "#1E88E5" : "#9E9E9E";
			Map<String, Object> l = loc(st, p, color, String.valueOf(seg));
			if (si < stops.size() && stops.get(si).start() == p.t) {
				Track.Seg s = stops.get(si++);
				l.put("marker", J.map("type", 2, "title", "Stopped " + Store.duration(s.end() - s.start()), "color", "#E53935", "icon", "{base}/img/stop.png",
						"labels", J.list("From " + st.fmt(s.start(), "dd MMM HH:mm"), "To " + st.fmt(s.end(), "dd MMM HH:mm"), st.address(c.cid, p.lat, p.lng))));
			} else if (p.speed > speedLimit) {
				l.put("marker", J.map("type", 1, "title", "Over speed " + Math.round(p.speed) + " km/h", "color", "#E53935", "icon", "{base}/img/overspeed.png", "labels", J.list()));
			}
			data.add(l);
		}
		double km = 0, max = 0;
		for (int i = 1; i < pts.size(); i++) km += Track.dist(pts.get(i - 1), pts.get(i));
		for (Track.P p : pts) max = Math.max(max, p.speed);
		long moving = 0;
		for (int i = 1; i < pts.size(); i++) if (pts.get(i - 1).speed > 0) moving += pts.get(i).t - pts.get(i - 1).t;
		Map<String, Object> r = Call.ok("data", data, "hm", false, "total", data.size(), "count", data.size());
		if (data.isEmpty()) r.put("ed", "No positions in this time range");
		Boolean est = c.q("estimate_route") == null ? Boolean.FALSE : c.qb("estimate_route");
		r.put("estimateRoute", est);
		r.put("bottomTab", J.map("text", "Snap to the road route", "textColor", "#FFFFFF", "bgcolor", "#1565C0"));
		r.put("bottomBar", J.list(J.list(
				J.map("hint", "Distance", "icon", "{base}/img/distance.png", "title", "Distance", "value", f1(km) + " km"),
				J.map("hint", "Moving time", "icon", "{base}/img/clock.png", "title", "Moving", "value", Store.duration(moving)),
				J.map("hint", "Top speed", "icon", "{base}/img/speed.png", "title", "Top speed", "value", Math.round(max) + " km/h"),
				J.map("hint", "Stops", "icon", "{base}/img/stop.png", "title", "Stops", "value", String.valueOf(stops.size())))));
		return r;
	}

	// ---- trips

	static Map<String, Object> tripJson(Call c, Map<String, Object> a, Track.Seg t) {
		Store st = c.st;
		long dur = t.end() - t.start();
		double km = t.km();
		Map<String, Object> first = st.nearest(c.cid, t.first().lat, t.first().lng), last = st.nearest(c.cid, t.last().lat, t.last().lng);
		return J.map("id", tripId(a, t), "assetId", J.s(a, "id"), "date", st.fmt(t.start(), "dd MMM yyyy"),
				"first", J.map("address", J.s(first, "address"), "placeTitle", J.s(first, "placeTitle")),
				"last", J.map("address", J.s(last, "address"), "placeTitle", J.s(last, "placeTitle")),
				"mxSpeed", Math.round(t.maxSpeed()) + " km/h", "minSpeed", (double) Math.round(t.minMovingSpeed()),
				"startTime", st.fmt(t.start(), "HH:mm"), "endTime", st.fmt(t.end(), "HH:mm"),
				"startDateTime", st.fmt(t.start(), "dd MMM yyyy HH:mm"), "endDateTime", st.fmt(t.end(), "dd MMM yyyy HH:mm"),
				"geoPoints", t.pts.size(), "idle", Store.duration(t.idle()), "avgSpeed", Math.round(dur <= 0 ? 0 : km / (dur / (double) Track.HOUR)) + " km/h",
				"distance", f1(km) + " km", "time", Store.duration(dur),
				"vehicle", J.map("id", J.s(a, "id"), "title", J.s(a, "title"), "number", J.s(a, "number"), "type", J.s(a, "type"), "color", J.s(a, "color"), "assetType", J.s(a, "assetType")),
				"startMs", t.start(), "endMs", t.end());
	}

	static Map<String, Object> trips(Call c) {
		c.perm("asset_trip_view");
		long now = c.st.now();
		long[] r = c.range(now - Track.DAY, now);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> a : chosen(c, "asset_ids")) for (Track.Seg t : c.st.track.trips(a, r[0], r[1])) all.add(tripJson(c, a, t));
		all.sort(Comparator.comparing((Map<String, Object> m) -> J.n(m, "startMs")).reversed());
		return c.page(all, "No trips in this time range");
	}

	// ---- alerts

	static boolean inside(Map<String, Object> g, double lat, double lng) {
		Map<String, Object> circle = J.m(g, "circle");
		if (circle != null) {
			Map<String, Object> ctr = J.m(circle, "center");
			return Track.km(lat, lng, J.d(ctr, "latitude"), J.d(ctr, "longitude")) * 1000 <= J.d(circle, "radius");
		}
		List<Map<String, Object>> pts = J.l(J.m(g, "polygon"), "coordinate");
		boolean in = false;
		for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
			double yi = J.d(pts.get(i), "latitude"), xi = J.d(pts.get(i), "longitude"), yj = J.d(pts.get(j), "latitude"), xj = J.d(pts.get(j), "longitude");
			if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
		}
		return in;
	}

	/** Alerts the asset settings ask for, found in the positions of [from, to], plus logged ones; newest first. */
	static List<Map<String, Object>> alertList(Call c, List<Map<String, Object>> assets, long from, long to, List<String> types) {
		Store st = c.st;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : assets) {
			Map<String, Object> set = AssetApi.alertSettings(st, a);
			List<Track.P> pts = st.track.positions(a, from, to);
			double limit = J.d(set, "maxSpeed", 60);
			boolean over = false;
			Map<String, Boolean> inGeo = new LinkedHashMap<>();
			Track.P prev = null;
			for (Track.P p : pts) {
				if (J.b(set, "speed") && p.speed > limit && !over) add(c, out, a, p, "overspeed", "Over speed", J.s(a, "title") + " ran at " + Math.round(p.speed) + " km/h (limit " + Math.round(limit) + ")");
				over = p.speed > limit;
				if (J.b(set, "ignition") && prev != null && prev.ign != p.ign && "VEHICLE".equals(J.s(a, "assetType")))
					add(c, out, a, p, p.ign ? "ignition_on" : "ignition_off", p.ign ? "Ignition on" : "Ignition off", J.s(a, "title") + (p.ign ? " started" : " stopped"));
				if (J.b(set, "geoFence")) {
					for (String kind : new String[]{"entry", "exit"}) {
						for (String gid : J.strs(J.m(J.m(st.root, "assetGeo"), J.s(a, "id")), kind)) {
							Map<String, Object> g = st.byId("geofences", gid);
							if (g == null) continue;
							boolean in = inside(g, p.lat, p.lng);
							Boolean was = inGeo.put(kind + gid, in);
							if (was != null && was != in && (kind.equals("entry") == in))
								add(c, out, a, p, "geofence_" + kind, in ? "Geofence entry" : "Geofence exit", J.s(a, "title") + (in ? " entered " : " left ") + J.s(g, "title"));
						}
					}
				}
				if (p.bty != null && prev != null && prev.bty != null && prev.bty >= 45 && p.bty < 45)
					add(c, out, a, p, "low_battery", "Low battery", "Tracker battery of " + J.s(a, "title") + " is at " + p.bty + "%");
				prev = p;
			}
			for (Map<String, Object> l : st.list("alertsLog")) {
				long t = J.n(l, "time");
				if (J.s(a, "id").equals(J.s(l, "assetId")) && t >= from && t <= to) {
					Map<String, Object> al = J.map("title", J.s(l, "title"), "detail", J.s(l, "detail"), "type", J.s(l, "type"), "date", st.fmt(t, "dd MMM yyyy HH:mm"),
							"number", J.s(a, "number"), "friendlyDate", st.friendly(t), "assetType", J.s(a, "assetType"), "isVisible", true, "time", t, "assetId", J.s(a, "id"));
					out.add(al);
				}
			}
		}
		if (types != null && !types.isEmpty()) out.removeIf(m -> !types.contains(J.s(m, "type")));
		out.sort(Comparator.comparing((Map<String, Object> m) -> J.n(m, "time")).reversed());
		return out;
	}

	private static void add(Call c, List<Map<String, Object>> out, Map<String, Object> a, Track.P p, String type, String title, String detail) {
		Store st = c.st;
		out.add(J.map("title", title, "detail", detail, "type", type, "date", st.fmt(p.t, "dd MMM yyyy HH:mm"), "number", J.s(a, "number"), "friendlyDate", st.friendly(p.t),
				"geoData", AssetApi.geo(st, J.s(a, "customerId"), J.s(a, "id"), p.lat, p.lng), "assetType", J.s(a, "assetType"), "isVisible", true, "time", p.t, "assetId", J.s(a, "id")));
	}

	static Map<String, Object> alerts(Call c) {
		c.perm("asset_alert_view");
		long now = c.st.now();
		long[] r = c.range(now - Track.DAY, now);
		return c.page(alertList(c, chosen(c, "asset_ids"), r[0], r[1], c.qs("alert_types")), "No alerts in this time range");
	}

	// ---- insights and reports

	static Map<String, Object> insights(Call c) {
		c.perm("insight_view");
		Store st = c.st;
		long now = st.now();
		long[] r = c.range(st.startOfDay(now) - 6 * Track.DAY, now);
		List<Map<String, Object>> assets = chosen(c, "asset_ids");
		List<String> days = new ArrayList<>();
		List<Double> km = new ArrayList<>(), hours = new ArrayList<>(), idle = new ArrayList<>();
		double totalKm = 0, totalH = 0, totalIdle = 0, max = 0;
		int trips = 0;
		List<List<String>> rows = new ArrayList<>();
		for (long d = st.startOfDay(r[0]); d <= r[1]; d = st.startOfDay(d + Track.DAY + 2 * Track.HOUR)) {
			long e = Math.min(st.startOfDay(d + Track.DAY + 2 * Track.HOUR) - 1, r[1]);
			double k = 0, h = 0, i = 0;
			for (Map<String, Object> a : assets)
				for (Track.Seg t : st.track.trips(a, Math.max(d, r[0]), e)) {
					k += t.km();
					h += (t.end() - t.start()) / (double) Track.HOUR;
					i += t.idle() / (double) Track.HOUR;
					max = Math.max(max, t.maxSpeed());
					trips++;
				}
			days.add(st.fmt(d, "dd MMM"));
			km.add(Math.round(k * 10) / 10.0);
			hours.add(Math.round(h * 10) / 10.0);
			idle.add(Math.round(i * 10) / 10.0);
			rows.add(List.of(st.fmt(d, "dd MMM yyyy"), f1(k), f1(h), f1(i)));
			totalKm += k;
			totalH += h;
			totalIdle += i;
		}
		double possible = Math.max(1, assets.size() * days.size() * 24.0);
		Map<String, Object> chart = new LinkedHashMap<>();
		chart.put("Distance", J.map("xAxis", days, "values", km, "unit", "km"));
		chart.put("Running hours", J.map("xAxis", days, "values", hours, "unit", "h"));
		chart.put("Idle hours", J.map("xAxis", days, "values", idle, "unit", "h"));
		Map<String, Object> tabs = new LinkedHashMap<>();
		tabs.put("Distance", J.map("label", "Distance", "value", f1(totalKm) + " km", "diff", "", "diffColor", "#43A047", "cc", "#1E88E5"));
		tabs.put("Running hours", J.map("label", "Running", "value", f1(totalH) + " h", "diff", "", "diffColor", "#43A047", "cc", "#43A047"));
		tabs.put("Idle hours", J.map("label", "Idle", "value", f1(totalIdle) + " h", "diff", "", "diffColor", "#E53935", "cc", "#FB8C00"));
		List<Object> util = J.list(J.map("cc", "#43A047", "value", (double) Math.round((totalH - totalIdle) / possible * 1000) / 10.0, "label", "Moving"),
				J.map("cc", "#FB8C00", "value", (double) Math.round(totalIdle / possible * 1000) / 10.0, "label", "Idle"),
				J.map("cc", "#9E9E9E", "value", (double) Math.round((possible - totalH) / possible * 1000) / 10.0, "label", "Stopped"));
		Map<String, Object> out = Call.ok("chart", chart, "data", tabs, "utilzation", util, "headers", J.list("Date", "Distance (km)", "Running (h)", "Idle (h)"), "dataReport", rows);
		out.put("msg", trips + " trips, top speed " + Math.round(max) + " km/h");
		return out;
	}

	static Map<String, Object> report(Call c) {
		c.perm("report_view");
		Store st = c.st;
		long now = st.now();
		long[] r = c.range(st.startOfDay(now), now);
		String type = c.q("report_type") == null ? "trips" : c.q("report_type");
		List<Map<String, Object>> assets = chosen(c, "asset_ids");
		List<Object> rows = new ArrayList<>();
		List<String> headers, footers;
		switch (type) {
			case "stoppages": {
				headers = List.of("Asset", "From", "To", "Duration", "Place");
				long total = 0;
				for (Map<String, Object> a : assets)
					for (Track.Seg s : st.track.stoppages(a, r[0], r[1], 5 * Track.MIN)) {
						rows.add(J.list(J.s(a, "title"), st.fmt(s.start(), "dd MMM HH:mm"), st.fmt(s.end(), "dd MMM HH:mm"), Store.duration(s.end() - s.start()), st.address(c.cid, s.first().lat, s.first().lng)));
						total += s.end() - s.start();
					}
				footers = List.of("Total", "", "", Store.duration(total), "");
				break;
			}
			case "overspeed": {
				headers = List.of("Asset", "Time", "Detail");
				List<Map<String, Object>> al = alertList(c, assets, r[0], r[1], List.of("overspeed"));
				for (Map<String, Object> a : al) rows.add(J.list(J.s(a, "number"), J.s(a, "date"), J.s(a, "detail")));
				footers = List.of("Total", String.valueOf(al.size()), "");
				break;
			}
			case "distance": {
				headers = List.of("Asset", "Trips", "Distance (km)", "Running");
				double sum = 0;
				for (Map<String, Object> a : assets) {
					double k = 0;
					long run = 0;
					List<Track.Seg> ts = st.track.trips(a, r[0], r[1]);
					for (Track.Seg t : ts) {
						k += t.km();
						run += t.end() - t.start();
					}
					sum += k;
					rows.add(J.list(J.s(a, "title"), String.valueOf(ts.size()), f1(k), Store.duration(run)));
				}
				footers = List.of("Total", "", f1(sum), "");
				break;
			}
			case "trips": {
				headers = List.of("Asset", "Start", "End", "From", "To", "Distance (km)", "Top speed");
				double sum = 0;
				for (Map<String, Object> a : assets)
					for (Track.Seg t : st.track.trips(a, r[0], r[1])) {
						rows.add(J.list(J.s(a, "title"), st.fmt(t.start(), "dd MMM HH:mm"), st.fmt(t.end(), "dd MMM HH:mm"), st.address(c.cid, t.first().lat, t.first().lng),
								st.address(c.cid, t.last().lat, t.last().lng), f1(t.km()), Math.round(t.maxSpeed()) + " km/h"));
						sum += t.km();
					}
				footers = List.of("Total", "", "", "", "", f1(sum), "");
				break;
			}
			default:
				throw new J.Bad("Unknown report type " + type);
		}
		Map<String, Object> out = Call.ok("headers", headers, "data", rows, "footers", footers);
		if (rows.isEmpty()) out.put("ed", "No data in this time range");
		return out;
	}

	// ---- timeline and direction

	static long parseDay(Store st, String s) {
		if (s == null) return st.startOfDay(st.now());
		String[] patterns = {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "dd MMM yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd-MMM-yyyy", "dd MMM, yyyy"};
		for (String p : patterns) {
			try {
				return java.time.LocalDate.parse(s.trim(), java.time.format.DateTimeFormatter.ofPattern(p, Locale.ENGLISH)).atStartOfDay(st.zone).toInstant().toEpochMilli();
			} catch (Exception ignored) {
			}
		}
		try {
			return st.startOfDay(Long.parseLong(s.trim()));
		} catch (NumberFormatException e) {
			throw new J.Bad("Unreadable date " + s);
		}
	}

	static Map<String, Object> timeline(Call c) {
		Store st = c.st;
		Map<String, Object> a;
		if (c.user != null) a = c.asset(c.need("asset_id"));
		else {
			a = st.byId("assets", c.need("asset_id"));
			if (a == null || J.m(a, "share") == null) throw new J.Bad(404, "No shared asset with this id.");
			c.cid = J.s(a, "customerId");
		}
		long day = parseDay(st, c.q("date")), end = Math.min(st.startOfDay(day + Track.DAY + 2 * Track.HOUR) - 1, st.now());
		List<Track.P> pts = st.track.positions(a, day, end);
		List<Track.Seg> segs = st.track.segments(pts, 5 * Track.MIN);
		double km = 0;
		long moving = 0, stopped = 0;
		List<Object> items = new ArrayList<>();
		for (Track.Seg s : segs) {
			long dur = s.end() - s.start();
			if (s.trip) {
				km += s.km();
				moving += dur;
				items.add(J.map("label", "Trip " + f1(s.km()) + " km", "address", st.address(c.cid, s.last().lat, s.last().lng), "date", st.fmt(s.start(), "dd MMM"),
						"time", s.start(), "timeTaken", Store.duration(dur), "icon", "{base}/img/trip.png", "iconBgColor", "#1E88E5", "bgColor", "#E3F2FD", "textColor", "#0D47A1",
						"info", J.list(J.map("type", 1, "label", "Top speed", "value", Math.round(s.maxSpeed()) + " km/h", "icon", "{base}/img/speed.png", "textColor", "#0D47A1"), J.map("type", 1, "label", "Idle", "value", Store.duration(s.idle()), "icon", "{base}/img/clock.png", "textColor", "#0D47A1"))));
			} else {
				stopped += dur;
				items.add(J.map("label", "Stopped", "address", st.address(c.cid, s.first().lat, s.first().lng), "date", st.fmt(s.start(), "dd MMM"),
						"time", s.start(), "timeTaken", Store.duration(dur), "icon", "{base}/img/stop.png", "iconBgColor", "#E53935", "bgColor", "#FFEBEE", "textColor", "#B71C1C",
						"info", J.list()));
			}
		}
		List<Object> widgets = J.list(J.map("type", 1, "label", "Distance", "labelC", "#FFFFFF", "value", f1(km) + " km", "icon", "{base}/img/distance.png", "iconBgColor", "#1E88E5", "textColor", "#FFFFFF"),
				J.map("type", 1, "label", "Moving", "labelC", "#FFFFFF", "value", Store.duration(moving), "icon", "{base}/img/clock.png", "iconBgColor", "#43A047", "textColor", "#FFFFFF"),
				J.map("type", 1, "label", "Stopped", "labelC", "#FFFFFF", "value", Store.duration(stopped), "icon", "{base}/img/stop.png", "iconBgColor", "#E53935", "textColor", "#FFFFFF"));
		Map<String, Object> r = Call.ok("widgets", widgets, "items", items);
		if (items.isEmpty()) r.put("ed", "No movement on " + st.fmt(day, "dd MMM yyyy"));
		return r;
	}

	static Map<String, Object> direction(Call c) {
		Map<String, Object> a = c.asset(c.need("asset_id"));
		String from = c.need("route_start_point");
		String[] ll = from.split(",");
		if (ll.length != 2) throw new J.Bad("route_start_point must be lat,lng");
		double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
		Track.P p = c.st.track.latest(a);
		if (p == null) throw new J.Bad("No position of " + J.s(a, "title") + " yet.");
		List<Object> path = new ArrayList<>();
		int n = 20;
		for (int i = 0; i <= n; i++) {
			double f = i / (double) n, bend = Math.sin(Math.PI * f) * 0.002;
			path.add(J.map("lat", lat + f * (p.lat - lat) + bend, "lng", lng + f * (p.lng - lng) - bend));
		}
		double km = Track.km(lat, lng, p.lat, p.lng) * 1.25;
		return Call.ok("distance", f1(km) + " km", "time", Store.duration((long) (km / 25.0 * Track.HOUR)), "path", path);
	}
}
