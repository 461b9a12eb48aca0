/*
 * Coordinates map touch gestures for an RTMapView by feeding each MotionEvent to a platform
 * GestureDetector and four custom recognizers, whose inner listener classes act on the map. The
 * listeners share gestureMode and maxPointerCount. Pan is skipped while more than one finger has
 * touched. Rotate/zoom and pitch each claim gestureMode once their movement passes a threshold,
 * and each then ignores the other until the mode is reset. Every map action is also gated by
 * mapView.getGestureEnable for GESTURE_ALL plus the specific gesture, and the listeners request a
 * render after changing the view.
 */
package com.solrotro.core.guesture;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;
import com.solrotro.core.define.RTMapState;

public class RTMapGuestureRecognizer
{   
    public RTMapLabel testLabel = null;
    public RTMapPolyLine testLine = null;
    public RTMapEnclosure testEnclosure = null;
    /**
     * These constants serve both as gestureMode values and as keys for mapView.getGestureEnable,
     * where GESTURE_ALL acts as a master switch.
     */
    public static final int GESTURE_NONE            = -1;
    public static final int GESTURE_ALL             = 0;
    public static final int GESTURE_PAN             = 1;
    public static final int GESTURE_ROTATE          = 2;
    public static final int GESTURE_ZOOM            = 3;
    public static final int GESTURE_PITCH           = 4;
    public static final int GESTURE_SINGLETAP       = 5;
    public static final int GESTURE_TWOFINGERETAP   = 6;
    public static final int GESTURE_DOUBLETAP       = 7;
    public static final int GESTURE_LONGPRESS       = 8;
    
    private  RTMapView mapView;
    private  Context context;
    
    private  GestureDetector gestureDetector;
    private  RTScaleRotateGestureRecongnizer scaleRotateRecognizer;
    private  RTHoverGestureRecognizer hoverRecognizer;
    private  RTMoveGestureRecognizer moveRecognizer;
    private  RTZoomOutGestureRecognizer zoomOutRecognizer;
    
    /**
     * Highest pointer count seen in the current touch sequence. onMoveBegin resets it to 1, and
     * onMoveEnd and onHoveEnd reset it to 0.
     */
    private int maxPointerCount = 0;
    /**
     * Records which gesture has claimed the touch, so that rotate and pitch exclude each other;
     * the end callbacks reset it.
     */
    private int gestureMode = GESTURE_NONE;
        
    public RTMapGuestureRecognizer(RTMapView mapView)
    {        
    	this.mapView = mapView;
    	context = mapView.getContext();
    	
		SimpleTapListener gestureListener = new SimpleTapListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(gestureListener);
		
    	scaleRotateRecognizer = new RTScaleRotateGestureRecongnizer(context, new ScaleRotateListener());
    	hoverRecognizer = new RTHoverGestureRecognizer(context, mapView, new HoverListener());
		moveRecognizer = new RTMoveGestureRecognizer(context, new MoveListener());
		zoomOutRecognizer = new RTZoomOutGestureRecognizer(context, mapView, new ZoomOutListener());
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
    	// The maximum is updated before dispatch so that every listener sees the count for this
    	// event.
    	if (event.getPointerCount() > maxPointerCount) {
    		maxPointerCount = event.getPointerCount();
    	}
    	
    	// Every recognizer receives every event in this fixed order, and the method returns true
    	// regardless of what they did.
    	gestureDetector.onTouchEvent(event);
    	moveRecognizer.onTouchEvent(event);
    	scaleRotateRecognizer.onTouchEvent(event);
    	hoverRecognizer.onTouchEvent(event);
    	zoomOutRecognizer.onTouchEvent(event);
    	
         return true;
    }
        
    private class MoveListener implements RTMoveGestureRecognizer.OnMoveGestureListener {
    	
