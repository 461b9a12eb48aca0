/*
 * Build-detail result; build is set only when error_code is 0 and stays null otherwise.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.BuildingInfo;

/**
 * 建筑详情（地图服务结果，error_code 0 = 成功）
 */
public class RMBuildDetail {
	public int error_code;
	public String error_msg;
	public BuildingInfo build;

	public int getError_code() {
		return error_code;
	}

	public BuildingInfo getBuild() {
		return build;
	}
}
