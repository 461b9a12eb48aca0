package com.solrotro.core.define;

public class RTMapPolyLine extends RTOverlayInner {
	
	
	/**
	 * Style codes stored in type. The constructors do no checks, so any int is kept as given.
	 */
	public static final int highlight_line = 0;
	public static final int normal_line = 1;
	public static final int dash_line = 2;
	public static final int transparent_line = 3;
	public static final int color_line = 4;

	public static final int colorLine_overlay = 5;
	public static final int normalLine_overlay = 6;
	
	/**
	 * -1 marks that no highlight segment has been set.
	 */
	private int highlightFrom = -1;
	private int highlightTo = -1;
	
	private RTMapPointF[] coords = null;
	private int type = normal_line;
	private float lineWidth = 40;
	/**
	 * Default is opaque red on a 0 to 1 channel scale. It is replaced by a new array in the colour
	 * constructors.
	 */
	private float lineColor[] = {1.0f, 0.0f, 0.0f, 1.0f};

	/**
	 * 普通线路（默认宽度） Normal route（default width）
	 */
	public RTMapPolyLine(RTMapPointF[] coords) {
		this.coords = coords;
		this.type = normal_line;
	}

	/**
	 * 指定样式和宽度的线路 Route with given style and width
	 * @param coords
	 *            坐标序列 Coordinate sequence
	 * @param type
	 *            线路样式（int值） type
	 * @param width
	 *            线路宽度 width
	 */
	public RTMapPolyLine(RTMapPointF[] coords, int type, float width) {
		this.coords = coords;
		this.type = type;
		this.lineWidth = width;
	}

	/**
	 * 颜色线 Color bar
	 * @param coords
	 *            坐标序列 Coordinate sequence
	 * @param width
	 *            线路宽度 Line width
	 * @param red
	 *            颜色red red
	 * @param green
	 *            颜色green green
	 * @param blue
	 *            颜色blue blue
	 * @param alpha
	 *            颜色不透明度opacity
	 */
	public RTMapPolyLine(RTMapPointF[] coords, float width, float red,
			float green, float blue, float alpha) {
		this.coords = coords;
		this.type = color_line;
		this.lineWidth = width;
		this.lineColor = new float[]{red, green, blue, alpha};
	}

	/**
	 * 颜色线，可作为叠加线 Color line, optionally as overlay
	 */
	public RTMapPolyLine(RTMapPointF[] coords, boolean isOverLay, float width,
			float red, float green, float blue, float alpha) {
		this.coords = coords;
		// The overlay flag only chooses between the two colour line codes.
		this.type = isOverLay ? colorLine_overlay : color_line;
		this.lineWidth = width;
		this.lineColor = new float[]{red, green, blue, alpha};
	}


	public RTMapPointF[] lineCoords() {
		return coords;
	}


	public int getType() {
		return type;
	}


	public float getLineWidth() {
		return lineWidth;
	}


	/**
	 * Writes into the array that getLineColor returns, so earlier callers holding it see the
	 * change.
	 */
	public void setLineColor(float r, float g, float b, float a) {
		lineColor[0] = r;
		lineColor[1] = g;
		lineColor[2] = b;
		lineColor[3] = a;
	}

	/**
	 * 获取线路颜色 Get the route color
	 */
	public float[] getLineColor() {
		return lineColor;
	}
	
	/**
	 * The point indices are stored without any range check against coords.
	 */
	public void setHighligthSegment(int pointFrom , int pointTo) {
		this.highlightFrom = pointFrom;
		this.highlightTo = pointTo;
	}
	
}
