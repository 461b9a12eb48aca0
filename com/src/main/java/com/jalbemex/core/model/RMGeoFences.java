/*
 * Fence-list result; fences is filled only when error_code is 0, so check that first.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.Fence;

import java.util.List;

/**
 * 建筑的电子围栏（地图服务结果，error_code 0 = 成功）
 */
public class RMGeoFences {
	public int error_code;
	public String error_msg;
	public List<Fence> fences;

	public int getError_code() {
		return error_code;
	}

	public List<Fence> getFences() {
		return fences;
	}
}
