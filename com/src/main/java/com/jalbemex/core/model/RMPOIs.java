/*
 * One category-search page; total counts all matches across pages, while poilist holds only this
 * page's POI objects.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import java.util.List;

/**
 * 按分类搜索POI的一页结果（地图服务结果，error_code 0 = 成功）
 */
public class RMPOIs {
	public int error_code;
	public String error_msg;
	/** 符合条件的POI总数 */
	public int total;
	public List<POI> poilist;

	public int getError_code() {
		return error_code;
	}

	public List<POI> getPoilist() {
		return poilist;
	}
}