		/**
		 * The single-step focus movement, in pixels, needed before a drag is claimed as a pan.
		 */
		private final float moveThreshold = 5.0f;
		/**
		 * In these arrays index 0 holds x and index 1 holds y; index 2 is only ever zeroed.
		 */
		private float[] lastTouch = { 0.0f, 0.0f, 0.0f };
		private float[] totalDelta = { 0.0f, 0.0f, 0.0f };
		private float[] pixelDelta = { 0.0f, 0.0f, 0.0f };
		private RTMapPointF currentMapPoint = new RTMapPointF(0.0f, 0.0f, 0.0f);
		private RTMapPointF lastMapPoint = new RTMapPointF(0.0f, 0.0f, 0.0f);
		private long moveStartTime = System.currentTimeMillis();
		private RTMapState mapState = new RTMapState();
		
		@Override
		public boolean onMove(RTMoveGestureRecognizer moveGestrue) {
			if (!mapView.getGestureEnable(GESTURE_PAN) || !mapView.getGestureEnable(GESTURE_ALL))
			{
				return true;
			}

			float touchX = moveGestrue.getEvent().getX();
			float touchY = moveGestrue.getEvent().getY();
			// Once a second finger has touched, only the last touch is tracked and the map is not
			// moved.
			if (maxPointerCount > 1) {
				lastTouch[0] = touchX;
				lastTouch[1] = touchY;
				return true;
			}

			if (gestureMode != GESTURE_PAN) {
				// A drag is claimed as a pan when one step moves farther than the threshold. A
				// delta of (3,4) gives exactly 5 and is not enough, while (4,4) gives about 5.66
				// and is. The map point under the finger at that moment becomes the anchor.
				double dis = Math.sqrt(moveGestrue.getFocusDelta().x
						* moveGestrue.getFocusDelta().x + moveGestrue.getFocusDelta().y
						* moveGestrue.getFocusDelta().y);
				if (dis > moveThreshold) {
					gestureMode = GESTURE_PAN;
					lastMapPoint = mapView.convertScreenToMap(
							moveGestrue.getEvent().getX(), moveGestrue.getEvent().getY());
				}
				else {
					lastTouch[0] = touchX;
					lastTouch[1] = touchY;
					return true;
				}
			}

			mapState = mapView.mapState();
			// The look-at position is used with its y sign flipped to build the new center.
			RTMapPointF newCenter = new RTMapPointF(mapState.mLookAtPostion.x,
					-mapState.mLookAtPostion.y, mapState.mLookAtPostion.z);
			currentMapPoint = mapView.convertScreenToMap(touchX, touchY);
			// The difference is measured in map units against the anchor captured when the pan was
			// claimed, and it is subtracted from the center below.
			float decX = currentMapPoint.x - lastMapPoint.x;
			float decY = currentMapPoint.y - lastMapPoint.y;

			float pixelDecX = touchX - lastTouch[0];
			float pixelDecY = touchY - lastTouch[1];

			// The running totals feed the fling speed computed in onMoveEnd.
			totalDelta[0] = totalDelta[0] + decX;
			totalDelta[1] = totalDelta[1] + decY;

			pixelDelta[0] = pixelDelta[0] + pixelDecX;
			pixelDelta[1] = pixelDelta[1] + pixelDecY;

			Log.d("pixelDir", "pixelDir = " + pixelDelta[0] + " : "
					+ pixelDelta[1]);

			newCenter.x = newCenter.x - decX;
			newCenter.y = newCenter.y - decY;

			mapView.moveTo(newCenter.x, newCenter.y);
			mapView.requestMapRender();

			lastTouch[0] = touchX;
			lastTouch[1] = touchY;
			return true;
		}

		@Override
		public boolean onMoveBegin(RTMoveGestureRecognizer moveGestrue)
		{
			maxPointerCount = 1;
			totalDelta[0] = 0.0f;
			totalDelta[1] = 0.0f;
			totalDelta[2] = 0.0f;

			pixelDelta[0] = 0.0f;
			pixelDelta[1] = 0.0f;
			pixelDelta[2] = 0.0f;

			moveStartTime = System.currentTimeMillis();
			lastTouch[0] = moveGestrue.getEvent().getX();
			lastTouch[1] = moveGestrue.getEvent().getY();
 
			if (mapView.getGestureEnable(GESTURE_ALL)
					&& mapView.getGestureEnable(GESTURE_PAN)) {
				// Starting a drag stops any fling that is still running.
				mapView.stopTranslationFly();
			}

			return true;
		}

