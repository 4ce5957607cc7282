/*
 * Registers the handlers for places, geofences, address look-ups and the user's stoppage list.
 * Each handler takes a Call, checks a permission key where it has one, and answers a map built by
 * Call.ok or Call.page. Records of the active account are fetched through mine, which answers 404
 * for a record of another account. Saves validate the body before creating and appending a new
 * record, so a refused save leaves the store unchanged, and place names must be unique within the
 * account, ignoring case. Attached geofence ids live under the root's assetGeo map, keyed by asset
 * id and then by entry or exit, and are created on first use. Deleting a geofence also removes its
 * id from those lists and from every user's geoTargetIds. Address search bounds each match by a
 * half-width of r divided by 111 in latitude, widened by 1/cos(lat) in longitude.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places, geofences and map look-ups of the backend stand-in: place and geofence lists with
 * create/update/delete, attaching geofences to assets, reverse geocoding (the nearest named place or
 * area), address search over the same names, and the user's stoppage geofences.
 */
final class PlaceApi {
	static void register(Backend b) {
		b.on("place/list", PlaceApi::placeList);
		b.on("place/get", c -> Call.ok("data", J.list(placeJson(c.mine("places", c.need("place_id"), "place"))), "hm", false, "total", 1, "count", 1));
		b.on("place/create", c -> placeSave(c, null));
		b.on("place/update", c -> placeSave(c, c.mine("places", c.need("place_id"), "place")));
		b.on("place/delete", PlaceApi::placeDelete);
		b.on("reverse", PlaceApi::reverse);
		b.on("get/address", PlaceApi::search);
		b.on("geo/list", PlaceApi::geoList);
		b.on("geo/create", c -> geoSave(c, null));
		b.on("geo/update", c -> geoSave(c, c.mine("geofences", c.need("geo_target_id"), "geofence")));
		b.on("geo/delete", PlaceApi::geoDelete);
		b.on("geo/attach", c -> geoAttach(c, true));
		b.on("geo/deattach", c -> geoAttach(c, false));
		b.on("getStoppage", PlaceApi::myStoppages);
		b.on("listStoppage", PlaceApi::allStoppages);
		b.on("updateStoppage", PlaceApi::updateStoppages);
	}

	// ---- places

	static Map<String, Object> placeJson(Map<String, Object> p) {
		return J.map("id", J.s(p, "id"), "title", J.s(p, "title"), "address", J.s(p, "address"), "lat", J.d(p, "lat"), "lng", J.d(p, "lng"), "selected", false);
	}

	static Map<String, Object> placeList(Call c) {
		c.perm("place_view");
		List<Object> l = new ArrayList<>();
		List<Map<String, Object>> all = c.st.of("places", c.cid);
		all.sort(Comparator.comparing(p -> J.s(p, "title", "").toLowerCase()));
		for (Map<String, Object> p : all) if (J.matches(p, c.q("q"), "title", "address")) l.add(placeJson(p));
		return c.page(l, c.q("q") == null ? "No places yet" : "No place matches " + c.q("q"));
	}

