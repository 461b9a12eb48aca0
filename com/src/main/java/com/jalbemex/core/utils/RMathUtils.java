/*
 * Straight-line distance between two map points, computed with Math.hypot.
 */
package com.jalbemex.core.utils;

public class RMathUtils {

	/**
	 * 两点间距离（米）
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}
}
