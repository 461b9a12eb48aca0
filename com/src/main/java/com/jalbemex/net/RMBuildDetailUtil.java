/*
 * Requests a building's details; the reply is mapped to RMBuildDetail on the network thread and,
 * if a listener is given, handed to it on the main thread.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.core.model.RMBuildDetail;

import org.json.JSONObject;

/**
 * 建筑详情
 */
public class RMBuildDetailUtil {

	public interface OnGetBuildDetailListener {
		void onFinished(RMBuildDetail result);
	}

	/**
	 * 异步请求建筑详情，结果在主线程回调
	 */
	public static void requestBuildDetail(String buildId, final OnGetBuildDetailListener listener) {
		RMHttp.post("/build/detail", RMHttp.body(RMHttp.key(), "buildid", buildId), json -> {
			RMBuildDetail r = new RMBuildDetail();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			// Parsing runs only on success; a missing build or buildid throws, and RMHttp.post
			// then remaps the reply to an error_code -1 result.
			if (r.error_code == 0) {
				JSONObject o = json.getJSONObject("build");
				BuildingInfo b = r.build = new BuildingInfo();
				b.buildId = o.getString("buildid");
				b.name = o.optString("name");
				b.address = o.optString("address");
				b.floors = RMHttp.strings(o.optJSONArray("floors"));
			}
			return r;
		}, listener == null ? null : listener::onFinished);
	}
}
