package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Account administration of the backend stand-in: users and roles, drivers, documents and their
 * types, messages, feedback, fuel rates, support queries and file uploads.
 */
final class AdminApi {
	static final String[][] DOC_KINDS = {{"vehicle", "VEHICLE"}, {"employee", "EMPLOYEE"}, {"asset", "ASSET"}, {"emp/customer", "CUSTOMER"}};

	static void register(Backend b) {
		b.on("user/list", AdminApi::userList);
		b.on("user/find", AdminApi::userFind);
		b.on("user/add", AdminApi::userAdd);
		b.on("user/update", AdminApi::userUpdate);
		b.on("user/delete", AdminApi::userDelete);
		b.on("user/role/list", AdminApi::roles);
		b.on("driver/list", AdminApi::driverList);
		b.on("driver/get", c -> {
			Map<String, Object> r = driverJson(c.mine("drivers", c.need("driver_id"), "driver"));
			r.put("s", true);
			return r;
		});
		b.on("driver/create", c -> driverSave(c, null));
		b.on("driver/update", c -> driverSave(c, c.mine("drivers", c.need("driver_id"), "driver")));
		b.on("driver/search/list", AdminApi::driverSearch);
		b.on("driver/attach", AdminApi::driverAttach);
		b.on("driver/dettach", AdminApi::driverDetach);
		for (String[] k : DOC_KINDS) {
			b.on(k[0] + "/document/list", c -> docList(c, k[1]));
			b.on(k[0] + "/document/upload", c -> docSave(c, k[1], null));
			b.on(k[0] + "/document/get", c -> docGet(c, k[1]));
			b.on(k[0] + "/document/update", c -> docSave(c, k[1], c.mine("documents", c.need("document_id"), "document")));
			b.on(k[0] + "/document/delete", c -> docDelete(c, k[1]));
		}
		b.on("document/type/search/list", AdminApi::docTypes);
		b.on("messages", AdminApi::messages);
		b.on("feedback", AdminApi::feedback);
		b.on("fuel/rate/setting/get", c -> {
			c.perm("fuel_setting_view");
			return Call.ok("currency", J.s(J.m(c.account, "fuel"), "currency"), "rate", J.copy(J.m(J.m(c.account, "fuel"), "rate")));
		});
		b.on("fuel/rate/setting/update", AdminApi::fuelUpdate);
		b.on("support/list", AdminApi::supportList);
		b.on("support/get", AdminApi::supportGet);
		b.on("support/create", AdminApi::supportCreate);
		b.on("support/status/update", AdminApi::supportStatus);
		b.on("upload", AdminApi::upload);
		b.on("field/select/list", AdminApi::fieldSelect);
	}

	// ---- users

	static Map<String, Object> userJson(Call c, Map<String, Object> u) {
		Map<String, Object> role = c.st.byId("roles", J.s(J.m(u, "roles"), c.cid));
		Map<String, Object> assets = new LinkedHashMap<>(), geos = new LinkedHashMap<>();
		for (String id : J.strs(u, "assetIds")) {
			Map<String, Object> a = c.st.byId("assets", id);
			if (a != null) assets.put(id, J.s(a, "title"));
		}
		for (String id : J.strs(u, "geoTargetIds")) {
			Map<String, Object> g = c.st.byId("geofences", id);
			if (g != null) geos.put(id, J.s(g, "title"));
		}
		Long last = J.nOrNull(u, "lastLogin");
		return J.map("id", J.s(u, "id"), "name", (J.s(u, "firstName", "") + " " + J.s(u, "lastName", "")).trim(), "firstName", J.s(u, "firstName"), "lastName", J.s(u, "lastName"),
				"email", J.s(u, "email"), "status", J.s(u, "status", "Active"), "className", J.s(u, "className"), "type", J.s(role, "title"), "thumb", J.s(u, "thumb"),
				"role", J.s(role, "title"), "roleId", J.s(role, "id"), "roleTitle", J.s(role, "title"), "dar", J.b(u, "dar"), "assets", assets, "geoTargets", geos,
				"start", J.nOrNull(u, "start"), "end", J.nOrNull(u, "end"), "lastL", last, "lastLogin", last == null ? "Never" : c.st.friendly(last),
				"delete", !J.s(u, "id").equals(J.s(c.user, "id")), "getAPI", false);
	}

