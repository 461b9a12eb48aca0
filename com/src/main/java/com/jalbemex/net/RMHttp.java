package com.jalbemex.net;

import android.os.Handler;
import android.os.Looper;

import com.jalbemex.core.XunluMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络层共用的HTTP助手。
 * <p>
 * 每个请求都是 POST {@code XunluMap.getServerUrl() + 路径}，请求体为JSON (UTF-8)，都含 key (应用key)；
 * 应答为JSON，都含 error_code (int, 0 = 成功) 和 error_msg (String)。
 * 请求在一个后台线程上依次执行，结果在主线程交给监听者，每个请求恰好一次；
 * 连接、HTTP状态、应答解析出错时结果为 error_code = -1, error_msg = 原因。
 * 坐标单位为米，y 向下为正。SDK内部使用（public 只为 statistics 子包）。
 * <pre>
 * /build/detail           {key, buildid}
 *                         -> {build: {buildid, name, address, floors: [楼层名]}}
 * /floor/detail           {key, buildid, floor}
 *                         -> {floor: {buildid, floor, name, version (楼层地图文件版本)}}
 * /fence/list             {key, buildid}
 *                         -> {fences: [{id, name, type (1 圆形 / 2 多边形 / 3 其他), buildid, floor, radius,
 *                                       points: [{x, y}] (圆形: 圆心; 多边形: 顶点)}]}
 * /poi/categories         {key, buildid}
 *                         -> {catelist: [{id, name}]}
 * /poi/search             {key, buildid, floor (缺省 = 全部楼层), keywords (名称包含), pageindex (从1起), pagesize}
 *                         -> {total, poilist: [poi]}
 * /poi/category_search    {key, buildid, floor (缺省 = 全部楼层), classid: [分类id], pageindex (从1起), pagesize}
 *                         -> {total, poilist: [poi]}
 *                         poi = {poiNo, name, buildid, floor, classid, classname, style, x, y}
 * /map/download           {key, buildid, floor, version (本地文件版本, -1 = 没有)}
 *                         -> {version, data (楼层地图文件, Base64)}; 服务端没有更新的版本时 -> {version} 不含 data
 * /route/plan             {key, buildid, start: pt, end: pt, via: [pt] (可缺省), todoor}, pt = {buildid, floor, name, x, y}
 *                         -> {distance (米), pointlist: [{x, y, floor, buildid, important, action, desc,
 *                                                         distance (到下一点, 米), aroundpoi: {name, x, y}}]}
 * /statistics             {key, userid, event (app_open / app_close), buildid, floor}
 *                         -> {}
 * </pre>
 */
public final class RMHttp {

	/** 应答JSON转结果对象（后台线程；出错时以 {error_code: -1, error_msg} 调用） */
	public interface Reply<R> {
		/**
		 * Must not throw for the error JSON, or no result is delivered for that request.
		 */
		R map(JSONObject json) throws Exception;
	}

	public interface Done<R> {
		void done(R result);
	}

	/**
	 * A single daemon thread runs requests one at a time in submit order and does not keep the
	 * process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "rm-net");
		t.setDaemon(true);
		return t;
	});

	private RMHttp() {
	}

	/**
	 * reply always runs on the network thread. done, if not null, runs once on the main thread.
	 * The bound listener is taken at call time, so changing it later does not affect requests
	 * already posted.
	 */
	public static <R> void post(final String path, final JSONObject body, final Reply<R> reply, final Done<R> done) {
		EXECUTOR.execute(() -> {
			R result;
			try {
				result = reply.map(request(path, body));
			} catch (Exception e) {
				try {
					// On any failure reply sees error_code -1 and the exception text as error_msg.
					// A throw here ends the task and the caller gets nothing.
					result = reply.map(new JSONObject().put("error_code", -1).put("error_msg", String.valueOf(e)));
				} catch (Exception unexpected) {
					throw new IllegalStateException(unexpected);
				}
			}
			if (done != null) {
				final R r = result;
				// Results are posted to the main looper in the order their requests finished.
				new Handler(Looper.getMainLooper()).post(() -> done.done(r));
			}
		});
	}

	private static JSONObject request(String path, JSONObject body) throws IOException, JSONException {
		String base = XunluMap.getInstance().getServerUrl();
		// Before init there is no server address, and the request reports error_code -1.
		if (base == null) {
			throw new IOException("XunluMap.init has not been called");
		}
		// Trailing slashes are stripped so that base and path join with exactly one slash; "api/"
		// plus "/map/download" gives "api/map/download".
		HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
		try {
			// A slow server fails after 10 s to connect or 30 s without data.
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200 is an error, including other 2xx codes.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode() + " " + path);
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					text.write(buf, 0, n);
				}
			}
			return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			// Disconnects on success and on every error path.
			c.disconnect();
		}
	}

	/** 请求体：key 加上成对的名字和值（null 值省略，集合转为JSON数组） */
	public static JSONObject body(String key, Object... namesAndValues) {
		// namesAndValues must alternate name and value; an odd count throws. putOpt omits null
		// values and a null key entirely rather than sending JSON null.
		JSONObject o = new JSONObject();
		try {
			o.putOpt("key", key);
			for (int i = 0; i < namesAndValues.length; i += 2) {
				Object v = namesAndValues[i + 1];
				o.putOpt((String) namesAndValues[i], v instanceof Collection ? new JSONArray((Collection<?>) v) : v);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static String key() {
		return XunluMap.getInstance().getApiKey();
	}

	/** 应答的 error_code，缺失视为失败 */
	static int code(JSONObject json) {
		// A reply without error_code counts as a failure, -1.
		return json.optInt("error_code", -1);
	}

	static float getFloat(JSONObject o, String name) throws JSONException {
		return (float) o.getDouble(name);
	}

	static List<String> strings(JSONArray a) throws JSONException {
		List<String> list = new ArrayList<>();
		// A null array gives an empty list.
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}
}
