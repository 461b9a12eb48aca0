package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * One-finger pan: onMoveBegin at touch-down, onMove for each move once the finger has left
 * the touch slop (moves inside it are held back, as GestureDetector does before scrolling),
 * onMoveEnd at up/cancel.
 */
public class RTMoveGestureRecognizer {

	public interface OnMoveGestureListener {
		boolean onMove(RTMoveGestureRecognizer detector);

		boolean onMoveBegin(RTMoveGestureRecognizer detector);

		void onMoveEnd(RTMoveGestureRecognizer detector);
	}

	private final OnMoveGestureListener listener;
	private final float touchSlop;
	private boolean inProgress;
	private boolean outOfSlop;
	private MotionEvent previousEvent;
	private MotionEvent currentEvent;
	private PointF focusDelta = new PointF();

	public RTMoveGestureRecognizer(Context context, OnMoveGestureListener listener) {
		this.listener = listener;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			resetState();
			previousEvent = MotionEvent.obtain(event);
			updateState(event);
			// Begins at touch-down. If the listener returns false, moves are ignored until the
			// next ACTION_DOWN.
			inProgress = listener.onMoveBegin(this);
			break;

		case MotionEvent.ACTION_MOVE:
			if (!inProgress) {
				break;
			}
			// The slop is only checked until the first exit, and after that every move is
			// reported. With a slop of 8 px, a move of (6, 6) gives about 8.49 and leaves it.
			if (!outOfSlop) {
				// previousEvent is still the touch-down
				outOfSlop = Math.hypot(event.getX() - previousEvent.getX(), event.getY() - previousEvent.getY()) > touchSlop;
				if (!outOfSlop) {
					break;
				}
			}
			updateState(event);
			// On false, previousEvent is kept, so the next delta still counts from the last
			// accepted event.
			if (listener.onMove(this)) {
				previousEvent.recycle();
				previousEvent = MotionEvent.obtain(event);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (inProgress) {
				// Gives onMoveEnd the final delta up to the lift.
				updateState(event);
				listener.onMoveEnd(this);
			}
			resetState();
			break;
		}
		return true;
	}

	/** The event being handled. */
	public MotionEvent getEvent() {
		return currentEvent;
	}

	/** Movement of the focus (px) since the last event onMove accepted; 0 when the finger count changed. */
	public PointF getFocusDelta() {
		return focusDelta;
	}

	private void updateState(MotionEvent curr) {
		if (currentEvent != null) {
			currentEvent.recycle();
		}
		currentEvent = MotionEvent.obtain(curr);
		// Zero delta when the finger count changed, since the mean would jump without motion.
		if (previousEvent.getPointerCount() != curr.getPointerCount()) {
			focusDelta = new PointF();
		} else {
			PointF c = RTTwoFingerGestureRecognizer.determineFocalPoint(curr);
			PointF p = RTTwoFingerGestureRecognizer.determineFocalPoint(previousEvent);
			focusDelta = new PointF(c.x - p.x, c.y - p.y);
		}
	}

	private void resetState() {
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}
		if (currentEvent != null) {
			currentEvent.recycle();
			currentEvent = null;
		}
		inProgress = false;
		outOfSlop = false;
	}
}
