package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The movement of the assets of the backend stand-in. Each asset of data.json has a "plan": a path
 * (seed points in "paths") and a daily cycle of legs (drive the path, idle, stop, drive it back),
 * run between the plan's hours. From that, positions are computed for any time range up to now
 * (30 s apart while moving, sparser while standing), and trips and stoppages are cut from those
 * positions the way a tracking server cuts them from tracker reports.
 */
public final class Track {
	static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
	static final double WAVE = 0.6, WAVES = 3;

	/** One tracker report. */
	public static final class P {
		public long t;
		public double lat, lng, speed, heading;
		public boolean ign;
		public Integer bty;

		P(long t, double lat, double lng, double speed, double heading, boolean ign, Integer bty) {
			this.t = t;
			this.lat = lat;
			this.lng = lng;
			this.speed = speed;
			this.heading = heading;
			this.ign = ign;
			this.bty = bty;
		}
	}

	/** A run of reports: a trip (ignition on) or a stoppage (standing still). */
	public static final class Seg {
		public final List<P> pts = new ArrayList<>();
		public boolean trip;

		public P first() {
			return pts.get(0);
		}

		public P last() {
			return pts.get(pts.size() - 1);
		}

		public long start() {
			return first().t;
		}

		public long end() {
			return last().t;
		}

		public double km() {
			double d = 0;
			for (int i = 1; i < pts.size(); i++) d += dist(pts.get(i - 1), pts.get(i));
			return d;
		}

		public double maxSpeed() {
			double m = 0;
			for (P p : pts) m = Math.max(m, p.speed);
			return m;
		}

		public double minMovingSpeed() {
			double m = Double.MAX_VALUE;
			for (P p : pts) if (p.speed > 0) m = Math.min(m, p.speed);
			return m == Double.MAX_VALUE ? 0 : m;
		}

		/** Time with the engine on while standing still, in ms. */
		public long idle() {
			long ms = 0;
			for (int i = 1; i < pts.size(); i++) if (pts.get(i - 1).speed == 0 && pts.get(i - 1).ign) ms += pts.get(i).t - pts.get(i - 1).t;
			return ms;
		}
	}

	private final Store store;

	Track(Store store) {
		this.store = store;
	}

	/** The reports of an asset in [from, to], clipped to the history kept and to now. */
	public List<P> positions(Map<String, Object> asset, long from, long to) {
		List<P> out = new ArrayList<>();
		Map<String, Object> plan = J.m(asset, "plan");
		if (plan == null) return out;
		long now = store.now();
		long lo = Math.max(from, store.startOfDay(now) - (store.historyDays() - 1) * DAY);
		long hi = Math.min(to, now);
		if (asset.get("offlineHours") != null) hi = Math.min(hi, now - (long) (J.d(asset, "offlineHours") * HOUR));
		if (hi < lo) return out;
		double[][] pts = path(J.s(plan, "path"));
		double[] cum = cumulative(pts);
		boolean battery = J.b(asset, "battery");
		List<List<Object>> cycle = cycle(plan);
		double cycleMin = 0;
		for (List<Object> leg : cycle) cycleMin += ((Number) leg.get(1)).doubleValue();
		if (cycleMin <= 0) throw new J.Bad("The plan of " + J.s(asset, "id") + " has no time in its cycle");
		for (long day = store.startOfDay(lo); day <= hi; day = store.startOfDay(day + DAY + 2 * HOUR)) {
			long dayEnd = store.startOfDay(day + DAY + 2 * HOUR);
			long t0 = day + (long) (J.d(plan, "from") * HOUR), t1 = day + (long) (J.d(plan, "to", 24) * HOUR);
			park(out, pts[0], day, Math.min(t0, dayEnd), 15 * MIN, lo, hi, battery, day);
			long t = t0;
			boolean atEnd = false;
			while (t < Math.min(t1, dayEnd)) {
				for (List<Object> leg : cycle) {
					String kind = (String) leg.get(0);
					long dur = (long) (((Number) leg.get(1)).doubleValue() * MIN);
					long e = Math.min(t + dur, dayEnd);
					double[] here = atEnd ? pts[pts.length - 1] : pts[0];
					if (e > lo && t <= hi) {
						switch (kind) {
							case "drive":
							case "back":
								drive(out, pts, cum, kind.equals("back"), t, t + dur, e, lo, hi, battery, day);
								break;
							case "idle":
								for (long x = t; x < e; x += MIN) add(out, x, here, 0, 0, true, lo, hi, battery, day);
								break;
							default:
								park(out, here, t, e, 5 * MIN, lo, hi, battery, day);
						}
					}
					if (kind.equals("drive")) atEnd = true;
					if (kind.equals("back")) atEnd = false;
					t = e;
					if (t >= dayEnd) break;
				}
			}
			park(out, atEnd ? pts[pts.length - 1] : pts[0], t, dayEnd, 15 * MIN, lo, hi, battery, day);
		}
		return out;
	}

