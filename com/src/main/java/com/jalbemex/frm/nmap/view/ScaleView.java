/*
 * Setters write volatile fields and call postInvalidate, so they may run off the UI thread. Each
 * draw picks the largest 1, 2 or 5 times a power of ten, in metres, that fits the width limit,
 * then divides by metres per pixel to get the bar length.
 */
package com.jalbemex.frm.nmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * 比例尺：铺满地图的透明层，在所设的角画一条代表整数距离（1、2、5×10^n 米）的横条及其标注，
 * 横条不超过 LayoutParams 给出的宽度
 */
public class ScaleView extends View {
	private static final int MARGIN_DP = 12;
	private static final int MAX_WIDTH_DP = 100;

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 每像素米数（引擎 mZoomScale） */
	private volatile float zoomScale;
	private volatile boolean show = true;
	private volatile int color = Color.DKGRAY;
	private volatile LayoutPosition position = LayoutPosition.LEFT_BOTTOM;

	public ScaleView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	/** 引擎缩放比例（米/像素），可在非 UI 线程调用 */
	public void setScale(float zoomScale) {
		// Skips the redraw when the value is unchanged.
		if (zoomScale != this.zoomScale) {
			this.zoomScale = zoomScale;
			postInvalidate();
		}
	}

	public void setShowScale(boolean show) {
		this.show = show;
		postInvalidate();
	}

	public void setScaleColor(int color) {
		this.color = color;
		postInvalidate();
	}

	public void setPosition(LayoutPosition position) {
		if (position != null) {
			this.position = position;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = zoomScale;
		// !(scale > 0) also rejects NaN and the initial 0, so nothing is drawn until a finite
		// positive scale arrives.
		if (!show || !(scale > 0) || Float.isInfinite(scale)) {
			return;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Only a positive LayoutParams width or height is used; MATCH_PARENT and WRAP_CONTENT are
		// negative and fall back to 100 dp and 30 dp.
		float maxWidth = lp != null && lp.width > 0 ? lp.width : MAX_WIDTH_DP * density;
		float boxHeight = lp != null && lp.height > 0 ? lp.height : 30 * density;
		double maxMetres = scale * maxWidth;
		double base = Math.pow(10, Math.floor(Math.log10(maxMetres)));
		// Example: 0.5 m per px with a 300 px limit gives 150 m; base is 100 and 150 is below 200,
		// so the bar shows 100 m and is 200 px long.
		double metres = maxMetres >= 5 * base ? 5 * base : maxMetres >= 2 * base ? 2 * base : base;
		float length = (float) (metres / scale);

		float margin = MARGIN_DP * density;
		LayoutPosition p = position;
		float left = p == LayoutPosition.LEFT_TOP || p == LayoutPosition.LEFT_BOTTOM ? margin : getWidth() - margin - length;
		// Top corners put the bar line margin plus box height down, since the ticks and label are
		// drawn above the line.
		float bottom = p == LayoutPosition.LEFT_TOP || p == LayoutPosition.RIGHT_TOP ? margin + boxHeight : getHeight() - margin;
		float tick = 6 * density;

		paint.setColor(color);
		paint.setStrokeWidth(2 * density);
		canvas.drawLine(left, bottom, left + length, bottom, paint);
		canvas.drawLine(left, bottom, left, bottom - tick, paint);
		canvas.drawLine(left + length, bottom, left + length, bottom - tick, paint);
		paint.setTextSize(12 * density);
		canvas.drawText(label(metres), left, bottom - tick - 2 * density, paint);
	}

	/**
	 * From 1000 m the unit becomes km; whole values print without decimals and others round to
	 * three places, e.g. 5000 gives 5km and 0.05 gives 0.05m.
	 */
	private static String label(double metres) {
		String unit = "m";
		if (metres >= 1000) {
			metres /= 1000;
			unit = "km";
		}
		long whole = Math.round(metres);
		if (Math.abs(metres - whole) < 1e-6) {
			return whole + unit;
		}
		return String.valueOf(Math.round(metres * 1000) / 1000.0) + unit;
	}
}
