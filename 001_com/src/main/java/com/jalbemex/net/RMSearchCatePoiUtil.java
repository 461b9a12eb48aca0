package com.jalbemex.net;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 按分类搜索建筑内的POI（属于任一分类id），分页
 */
public class RMSearchCatePoiUtil {

	private final String apiKey;
	private String buildId;
	private String floor;
	private ArrayList<String> classIds;
	private int pageIndex = 1;
	private int pageSize = 10;
	private OnSearchPoiListener listener;

	public RMSearchCatePoiUtil(String apiKey) {
		this.apiKey = apiKey;
	}

	public RMSearchCatePoiUtil setBuildid(String buildId) {
		this.buildId = buildId;
		return this;
	}

	/** 楼层，null = 全部楼层 */
	public RMSearchCatePoiUtil setFloor(String floor) {
		this.floor = floor;
		return this;
	}

	/** 分类id（CateInfo.id） */
	public RMSearchCatePoiUtil setClassid(ArrayList<String> classIds) {
		this.classIds = classIds;
		return this;
	}

	/** 页码，从1起 */
	public RMSearchCatePoiUtil setPageindex(int pageIndex) {
		this.pageIndex = pageIndex;
		return this;
	}

	public RMSearchCatePoiUtil setPagesize(int pageSize) {
		this.pageSize = pageSize;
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
		final OnSearchPoiListener l = listener;
		RMHttp.post("/poi/category_search", RMHttp.body(apiKey, "buildid", buildId, "floor", floor, "classid", classIds,
				"pageindex", pageIndex, "pagesize", pageSize), json -> {
			RMPOIs r = new RMPOIs();
			r.error_code = RMHttp.code(json);
			r.error_msg = json.optString("error_msg");
			if (r.error_code == 0) {
				r.total = json.optInt("total");
				r.poilist = new ArrayList<>();
				JSONArray a = json.getJSONArray("poilist");
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					r.poilist.add(new POI(o.optString("buildid"), o.getString("floor"), o.getInt("poiNo"),
							o.getString("name"), RMHttp.f(o, "x"), RMHttp.f(o, "y"), o.optInt("style"),
							o.optString("classname")));
				}
			}
			return r;
		}, l == null ? null : l::onSearchPoi);
	}
}
