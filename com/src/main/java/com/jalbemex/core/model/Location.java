/*
 * Mutable map point; floor and building come only from the four-argument constructor and are null
 * otherwise.
 */
package com.jalbemex.core.model;

/**
 * 地图上的位置（米），y 向下为正
 */
public class Location {
	private float x;
	private float y;
	private String floor;
	private String buildId;

	public Location(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Location(float x, float y, String floor, String buildId) {
		this(x, y);
		this.floor = floor;
		this.buildId = buildId;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getFloor() {
		return floor;
	}

	public String getBuildId() {
		return buildId;
	}

	/**
	 * Only x and y can change after construction.
	 */
	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
