/*
 * Runs map pan animations on one background thread that feeds small position steps to the MapView
 * through dragToAnimate. animateDrag and fling each build a Runnable and hand it to startThread.
 * startThread first stops and joins any running animation, then clears the stop flag and starts a
 * new thread, which nulls the thread field when its body ends. The volatile stop flag and thread
 * field are shared between the caller and the animating thread. stop only requests an end, while
 * stopAndWait blocks until no animation thread is left.
 */
package com.jalbemex.frm.drawmap;

import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.jalbemex.frm.map.MapView;

public class MapAnimator {
	private volatile Thread thread = null;
	/**
	 * Set by stop, stopAndWait or an interrupted sleep; each animation loop checks it before every
	 * step, and startThread clears it.
	 */
	private volatile boolean stopped;

	private MapView mapView;

	/**
	 * Milliseconds; elapsed uptime divided by this gives t, and the loop ends once t reaches 1.
	 */
	private static final float ANIMATION_DURATION = 600.0f;
	private static final int FRAME_DELAY = 30;

	private double offsetX = 0.0;
	private double offsetY = 0.0;
	/**
	 * Only reset to 0 here; nothing shown increments it.
	 */
	private int frameCount = 0;

	public MapAnimator(MapView mapView) {
		this.mapView = mapView;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Returns false as soon as a stop is requested, even while the thread is still finishing its
	 * current step.
	 */
	public boolean isRunning() {
		if (thread == null || stopped) {
			return false;
		} else {
			return true;
		}
	}

	private void resetFrameCount() {
		frameCount = 0;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void animateDrag(float x1, float y1) {
		final float endX = x1;
		final float endY = y1;
		final float animtime = ANIMATION_DURATION;
		resetFrameCount();
		startThread(new Runnable() {
			public void run() {
				float oldx = endX;
				float oldy = endY;
				float curx = oldx;
				float cury = oldy;

				DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.0f);
				long starttime = SystemClock.uptimeMillis();
				float t = 0.0f;
				float oldt = 0.0f;


				while (stopped == false && ((t = (SystemClock.uptimeMillis() - starttime) / animtime) < 1.0f)) {
					float v = mInterpolator.getInterpolation(t);

					oldx = curx;
					oldy = cury;
					// Each step adds (1 - v) * (t - oldt); DecelerateInterpolator with factor 1
					// gives v = 1 - (1 - t)^2, so at t = 0.5 v is 0.75 and a step of 0.05 adds
					// 0.0125, with steps shrinking as t grows.
					curx = curx + (1 - v) * (t - oldt);
					cury = cury + (1 - v) * (t - oldt);

					
					mapView.dragToAnimate(oldx, oldy, curx, cury);

					oldt = t;
				}

			}
		});
	}

	public void fling(float dx, float dy, float x1, float y1, float x2, float y2) {
		final float velocityX = dx;
		final float velocityY = dy;
		final float endX = x2;
		final float endY = y2;
		final float animtime = ANIMATION_DURATION;
		resetFrameCount();
		startThread(new Runnable() {

			public void run() {
				float oldx = endX;
				float oldy = endY;
				float curx = oldx;
				float cury = oldy;

				DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.0f);
				long starttime = SystemClock.uptimeMillis();
				float t = 0.0f;
				float oldt = 0.0f;

				while (stopped == false && ((t = (SystemClock.uptimeMillis() - starttime) / animtime) < 1.0f)) {
					float v = mInterpolator.getInterpolation(t);

					oldx = curx;
					oldy = cury;
					// Same decelerating step as a drag, scaled per axis by the velocity: velocityX
					// 1000 at t = 0.5 with a step of 0.05 moves 12.5 units.
					curx = curx + velocityX * (1 - v) * (t - oldt);
					cury = cury + velocityY * (1 - v) * (t - oldt);

					mapView.dragToAnimate(oldx, oldy, curx, cury);
					oldt = t;

					try {
						Thread.sleep(FRAME_DELAY);

					} catch (InterruptedException e) {
						// An interrupt ends the loop at its next check.
						stopped = true;
					}
				}
				// Runs however the loop ended, whether by time or by stop, so labels are
				// recollected and the map redrawn.
				mapView.mGetlabels = true;
				mapView.refreshMap();
			}
		});
	}

	public void startThread(final Runnable runnable) {
		stopAndWait();
		stopped = false;
		thread = new Thread(new Runnable() {

			public void run() {
				try {
					runnable.run();
				} finally {
					// Cleared in finally so the join loop in stopAndWait ends even if the body
					// throws.
					thread = null;
				}
			}
		}, "Animating Thread");
		thread.start();
	}

	public void stopAndWait() {
		stopped = true;
		// Re-reads the field after each join, so it waits on any thread that replaced the one just
		// joined; an interrupted join is ignored and retried.
		for (Thread t = thread; t != null; t = thread) {
			try {
				t.join();
			} catch (InterruptedException ex) {
				// intentionally ignore exception
			}
		}
	}
}
