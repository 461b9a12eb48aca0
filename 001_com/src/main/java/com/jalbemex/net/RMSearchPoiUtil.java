package com.jalbemex.net;

import com.jalbemex.common.model.POIExt;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 按关键字搜索建筑内的POI（名称包含关键字），分页
 */
public class RMSearchPoiUtil {

	private final String apiKey;
	private String buildId;
	private String floor;
	private String keywords;
	private int pageIndex = 1;
	private int pageSize = 10;
	private OnSearchPOIExtListener listener;

	public RMSearchPoiUtil(String apiKey) {
		this.apiKey = apiKey;
	}

	public RMSearchPoiUtil setBuildid(String buildId) {
		this.buildId = buildId;
		return this;
	}

	/** 楼层，null = 全部楼层 */
	public RMSearchPoiUtil setFloor(String floor) {
		this.floor = floor;
		return this;
	}

	public RMSearchPoiUtil setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	/** 页码，从1起 */
	public RMSearchPoiUtil setPageindex(int pageIndex) {
		this.pageIndex = pageIndex;
		return this;
	}

	public RMSearchPoiUtil setPagesize(int pageSize) {
		this.pageSize = pageSize;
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
		final OnSearchPOIExtListener l = listener;
		RMHttp.post("/poi/search", RMHttp.body(apiKey, "buildid", buildId, "floor", floor, "keywords", keywords,
				"pageindex", pageIndex, "pagesize", pageSize), json -> {
			RMPOIExts r = new RMPOIExts();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			if (r.error_code == 0) {
				r.total = json.optInt("total");
				r.poilist = new ArrayList<>();
				JSONArray a = json.getJSONArray("poilist");
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					POIExt p = new POIExt();
					p.poiNo = o.getInt("poiNo");
					p.name = o.getString("name");
					p.buildId = o.optString("buildid");
					p.floor = o.getString("floor");
					p.classname = o.optString("classname");
					p.x = RMHttp.f(o, "x");
					p.y = RMHttp.f(o, "y");
					r.poilist.add(p);
				}
			}
			return r;
		}, l == null ? null : l::onSearchPOI);
	}
}
