/*
 * Searches the POIs of a building by keywords. The keywords go through the shared body under
 * "keywords" and are posted to the POI search endpoint. On a zero error code the reply becomes an
 * RMPOIExts holding total and a list of POIExt entries. That result is passed to the listener set
 * here.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.POIExt;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;

/**
 * 按关键字搜索建筑内的POI（名称包含关键字），分页
 */
public class RMSearchPoiUtil extends RMSearchBase<RMSearchPoiUtil> {

	private String keywords;
	private OnSearchPOIExtListener listener;

	public RMSearchPoiUtil(String apiKey) {
		super(apiKey);
	}

	public RMSearchPoiUtil setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public RMSearchPoiUtil setOnSearchPOIExtListener(OnSearchPOIExtListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 发出异步请求，结果在主线程回调
	 */
	public void searchPoi() {
		// keywords is null if setKeywords was never called.
		RMHttp.post("/poi/search", body("keywords", keywords), json -> {
			RMPOIExts r = new RMPOIExts();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			// A non-zero code leaves total and poilist at their defaults.
			if (r.error_code == 0) {
				r.total = json.optInt("total");
				r.poilist = poilist(json, o -> {
					POIExt p = new POIExt();
					// poiNo, name, floor, x and y are required and throw JSONException when
					// absent; buildid and classname default to empty strings.
					p.poiNo = o.getInt("poiNo");
					p.name = o.getString("name");
					p.buildId = o.optString("buildid");
					p.floor = o.getString("floor");
					p.classname = o.optString("classname");
					p.x = RMHttp.getFloat(o, "x");
					p.y = RMHttp.getFloat(o, "y");
					return p;
				});
			}
			return r;
		}, listener == null ? null : listener::onSearchPOI);
	}
}
