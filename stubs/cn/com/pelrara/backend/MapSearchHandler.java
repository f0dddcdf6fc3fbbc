/*
 * Back-end half of the map search stand-in (stubs/com/baidu/mapapi/search/MKSearch.java): answers
 *   GET <server base>/mapsearch/<kind>?<params>
 * with the JSON that MKSearch reads (see its header for kinds, parameters and answers). The answers
 * are computed from the query over the places of a seed file (mapsearch-seed.txt beside this file:
 * places, bus stations and bus lines of a city):
 *   poi             places whose name, address or tags hold the keyword and whose tags hold the
 *                   type code (AMap's "type", e.g. 200300 toilets; either may be left out, not
 *                   both), either within radius metres of lat/lng (great-circle distance, nearest
 *                   first) or in the city
 *   poidetail       found when the uid is known
 *   reversegeocode  address of the nearest place (within 50 km) and the places within 1 km
 *   driving/walking one route of straight-line steps from start to end; a node without a point is
 *                   looked up by name among the places of its city
 *   transit         walk to a stop of the bus line that leaves the least walking, ride, walk on
 *                   (each line with the stops ridden through as its steps)
 *   busline         the stations of a bus line as its steps
 * Nothing found gives {"error":100}; an unknown kind answers 404.
 *
 * Register on an HttpServer: server.createContext("/mapsearch/", new MapSearchHandler());
 * (under a base path, "<base>/mapsearch/"). The seed is read from the system property
 * publicinspect.mapsearch.seed, else stubs/cn/com/pelrara/backend/mapsearch-seed.txt under the
 * working directory.
 */
