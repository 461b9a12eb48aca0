/*
 * Category-list result; catelist is built only when error_code is 0, else null.
 */
package com.jalbemex.core.model;

import java.util.List;

/**
 * 建筑的POI分类（地图服务结果，error_code 0 = 成功）
 */
public class RMCateList {
	public int error_code;
	public String error_msg;
	public List<CateInfo> catelist;

	public int getError_code() {
		return error_code;
	}

	public List<CateInfo> getCatelist() {
		return catelist;
	}
}
