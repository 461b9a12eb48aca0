/*
 * Turns two-finger touch movement into a hover gesture and reports it to an OnHoverGestureListener
 * as begin, progress and end calls. The start handler waits until isSloppyGesture accepts the
 * pointers, then asks the listener to begin; the listener's answer becomes gestureInProgress.
 * While in progress, each move recomputes the focal-point delta between the current event and
 * previousEvent and adds it to a running total that the listener reads through the getters. The
 * listener's return value from onHove decides whether previousEvent advances, so it controls the
 * baseline of the next delta.
 */
package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.solrotro.core.RTMapView;

public class RTHoverGestureRecognizer extends RTTwoFingerGestureRecognizer {
	
	private final OnHoverGestureListener listener;
	/**
	 * True while isSloppyGesture rejects the current pointers; every later move re-checks it, and
	 * onHoveBegin is called as soon as it turns false.
	 */
	private boolean sloppyGesture;
	/**
	 * Shared zero vector used as the delta whenever the pointer count differs between the two
	 * events.
	 */
	private static final PointF ZERO_DELTA = new PointF();

	// Focus movement accumulated since the gesture started.
	private PointF accumulatedFocus = new PointF();
	private PointF focalPoint;
	private PointF previousFocalPoint;
	// Movement increment.
	private PointF focusDelta = new PointF();

	
	public RTHoverGestureRecognizer(Context context, RTMapView mapView, OnHoverGestureListener listener) {
		super(context, mapView);
		this.listener = listener;
	}
	
	public interface OnHoverGestureListener {
		boolean onHoveBegin(RTHoverGestureRecognizer recognizer);
		boolean onHove(RTHoverGestureRecognizer recognizer);
		void onHoveEnd(RTHoverGestureRecognizer recognizer);
	}

	@Override
	protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:
			if (sloppyGesture) {
				sloppyGesture = isSloppyGesture(event);
				if (!sloppyGesture) {
					// The listener's answer becomes gestureInProgress, so returning false keeps
					// the recognizer in the start phase.
					gestureInProgress = listener.onHoveBegin(this);
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			resetState();
			// A copy of the event is kept as the baseline, because updateFocus on the next line
			// needs a previous event to diff against.
			previousEvent = MotionEvent.obtain(event);
			timeDelta = 0;
			updateFocus(event);
			sloppyGesture = isSloppyGesture(event);
			if (!sloppyGesture) {
				gestureInProgress = listener.onHoveBegin(this);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
	}

	@Override
	protected void handleInProgressEvent(int actionCode, MotionEvent event) {
		switch(actionCode) {
		case MotionEvent.ACTION_MOVE:
			updateFocus(event);
			// Moves are only reported while pressure holds above 0.67 of its previous value; for
			// example, 0.5 after 0.9 gives 0.56 and the move is skipped.
			if (currentPressure / previousPressure > 0.67f) {
				boolean updatePrevious = listener.onHove(this);
				// Returning false leaves the old baseline in place, so the next delta is measured
				// from an earlier event.
				if (updatePrevious) {
					previousEvent.recycle();
					previousEvent = MotionEvent.obtain(event);
				}
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// onHoveEnd is only sent when the gesture was not judged sloppy; cancel and pointer-up
			// both reset afterwards.
			if (!sloppyGesture) {
				listener.onHoveEnd(this);
			}
			resetState();
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			updateFocus(event);
			if (!sloppyGesture) {
				listener.onHoveEnd(this);
			}
			resetState();
			break;
		}
	}
	
	@Override
    protected void resetState() {
        super.resetState();
        sloppyGesture = false;
        // focusDelta is left untouched here and is replaced on the next updateFocus.
        accumulatedFocus.set(0, 0);
    }
	
	@Override
	protected void updateFocus(MotionEvent curr) {
		super.updateFocus(curr);
		MotionEvent prev = previousEvent;
		// The delta is zeroed when the finger count changes, because focal points of different
		// pointer sets are not comparable. Example: a focus of (100,200) against (100,180) gives a
		// delta of (0,20), and that is added to the total.
		focalPoint = determineFocalPoint(curr);
		previousFocalPoint = determineFocalPoint(prev);
		boolean pointerCountChanged = prev.getPointerCount() != curr.getPointerCount();
		focusDelta = pointerCountChanged ? ZERO_DELTA : new PointF(focalPoint.x
				- previousFocalPoint.x, focalPoint.y - previousFocalPoint.y);
		accumulatedFocus.x += focusDelta.x;
		accumulatedFocus.y += focusDelta.y;
	}
	
	/**
	 * Return the accumulated X movement of the focus.
	 * 
	 * @return X coordinate
	 */
	public float getFocusX() {
		return accumulatedFocus.x;
	}
	
	/**
	 * Return the accumulated Y movement of the focus.
	 * 
	 * @return Y coordinate
	 */
	public float getFocusY() {
		return accumulatedFocus.y;
	}
	
	public PointF getFocusDelta() {
		return focusDelta;
	}
}
