/*
 * Draws the fixed label right-aligned, so its end sits 8 dp from the right edge and its baseline 8
 * dp above the bottom.
 */
package com.jalbemex.frm.nmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Logo：铺满地图的透明层，在右下角画 SDK 标识
 */
public class LogoView extends View {
	private static final String LOGO = "XunluMap";
	private static final int MARGIN_DP = 8;

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showLogo = true;

	public LogoView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		paint.setColor(0x99000000);
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.RIGHT);
	}

	public void setShowLogo(boolean show) {
		this.showLogo = show;
		// Uses invalidate rather than postInvalidate, so setShowLogo must be called on the UI
		// thread.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (showLogo) {
			float margin = MARGIN_DP * density;
			canvas.drawText(LOGO, getWidth() - margin, getHeight() - margin, paint);
		}
	}
}