	static List<Map<String, Object>> members(Call c) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> u : c.st.list("users")) if (J.m(u, "roles") != null && J.m(u, "roles").containsKey(c.cid)) r.add(u);
		r.sort(Comparator.comparing(u -> J.s(u, "firstName", "").toLowerCase()));
		return r;
	}

	static Map<String, Object> userList(Call c) {
		c.perm("user_view");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> u : members(c)) if (J.matches(u, c.q("q"), "firstName", "lastName", "email", "mobile")) l.add(userJson(c, u));
		return c.page(l, c.q("q") == null ? "No users yet" : "No user matches " + c.q("q"));
	}

	static Map<String, Object> member(Call c, String id) {
		Map<String, Object> u = c.st.byId("users", id);
		if (u == null || !J.m(u, "roles").containsKey(c.cid)) throw new J.Bad(404, "No user found with id " + id);
		return u;
	}

	static Map<String, Object> userFind(Call c) {
		String email = c.need("email");
		Map<String, Object> u = c.st.userByLogin(email);
		if (u == null) return Call.ok("msg", "New user");
		Map<String, Object> r = userJson(c, u);
		if (!J.m(u, "roles").containsKey(c.cid)) {
			r.remove("roleId");
			r.remove("role");
			r.remove("roleTitle");
			r.put("assets", new LinkedHashMap<>());
			r.put("geoTargets", new LinkedHashMap<>());
		}
		r.put("s", true);
		return r;
	}

	static Map<String, Object> role(Call c, String id) {
		if (J.empty(id)) throw new J.Bad("Please choose a role.");
		return c.mine("roles", id, "role");
	}

	static Map<String, Object> userAdd(Call c) {
		c.perm("user_add");
		Map<String, Object> b = c.body();
		Map<String, Object> role = role(c, J.s(b, "roleId"));
		String email = J.s(b, "email");
		Map<String, Object> u = J.s(b, "id") != null ? c.st.byId("users", J.s(b, "id")) : c.st.userByLogin(email);
		if (u == null) {
			if (J.empty(email) || !email.contains("@")) throw new J.Bad("Please enter a valid email.");
			if (J.empty(J.s(b, "firstName"))) throw new J.Bad("First name can not be empty.");
			String pass = J.s(b, "password");
			if (J.empty(pass) || pass.length() < 6) throw new J.Bad("The password needs at least 6 characters.");
			u = J.map("id", c.st.newId("u"), "email", email.trim(), "password", pass, "firstName", J.s(b, "firstName").trim(), "lastName", J.s(b, "lastName", ""),
					"accountId", c.cid, "status", "Active", "roles", new LinkedHashMap<>());
			c.st.list("users").add(u);
		} else if (J.m(u, "roles").containsKey(c.cid)) {
			throw new J.Bad(J.s(u, "email") + " is already a user of this account.");
		}
		J.m(u, "roles").put(c.cid, J.s(role, "id"));
		u.put("assetIds", J.strs(b, "assetIds"));
		u.put("geoTargetIds", J.strs(b, "geoFenceIds"));
		u.put("dar", J.b(b, "dar"));
		if (J.nOrNull(b, "start") != null) u.put("start", J.n(b, "start"));
		if (J.nOrNull(b, "end") != null) u.put("end", J.n(b, "end"));
		if (J.s(b, "className") != null) u.put("className", J.s(b, "className"));
		return Call.ok("msg", J.s(u, "firstName") + " added as " + J.s(role, "title") + ".", "d", J.s(u, "id"));
	}

	static Map<String, Object> userUpdate(Call c) {
		c.perm("user_update");
		Map<String, Object> u = member(c, c.need("cust-uid"));
		if (c.q("role_id") != null) J.m(u, "roles").put(c.cid, J.s(role(c, c.q("role_id")), "id"));
		if (c.q("dar") != null) u.put("dar", c.qb("dar"));
		if (c.req.query.containsKey("asset_ids")) {
			List<String> ids = c.qs("asset_ids");
			for (String id : ids) c.mine("assets", id, "asset");
			u.put("assetIds", ids);
		}
		if (c.req.query.containsKey("geotarget_ids")) {
			List<String> ids = c.qs("geotarget_ids");
			for (String id : ids) c.mine("geofences", id, "geofence");
			u.put("geoTargetIds", ids);
		}
		if (c.qb("usr_reset_time")) {
			u.remove("start");
			u.remove("end");
		} else {
			if (c.ql("usr_start_time") != null) u.put("start", c.ql("usr_start_time"));
			if (c.ql("usr_end_time") != null) u.put("end", c.ql("usr_end_time"));
		}
		if (c.qb("class_name_r")) u.remove("className");
		else if (c.q("class_name") != null) u.put("className", c.q("class_name"));
		Map<String, Object> r = userList(c);
		r.put("msg", J.s(u, "firstName") + " updated.");
		return r;
	}

	static Map<String, Object> userDelete(Call c) {
		c.perm("user_delete");
		Map<String, Object> u = member(c, c.need("cust-uid"));
		if (J.s(u, "id").equals(J.s(c.user, "id"))) throw new J.Bad("You can not remove yourself.");
		J.m(u, "roles").remove(c.cid);
		if (J.m(u, "roles").isEmpty()) {
			c.st.list("users").remove(u);
			J.m(c.st.root, "sessions").values().removeIf(s -> J.s(u, "id").equals(J.s(J.m(s), "userId")));
		}
		Map<String, Object> r = userList(c);
		r.put("msg", J.s(u, "firstName") + " removed.");
		return r;
	}

	static Map<String, Object> roles(Call c) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> r : c.st.of("roles", c.cid))
			l.add(J.map("id", J.s(r, "id"), "title", J.s(r, "title"), "asset", J.b(r, "asset"), "geofence", J.b(r, "geofence"), "className", J.b(r, "className"), "timeRestriction", J.b(r, "timeRestriction")));
		return c.page(l, "No roles");
	}

	// ---- drivers

	static Map<String, Object> driverJson(Map<String, Object> d) {
		boolean active = !"INACTIVE".equals(J.s(d, "status"));
		return J.map("id", J.s(d, "id"), "name", J.s(d, "name"), "contact", J.s(d, "contact"), "address", J.s(d, "address"), "helperName", J.s(d, "helperName"),
				"helperNo", J.s(d, "helperNo"), "attendantName", J.s(d, "attendantName"), "thumb", J.s(d, "thumb"),
				"status", J.map("key", active ? "ACTIVE" : "INACTIVE", "value", active ? "Active" : "Inactive"),
				"actions", J.list(J.map("key", "ACTIVE", "value", "Active"), J.map("key", "INACTIVE", "value", "Inactive")));
	}

	static Map<String, Object> item(String icon, String key, String value, String color) {
		return J.map("icon", icon, "key", key, "value", value, "color", color);
	}

	static Map<String, Object> driverList(Call c) {
		c.perm("driver_view");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> d : c.st.of("drivers", c.cid)) {
			Map<String, Object> a = null;
			for (Map<String, Object> x : c.st.of("assets", c.cid)) if (J.s(d, "id").equals(J.s(x, "driverId"))) a = x;
			boolean active = !"INACTIVE".equals(J.s(d, "status"));
			l.add(J.map("details", J.map("id", J.s(d, "id"), "title", J.s(d, "name"), "thumb", J.s(d, "thumb"), "status", active ? "Active" : "Inactive",
							"statusColor", active ? "#43A047" : "#9E9E9E", "edit", true, "delete", false,
							"data", J.list(J.map("key", "Contact", "type", "text", "value", J.s(d, "contact")), J.map("key", "Address", "type", "text", "value", J.s(d, "address", "")))),
					"header", J.list(J.map("left", item("{base}/img/phone.png", "Contact", J.s(d, "contact"), "#455A64"))),
					"footer", J.list(J.map("left", item("{base}/img/truck.png", "Vehicle", a == null ? "Not attached" : J.s(a, "title"), "#1565C0")))));
		}
		return c.page(l, "No drivers yet", "layout", 1);
	}

	static Map<String, Object> driverSave(Call c, Map<String, Object> d) {
		c.perm(d == null ? "driver_create" : "driver_update");
		Map<String, Object> b = c.body();
		if (J.empty(J.s(b, "name"))) throw new J.Bad("Please enter the driver's name.");
		String contact = J.s(b, "contact");
		if (J.empty(contact) || contact.replaceAll("[^0-9]", "").length() < 8) throw new J.Bad("Please enter a valid contact number.");
		if (d == null) {
			d = J.map("id", c.st.newId("d"), "customerId", c.cid);
			c.st.list("drivers").add(d);
		}
		for (String k : new String[]{"name", "contact", "address", "thumb", "helperName", "helperNo", "attendantName", "status"})
			if (b.containsKey(k)) d.put(k, J.s(b, k));
		return Call.ok("msg", "Driver " + J.s(d, "name") + " saved.", "d", J.s(d, "id"));
	}

	static Map<String, Object> driverSearch(Call c) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> d : c.st.of("drivers", c.cid))
			if (!"INACTIVE".equals(J.s(d, "status"))) l.add(J.map("key", J.s(d, "id"), "value", J.s(d, "name"), "title", J.s(d, "contact")));
		Map<String, Object> r = Call.ok("data", l);
		if (l.isEmpty()) r.put("ed", "No active drivers");
		return r;
	}

	static Map<String, Object> driverAttach(Call c) {
		c.perm("driver_attach");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		Map<String, Object> d = c.mine("drivers", c.need("driver_id"), "driver");
		for (Map<String, Object> x : c.st.of("assets", c.cid)) if (x != a && J.s(d, "id").equals(J.s(x, "driverId"))) x.remove("driverId");
		a.put("driverId", J.s(d, "id"));
		return Call.ok("msg", J.s(d, "name") + " now drives " + J.s(a, "title") + ".");
	}

	static Map<String, Object> driverDetach(Call c) {
		c.perm("driver_dettach");
		Map<String, Object> a = c.asset(c.need("asset_id"));
		if (c.q("driver_id") != null && !c.q("driver_id").equals(J.s(a, "driverId"))) throw new J.Bad("This driver does not drive " + J.s(a, "title") + ".");
		a.remove("driverId");
		return Call.ok("msg", "Driver detached from " + J.s(a, "title") + ".");
	}

	// ---- documents

	static Map<String, Object> docEntity(Call c, String kind, String entityId) {
		if (J.empty(entityId)) throw new J.Bad("Missing parameter entity_id");
		if (kind.equals("CUSTOMER")) return J.map("id", entityId, "title", entityId.equals(c.cid) ? J.s(c.account, "title") : entityId);
		Map<String, Object> a = c.asset(entityId);
		if (!kind.equals(J.s(a, "assetType"))) throw new J.Bad(J.s(a, "title") + " is not of type " + kind);
		return a;
	}

	static Map<String, Object> docList(Call c, String kind) {
		c.perm(kind.equals("CUSTOMER") ? "emp_customer_document_view" : kind.toLowerCase() + "_document_view");
		String entity = c.q("entity_id");
		docEntity(c, kind, entity);
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> d : c.st.of("documents", c.cid)) {
			if (!entity.equals(J.s(d, "entityId"))) continue;
			Map<String, Object> t = c.st.byId("documentTypes", J.s(d, "typeId"));
			Long exp = J.nOrNull(d, "expire");
			boolean expired = exp != null && exp < c.st.now();
			List<Map<String, Object>> files = J.l(d, "docs");
			l.add(J.map("details", J.map("id", J.s(d, "id"), "title", J.s(d, "title"), "thumb", files.isEmpty() ? null : J.s(files.get(0), "url"),
							"status", exp == null ? "No expiry" : expired ? "Expired" : "Valid", "statusColor", expired ? "#E53935" : "#43A047", "edit", true, "delete", kind.equals("CUSTOMER"),
							"data", J.list(J.map("key", "Type", "type", "text", "value", J.s(t, "title", "")), J.map("key", "Comment", "type", "text", "value", J.s(d, "comment", "")))),
					"header", J.list(J.map("left", item("{base}/img/document.png", "Type", J.s(t, "title", ""), "#455A64"))),
					"footer", J.list(J.map("left", item("{base}/img/clock.png", "Expires", exp == null ? "Never" : c.st.fmt(exp, "dd MMM yyyy"), expired ? "#E53935" : "#455A64"),
							"right", item("{base}/img/file.png", "Files", String.valueOf(files.size()), "#455A64")))));
		}
		return c.page(l, "No documents yet", "layout", 1);
	}

	static Map<String, Object> docSave(Call c, String kind, Map<String, Object> d) {
		String permBase = kind.equals("CUSTOMER") ? "emp_customer_document_" : kind.toLowerCase() + "_document_";
		c.perm(permBase + (d == null ? "upload" : "update"));
		Map<String, Object> b = c.body();
		if (J.empty(J.s(b, "title"))) throw new J.Bad("Please enter the document title.");
		Map<String, Object> type = c.mine("documentTypes", J.s(b, "did"), "document type");
		if (!kind.equals(J.s(type, "entity"))) throw new J.Bad(J.s(type, "title") + " is not a document type for " + kind.toLowerCase());
		List<Map<String, Object>> files = new ArrayList<>();
		for (Map<String, Object> f : J.l(b, "docs")) {
			if (J.empty(J.s(f, "url"))) continue;
			// the app sends the caption typed for each file in "status"
			String caption = J.s(f, "status", J.s(f, "title", J.s(f, "url").replaceAll(".*/", "")));
			files.add(J.map("status", caption, "url", J.s(f, "url"), "thumb", J.s(f, "thumb", J.s(f, "url")), "title", caption, "actionType", "1"));
		}
		if (files.isEmpty()) throw new J.Bad("Please add at least one picture of the document.");
		if (J.b(type, "expire") && J.nOrNull(b, "expire") == null) throw new J.Bad("Please choose the expiry date.");
		if (d == null) {
			String entity = J.s(b, "entityId");
			docEntity(c, kind, entity);
			d = J.map("id", c.st.newId("doc"), "customerId", c.cid, "entityId", entity, "created", c.st.now());
			c.st.list("documents").add(d);
		}
		d.put("typeId", J.s(type, "id"));
		d.put("title", J.s(b, "title").trim());
		d.put("comment", J.s(b, "comment", ""));
		if (J.nOrNull(b, "expire") != null) d.put("expire", J.n(b, "expire"));
		else d.remove("expire");
		d.put("docs", files);
		return Call.ok("msg", "Document " + J.s(d, "title") + " saved.", "d", J.s(d, "id"));
	}

	static Map<String, Object> docDelete(Call c, String kind) {
		c.perm(kind.equals("CUSTOMER") ? "emp_customer_document_update" : kind.toLowerCase() + "_document_update");
		Map<String, Object> d = c.mine("documents", c.need("document_id"), "document");
		c.st.list("documents").remove(d);
		return Call.ok("msg", "Document " + J.s(d, "title") + " deleted.");
	}

	static Map<String, Object> docGet(Call c, String kind) {
		Map<String, Object> d = c.mine("documents", c.need("document_id"), "document");
		Map<String, Object> t = c.st.byId("documentTypes", J.s(d, "typeId"));
		List<Object> thumbs = new ArrayList<>();
		for (Map<String, Object> f : J.l(d, "docs")) thumbs.add(J.s(f, "url"));
		return Call.ok("title", J.s(d, "title"), "comment", J.s(d, "comment"), "expireDate", J.nOrNull(d, "expire"),
				"type", J.map("key", J.s(t, "id"), "value", J.s(t, "title"), "expire", J.b(t, "expire")), "thumb", thumbs, "docs", J.copy(J.l(d, "docs")));
	}

	static Map<String, Object> docTypes(Call c) {
		String entity = c.q("document_type_entity");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> t : c.st.of("documentTypes", c.cid))
			if (entity == null || entity.equalsIgnoreCase(J.s(t, "entity"))) l.add(J.map("key", J.s(t, "id"), "value", J.s(t, "title"), "expire", J.b(t, "expire")));
		return c.page(l, "No document types for " + entity);
	}

	// ---- messages, feedback, fuel, support, uploads

	static Map<String, Object> messages(Call c) {
		List<Map<String, Object>> ms = c.st.of("messages", c.cid);
		List<Object> l = new ArrayList<>();
		ms.sort(Comparator.comparing((Map<String, Object> m) -> J.n(m, "time")).reversed());
		for (Map<String, Object> m : ms) {
			long t = J.n(m, "time");
			l.add(J.map("msg", J.s(m, "msg"), "details", J.s(m, "details"), "friendlyDate", c.st.friendly(t), "id", J.s(m, "id")));
		}
		return c.page(l, "No messages");
	}

	static Map<String, Object> feedback(Call c) {
		Map<String, Object> b = c.body();
		if (J.empty(J.s(b, "message"))) throw new J.Bad("Please write your feedback.");
		c.st.list("feedback").add(J.map("userId", J.s(c.user, "id"), "customerId", c.cid, "type", J.s(b, "type"), "message", J.s(b, "message"), "device", J.m(b, "device"), "time", c.st.now()));
		return Call.ok("msg", "Thank you for your feedback.");
	}

	static Map<String, Object> fuelUpdate(Call c) {
		c.perm("fuel_setting_update");
		Map<String, Object> b = c.body();
		Map<String, Object> rate = J.m(b, "rate");
		if (J.empty(J.s(b, "currency"))) throw new J.Bad("Please choose a currency.");
		if (rate == null || rate.isEmpty()) throw new J.Bad("Please enter the fuel rates.");
		Map<String, Object> clean = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : rate.entrySet()) {
			double v = J.d(rate, e.getKey(), -1);
			if (v <= 0) throw new J.Bad("The rate of " + e.getKey() + " must be above 0.");
			clean.put(e.getKey(), v);
		}
		Map<String, Object> fuel = J.mm(c.account, "fuel");
		fuel.put("currency", J.s(b, "currency"));
		fuel.put("rate", clean);
		return Call.ok("currency", J.s(b, "currency"), "rate", J.copy(clean), "msg", "Fuel rates saved.");
	}

	static Map<String, Object> supportList(Call c) {
		List<Object> l = new ArrayList<>();
		String status = c.q("status");
		for (Map<String, Object> s : c.st.of("supportQueries", c.cid)) {
			if (status != null && !status.equalsIgnoreCase(J.s(s, "status"))) continue;
			boolean open = "OPEN".equals(J.s(s, "status"));
			l.add(J.map("details", J.map("id", J.s(s, "id"), "title", J.s(s, "query"), "status", J.s(s, "status"), "statusColor", open ? "#FB8C00" : "#43A047", "edit", open, "delete", false,
					"data", J.list(J.map("key", "Comment", "type", "text", "value", J.s(s, "comment", "")), J.map("key", "By", "type", "text", "value", J.s(s, "name", ""))))));
		}
		return c.page(l, "No support requests", "layout", 1);
	}

	static Map<String, Object> supportGet(Call c) {
		Map<String, Object> s = c.mine("supportQueries", c.need("support_id"), "support request");
		Map<String, Object> r = Call.ok();
		for (String k : new String[]{"comment", "email", "mobile", "name", "query", "remarks", "status"}) r.put(k, J.s(s, k, ""));
		r.put("action", "OPEN".equals(J.s(s, "status")));
		return r;
	}

	static Map<String, Object> supportCreate(Call c) {
		Map<String, Object> b = c.body();
		if (J.empty(J.s(b, "query"))) throw new J.Bad("Please choose what the request is about.");
		Map<String, Object> s = J.map("id", c.st.newId("sq"), "customerId", c.cid, "status", "OPEN", "remarks", "");
		for (String k : new String[]{"query", "comment", "name", "mobile", "email"}) s.put(k, J.s(b, k, ""));
		c.st.list("supportQueries").add(s);
		return Call.ok("msg", "Your request was sent.", "d", J.s(s, "id"));
	}

	static Map<String, Object> supportStatus(Call c) {
		Map<String, Object> s = c.mine("supportQueries", c.need("support_id"), "support request");
		s.put("remarks", c.q("remarks") == null ? "" : c.q("remarks"));
		s.put("status", "CLOSED");
		return Call.ok("msg", "Request closed.");
	}

	/** Choices of a form's select field: type = assets, places, geofences, drivers, users or groups; q filters. */
	static Map<String, Object> fieldSelect(Call c) {
		String type = c.q("type") == null ? "assets" : c.q("type");
		List<Object> l = new ArrayList<>();
		switch (type) {
			case "assets":
				for (Map<String, Object> a : c.assets()) l.add(J.map("key", J.s(a, "id"), "value", J.s(a, "title"), "title", J.s(a, "number")));
				break;
			case "users":
				for (Map<String, Object> u : members(c)) l.add(J.map("key", J.s(u, "id"), "value", (J.s(u, "firstName", "") + " " + J.s(u, "lastName", "")).trim(), "title", J.s(u, "email")));
				break;
			case "places":
			case "geofences":
			case "drivers":
			case "groups":
				for (Map<String, Object> o : c.st.of(type, c.cid)) l.add(J.map("key", J.s(o, "id"), "value", J.s(o, "title", J.s(o, "name"))));
				break;
			default:
				throw new J.Bad("Unknown list type " + type);
		}
		String q = c.q("q");
		if (q != null) l.removeIf(o -> !J.matches(J.m(o), q, "value", "title"));
		Map<String, Object> r = Call.ok("data", l);
		if (l.isEmpty()) r.put("ed", "Nothing to choose");
		return r;
	}

	static Map<String, Object> upload(Call c) {
		Map<String, Object> b = c.body();
		byte[] bytes = Media.decode(J.s(b, "data"));
		if (bytes == null || bytes.length == 0) throw new J.Bad("The upload holds no file data.");
		String name = J.s(b, "fileName", "upload");
		String type = J.s(b, "fileType", "image/png");
		if (!type.contains("/")) type = type.equalsIgnoreCase("pdf") ? "application/pdf" : "image/" + type.toLowerCase();
		String dir = J.s(b, "directory", "");
		String url = Media.keep(c.backend, (J.empty(dir) ? "" : dir + "-") + name, bytes, type);
		return Call.ok("url", url, "msg", "Uploaded.");
	}
}
