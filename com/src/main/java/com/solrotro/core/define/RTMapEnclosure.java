package com.solrotro.core.define;

/**
 * 电子围栏的类型，有多边形围栏和圆形围栏two type
 */
public class RTMapEnclosure extends RTOverlayInner {
	public static final int CIRCLE_ENCLOSURE = 0;
	public static final int POLYGON_ENCLOSURE = 1;

	private RTMapPointF[] coords = null;
	private RTMapColor color = new RTMapColor(255.0f, 0.0f, 0.0f, 255.0f);
	private RTMapColor borderColor = new RTMapColor(255.0f, 0.0f, 0.0f, 255.0f);
	private float borderWidth = 2.0f;
	private RTMapPointF center = new RTMapPointF();
	private float radius = 0;
	private int type = POLYGON_ENCLOSURE;

	/**
	 * 圆形电子围栏 circular Enclosure
	 * 
	 * @param center
	 *            圆心center
	 * @param radius
	 *            半径 radius
	 * @param color
	 *            颜色，四个值分别是r，g，b，a，取值范围均为（0，255） color
	 * @param borderColor
	 *            边框颜色,四个值分别是r，g，b，a，取值范围均为（0，255）border color
	 * @param borderWidth
	 *            边框宽度border width
	 */
	public RTMapEnclosure(RTMapPointF center, float radius, RTMapColor color,
			RTMapColor borderColor, float borderWidth) {
		// Circle enclosures store no vertices, so getCoords returns null for them; check getType
		// before reading coords or radius.
		this.type = CIRCLE_ENCLOSURE;
		this.coords = null;
		// The center is kept by reference, so later changes to the caller's point show up here.
		this.center = center;
		this.radius = radius;
		// Colors pass through the RTMapColor constructor here, while setColor and setBorderColor
		// keep the passed object itself.
		this.color = new RTMapColor(color);
		this.borderColor = new RTMapColor(borderColor);
		this.borderWidth = borderWidth;
	}

	/**
	 * 多边形电子围栏 polygonal Enclosure
	 * 
	 * @param coords
	 *            顶点坐标数组，不闭合vertex coordinate
	 * @param color
	 *            围栏颜色，四个值分别是r，g，b，a，取值范围均为（0，255）color of enclosure
	 * @param borderColor
	 *            边框颜色，四个值分别是r，g，b，a，取值范围均为（0，255）border color
	 * @param borderWidth
	 *            边框宽度border width
	 */
	public RTMapEnclosure(RTMapPointF[] coords, RTMapColor color,
			RTMapColor borderColor, float borderWidth) {
		// Polygon enclosures keep the default center and a radius of 0. Vertices are not closed:
		// the first one is not repeated at the end.
		this.type = POLYGON_ENCLOSURE;
		this.coords = coords;
		this.color = new RTMapColor(color);
		this.borderColor = new RTMapColor(borderColor);
		this.borderWidth = borderWidth;
	}

	/**
	 * 设置填充色 setting color
	 */
	public void setColor(RTMapColor color) {
		this.color = color;
	}

	/**
	 * 获取填充色 get the color
	 */
	public RTMapColor getColor() {
		return color;
	}

	/**
	 * 设置边框颜色 set boeder color
	 */
	public void setBorderColor(RTMapColor color) {
		borderColor = color;
	}

	/**
	 * 获取边框颜色 get border color
	 */
	public RTMapColor getBorderColor() {
		return borderColor;
	}

	/**
	 * 获取边框宽度 get border width
	 */
	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * 获取多边形顶点坐标 dot coordinate of polygon
	 */
	public RTMapPointF[] getCoords() {
		return coords;
	}

	/**
	 * 获取围栏类型 type of enclosure
	 */
	public int getType() {
		return type;
	}

	/**
	 * 获取圆形围栏半径 radius
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * 获取圆形围栏圆心 center
	 */
	public RTMapPointF getCenter() {
		return center;
	}

}
