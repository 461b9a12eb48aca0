package com.solrotro.core.guesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch (scale) and twist (rotate). The deltas are measured against the last
 * event the listener accepted (onScaleRotate returned true).
 */
public class RTScaleRotateGestureRecongnizer {

	/** Listener with defaults: begin accepts, updates keep accumulating, end does nothing. */
	public static class SimpleOnScaleRotateGestureListener {
		public boolean onScaleRotateBegin(RTScaleRotateGestureRecongnizer detector) {
			return true;
		}

		public boolean onScaleRotate(RTScaleRotateGestureRecongnizer detector) {
			return false;
		}

		public void onScaleRotateEnd(RTScaleRotateGestureRecongnizer detector) {
			// nothing by default
		}
	}

	private final SimpleOnScaleRotateGestureListener listener;
	private boolean inProgress;
	private int firstId = -1;
	private int secondId = -1;
	/** vector first -> second pointer of the last accepted event, and of the current one */
	private float prevDx, prevDy, currDx, currDy;

	public RTScaleRotateGestureRecongnizer(Context context, SimpleOnScaleRotateGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Tracks the first two pointers present when a second finger goes down. Later fingers
			// are ignored.
			if (!inProgress && event.getPointerCount() >= 2) {
				firstId = event.getPointerId(0);
				secondId = event.getPointerId(1);
				if (readPair(event)) {
					// The reference equals the current pair, so right after begin the scale is 1
					// and the rotation is 0.
					prevDx = currDx;
					prevDy = currDy;
					inProgress = listener.onScaleRotateBegin(this);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// When onScaleRotate returns false, the reference stays, so the deltas grow from the
			// last accepted event.
			if (inProgress && readPair(event) && listener.onScaleRotate(this)) {
				prevDx = currDx;
				prevDy = currDy;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			int upId = event.getPointerId(event.getActionIndex());
			// Only lifting a tracked finger ends the gesture. A third finger lifting does not.
			if (inProgress && (upId == firstId || upId == secondId)) {
				listener.onScaleRotateEnd(this);
				inProgress = false;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (inProgress) {
				listener.onScaleRotateEnd(this);
				inProgress = false;
			}
			break;
		}
		return true;
	}

	/** Reads the tracked pointers into currDx/currDy; false if one is missing. */
	private boolean readPair(MotionEvent event) {
		int i0 = event.findPointerIndex(firstId);
		int i1 = event.findPointerIndex(secondId);
		if (i0 < 0 || i1 < 0) {
			return false;
		}
		currDx = event.getX(i1) - event.getX(i0);
		currDy = event.getY(i1) - event.getY(i0);
		return true;
	}

	/** Span now / span at the last accepted event (> 1 = fingers spreading); 1 if undefined. */
	public float getScaleFactor() {
		float prevSpan = (float) Math.hypot(prevDx, prevDy);
		float currSpan = (float) Math.hypot(currDx, currDy);
		// Coinciding fingers give a span of 0, and returning 1 avoids a division by zero.
		if (prevSpan <= 0f || currSpan <= 0f) {
			return 1.0f;
		}
		// For example, a span of 100 px growing to 150 px gives 1.5.
		return currSpan / prevSpan;
	}

	/** Twist (degrees) since the last accepted event; counter-clockwise on screen is positive. */
	public float getRotationDegreesDelta() {
		double delta = Math.toDegrees(Math.atan2(prevDy, prevDx) - Math.atan2(currDy, currDx));
		// Wraps into (-180, 180]. For example, 170° then -170° gives 340, which wraps to -20.
		while (delta > 180) {
			delta -= 360;
		}
		while (delta <= -180) {
			delta += 360;
		}
		return (float) delta;
	}
}
