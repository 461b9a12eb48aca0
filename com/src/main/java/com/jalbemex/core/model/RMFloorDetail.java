/*
 * Floor-detail result; floor is filled only when error_code is 0, else null.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.Floor;

/**
 * 楼层详情（地图服务结果，error_code 0 = 成功）
 */
public class RMFloorDetail {
	public int error_code;
	public String error_msg;
	public Floor floor;

	public int getError_code() {
		return error_code;
	}

	public Floor getFloor() {
		return floor;
	}
}
