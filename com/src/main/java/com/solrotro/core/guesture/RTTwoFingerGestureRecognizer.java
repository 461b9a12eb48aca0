package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.solrotro.core.RTMapView;

/**
 * Base of the two-finger recognisers: routes each event to handleStartProgressEvent while no
 * gesture is in progress and to handleInProgressEvent once one is.
 */
public abstract class RTTwoFingerGestureRecognizer {

	private final RTMapView mapView;
	private final float edgeSlop;

	protected boolean gestureInProgress;
	protected MotionEvent previousEvent;
	/** ms between the event being handled and previousEvent */
	protected long timeDelta;
	protected float currentPressure;
	protected float previousPressure;

	protected RTTwoFingerGestureRecognizer(Context context, RTMapView mapView) {
		this.mapView = mapView;
		this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The mask strips the pointer index bits, so ACTION_POINTER_DOWN/UP match for any pointer.
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		if (!gestureInProgress) {
			handleStartProgressEvent(actionCode, event);
		} else {
			handleInProgressEvent(actionCode, event);
		}
		return true;
	}

	/** Events while no gesture is in progress (start / retry while sloppy). */
	protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

	/** Events while the gesture is in progress (update / end). */
	protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

	protected void resetState() {
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}
		gestureInProgress = false;
	}

	protected void updateFocus(MotionEvent curr) {
		// Needs previousEvent to be set. Subclasses obtain it before the first call.
		timeDelta = curr.getEventTime() - previousEvent.getEventTime();
		currentPressure = pressure(curr);
		previousPressure = pressure(previousEvent);
	}

	/** A device that reports no pressure gives 0: count it as a full touch so ratios stay defined. */
	private static float pressure(MotionEvent e) {
		// Uses the pointer at the action index, which is 0 for ACTION_MOVE.
		float p = e.getPressure(e.getActionIndex());
		return p > 0 ? p : 1.0f;
	}

	/** True while there are not two pointers or one of them lies in the edge slop of the map view. */
	protected boolean isSloppyGesture(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return true;
		}
		// Allowed band, for example with width 1080 and edge slop 24: 24 <= x <= 1056.
		float right = mapView.getWidth() - edgeSlop;
		float bottom = mapView.getHeight() - edgeSlop;
		// Only the first two pointers are checked.
		for (int i = 0; i < 2; i++) {
			float x = event.getX(i);
			float y = event.getY(i);
			if (x < edgeSlop || y < edgeSlop || x > right || y > bottom) {
				return true;
			}
		}
		return false;
	}

	/** Mean of all pointer positions (px). */
	protected static PointF determineFocalPoint(MotionEvent e) {
		int count = e.getPointerCount();
		float x = 0f;
		float y = 0f;
		for (int i = 0; i < count; i++) {
			x += e.getX(i);
			y += e.getY(i);
		}
		// A MotionEvent has at least one pointer, so count is never 0. For example, (100,200) and
		// (300,400) give (200,300).
		return new PointF(x / count, y / count);
	}
}
