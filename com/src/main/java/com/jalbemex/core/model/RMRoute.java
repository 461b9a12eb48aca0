/*
 * Route-plan result: the total length and the ordered points; RMHttp reports connection, HTTP and
 * parse failures as error_code -1 with the reason in error_msg.
 */
package com.jalbemex.core.model;

import java.util.ArrayList;

/**
 * 路线规划结果（地图服务结果，error_code 0 = 成功）
 */
public class RMRoute {
	public int error_code;
	public String error_msg;
	/** 路线长度（米） */
	public float distance;
	public ArrayList<NavigatePoint> pointlist;

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public ArrayList<NavigatePoint> getPointlist() {
		return pointlist;
	}

	public float getDistance() {
		return distance;
	}
}
