/*
 * Immutable location fix handed in by the app; every field is set once, in the constructor.
 */
package com.jalbemex.common.model;

/**
 * 定位结果，由应用交给MapView.setMyCurrentLocation
 */
public class RMLocation {
	private final int error;
	private final String buildId;
	private final String floor;
	private final float x;
	private final float y;

	/**
	 * @param error 0 = 有效定位
	 */
	public RMLocation(int error, String buildId, String floor, float x, float y) {
		this.error = error;
		this.buildId = buildId;
		this.floor = floor;
		this.x = x;
		this.y = y;
	}

	public int getError() {
		return error;
	}

	/**
	 * Spelled getBuildID, unlike the getBuildId of the other model classes.
	 */
	public String getBuildID() {
		return buildId;
	}

	public String getFloor() {
		return floor;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
