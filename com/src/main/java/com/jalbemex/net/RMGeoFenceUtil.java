/*
 * Requests a building's geofences and maps each reply entry to a Fence on the network thread; a
 * given listener receives the RMGeoFences on the main thread.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.Fence;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.RMGeoFences;
import com.jalbemex.net.ifs.OnGeoFencesFetchedListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 建筑的电子围栏
 */
public class RMGeoFenceUtil {

	/**
	 * 异步请求建筑的电子围栏，结果在主线程回调
	 */
	public static void requestGeoFences(String buildId, final OnGeoFencesFetchedListener listener) {
		RMHttp.post("/fence/list", RMHttp.body(RMHttp.key(), "buildid", buildId), json -> {
			RMGeoFences r = new RMGeoFences();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			if (r.error_code == 0) {
				JSONArray a = json.getJSONArray("fences");
				r.fences = new ArrayList<>();
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					Fence f = new Fence();
					// id, type and points are required: one bad fence throws and turns the whole
					// result into error_code -1.
					f.id = o.getInt("id");
					f.name = o.optString("name");
					f.type = o.getInt("type");
					f.buildid = o.optString("buildid");
					f.floor = o.optString("floor");
					// A missing radius becomes 0; radius matters only for type 1 fences.
					f.radius = (float) o.optDouble("radius", 0);
					f.points = new ArrayList<>();
					JSONArray p = o.getJSONArray("points");
					for (int k = 0; k < p.length(); k++) {
						// Points carry only x and y; their floor and building stay null, and the
						// fence's own fields hold those values.
						f.points.add(new Location(RMHttp.getFloat(p.getJSONObject(k), "x"), RMHttp.getFloat(p.getJSONObject(k), "y")));
					}
					r.fences.add(f);
				}
			}
			return r;
		}, listener == null ? null : listener::onGeoFencesFetched);
	}
}