	/** The latest report at or before now, or null when the asset never reported. */
	public P latest(Map<String, Object> asset) {
		long now = store.now();
		List<P> l = positions(asset, now - 2 * DAY, now);
		if (l.isEmpty()) l = positions(asset, 0, now);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Trips (runs with the ignition on that move) and stoppages (runs standing still of at least minStop ms). */
	public List<Seg> segments(List<P> pts, long minStop) {
		List<Seg> out = new ArrayList<>();
		Seg cur = null;
		for (P p : pts) {
			if (p.ign) {
				if (cur == null || !cur.trip) {
					if (cur != null && !cur.trip) cur.pts.add(p);
					cur = new Seg();
					cur.trip = true;
					out.add(cur);
				}
				cur.pts.add(p);
			} else {
				if (cur != null && cur.trip) cur.pts.add(p);
				if (cur == null || cur.trip) {
					cur = new Seg();
					out.add(cur);
				}
				cur.pts.add(p);
			}
		}
		List<Seg> r = new ArrayList<>();
		for (Seg s : out) {
			if (s.trip && s.maxSpeed() > 0 && s.pts.size() > 1) r.add(s);
			if (!s.trip && s.end() - s.start() >= minStop) r.add(s);
		}
		return r;
	}

	public List<Seg> trips(Map<String, Object> asset, long from, long to) {
		List<Seg> r = new ArrayList<>();
		for (Seg s : segments(positions(asset, from - 6 * HOUR, to), 5 * MIN)) if (s.trip && s.start() >= from && s.start() <= to) r.add(s);
		return r;
	}

	public List<Seg> stoppages(Map<String, Object> asset, long from, long to, long minStop) {
		List<Seg> r = new ArrayList<>();
		for (Seg s : segments(positions(asset, from, to), minStop)) if (!s.trip) r.add(s);
		return r;
	}

	// ---- geometry

	double[][] path(String id) {
		Map<String, Object> p = J.m(J.m(store.root, "paths"), id);
		if (p == null) throw new J.Bad("unknown path " + id);
		List<?> l = (List<?>) p.get("pts");
		double[][] r = new double[l.size()][];
		for (int i = 0; i < l.size(); i++) {
			List<?> xy = (List<?>) l.get(i);
			r[i] = new double[]{((Number) xy.get(0)).doubleValue(), ((Number) xy.get(1)).doubleValue()};
		}
		return r;
	}

	static double[] cumulative(double[][] pts) {
		double[] c = new double[pts.length];
		for (int i = 1; i < pts.length; i++) c[i] = c[i - 1] + km(pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1]);
		return c;
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double dist(P a, P b) {
		return km(a.lat, a.lng, b.lat, b.lng);
	}

	static double bearing(double lat1, double lng1, double lat2, double lng2) {
		double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
		double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point at distance s (km) along the path, with the heading of its segment. */
	static double[] along(double[][] pts, double[] cum, double s) {
		int i = 1;
		while (i < pts.length - 1 && cum[i] < s) i++;
		double segLen = cum[i] - cum[i - 1];
		double f = segLen <= 0 ? 0 : Math.max(0, Math.min(1, (s - cum[i - 1]) / segLen));
		double lat = pts[i - 1][0] + f * (pts[i][0] - pts[i - 1][0]);
		double lng = pts[i - 1][1] + f * (pts[i][1] - pts[i - 1][1]);
		return new double[]{lat, lng, bearing(pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1])};
	}

	@SuppressWarnings("unchecked")
	private static List<List<Object>> cycle(Map<String, Object> plan) {
		return (List<List<Object>>) plan.get("cycle");
	}

	private void drive(List<P> out, double[][] pts, double[] cum, boolean back, long start, long end, long cut, long lo, long hi, boolean battery, long day) {
		double len = cum[cum.length - 1], dur = end - start, avg = len / (dur / HOUR);
		for (long x = start; x < cut; x += 30_000) {
			double u = (x - start) / dur;
			double s = len * (u - WAVE * Math.sin(2 * Math.PI * WAVES * u) / (2 * Math.PI * WAVES));
			double v = avg * (1 - WAVE * Math.cos(2 * Math.PI * WAVES * u));
			double[] at = along(pts, cum, back ? len - s : s);
			double heading = back ? (at[2] + 180) % 360 : at[2];
			add(out, x, at, Math.max(1, Math.round(v * 10) / 10.0), heading, true, lo, hi, battery, day);
		}
	}

	private void park(List<P> out, double[] at, long from, long to, long step, long lo, long hi, boolean battery, long day) {
		for (long x = from; x < to; x += step) add(out, x, at, 0, 0, false, lo, hi, battery, day);
	}

	private void add(List<P> out, long t, double[] at, double speed, double heading, boolean ign, long lo, long hi, boolean battery, long day) {
		if (t < lo || t > hi) return;
		Integer bty = battery ? (int) Math.round(100 - 60.0 * (t - day) / DAY) : null;
		out.add(new P(t, round6(at[0]), round6(at[1]), speed, Math.round(heading), ign, bty));
	}

	static double round6(double v) {
		return Math.round(v * 1e6) / 1e6;
	}
}
