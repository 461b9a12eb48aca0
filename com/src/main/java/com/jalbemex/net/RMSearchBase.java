/*
 * Holds the state shared by the paged POI searches of one building: key, building, floor, page
 * index and page size. A subclass names itself as T so each setter returns the subclass and calls
 * can be chained. The subclass passes its own criterion to body to build the request. It then
 * turns the reply's poilist array into typed items with poilist and a per-entry reader.
 */
package com.jalbemex.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 建筑内POI分页搜索的共同部分：建筑、楼层、页码、页大小，以及应答中POI列表的读取
 */
abstract class RMSearchBase<T extends RMSearchBase<T>> {

	interface PoiReader<P> {
		P read(JSONObject o) throws JSONException;
	}

	/**
	 * Fixed at construction and sent with every request body.
	 */
	final String apiKey;
	String buildId;
	String floor;
	/**
	 * Defaults: the first page with ten entries.
	 */
	int pageIndex = 1;
	int pageSize = 10;

	RMSearchBase(String apiKey) {
		this.apiKey = apiKey;
	}

	@SuppressWarnings("unchecked")
	private T self() {
		// The cast holds because each subclass declares itself as T.
		return (T) this;
	}

	public T setBuildid(String buildId) {
		this.buildId = buildId;
		return self();
	}

	/** 楼层，null = 全部楼层 */
	public T setFloor(String floor) {
		this.floor = floor;
		return self();
	}

	/** 页码，从1起 */
	public T setPageindex(int pageIndex) {
		this.pageIndex = pageIndex;
		return self();
	}

	public T setPagesize(int pageSize) {
		this.pageSize = pageSize;
		return self();
	}

	/** 请求体：建筑、楼层、搜索条件和分页 */
	JSONObject body(String criterion, Object value) {
		// Key and value pairs in order; the criterion key and its value are placed between floor
		// and pageindex.
		return RMHttp.body(apiKey, "buildid", buildId, "floor", floor, criterion, value, "pageindex", pageIndex,
				"pagesize", pageSize);
	}

	static <P> List<P> poilist(JSONObject json, PoiReader<P> reader) throws JSONException {
		List<P> list = new ArrayList<>();
		// A reply without poilist throws JSONException, and an exception from the reader stops the
		// loop, so no partial list is returned.
		JSONArray a = json.getJSONArray("poilist");
		for (int i = 0; i < a.length(); i++) {
			list.add(reader.read(a.getJSONObject(i)));
		}
		return list;
	}
}