	static Map<String, Object> placeSave(Call c, Map<String, Object> p) {
		c.perm(p == null ? "place_add" : "place_update");
		Map<String, Object> b = c.body();
		String title = J.s(b, "title");
		if (J.empty(title)) throw new J.Bad("Please enter the place name.");
		if (title.trim().length() > 60) throw new J.Bad("The place name is too long.");
		double lat = J.d(b, "lat", Double.NaN), lng = J.d(b, "lng", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0)) throw new J.Bad("Please pick the place on the map.");
		for (Map<String, Object> o : c.st.of("places", c.cid))
			if (o != p && title.trim().equalsIgnoreCase(J.s(o, "title"))) throw new J.Bad("A place named " + title.trim() + " already exists.");
		if (p == null) {
			p = J.map("id", c.st.newId("pl"), "customerId", c.cid);
			c.st.list("places").add(p);
		}
		p.put("title", title.trim());
		p.put("lat", lat);
		p.put("lng", lng);
		p.put("address", J.s(c.st.nearest(null, lat, lng), "address"));
		return Call.ok("msg", "Place " + title.trim() + " saved.", "d", J.s(p, "id"));
	}

	static Map<String, Object> placeDelete(Call c) {
		c.perm("place_delete");
		Map<String, Object> p = c.mine("places", c.need("place_id"), "place");
		c.st.list("places").remove(p);
		Map<String, Object> r = placeList(c);
		r.put("msg", "Place " + J.s(p, "title") + " deleted.");
		return r;
	}

	// ---- map look-ups

	static Map<String, Object> reverse(Call c) {
		double lat = c.qd("lat", Double.NaN), lng = c.qd("lng", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) throw new J.Bad("Missing parameters lat and lng");
		return Call.ok("address", c.st.address(c.cid, lat, lng));
	}

	static Map<String, Object> search(Call c) {
		String q = c.need("address_title");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> p : c.st.of("places", c.cid)) if (J.matches(p, q, "title", "address")) found.add(J.map("title", J.s(p, "title") + ", " + J.s(p, "address"), "lat", J.d(p, "lat"), "lng", J.d(p, "lng"), "r", 0.3));
		for (Map<String, Object> a : c.st.list("areas")) if (J.matches(a, q, "title")) found.add(J.map("title", J.s(a, "title") + ", " + J.s(c.st.root, "city"), "lat", J.d(a, "lat"), "lng", J.d(a, "lng"), "r", 1.5));
		for (Map<String, Object> rt : c.st.of("routes", c.cid))
			for (Map<String, Object> s : J.l(rt, "stops")) if (J.matches(s, q, "name")) found.add(J.map("title", J.s(s, "name") + ", " + J.s(c.st.root, "city"), "lat", J.d(s, "lat"), "lng", J.d(s, "lng"), "r", 0.3));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : found) {
			double lat = J.d(f, "lat"), lng = J.d(f, "lng"), dLat = J.d(f, "r") / 111.0, dLng = dLat / Math.cos(Math.toRadians(lat));
			out.add(J.map("geoData", J.map("address", J.s(f, "title"), "lat", lat, "lng", lng),
					"bound", J.map("northeast", J.map("lat", lat + dLat, "lng", lng + dLng), "southwest", J.map("lat", lat - dLat, "lng", lng - dLng))));
		}
		Map<String, Object> r = Call.ok("geoFence", out);
		if (out.isEmpty()) r.put("ed", "No address found for " + q);
		return r;
	}

	// ---- geofences

	static Map<String, Object> geoJson(Map<String, Object> g, boolean selected) {
		Map<String, Object> r = J.copy(g);
		r.remove("customerId");
		r.put("isSelectedAsset", selected);
		return r;
	}

	static List<String> attached(Store st, String assetId, String kind) {
		Map<String, Object> ag = J.mm(J.mm(st.root, "assetGeo"), assetId);
		return J.ll(ag, kind);
	}

	static Map<String, Object> geoList(Call c) {
		c.perm("geofence_view");
		String assetId = c.q("asset_id"), kind = c.q("attach_type");
		List<String> on = assetId != null && kind != null ? attached(c.st, c.asset(assetId).get("id").toString(), kind) : List.of();
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> g : c.st.of("geofences", c.cid)) if (J.matches(g, c.q("q"), "title")) l.add(geoJson(g, on.contains(J.s(g, "id"))));
		return c.page(l, c.q("q") == null ? "No geofences yet" : "No geofence matches " + c.q("q"));
	}

	static Map<String, Object> geoSave(Call c, Map<String, Object> g) {
		c.perm(g == null ? "geofence_add" : "geofence_update");
		Map<String, Object> b = c.body();
		String title = J.s(b, "title");
		if (J.empty(title)) throw new J.Bad("Please enter the geofence name.");
		if (title.trim().length() > 60) throw new J.Bad("The geofence name is too long.");
		Map<String, Object> circle = J.m(b, "circle"), polygon = J.m(b, "polygon");
		boolean hasPolygon = polygon != null && J.l(polygon, "coordinate").size() >= 3;
		boolean hasCircle = circle != null && J.m(circle, "center") != null && J.d(circle, "radius") > 0;
		if (!hasPolygon && !hasCircle) throw new J.Bad("Please draw the geofence on the map.");
		if (hasCircle && !hasPolygon && J.d(circle, "radius") < 50) throw new J.Bad("The radius must be at least 50 m.");
		if (g == null) {
			g = J.map("id", c.st.newId("gf"), "customerId", c.cid, "createTime", c.st.fmt(c.st.now(), "yyyy-MM-dd HH:mm"));
			c.st.list("geofences").add(g);
		}
		g.put("title", title.trim());
		g.remove("circle");
		g.remove("polygon");
		if (hasPolygon) {
			g.put("type", "POLYGON");
			g.put("polygon", J.map("id", "pg-" + J.s(g, "id"), "coordinate", J.copy(J.l(polygon, "coordinate")), "createTime", J.s(g, "createTime"), "lastUpdate", c.st.fmt(c.st.now(), "yyyy-MM-dd HH:mm")));
		} else {
			g.put("type", "CIRCLE");
			Map<String, Object> ctr = J.m(circle, "center");
			g.put("circle", J.map("center", J.map("latitude", J.d(ctr, "latitude", J.d(ctr, "lat")), "longitude", J.d(ctr, "longitude", J.d(ctr, "lng"))), "radius", J.d(circle, "radius")));
		}
		g.put("category", J.strs(b, "category"));
		return Call.ok("msg", "Geofence " + title.trim() + " saved.", "d", J.s(g, "id"));
	}

	static Map<String, Object> geoDelete(Call c) {
		c.perm("geofence_delete");
		Map<String, Object> g = c.mine("geofences", c.need("geotarget_id"), "geofence");
		c.st.list("geofences").remove(g);
		for (Object o : J.mm(c.st.root, "assetGeo").values())
			for (Object l : J.m(o).values()) ((List<?>) l).remove(J.s(g, "id"));
		for (Map<String, Object> u : c.st.list("users")) J.ll(u, "geoTargetIds").remove(J.s(g, "id"));
		Map<String, Object> r = geoList(c);
		r.put("msg", "Geofence " + J.s(g, "title") + " deleted.");
		return r;
	}

	static Map<String, Object> geoAttach(Call c, boolean attach) {
		c.perm("asset_geo_attach");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		Map<String, Object> g = c.mine("geofences", c.need("geotarget_id"), "geofence");
		String kind = c.need("attach_type");
		if (!kind.equals("entry") && !kind.equals("exit")) throw new J.Bad("attach_type must be entry or exit");
		List<String> l = attached(c.st, J.s(a, "id"), kind);
		if (attach && !l.contains(J.s(g, "id"))) l.add(J.s(g, "id"));
		if (!attach) l.remove(J.s(g, "id"));
		Map<String, Object> data = new LinkedHashMap<>();
		for (String id : l) {
			Map<String, Object> x = c.st.byId("geofences", id);
			if (x != null) data.put(id, J.s(x, "title"));
		}
		return Call.ok("data", data, "msg", J.s(g, "title") + (attach ? " attached to " : " detached from ") + J.s(a, "title") + " (" + kind + ").");
	}

	// ---- stoppage geofences of the user

	static Map<String, Object> myStoppages(Call c) {
		List<String> mine = J.strs(c.user, "stoppages");
		List<Object> l = new ArrayList<>();
		for (String id : mine) {
			Map<String, Object> g = c.st.byId("geofences", id);
			if (g != null && c.cid.equals(J.s(g, "customerId"))) l.add(J.map("key", id, "value", J.s(g, "title"), "selected", true));
		}
		return c.page(l, "No stoppages chosen");
	}

	static Map<String, Object> allStoppages(Call c) {
		List<String> mine = J.strs(c.user, "stoppages");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> g : c.st.of("geofences", c.cid)) l.add(J.map("key", J.s(g, "id"), "value", J.s(g, "title"), "selected", mine.contains(J.s(g, "id"))));
		return c.page(l, "No geofences to choose from");
	}

	static Map<String, Object> updateStoppages(Call c) {
		c.perm("setting_stoppage_update");
		List<String> ids = c.qs("geotarget_ids");
		for (String id : ids) c.mine("geofences", id, "geofence");
		c.user.put("stoppages", new ArrayList<>(ids));
		return Call.ok("msg", ids.size() + " stoppages saved.");
	}
}
