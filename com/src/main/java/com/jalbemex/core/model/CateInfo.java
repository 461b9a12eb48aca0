/*
 * POI category from the categories reply; a missing name becomes an empty string.
 */
package com.jalbemex.core.model;

/**
 * POI分类（地图服务返回）；id 用于按分类搜索
 */
public class CateInfo {
	public String id;
	public String name;
}