package cn.com.pelrara.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapSearchHandler implements HttpHandler {

	static final String SEED_PROPERTY = "publicinspect.mapsearch.seed";
	static final String DEFAULT_SEED = "stubs/cn/com/pelrara/backend/mapsearch-seed.txt";

	static final int TYPE_PLACE = 0;
	static final int TYPE_STATION = 1;
	static final int TYPE_LINE = 2;

	/** A result page of the map search holds at most this many places. */
	static final int PAGE_SIZE = 10;
	static final int DEFAULT_RADIUS = 5000;
	static final double GEOCODE_MAX_DISTANCE = 50000;
	static final double GEOCODE_NEARBY = 1000;
	static final int NOT_FOUND = 100;

	/** One place of the seed. */
	static class Place {
		String uid;
		int type;
		String city;
		String district;
		String street;
		String name;
		String address;
		double lat;
		double lng;
		List<String> tags;
		List<String> stops;
	}

	private final List<Place> places = new ArrayList<Place>();
	private final Map<String, Place> byUid = new HashMap<String, Place>();

	public MapSearchHandler() throws IOException {
		this(new File(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
	}

	public MapSearchHandler(File seed) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t", -1);
				Place p = new Place();
				p.uid = f[0];
				p.type = Integer.parseInt(f[1]);
				p.city = f[2];
				p.district = f[3];
				p.street = f[4];
				p.name = f[5];
				p.address = f[6];
				p.lat = Double.parseDouble(f[7]);
				p.lng = Double.parseDouble(f[8]);
				p.tags = Arrays.asList(f[9].split(","));
				p.stops = f.length > 10 && !f[10].isEmpty() ? Arrays.asList(f[10].split(",")) : Collections.<String>emptyList();
				places.add(p);
				byUid.put(p.uid, p);
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String kind = path.substring(path.lastIndexOf('/') + 1);
			String answer = answer(kind, query(exchange.getRequestURI().getRawQuery()));
			byte[] body = (answer == null ? "{\"error\":404}" : answer).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** The JSON answer of one search, or null for an unknown kind. */
	String answer(String kind, Map<String, String> q) {
		if (kind.equals("poi"))
			return poi(q);
		if (kind.equals("poidetail"))
			return byUid.containsKey(q.get("uid")) ? "{\"error\":0}" : notFound();
		if (kind.equals("reversegeocode"))
			return reverseGeocode(q);
		if (kind.equals("driving"))
			return directRoute(q, "驾车", "行驶");
		if (kind.equals("walking"))
			return directRoute(q, "步行", "步行");
		if (kind.equals("transit"))
			return transit(q);
		if (kind.equals("busline"))
			return busLine(q);
		return null;
	}

	private String poi(Map<String, String> q) {
		String key = q.get("key") == null ? "" : q.get("key").trim();
		String type = q.get("type") == null ? "" : q.get("type").trim();
		if (key.isEmpty() && type.isEmpty())
			return notFound();
		final double[] center = point(q, "lat", "lng");
		String city = q.get("city");
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			if (!key.isEmpty() && !matches(p, key) || !type.isEmpty() && !p.tags.contains(type))
				continue;
			if (center != null) {
				if (distance(center[0], center[1], p.lat, p.lng) <= number(q.get("radius"), DEFAULT_RADIUS))
					found.add(p);
			} else if (sameCity(p.city, city)) {
				found.add(p);
			}
		}
		if (center != null)
			sortByDistance(found, center);
		if (found.isEmpty())
			return notFound();
		return "{\"error\":0,\"pois\":" + pois(found) + "}";
	}

	private String reverseGeocode(Map<String, String> q) {
		double[] pt = point(q, "lat", "lng");
		if (pt == null)
			return notFound();
		List<Place> near = new ArrayList<Place>();
		for (Place p : places)
			if (p.type == TYPE_PLACE && distance(pt[0], pt[1], p.lat, p.lng) <= GEOCODE_MAX_DISTANCE)
				near.add(p);
		if (near.isEmpty())
			return notFound();
		sortByDistance(near, pt);
		Place nearest = near.get(0);
		List<Place> around = new ArrayList<Place>();
		for (Place p : near)
			if (distance(pt[0], pt[1], p.lat, p.lng) <= GEOCODE_NEARBY)
				around.add(p);
		return "{\"error\":0,\"address\":" + str(nearest.city + nearest.district + nearest.street)
				+ ",\"district\":" + str(nearest.district) + ",\"street\":" + str(nearest.street)
				+ ",\"pois\":" + pois(around) + "}";
	}

	/** Driving or walking: one plan of one route, a straight line from start to end. */
	private String directRoute(Map<String, String> q, String mode, String verb) {
		Node start = node(q, "start", q.get("startCity"));
		Node end = node(q, "end", q.get("endCity"));
		if (start == null || end == null)
			return notFound();
		double d = distance(start.lat, start.lng, end.lat, end.lng);
		String route = route(mode + "全程约" + Math.round(d) + "米",
				step(start.lat, start.lng, "从" + start.name + "出发，向" + direction(start, end) + verb + Math.round(d) + "米"),
				step(end.lat, end.lng, "到达" + end.name));
		return "{\"error\":0,\"start\":" + start.json() + ",\"plans\":[{\"routes\":[" + route + "]}]}";
	}

	/**
	 * Transit: of the bus lines of the city, the one whose stops nearest to start and end leave the
	 * least walking (the two stops differ); walk, ride, walk.
	 */
	private String transit(Map<String, String> q) {
		String city = q.get("city");
		Node start = node(q, "start", city);
		Node end = node(q, "end", city);
		if (start == null || end == null)
			return notFound();
		Place bestLine = null;
		Place bestOn = null;
		Place bestOff = null;
		double bestWalk = Double.MAX_VALUE;
		for (Place line : places) {
			if (line.type != TYPE_LINE || !sameCity(line.city, city))
				continue;
			Place on = nearestStop(line, start);
			Place off = nearestStop(line, end);
			if (on == null || on == off)
				continue;
			double walk = distance(start.lat, start.lng, on.lat, on.lng) + distance(off.lat, off.lng, end.lat, end.lng);
			if (walk < bestWalk) {
				bestWalk = walk;
				bestLine = line;
				bestOn = on;
				bestOff = off;
			}
		}
		if (bestLine == null)
			return notFound();
		long walkOn = Math.round(distance(start.lat, start.lng, bestOn.lat, bestOn.lng));
		long walkOff = Math.round(distance(bestOff.lat, bestOff.lng, end.lat, end.lng));
		int stations = Math.abs(bestLine.stops.indexOf(bestOff.uid) - bestLine.stops.indexOf(bestOn.uid));
		String toStop = route("步行" + walkOn + "米到" + bestOn.name,
				step(start.lat, start.lng, "从" + start.name + "步行" + walkOn + "米到" + bestOn.name),
				step(bestOn.lat, bestOn.lng, "到达" + bestOn.name));
		String toEnd = route("步行" + walkOff + "米到达" + end.name,
				step(bestOff.lat, bestOff.lng, "从" + bestOff.name + "步行" + walkOff + "米到" + end.name),
				step(end.lat, end.lng, "到达" + end.name));
		int on = bestLine.stops.indexOf(bestOn.uid);
		int off = bestLine.stops.indexOf(bestOff.uid);
		StringBuilder ridden = new StringBuilder();
		for (int i = on; ; i += on < off ? 1 : -1) {
			Place stop = byUid.get(bestLine.stops.get(i));
			ridden.append(i == on ? "" : ",").append(step(stop.lat, stop.lng, stop.name));
			if (i == off)
				break;
		}
		String line = "{\"tip\":" + str("乘坐" + bestLine.name + "，经过" + stations + "站，在" + bestOff.name + "下车")
				+ ",\"steps\":[" + ridden + "]}";
		return "{\"error\":0,\"start\":" + start.json() + ",\"plans\":[{\"routes\":[" + toStop + "," + toEnd
				+ "],\"lines\":[" + line + "]}]}";
	}

	private String busLine(Map<String, String> q) {
		Place line = byUid.get(q.get("uid"));
		if (line == null || line.type != TYPE_LINE)
			return notFound();
		StringBuilder steps = new StringBuilder("[");
		for (String uid : line.stops) {
			Place stop = byUid.get(uid);
			if (stop == null)
				continue;
			if (steps.length() > 1)
				steps.append(',');
			steps.append(step(stop.lat, stop.lng, stop.name));
		}
		steps.append(']');
		return "{\"error\":0,\"route\":{\"tip\":" + str(line.name + "，共" + line.stops.size() + "站")
				+ ",\"steps\":" + steps + "}}";
	}

	/** A start or end node: its point if given, else the first place of the city whose name holds its name. */
	private Node node(Map<String, String> q, String prefix, String city) {
		String name = q.get(prefix + "Name");
		double[] pt = point(q, prefix + "Lat", prefix + "Lng");
		if (pt != null)
			return new Node(name == null || name.isEmpty() ? (prefix.equals("start") ? "起点" : "终点") : name, pt[0], pt[1]);
		if (name == null || name.trim().isEmpty())
			return null;
		for (Place p : places)
			if (p.type == TYPE_PLACE && p.name.contains(name.trim()) && sameCity(p.city, city))
				return new Node(p.name, p.lat, p.lng);
		return null;
	}

	private Place nearestStop(Place line, Node to) {
		Place nearest = null;
		double best = Double.MAX_VALUE;
		for (String uid : line.stops) {
			Place stop = byUid.get(uid);
			if (stop == null)
				continue;
			double d = distance(to.lat, to.lng, stop.lat, stop.lng);
			if (d < best) {
				best = d;
				nearest = stop;
			}
		}
		return nearest;
	}

	static class Node {
		final String name;
		final double lat;
		final double lng;

		Node(String name, double lat, double lng) {
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}

		String json() {
			return "{\"name\":" + str(name) + ",\"lat\":" + lat + ",\"lng\":" + lng + "}";
		}
	}

	private static boolean matches(Place p, String key) {
		if (p.name.contains(key) || p.address.contains(key))
			return true;
		for (String tag : p.tags)
			if (tag.equals(key))
				return true;
		return false;
	}

	/** Same city, with or without the trailing 市 ("武汉" is "武汉市"); no city asked matches any. */
	private static boolean sameCity(String placeCity, String asked) {
		if (asked == null || asked.trim().isEmpty())
			return true;
		return stripCity(placeCity).equals(stripCity(asked.trim()));
	}

	private static String stripCity(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** Great-circle distance in metres (haversine, mean earth radius). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** One of the eight compass directions from a to b, by the initial great-circle bearing. */
	private static String direction(Node a, Node b) {
		double lat1 = Math.toRadians(a.lat);
		double lat2 = Math.toRadians(b.lat);
		double dLng = Math.toRadians(b.lng - a.lng);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		return names[(int) Math.round(((bearing + 360) % 360) / 45) % 8];
	}

	private static void sortByDistance(List<Place> list, final double[] from) {
		Collections.sort(list, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(from[0], from[1], a.lat, a.lng), distance(from[0], from[1], b.lat, b.lng));
			}
		});
	}

	/** The point of two parameters in degrees, or null when either is absent or not a number. */
	private static double[] point(Map<String, String> q, String lat, String lng) {
		try {
			if (q.get(lat) == null || q.get(lng) == null)
				return null;
			return new double[] { Double.parseDouble(q.get(lat)), Double.parseDouble(q.get(lng)) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double number(String value, double fallback) {
		try {
			return value == null ? fallback : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String pois(List<Place> list) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < list.size() && i < PAGE_SIZE; i++) {
			Place p = list.get(i);
			if (i > 0)
				json.append(',');
			json.append("{\"uid\":").append(str(p.uid)).append(",\"name\":").append(str(p.name))
					.append(",\"address\":").append(str(p.address)).append(",\"lat\":").append(p.lat)
					.append(",\"lng\":").append(p.lng).append(",\"type\":").append(p.type)
					.append(",\"hasCaterDetails\":false}");
		}
		return json.append(']').toString();
	}

	private static String route(String tip, String... steps) {
		StringBuilder json = new StringBuilder("{\"tip\":").append(str(tip)).append(",\"steps\":[");
		for (int i = 0; i < steps.length; i++)
			json.append(i > 0 ? "," : "").append(steps[i]);
		return json.append("]}").toString();
	}

	private static String step(double lat, double lng, String content) {
		return "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"content\":" + str(content) + "}";
	}

	private static String notFound() {
		return "{\"error\":" + NOT_FOUND + "}";
	}

	static String str(String s) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				json.append('\\').append(c);
			else if (c < 0x20)
				json.append(String.format("\\u%04x", (int) c));
			else
				json.append(c);
		}
		return json.append('"').toString();
	}

	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}
}
