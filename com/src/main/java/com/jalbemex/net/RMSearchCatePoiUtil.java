/*
 * Searches the POIs of a building by category. The list of class ids goes through the shared body
 * under "classid" and is posted to the category search endpoint. On a zero error code the reply
 * becomes an RMPOIs holding total and a POI list built entry by entry. That result is passed to
 * the listener set on this instance.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;

/**
 * 按分类搜索建筑内的POI（属于任一分类id），分页
 */
public class RMSearchCatePoiUtil extends RMSearchBase<RMSearchCatePoiUtil> {

	private ArrayList<String> classIds;
	private OnSearchPoiListener listener;

	public RMSearchCatePoiUtil(String apiKey) {
		super(apiKey);
	}

	/** 分类id（CateInfo.id） */
	public RMSearchCatePoiUtil setClassid(ArrayList<String> classIds) {
		this.classIds = classIds;
		return this;
	}

	public RMSearchCatePoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 发出异步请求，结果在主线程回调
	 */
	public void searchPoi() {
		// classIds is sent as it stands, so it is null if setClassid was never called.
		RMHttp.post("/poi/category_search", body("classid", classIds), json -> {
			RMPOIs r = new RMPOIs();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			// On a non-zero code total and poilist keep their defaults.
			if (r.error_code == 0) {
				r.total = json.optInt("total");
				// floor, poiNo, name, x and y must be present or JSONException is thrown; buildid,
				// style and classname fall back to empty or 0.
				r.poilist = poilist(json, o -> new POI(o.optString("buildid"), o.getString("floor"), o.getInt("poiNo"),
						o.getString("name"), RMHttp.getFloat(o, "x"), RMHttp.getFloat(o, "y"), o.optInt("style"),
						o.optString("classname")));
			}
			return r;
		}, listener == null ? null : listener::onSearchPoi);
	}
}
