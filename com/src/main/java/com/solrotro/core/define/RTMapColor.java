/*
 * Mutable RGBA color with float channels; the second constructor copies all four channel values of
 * another color.
 */
package com.solrotro.core.define;

/**
 * 颜色，各通道取值【0，255】
 */
public class RTMapColor {

	public float r;
	public float g;
	public float b;
	public float a;

	public RTMapColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public RTMapColor(RTMapColor other) {
		this(other.r, other.g, other.b, other.a);
	}
}
