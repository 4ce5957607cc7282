package backend;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the backend stand-in: route list, details and create/update, the assets that run a route,
 * its riders per stop, and the route of an asset with the stops it has passed today.
 */
final class RouteApi {
	static void register(Backend b) {
		b.on("route/list", RouteApi::list);
		b.on("route/get", RouteApi::get);
		b.on("route/create", c -> save(c, null));
		b.on("route/update", c -> save(c, c.mine("routes", c.need("route_id"), "route")));
		b.on("route/asset/search/list", RouteApi::assetChoices);
		b.on("route/asset/attach", c -> assetAttach(c, true));
		b.on("route/asset/dettach", c -> assetAttach(c, false));
		b.on("asset/route/get", RouteApi::ofAsset);
		b.on("route/user/list", RouteApi::riders);
		b.on("route/user/search/list", c -> riderChoices(c, null));
		b.on("route/stoppage/user/search/list", c -> riderChoices(c, c.need("stoppage_id")));
		b.on("route/user/add/remove", c -> riderChange(c, false));
		b.on("route/stoppage/user/add/remove", c -> riderChange(c, true));
	}

	/** Schedule choices of the route form (customer.routeSchedule, route/get schedule). */
	static List<Object> schedules(String selected, List<String> days) {
		List<Object> week = new ArrayList<>();
		String[] names = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
		for (int i = 0; i < 7; i++) week.add(J.map("key", String.valueOf(i + 1), "value", names[i], "selected", days != null && days.contains(String.valueOf(i + 1))));
		return J.list(J.map("schedule", J.map("key", "DAILY", "value", "Every day", "selected", "DAILY".equals(selected), "data", J.list())),
				J.map("schedule", J.map("key", "WEEKLY", "value", "Days of the week", "selected", !"DAILY".equals(selected), "data", week)));
	}

	static long todayAt(Store st, String hhmm) {
		LocalTime t = LocalTime.parse(hhmm == null ? "00:00" : hhmm);
		return st.startOfDay(st.now()) + t.toSecondOfDay() * 1000L;
	}

	static List<Object> coordinates(Call c, Map<String, Object> rt) {
		List<Object> l = new ArrayList<>();
		if (rt.get("coordinates") instanceof List) return J.copy(J.ll(rt, "coordinates"));
		for (double[] p : c.st.track.path(J.s(rt, "path"))) l.add(J.map("lat", p[0], "lng", p[1]));
		return l;
	}

	static List<Object> stops(Call c, Map<String, Object> rt) {
		List<Object> l = new ArrayList<>();
		long now = c.st.now();
		for (Map<String, Object> s : J.l(rt, "stops")) {
			long t = todayAt(c.st, J.s(s, "time"));
			l.add(J.map("id", J.s(s, "id"), "name", J.s(s, "name"), "address", c.st.address(J.s(rt, "customerId"), J.d(s, "lat"), J.d(s, "lng")), "lat", J.d(s, "lat"), "lng", J.d(s, "lng"),
					"time", t, "date", c.st.fmt(t, "HH:mm"), "left", t < now));
		}
		return l;
	}

	static Map<String, Object> point(Call c, Map<String, Object> rt, Map<String, Object> s, String icon) {
		return J.map("geo", AssetApi.geo(c.st, J.s(rt, "customerId"), J.s(s, "id"), J.d(s, "lat"), J.d(s, "lng")), "icon", "{base}/img/" + icon + ".png");
	}

	static double length(List<Object> coords) {
		double km = 0;
		for (int i = 1; i < coords.size(); i++) {
			Map<String, Object> a = J.m(coords.get(i - 1)), b = J.m(coords.get(i));
			km += Track.km(J.d(a, "lat"), J.d(a, "lng"), J.d(b, "lat"), J.d(b, "lng"));
		}
		return km;
	}

	/** The route as AssetRouteResponse reads it (also Asset.route). */
	static Map<String, Object> assetRoute(Call c, Map<String, Object> rt) {
		List<Map<String, Object>> st = J.l(rt, "stops");
		List<Object> coords = coordinates(c, rt);
		Map<String, Object> r = J.map("id", J.s(rt, "id"), "title", J.s(rt, "title"), "coordinates", coords, "stops", stops(c, rt),
				"startTime", J.s(rt, "startTime"), "endTime", J.s(rt, "endTime"), "showRouteInformation", J.b(rt, "showOnScreen"),
				"totalDistance", ReportApi.f1(length(coords)) + " km");
		if (!st.isEmpty()) {
			r.put("start", point(c, rt, st.get(0), "start"));
			r.put("end", point(c, rt, st.get(st.size() - 1), "finish"));
		}
		return r;
	}

