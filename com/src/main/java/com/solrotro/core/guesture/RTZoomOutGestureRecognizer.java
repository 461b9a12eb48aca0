package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.solrotro.core.RTMapView;

/**
 * Two-finger tap: from the second finger down to the first finger up with exactly two
 * fingers, none leaving the touch slop; onZoomOut gets the focus drift (getFocusX/Y) and
 * the duration (getTimeDelta).
 */
public class RTZoomOutGestureRecognizer extends RTTwoFingerGestureRecognizer {

	/** Listener with a default that does nothing. */
	public static class SimpleOnZoomOutGestureListener {
		public void onZoomOut(RTZoomOutGestureRecognizer detector) {
			// nothing by default
		}
	}

	private final SimpleOnZoomOutGestureListener listener;
	private final float touchSlop;
	private PointF startFocus;
	private final PointF drift = new PointF();

	public RTZoomOutGestureRecognizer(Context context, RTMapView mapView, SimpleOnZoomOutGestureListener listener) {
		super(context, mapView);
		this.listener = listener;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
		// Starts only at exactly two pointers, so a third finger going down is ignored here.
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
			resetState();
			previousEvent = MotionEvent.obtain(event);
			startFocus = determineFocalPoint(event);
			drift.set(0f, 0f);
			timeDelta = 0;
			// When sloppy, no gesture starts. The next two-pointer ACTION_POINTER_DOWN retries.
			gestureInProgress = !isSloppyGesture(event);
		}
	}

	@Override
	protected void handleInProgressEvent(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			updateFocus(event);
			// A finger leaving the slop cancels silently. resetState clears gestureInProgress, so
			// later events go back to the start handler.
			if (fingerMoved(event)) {
				resetState();
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			updateFocus(event);
			// updateFocus runs first so drift and timeDelta are current when onZoomOut reads them.
			if (!fingerMoved(event)) {
				listener.onZoomOut(this);
			}
			resetState();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a third finger or a lost pointer: not a two-finger tap
			resetState();
			break;
		}
	}

	/** True once a finger has left the touch slop around where it went down: a drag or pinch, no tap. */
	private boolean fingerMoved(MotionEvent event) {
		for (int i = 0; i < event.getPointerCount(); i++) {
			// Pointers are matched by id because indices can shift. An id absent at the start
			// counts as moved.
			int start = previousEvent.findPointerIndex(event.getPointerId(i));
			if (start < 0 || Math.hypot(event.getX(i) - previousEvent.getX(start),
					event.getY(i) - previousEvent.getY(start)) > touchSlop) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void updateFocus(MotionEvent curr) {
		// previousEvent stays the start event: timeDelta = time since the second finger went down
		super.updateFocus(curr);
		PointF focus = determineFocalPoint(curr);
		// For example, a start focus of (200,300) and a focus now of (203,296) give a drift of
		// (3,-4).
		drift.set(focus.x - startFocus.x, focus.y - startFocus.y);
	}

	/** Focus drift (px) in x since the tap began. */
	public float getFocusX() {
		return drift.x;
	}

	/** Focus drift (px) in y since the tap began. */
	public float getFocusY() {
		return drift.y;
	}

	/** Duration (ms) of the tap so far. */
	public long getTimeDelta() {
		return timeDelta;
	}
}
