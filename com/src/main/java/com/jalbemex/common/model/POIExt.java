/*
 * Keyword-search hit holding building, floor, category name and map position, as fields only.
 */
package com.jalbemex.common.model;

/**
 * 关键字搜索返回的POI（地图服务返回）
 */
public class POIExt {
	public int poiNo;
	public String name;
	public String buildId;
	public String floor;
	public String classname;
	public float x;
	public float y;
}
