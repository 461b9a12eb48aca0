/*
 * Axis-aligned rectangle stored as two corner points.
 */
package com.solrotro.core.define;

public class RTMapRectF {

	/**
	 * 左上角点 Upper Left 
	 */
	public RTMapPointF leftTop;
	
	/**
	 * 右下角点lower right
	 */
	public RTMapPointF rightBottom;

	/**
	 * Leaves both corners null.
	 */
	public RTMapRectF() {
	}

	public RTMapRectF(RTMapPointF lt, RTMapPointF rb) {
		leftTop = lt;
		rightBottom = rb;
	}

	public RTMapRectF(float _originX, float _originY, float _width, float _height) {
		leftTop = new RTMapPointF();
		rightBottom = new RTMapPointF();
		leftTop.x = _originX;
		leftTop.y = _originY;
		// The far corner is the origin plus the size, so origin (2,3) with width 4 and height 5
		// gives (6,8).
		rightBottom.x = leftTop.x + _width;
		rightBottom.y = leftTop.y + _height;
	}
}
