package com.jalbemex.net.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for the maker's map service (the server the SDK's net layer com.jalbemex.net talks to; the endpoints
 * are documented at the top of com.jalbemex.net.RMHttp). An in-process com.sun.net.httpserver server on 127.0.0.1,
 * port 0, started by tests and the example: {@code MapServiceStub s = MapServiceStub.start(); XunluMap.init(key,
 * user, s.baseUrl()); ... s.stop();}.
 * <p>
 * Data: System.getProperty("stubs.data") (stubs/data/): service.json (buildings with floors, a lift position,
 * categories, POIs, fences) and the floor files {@code <buildid>_<floor>.json} (their "version" field is the floor
 * version). Searches filter and page the POIs, the download compares versions, the route is computed from the
 * request, statistics events and request paths are kept in memory for tests.
 */
public final class MapServiceStub {

	private final HttpServer server;
	private final File dataDir;
	private final JSONArray buildings;
	private final List<JSONObject> events = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();

	private MapServiceStub(File dataDir) throws IOException {
		this.dataDir = dataDir;
		try {
			buildings = new JSONObject(read(new File(dataDir, "service.json"))).getJSONArray("buildings");
		} catch (JSONException e) {
			throw new IOException("bad service.json", e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static MapServiceStub start() throws IOException {
		return new MapServiceStub(new File(System.getProperty("stubs.data")));
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** statistics events received so far: {key, userid, event, buildid, floor} */
	public synchronized List<JSONObject> events() {
		return new ArrayList<>(events);
	}

	/** paths of the requests received so far */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JSONObject reply;
		try (InputStream in = ex.getRequestBody()) {
			synchronized (this) {
				requests.add(path);
			}
			reply = reply(path, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			reply = error(2, "bad request: " + e.getMessage());
		} catch (IOException e) {
			reply = error(5, "server error: " + e);
		}
		if (reply == null) {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			ex.close();
			return;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** the reply to a request, null for an unknown path */
	private JSONObject reply(String path, JSONObject req) throws JSONException, IOException {
		if (req.optString("key").isEmpty()) {
			return error(2, "missing key");
		}
		if (path.equals("/statistics")) {
			synchronized (this) {
				events.add(req);
			}
			return ok();
		}
		JSONObject b = null;
		for (int i = 0; i < buildings.length(); i++) {
			if (buildings.getJSONObject(i).getString("buildid").equals(req.optString("buildid"))) {
				b = buildings.getJSONObject(i);
			}
		}
		if (b == null) {
			return error(1, "unknown building " + req.optString("buildid"));
		}
		String id = b.getString("buildid");
		switch (path) {
			case "/build/detail": {
				JSONArray floors = new JSONArray();
				for (int i = 0; i < b.getJSONArray("floors").length(); i++) {
					floors.put(b.getJSONArray("floors").getJSONObject(i).getString("floor"));
				}
				return ok().put("build", new JSONObject().put("buildid", id).put("name", b.getString("name"))
						.put("address", b.getString("address")).put("floors", floors));
			}
			case "/floor/detail": {
				JSONObject f = floor(b, req.optString("floor"));
				return f == null ? error(3, "unknown floor " + req.optString("floor")) : ok().put("floor", new JSONObject()
						.put("buildid", id).put("floor", f.getString("floor")).put("name", f.getString("name"))
						.put("version", version(id, f.getString("floor"))));
			}
			case "/fence/list": {
				JSONArray fences = new JSONArray();
				for (int i = 0; i < b.getJSONArray("fences").length(); i++) {
					fences.put(new JSONObject(b.getJSONArray("fences").getJSONObject(i).toString()).put("buildid", id));
				}
				return ok().put("fences", fences);
			}
			case "/poi/categories":
				return ok().put("catelist", b.getJSONArray("categories"));
			case "/poi/search":
			case "/poi/category_search":
				return search(b, req, path.equals("/poi/search"));
			case "/map/download": {
				if (floor(b, req.optString("floor")) == null) {
					return error(3, "unknown floor " + req.optString("floor"));
				}
				File file = new File(dataDir, id + "_" + req.getString("floor") + ".json");
				int version = version(id, req.getString("floor"));
				if (version < 0) {
					return error(4, "no map for floor " + req.getString("floor"));
				}
				JSONObject r = ok().put("version", version);
				if (version > req.optInt("version", -1)) {
					r.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
				}
				return r;
			}
			case "/route/plan":
				return route(b, req);
			default:
				return null;
		}
	}

	private JSONObject search(JSONObject b, JSONObject req, boolean byKeyword) throws JSONException {
		int index = req.optInt("pageindex", 1), size = req.optInt("pagesize", 10);
		if (index < 1 || size < 1) {
			return error(2, "bad paging " + index + "/" + size);
		}
		String keyword = req.optString("keywords").trim().toLowerCase();
		List<String> classIds = new ArrayList<>();
		JSONArray ids = req.optJSONArray("classid");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			classIds.add(ids.getString(i));
		}
		if (!byKeyword && classIds.isEmpty()) {
			return error(2, "missing classid");
		}
		String floor = req.optString("floor");
		JSONArray all = b.getJSONArray("pois"), page = new JSONArray();
		int total = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			boolean match = byKeyword ? p.getString("name").toLowerCase().contains(keyword)
					: classIds.contains(p.getString("classid"));
			if (match && (floor.isEmpty() || floor.equals(p.getString("floor")))) {
				if (total++ / size == index - 1) {
					page.put(new JSONObject(p.toString()).put("buildid", b.getString("buildid"))
							.put("classname", className(b, p.getString("classid"))));
				}
			}
		}
		return ok().put("total", total).put("poilist", page);
	}

	/**
	 * Plain route: straight legs start → via… → end; a leg to another floor goes through the building's lift
	 * (lift point on both floors). distance = length of the legs on the floors.
	 */
	private JSONObject route(JSONObject b, JSONObject req) throws JSONException {
		List<JSONObject> stops = new ArrayList<>();
		stops.add(req.getJSONObject("start"));
		JSONArray via = req.optJSONArray("via");
		for (int i = 0; via != null && i < via.length(); i++) {
			stops.add(via.getJSONObject(i));
		}
		stops.add(req.getJSONObject("end"));
		for (JSONObject s : stops) {
			if (floor(b, s.optString("floor")) == null) {
				return error(3, "unknown floor " + s.optString("floor"));
			}
		}
		JSONObject lift = b.getJSONObject("lift");
		List<JSONObject> pts = new ArrayList<>();
		pts.add(point(b, stops.get(0), true, 0, "从" + stops.get(0).optString("name", "起点") + "出发"));
		for (int i = 1; i < stops.size(); i++) {
			String from = stops.get(i - 1).getString("floor"), to = stops.get(i).getString("floor");
			if (!from.equals(to)) {
				pts.add(point(b, new JSONObject(lift.toString()).put("floor", from), true, 9, "乘电梯到" + to));
				pts.add(point(b, new JSONObject(lift.toString()).put("floor", to), false, 1, "出电梯"));
			}
			pts.add(point(b, stops.get(i), false, 0, i == stops.size() - 1
					? "到达" + stops.get(i).optString("name", "终点") : "经过" + stops.get(i).optString("name")));
		}
		double total = 0;
		for (int i = 0; i < pts.size(); i++) {
			JSONObject p = pts.get(i);
			double d = 0;
			if (i + 1 < pts.size() && pts.get(i + 1).getString("floor").equals(p.getString("floor"))) {
				d = Math.hypot(pts.get(i + 1).getDouble("x") - p.getDouble("x"), pts.get(i + 1).getDouble("y") - p.getDouble("y"));
			}
			p.put("distance", d);
			total += d;
			if (i > 0 && i + 1 < pts.size() && p.getInt("action") == 0) {
				turn(pts.get(i - 1), p, pts.get(i + 1));
			}
		}
		return ok().put("distance", total).put("pointlist", new JSONArray(pts));
	}

	/** action at b on a → b → c (same floor): 1 straight, 2-4 left, 5-7 right (slight/turn/sharp), 8 turn back */
	private static void turn(JSONObject a, JSONObject b, JSONObject c) throws JSONException {
		double x1 = b.getDouble("x") - a.getDouble("x"), y1 = b.getDouble("y") - a.getDouble("y");
		double x2 = c.getDouble("x") - b.getDouble("x"), y2 = c.getDouble("y") - b.getDouble("y");
		double cross = x1 * y2 - y1 * x2, angle = Math.toDegrees(Math.atan2(Math.abs(cross), x1 * x2 + y1 * y2));
		int action = angle < 20 ? 1 : angle < 60 ? 2 : angle < 120 ? 3 : angle < 170 ? 4 : 8;
		if (action > 1 && action < 8 && cross > 0) {
			action += 3; // y grows downward: a positive cross product turns right
		}
		String[] words = {"", "直行", "向左前方", "左转", "向左后方", "向右前方", "右转", "向右后方", "掉头"};
		b.put("action", action).put("important", action != 1).put("desc", words[action] + "，" + b.getString("desc"));
	}

	private JSONObject point(JSONObject b, JSONObject at, boolean important, int action, String desc) throws JSONException {
		JSONObject near = null;
		double best = Double.MAX_VALUE;
		JSONArray pois = b.getJSONArray("pois");
		for (int i = 0; i < pois.length(); i++) {
			JSONObject p = pois.getJSONObject(i);
			double d = Math.hypot(p.getDouble("x") - at.getDouble("x"), p.getDouble("y") - at.getDouble("y"));
			if (p.getString("floor").equals(at.getString("floor")) && d < best) {
				best = d;
				near = new JSONObject().put("name", p.getString("name")).put("x", p.getDouble("x")).put("y", p.getDouble("y"));
			}
		}
		return new JSONObject().put("x", at.getDouble("x")).put("y", at.getDouble("y")).put("floor", at.getString("floor"))
				.put("buildid", b.getString("buildid")).put("important", important).put("action", action)
				.put("desc", desc).putOpt("aroundpoi", near);
	}

	private static JSONObject floor(JSONObject b, String floor) throws JSONException {
		JSONArray floors = b.getJSONArray("floors");
		for (int i = 0; i < floors.length(); i++) {
			if (floors.getJSONObject(i).getString("floor").equals(floor)) {
				return floors.getJSONObject(i);
			}
		}
		return null;
	}

	private static String className(JSONObject b, String classId) throws JSONException {
		JSONArray cates = b.getJSONArray("categories");
		for (int i = 0; i < cates.length(); i++) {
			if (cates.getJSONObject(i).getString("id").equals(classId)) {
				return cates.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	/** version of the floor file, -1 if there is none */
	private int version(String buildId, String floor) throws JSONException {
		File file = new File(dataDir, buildId + "_" + floor + ".json");
		try {
			return file.isFile() ? new JSONObject(read(file)).getInt("version") : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error_code", 0).put("error_msg", "");
	}

	private static JSONObject error(int code, String msg) {
		try {
			return new JSONObject().put("error_code", code).put("error_msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
