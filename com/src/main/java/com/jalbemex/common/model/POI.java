/*
 * Point of interest with location and display fields; the five-argument constructor leaves poiNo
 * and style at 0 and classname null.
 */
package com.jalbemex.common.model;

/**
 * 兴趣点
 */
public class POI {
	public String buildId;
	public String floor;
	public int poiNo;
	public String name;
	public float x;
	public float y;
	/**
	 * No constructor sets zTop, so it stays 0 until setzTop is called.
	 */
	public float zTop;
	public int style;
	public String classname;

	public POI(String buildId, String floor, String name, float x, float y) {
		this(buildId, floor, 0, name, x, y, 0, null);
	}

	public POI(String buildId, String floor, int poiNo, String name, float x, float y, int style, String classname) {
		this.buildId = buildId;
		this.floor = floor;
		this.poiNo = poiNo;
		this.name = name;
		this.x = x;
		this.y = y;
		this.style = style;
		this.classname = classname;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getzTop() {
		return zTop;
	}

	public void setzTop(float zTop) {
		this.zTop = zTop;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getFloor() {
		return floor;
	}
}
