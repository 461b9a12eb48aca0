/*
 * Building record that the build-detail request fills on success.
 */
package com.jalbemex.common.model;

import java.util.List;

/**
 * 建筑信息（地图服务返回）
 */
public class BuildingInfo {
	public String buildId;
	public String name;
	public String address;
	/** 楼层名，自下而上 */
	public List<String> floors;
}
