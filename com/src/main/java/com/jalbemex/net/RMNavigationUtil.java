/*
 * Plans a route by turning the start, end and optional via POIs into JSON points and posting them,
 * with the building id and the to-door flag, through RMHttp.post. The lambda given to RMHttp.post
 * turns the reply into an RMRoute. On a zero error code it fills distance and one NavigatePoint
 * per entry of pointlist; on any other code only the code and message are set. The result goes to
 * listener.onFinished, or null is passed as the callback when no listener is given.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMRoute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 路线规划
 */
public class RMNavigationUtil {

	public interface OnNavigationListener {
		void onFinished(RMRoute route);
	}

	/**
	 * 异步规划从 start 经 viaPoints 到 end 的路线，结果（失败时 error_code != 0）在主线程回调，每次请求恰好一次
	 *
	 * @param viaPoints 途经点，可为null
	 * @param option1   SDK总是传true（含义不明，不发送）
	 * @param toDoor    是否到店门口
	 * @param option2   SDK总是传true（含义不明，不发送）
	 */
	public static void requestNavigation(String buildId, POI start, POI end, ArrayList<POI> viaPoints, boolean option1,
			boolean toDoor, boolean option2, final OnNavigationListener listener) {
		// A null viaPoints leaves via as null, so the body gets null under "via"; an empty list
		// gives an empty list.
		ArrayList<JSONObject> via = null;
		if (viaPoints != null) {
			via = new ArrayList<>();
			for (POI p : viaPoints) {
				// point maps a null element to null, so via can hold nulls.
				via.add(point(p));
			}
		}
		RMHttp.post("/route/plan", RMHttp.body(RMHttp.key(), "buildid", buildId, "start", point(start),
				"end", point(end), "via", via, "todoor", toDoor), json -> {
			RMRoute r = new RMRoute();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			// Set before the error check, so a failed reply still carries an empty list rather
			// than null.
			r.pointlist = new ArrayList<>();
			if (r.error_code == 0) {
				r.distance = RMHttp.getFloat(json, "distance");
				// getJSONArray throws JSONException when a success reply has no pointlist; floor
				// and buildid below are required in the same way.
				JSONArray a = json.getJSONArray("pointlist");
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					NavigatePoint p = new NavigatePoint();
					p.x = RMHttp.getFloat(o, "x");
					p.y = RMHttp.getFloat(o, "y");
					p.floor = o.getString("floor");
					p.buildId = o.getString("buildid");
					p.important = o.optBoolean("important");
					p.action = o.optInt("action");
					p.desc = o.optString("desc");
					// A point without distance gets 0.
					p.distance = (float) o.optDouble("distance", 0);
					JSONObject around = o.optJSONObject("aroundpoi");
					// aroundpoi is optional; without it the three around fields keep their
					// defaults.
					if (around != null) {
						p.aroundPoiName = around.optString("name");
						p.aroundPoiX = RMHttp.getFloat(around, "x");
						p.aroundPoiY = RMHttp.getFloat(around, "y");
					}
					r.pointlist.add(p);
				}
			}
			return r;
		}, listener == null ? null : listener::onFinished);
	}

	private static JSONObject point(POI p) {
		// A null POI becomes null, for example an absent start or end.
		if (p == null) {
			return null;
		}
		try {
			// putOpt leaves out a key whose value is null. put with a double throws JSONException
			// for NaN or infinite x or y, and that is rethrown unchecked.
			return new JSONObject().putOpt("buildid", p.getBuildId()).putOpt("floor", p.getFloor())
					.putOpt("name", p.name).put("x", p.getX()).put("y", p.getY());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
