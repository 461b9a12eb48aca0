/*
 * Floor record from the floor-detail reply; version is -1 when the reply omits it.
 */
package com.jalbemex.common.model;

/**
 * 楼层信息（地图服务返回）
 */
public class Floor {
	public String buildId;
	public String floor;
	public String name;
	/** 服务端楼层地图文件的版本 */
	public int version;
}