		@Override
		public void onMoveEnd(RTMoveGestureRecognizer moveGestrue)
		{
			gestureMode = GESTURE_NONE;
			maxPointerCount = 0;
			
			// Both speeds are in units per millisecond. If the gesture begins and ends in the same
			// millisecond, delta is 0 and the float division gives infinity or NaN.
			long delta = System.currentTimeMillis() - moveStartTime;
			float speed = (float) Math.sqrt(totalDelta[0] * totalDelta[0]
					+ totalDelta[1] * totalDelta[1]) / delta;
			float speedPixel = (float) Math.sqrt(pixelDelta[0] * pixelDelta[0]
					+ pixelDelta[1] * pixelDelta[1]) / delta;

			// A fling starts above one pixel per millisecond; for example, 300 px in 200 ms gives
			// 1.5. The y total is negated before it is passed to translationFly.
			if (speedPixel > 1.0f) {
				totalDelta[1] = -totalDelta[1];

				if (mapView.getGestureEnable(GESTURE_ALL)
						&& mapView.getGestureEnable(GESTURE_PAN)) {
					mapView.translationFly(totalDelta, speed);
				}
			}
		}
    }
    
    private class SimpleTapListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
    {
    	private  int pendingTapCount = 0;
    	private  int doubleTapPointerCount = 0;
    	float longPressDistance = 0.0f;
    	public  boolean onDown(MotionEvent e) 
        {
            return true;
        }

        public  boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) 
        {
            return true;
        }

        public  void onLongPress(MotionEvent e)
        {        	
			if (RTMapGuestureRecognizer.this.maxPointerCount == 1)
			{
				
			}
        }