	static Map<String, Object> ofAsset(Call c) {
		Map<String, Object> a = c.asset(c.need("asset_id"));
		for (Map<String, Object> rt : c.st.of("routes", c.cid)) {
			if (J.strs(rt, "assetIds").contains(J.s(a, "id"))) {
				Map<String, Object> r = assetRoute(c, rt);
				r.put("s", true);
				return r;
			}
		}
		throw new J.Bad(404, "No route is attached to " + J.s(a, "title") + ".");
	}

	// ---- list, get, save

	static Map<String, Object> status(Map<String, Object> rt) {
		boolean on = "ACTIVE".equals(J.s(rt, "status"));
		return J.map("key", on ? "ACTIVE" : "INACTIVE", "value", on ? "Active" : "Inactive", "bgColor", on ? "#43A047" : "#9E9E9E", "textColor", "#FFFFFF");
	}

	static String assetTitles(Call c, Map<String, Object> rt) {
		List<String> t = new ArrayList<>();
		for (String id : J.strs(rt, "assetIds")) {
			Map<String, Object> a = c.st.byId("assets", id);
			if (a != null) t.add(J.s(a, "title"));
		}
		return t.isEmpty() ? "No vehicle" : String.join(", ", t);
	}

	static Map<String, Object> list(Call c) {
		c.perm("route_view");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> rt : c.st.of("routes", c.cid)) {
			Map<String, Object> s = status(rt);
			l.add(J.map("details", J.map("id", J.s(rt, "id"), "title", J.s(rt, "title"), "status", s.get("value"), "statusColor", s.get("bgColor"), "edit", true, "delete", false,
							"data", J.list(J.map("key", "Time", "type", "text", "value", J.s(rt, "startTime") + " - " + J.s(rt, "endTime")),
									J.map("key", "Stops", "type", "text", "value", String.valueOf(J.l(rt, "stops").size())))),
					"header", J.list(J.map("left", AdminApi.item("{base}/img/bus.png", "Vehicle", assetTitles(c, rt), "#1565C0"))),
					"footer", J.list(J.map("left", AdminApi.item("{base}/img/user.png", "Riders", String.valueOf(J.l(rt, "riders").size()), "#455A64")))));
		}
		return c.page(l, "No routes yet", "layout", 1);
	}

	static Map<String, Object> get(Call c) {
		c.perm("route_view");
		Map<String, Object> rt = c.mine("routes", c.need("route_id"), "route");
		Map<String, Object> r = assetRoute(c, rt);
		List<String> ids = J.strs(rt, "assetIds");
		Map<String, Object> a = ids.isEmpty() ? null : c.st.byId("assets", ids.get(0));
		r.put("s", true);
		r.put("status", status(rt));
		r.put("startTime", todayAt(c.st, J.s(rt, "startTime")));
		r.put("endTime", todayAt(c.st, J.s(rt, "endTime")));
		r.put("attached", a != null);
		if (a != null) r.put("asset", J.map("key", J.s(a, "id"), "value", J.s(a, "title")));
		r.put("schedule", schedules(J.s(rt, "schedule"), J.strs(rt, "days")));
		r.put("showOnScreen", J.b(rt, "showOnScreen"));
		r.put("tabs", J.list(J.map("id", J.s(rt, "id") + "-map", "channelType", "route", "name", "Map", "order", 1),
				J.map("id", J.s(rt, "id") + "-stops", "channelType", "places", "name", "Stops", "order", 2),
				J.map("id", J.s(rt, "id") + "-riders", "channelType", "admin", "name", "Riders", "order", 3),
				J.map("id", J.s(rt, "id") + "-info", "channelType", "html_intenal", "name", "Info", "order", 4, "action", "{base}/page/help")));
		boolean on = "ACTIVE".equals(J.s(rt, "status"));
		r.put("actions", J.list(J.map("key", on ? "INACTIVE" : "ACTIVE", "value", on ? "Deactivate" : "Activate", "bgColor", on ? "#E53935" : "#43A047", "textColor", "#FFFFFF")));
		return r;
	}

	static Map<String, Object> save(Call c, Map<String, Object> rt) {
		c.perm(rt == null ? "route_create" : "route_update");
		Map<String, Object> b = c.body();
		String title = J.s(b, "title");
		if (rt == null && J.empty(title)) throw new J.Bad("Please enter the route name.");
		List<Map<String, Object>> stops = J.l(b, "stops");
		List<Map<String, Object>> coords = J.l(b, "coordinates");
		if (rt == null && stops.size() < 2) throw new J.Bad("Please choose at least two stops.");
		if (rt == null && coords.size() < 2 && stops.size() < 2) throw new J.Bad("Please draw the route on the map.");
		if (rt == null) {
			rt = J.map("id", c.st.newId("rt"), "customerId", c.cid, "status", "ACTIVE", "assetIds", new ArrayList<>(), "riders", new ArrayList<>(), "stops", new ArrayList<>());
			c.st.list("routes").add(rt);
		}
		if (!J.empty(title)) rt.put("title", title.trim());
		if (J.s(b, "status") != null) rt.put("status", J.s(b, "status"));
		if (b.containsKey("showOnScreen")) rt.put("showOnScreen", J.b(b, "showOnScreen"));
		Map<String, Object> conf = J.m(b, "configuration");
		if (conf != null) {
			if (J.nOrNull(conf, "startTime") != null) rt.put("startTime", c.st.fmt(J.n(conf, "startTime"), "HH:mm"));
			if (J.nOrNull(conf, "endTime") != null) rt.put("endTime", c.st.fmt(J.n(conf, "endTime"), "HH:mm"));
			if (J.s(conf, "schedule") != null) rt.put("schedule", J.s(conf, "schedule"));
			if (conf.get("days") != null) rt.put("days", J.strs(conf, "days"));
			if ("WEEKLY".equals(J.s(conf, "schedule")) && J.strs(conf, "days").isEmpty()) throw new J.Bad("Please choose at least one day.");
		}
		if (coords.size() >= 2) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> p : coords) l.add(J.map("lat", J.d(p, "lat"), "lng", J.d(p, "lng")));
			rt.put("coordinates", l);
		}
		if (!stops.isEmpty()) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> s : stops) {
				String name = J.s(s, "name", J.s(s, "address"));
				if (J.empty(name)) name = c.st.address(c.cid, J.d(s, "lat"), J.d(s, "lng"));
				Long t = J.nOrNull(s, "time");
				l.add(J.map("id", J.s(s, "id") != null ? J.s(s, "id") : c.st.newId("s"), "name", name, "lat", J.d(s, "lat"), "lng", J.d(s, "lng"),
						"time", t == null ? J.s(rt, "startTime", "00:00") : c.st.fmt(t, "HH:mm")));
			}
			rt.put("stops", l);
			List<String> ids = new ArrayList<>();
			for (Object o : l) ids.add(J.s(J.m(o), "id"));
			J.ll(rt, "riders").removeIf(x -> !ids.contains(J.s(J.m(x), "stopId")));
		}
		if (!(rt.get("coordinates") instanceof List) && J.s(rt, "path") == null) {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> s : J.l(rt, "stops")) l.add(J.map("lat", J.d(s, "lat"), "lng", J.d(s, "lng")));
			rt.put("coordinates", l);
		}
		return Call.ok("msg", "Route " + J.s(rt, "title") + " saved.", "d", J.s(rt, "id"));
	}

	// ---- assets of a route

	static Map<String, Object> assetChoices(Call c) {
		Map<String, Object> rt = c.mine("routes", c.need("route_id"), "route");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> a : c.assets())
			if ("VEHICLE".equals(J.s(a, "assetType"))) l.add(J.map("key", J.s(a, "id"), "value", J.s(a, "title"), "title", J.s(a, "number"), "selected", J.strs(rt, "assetIds").contains(J.s(a, "id"))));
		Map<String, Object> r = Call.ok("data", l);
		if (l.isEmpty()) r.put("ed", "No vehicles to attach");
		return r;
	}

	static Map<String, Object> assetAttach(Call c, boolean attach) {
		c.perm("asset_route_attach");
		Map<String, Object> rt = c.mine("routes", c.need("route_id"), "route");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		List<String> ids = J.ll(rt, "assetIds");
		if (attach) {
			for (Map<String, Object> other : c.st.of("routes", c.cid)) J.ll(other, "assetIds").remove(J.s(a, "id"));
			ids.add(J.s(a, "id"));
			a.put("routeId", J.s(rt, "id"));
		} else {
			if (!ids.remove(J.s(a, "id"))) throw new J.Bad(J.s(a, "title") + " does not run " + J.s(rt, "title") + ".");
			a.remove("routeId");
		}
		return Call.ok("msg", J.s(a, "title") + (attach ? " attached to " : " detached from ") + J.s(rt, "title") + ".");
	}

	// ---- riders

	static Map<String, Object> riders(Call c) {
		Map<String, Object> rt = c.mine("routes", c.need("route_id"), "route");
		Map<String, String> stopNames = new LinkedHashMap<>();
		for (Map<String, Object> s : J.l(rt, "stops")) stopNames.put(J.s(s, "id"), J.s(s, "name"));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> r : J.l(rt, "riders")) {
			Map<String, Object> u = c.st.byId("users", J.s(r, "userId"));
			l.add(J.map("details", J.map("id", J.s(r, "userId"), "title", J.s(r, "name", u == null ? "" : J.s(u, "firstName")), "status", stopNames.getOrDefault(J.s(r, "stopId"), "No stop"),
							"statusColor", J.s(r, "stopId") == null ? "#9E9E9E" : "#1565C0", "edit", false, "delete", false,
							"data", J.list(J.map("key", "Class", "type", "text", "value", J.s(r, "className", J.s(u, "className", ""))),
									J.map("key", "Parent", "type", "text", "value", u == null ? "" : J.s(u, "firstName") + " " + J.s(u, "lastName", "")))),
					"header", J.list(), "footer", J.list()));
		}
		return c.page(l, "No riders on this route", "layout", 1);
	}

	static Map<String, Object> riderChoices(Call c, String stopId) {
		Map<String, Object> rt = c.mine("routes", c.need("route_id"), "route");
		List<Object> l = new ArrayList<>();
		if (stopId != null) {
			boolean found = false;
			for (Map<String, Object> s : J.l(rt, "stops")) found |= stopId.equals(J.s(s, "id"));
			if (!found) throw new J.Bad(404, "No stop " + stopId + " on this route.");
		}
		for (Map<String, Object> u : AdminApi.members(c)) {
			Map<String, Object> rider = null;
			for (Map<String, Object> r : J.l(rt, "riders")) if (J.s(u, "id").equals(J.s(r, "userId"))) rider = r;
			boolean sel = rider != null && (stopId == null || stopId.equals(J.s(rider, "stopId")));
			l.add(J.map("key", J.s(u, "id"), "value", (J.s(u, "firstName", "") + " " + J.s(u, "lastName", "")).trim(), "title", J.s(u, "email"), "selected", sel));
		}
		return Call.ok("data", l);
	}

	static Map<String, Object> riderChange(Call c, boolean toStop) {
		c.perm(toStop ? "route_stoppage_user_attach" : "route_user_attach");
		Map<String, Object> b = c.body();
		Map<String, Object> rt = c.mine("routes", J.s(b, "routeId"), "route");
		String stop = J.s(b, "stoppageId");
		if (toStop && stop == null) throw new J.Bad("Please choose a stop.");
		List<Map<String, Object>> riders = J.ll(rt, "riders");
		int added = 0, removed = 0;
		for (String id : J.strs(b, "remove")) {
			if (riders.removeIf(r -> id.equals(J.s(r, "userId")) && (!toStop || stop.equals(J.s(r, "stopId"))))) removed++;
		}
		for (String id : J.strs(b, "add")) {
			Map<String, Object> u = AdminApi.member(c, id);
			// the route's list re-sends the riders already on it as "add": each keeps its record, and its stop unless one is chosen
			Map<String, Object> on = null;
			for (Map<String, Object> r : riders) if (id.equals(J.s(r, "userId"))) on = r;
			if (on == null) {
				riders.add(J.map("userId", id, "stopId", stop, "name", (J.s(u, "firstName", "") + " " + J.s(u, "lastName", "")).trim(), "className", J.s(u, "className")));
				added++;
			} else if (toStop && !stop.equals(J.s(on, "stopId"))) {
				on.put("stopId", stop);
				added++;
			}
		}
		return Call.ok("msg", added + " riders added, " + removed + " removed.");
	}
}
