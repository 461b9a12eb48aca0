/*
 * Setters may run on any thread: they write volatile fields and call postInvalidate. iconRect
 * gives one square for both drawing and hit testing, so the tappable area follows the icon's size
 * and corner. A tap counts only when both press and release fall inside that square; other touches
 * pass to the views below.
 */
package com.jalbemex.frm.nmap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.jalbemex.frm.nmap.listener.OnClearListener;

/**
 * 指南针：铺满地图的透明层，在所设的角画随地图角度旋转的图标；只有点在图标上的触摸被消费，
 * 点击图标时回调 OnClearListener
 */
public class CompassView extends View {
	private static final int SIZE_DP = 40;
	private static final int MARGIN_DP = 12;

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path needle = new Path();
	private volatile float angle;
	private volatile boolean show = true;
	private volatile LayoutPosition position = LayoutPosition.LEFT_TOP;
	private volatile Bitmap icon;
	private OnClearListener listener;
	/**
	 * Set when a gesture starts on the icon; decides whether later events of that gesture are
	 * consumed.
	 */
	private boolean pressed;

	public CompassView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setOnCompassClickListener(OnClearListener l) {
		this.listener = l;
	}

	/** 地图角度（度），可在非 UI 线程调用 */
	public void setAngle(float angle) {
		this.angle = angle;
		postInvalidate();
	}

	public void setShow(boolean show) {
		this.show = show;
		postInvalidate();
	}

	public void setPosition(LayoutPosition position) {
		if (position != null) {
			this.position = position;
			postInvalidate();
		}
	}

	/** 自定义图标，null 恢复默认画法 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
		postInvalidate();
	}

	private RectF iconRect() {
		Bitmap bmp = icon;
		// The square's side is a custom icon's larger dimension, e.g. 30x50 gives 50; otherwise it
		// is 40 dp, which is 120 px at density 3.
		float size = bmp != null ? Math.max(bmp.getWidth(), bmp.getHeight()) : SIZE_DP * density;
		float margin = MARGIN_DP * density;
		LayoutPosition p = position;
		// Left corners sit margin in from the left edge; right corners put the square's right side
		// margin from the right edge.
		float left = p == LayoutPosition.LEFT_TOP || p == LayoutPosition.LEFT_BOTTOM ? margin : getWidth() - margin - size;
		float top = p == LayoutPosition.LEFT_TOP || p == LayoutPosition.RIGHT_TOP ? margin : getHeight() - margin - size;
		return new RectF(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!show) {
			return;
		}
		RectF r = iconRect();
		float cx = r.centerX();
		float cy = r.centerY();
		canvas.save();
		// Rotating about the icon centre spins it in place; save and restore keep the rotation off
		// later drawing.
		canvas.rotate(angle, cx, cy);
		Bitmap bmp = icon;
		// A recycled bitmap cannot be drawn, so the view falls back to the built-in dial.
		if (bmp != null && !bmp.isRecycled()) {
			canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2f, cy - bmp.getHeight() / 2f, null);
		} else {
			float radius = r.width() / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xCCFFFFFF);
			canvas.drawCircle(cx, cy, radius, paint);
			// Each needle half is a triangle whose base, 0.6 radius wide, crosses the centre and
			// whose tip is 0.8 radius away: red points up, grey points down.
			float w = radius * 0.3f;
			float h = radius * 0.8f;
			needle.reset();
			needle.moveTo(cx, cy - h);
			needle.lineTo(cx + w, cy);
			needle.lineTo(cx - w, cy);
			needle.close();
			paint.setColor(Color.RED);
			canvas.drawPath(needle, paint);
			needle.reset();
			needle.moveTo(cx, cy + h);
			needle.lineTo(cx + w, cy);
			needle.lineTo(cx - w, cy);
			needle.close();
			paint.setColor(Color.GRAY);
			canvas.drawPath(needle, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a down off the icon, or while hidden, lets the map beneath
			// handle the gesture.
			pressed = show && iconRect().contains(event.getX(), event.getY());
			return pressed;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				pressed = false;
				// Releasing after sliding off the icon ends the press without a click.
				if (iconRect().contains(event.getX(), event.getY()) && listener != null) {
					listener.onClear();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			boolean was = pressed;
			pressed = false;
			return was;
		default:
			return pressed;
		}
	}
}