        public  boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY)
        {
            
            return false;
        }

        public  void onShowPress(MotionEvent e) 
        {
			if (e.getPointerCount() == 1) {
				// A one-finger press stops any fling that is still running.
				mapView.stopTranslationFly();

			}
        }

        public  boolean onSingleTapUp(MotionEvent e)
        {        	
			if (e.getPointerCount() == 1) {
				if (!mapView.getGestureEnable(GESTURE_SINGLETAP)|| !mapView.getGestureEnable(GESTURE_ALL)) {
					return false;
				}
				
				// The tap only proceeds to picking when both the single-tap and master switches
				// are on; the method returns false either way.
				RTMapModel pickModel = mapView.pickup(e.getX(), e.getY());
				
				if(pickModel != null && !pickModel.mName.equals("地面"))
				{
				}
        	}

            return false;
        }

        public  boolean onDoubleTap(MotionEvent e)
        {
        		
        	gestureDetector.setIsLongpressEnabled(false);
        	doubleTapPointerCount = e.getPointerCount();
			if (mapView.getGestureEnable(GESTURE_ALL)
					&& mapView.getGestureEnable(GESTURE_DOUBLETAP)) {
				mapView.zoom(0.5f, 500);
			}

            return false;
        }
        
        long lastTapTime = 0;
        public  boolean onDoubleTapEvent(MotionEvent e)
        {        	
        	boolean ret = false;
        	// Keeps the highest pointer count seen during the double-tap sequence.
        	if(doubleTapPointerCount < e.getPointerCount())
        		doubleTapPointerCount = e.getPointerCount();
        	int action =  e.getAction()&MotionEvent.ACTION_MASK;
     
        	if(doubleTapPointerCount == 1)
        	{
        	
        		if(action != MotionEvent.ACTION_DOWN)
        		{
        			
        			if(action == MotionEvent.ACTION_MOVE)
        			{
        				
        			}
        		}
        		
        	}
            return ret;
        }
        
        public  boolean onSingleTapConfirmed(MotionEvent e)
        {        	        	
            return false;
        }
    }
    
    private class ScaleRotateListener extends RTScaleRotateGestureRecongnizer.SimpleOnScaleRotateGestureListener {
    	private final float rotationThreshold = 2.0f;
        private final float scaleThreshold = 0.05f;
        
    	@Override
    	public boolean onScaleRotateBegin(RTScaleRotateGestureRecongnizer detector) {
    		return true;
    	}
    	
		@Override
		public boolean onScaleRotate(RTScaleRotateGestureRecongnizer dualPointDetector) {
			// Rotate/zoom is blocked while pitch owns the gesture.
			if (gestureMode == GESTURE_PITCH) {
				return false;
			}
			
			// The scale factor is inverted before use. A factor of 1.25 becomes 0.8, and |1 - 0.8|
			// = 0.2 passes the 0.05 threshold. A rotation of more than 2 degrees claims the
			// gesture too.
			float scaleFactor = 1.0f/dualPointDetector.getScaleFactor();
			float angel = dualPointDetector.getRotationDegreesDelta();
			
			if (gestureMode != GESTURE_ROTATE) {
				if (!(Math.abs(angel) > rotationThreshold) && !(Math.abs(1.0f - scaleFactor) > scaleThreshold)) {
					return true;
				}
				else {
					gestureMode = GESTURE_ROTATE;
				}
			}
			
			// Zoom and rotation are applied independently according to their own switches, but a
			// render is requested in every case.
			if (mapView.getGestureEnable(GESTURE_ALL)) {
				if (mapView.getGestureEnable(GESTURE_ZOOM)) {
					mapView.zoom(scaleFactor);
				}
				if (mapView.getGestureEnable(GESTURE_ROTATE)) {
					mapView.rotate(-angel);
				}
			}
			mapView.requestMapRender();

			return true;
		}

		@Override
		public void onScaleRotateEnd(
				RTScaleRotateGestureRecongnizer dualPointDetector) {
			// The mode ends as GESTURE_ALL, which is neither rotate nor pitch, so either of them
			// can claim the next gesture.
			gestureMode = GESTURE_NONE;
			gestureMode = GESTURE_ALL;
		}
	}
    
    private class HoverListener implements RTHoverGestureRecognizer.OnHoverGestureListener {
    	private float[] focusBuffer = null;
    	
    	@Override
		public boolean onHoveBegin(RTHoverGestureRecognizer detector) {
			return true;
		}

		@Override
		public boolean onHove(RTHoverGestureRecognizer detector) {
			if (gestureMode == GESTURE_ROTATE) {
				// Returning false here also stops the hover recognizer from advancing its baseline
				// event.
				return false;
			}
			
			// The vertical focus step is divided by 10, so pitch is only claimed after more than
			// 10 px in one step. For example, 15 px gives 1.5 and pitch(3.0).
			float spanDelta = detector.getFocusDelta().y/ 10.0f;
			
			if (gestureMode != GESTURE_PITCH) {
				if (!(Math.abs(spanDelta) > 1.0f)) {
					return true;
				}
				else {
					gestureMode = GESTURE_PITCH;
				}
 			}
			
			if (mapView.getGestureEnable(GESTURE_ALL)) {
				if (mapView.getGestureEnable(GESTURE_PITCH)) {
					mapView.pitch(spanDelta * 2.0f);
				}
			}
			mapView.requestMapRender();
			
			return true;
		}

		@Override
		public void onHoveEnd(RTHoverGestureRecognizer detector) {
		    maxPointerCount = 0;
			gestureMode = GESTURE_NONE;
		}    	
    }
    
    private class ZoomOutListener extends RTZoomOutGestureRecognizer.SimpleOnZoomOutGestureListener {
    	@Override
    	public void onZoomOut(RTZoomOutGestureRecognizer twoFinderDoubleTapDetector) {
    		if (mapView.getGestureEnable(GESTURE_ALL) && mapView.getGestureEnable(GESTURE_TWOFINGERETAP)) {
    			// overallView only runs when the recognizer's focus values stay within 10 on both
    			// axes and its time delta is below 200.
    			if (Math.abs(twoFinderDoubleTapDetector.getFocusX()) <= 10.0f && Math.abs(twoFinderDoubleTapDetector.getFocusY()) <= 10.0f && twoFinderDoubleTapDetector.getTimeDelta() < 200) {
    				mapView.overallView();
    				mapView.requestMapRender();
    			}
    		}
    	}
    }
	
}
