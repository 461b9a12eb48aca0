/*
 * Requests one floor's details and maps the reply to RMFloorDetail on the network thread; a given
 * listener receives it on the main thread.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.Floor;
import com.jalbemex.core.model.RMFloorDetail;

import org.json.JSONObject;

/**
 * 楼层详情
 */
public class RMFloorDetailUtil {

	public interface OnGetFloorDetailListener {
		void onFinished(RMFloorDetail result);
	}

	/**
	 * 异步请求楼层详情，结果在主线程回调
	 */
	public static void requestFloorDetail(String buildId, String floor, final OnGetFloorDetailListener listener) {
		RMHttp.post("/floor/detail", RMHttp.body(RMHttp.key(), "buildid", buildId, "floor", floor), json -> {
			RMFloorDetail r = new RMFloorDetail();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			if (r.error_code == 0) {
				JSONObject o = json.getJSONObject("floor");
				Floor f = r.floor = new Floor();
				// buildid and floor are required and throw if absent; name defaults to an empty
				// string and version to -1.
				f.buildId = o.getString("buildid");
				f.floor = o.getString("floor");
				f.name = o.optString("name");
				f.version = o.optInt("version", -1);
			}
			return r;
		}, listener == null ? null : listener::onFinished);
	}
}
