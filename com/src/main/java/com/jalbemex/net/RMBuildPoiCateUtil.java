/*
 * Requests a building's POI categories and maps the reply to RMCateList on the network thread; a
 * given listener receives it on the main thread.
 */
package com.jalbemex.net;

import com.jalbemex.core.model.CateInfo;
import com.jalbemex.core.model.RMCateList;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 建筑的POI分类
 */
public class RMBuildPoiCateUtil {

	public interface OnGetBuildPoiCateListener {
		void onFinished(RMCateList result);
	}

	/**
	 * 异步请求建筑的POI分类，结果在主线程回调
	 */
	public static void requestBuildPoiCate(String buildId, final OnGetBuildPoiCateListener listener) {
		RMHttp.post("/poi/categories", RMHttp.body(RMHttp.key(), "buildid", buildId), json -> {
			RMCateList r = new RMCateList();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			if (r.error_code == 0) {
				JSONArray a = json.getJSONArray("catelist");
				r.catelist = new ArrayList<>();
				for (int i = 0; i < a.length(); i++) {
					CateInfo c = new CateInfo();
					// id is required, so a category without one throws and the whole result
					// becomes error_code -1; a missing name becomes an empty string.
					c.id = a.getJSONObject(i).getString("id");
					c.name = a.getJSONObject(i).optString("name");
					r.catelist.add(c);
				}
			}
			return r;
		}, listener == null ? null : listener::onFinished);
	}
}
