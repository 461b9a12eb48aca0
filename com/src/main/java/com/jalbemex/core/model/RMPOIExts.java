/*
 * One keyword-search page; total counts all matches, so comparing it with the items fetched so far
 * shows whether more pages remain.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POIExt;

import java.util.List;

/**
 * 按关键字搜索POI的一页结果（地图服务结果，error_code 0 = 成功）
 */
public class RMPOIExts {
	public int error_code;
	public String error_msg;
	/** 符合条件的POI总数 */
	public int total;
	public List<POIExt> poilist;

	public int getError_code() {
		return error_code;
	}

	public List<POIExt> getPoilist() {
		return poilist;
	}
}
