/*
 * Turns the raw MotionEvents given to onTouch into map gestures. One finger yields move, single
 * tap, double tap and long click; two fingers yield pitch, zoom and rotate. Each gesture is packed
 * into a Message with a Bundle and delivered through TouchHandler to the listener. downPoint and
 * secondPoint hold the last reported finger positions, so each value is the change since the
 * previous report. Long press and double tap are timed by short-lived threads that share the
 * volatile flags pressed, longPressed, tapPending and lastUpTime with onTouch.
 */
package com.jalbemex.frm.nmap.utils;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.lang.ref.WeakReference;

public class TouchControler {
	private OnTouchChangeListener listener;
	private Context context;
	/** 第一个点*/
    private PointF downPoint = new PointF();
	/** 第2个点*/
    private PointF secondPoint = new PointF();
    /** 触摸点运行速度*/
    private VelocityTracker velocityTracker = null;
    /** 上一次单指的结束触击的时间*/
    private volatile long lastUpTime = 0;
    /** 等待双击判定标记*/
    private volatile boolean tapPending = false;
    /**
     * Time of the press that may start a tap; it is not updated while tapPending is set, so a
     * second press during the double-tap wait keeps the first press's time.
     */
    private long downTime = 0;
    /** 移动标记*/
    private boolean moved = false;
    /** 按下标记*/
    private volatile boolean pressed = true;
    /** 长按标记*/
    private volatile boolean longPressed = false;
    /** 当前按下对应的长按线程*/
    private volatile Thread longPressThread;
    /** 处理消息*/
    private Handler handler;
    
    /**
     * 地图手势事件监听
     */
    public static interface OnTouchChangeListener {
    	/**
    	 * 俯仰
    	 * 
    	 * @param value
    	 */
        void onPitch(float value);
        
        /**
         * scale is the new finger spread divided by the old one, negated when the fingers close:
         * 100 to 150 px gives 1.5, and 100 to 50 px gives -0.5.
         */
        void onZoom(PointF point, float scale);
        
        /**
         * angle is in degrees, signed, and only reported beyond 2 degrees either way.
         */
        void onRotate(PointF point, float angle);
        
        void onMove(PointF start, PointF end, float xVel, float yVel);
        
        void onDoubleTap(float x, float y);
        
        void onLongClick(float x, float y);
        
        void onSingleTap(float x, float y);
    }
	
	/**
	 * The handler binds to the calling thread's Looper, so that thread must have one, and listener
	 * callbacks run on it.
	 */
	public TouchControler(Context context, OnTouchChangeListener listener) {
		this.context = context;
		this.listener = listener;
		this.handler = new TouchHandler(this);
	}
	/**
	 * 消息桥梁
	 * 
	 */
	private static class TouchHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the controller alive; once it is collected or
		 * its context is null, messages are dropped.
		 */
		WeakReference<TouchControler> controllerRef;
		
		public TouchHandler(TouchControler tc) {
			controllerRef = new WeakReference<TouchControler>(tc);
		}
		@Override
		public void handleMessage(Message msg) {
			TouchControler tc = controllerRef.get();
			if (tc == null || tc.context == null) {
				return;
			}
			switch (msg.what) {
			// pitch
			case 0:
				// This is the second finger's vertical travel divided by ten, so 50 px down gives
				// 5.
				float dst = msg.getData().getFloat("dst");
				if (tc.listener != null) {
					tc.listener.onPitch(dst);
				}
				break;
				// zoom
			case 1:
				float x = msg.getData().getFloat("x");
				float y = msg.getData().getFloat("y");
				dst = msg.getData().getFloat("dst");
				if (tc.listener != null) {
					tc.listener.onZoom(new PointF(x, y), dst);
				}
				break;
				// rotate
			case 2:
				x = msg.getData().getFloat("x");
				y = msg.getData().getFloat("y");
				float angle = msg.getData().getFloat("angle");
				if (tc.listener != null) {
					tc.listener.onRotate(new PointF(x, y), angle);
				}
				break;
				// move
			case 3:
				float sx = msg.getData().getFloat("start-x");
				float sy = msg.getData().getFloat("start-y");
				float ex = msg.getData().getFloat("end-x");
				float ey = msg.getData().getFloat("end-y");
				float xvel = msg.getData().getFloat("xvel");
				float yvel = msg.getData().getFloat("yvel");
				if (tc.listener != null) {
					tc.listener.onMove(new PointF(sx, sy), new PointF(ex, ey), xvel, yvel);
				}
				break;
				// onDoubleTap
			case 4:
				x = msg.getData().getFloat("x");
				y = msg.getData().getFloat("y");
				if (tc.listener != null) {
					tc.listener.onDoubleTap(x, y);
				}
				break;
				// longclick
			case 5:
				x = msg.getData().getFloat("x");
				y = msg.getData().getFloat("y");
				if (tc.listener != null) {
					tc.listener.onLongClick(x, y);
				}
				break;
				// singletap
			case 6:
				x = msg.getData().getFloat("x");
				y = msg.getData().getFloat("y");
				if (tc.listener != null) {
					tc.listener.onSingleTap(x, y);
				}
				break;
			}
		}
	}
	
	/**
	 * 两点间距离
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private static float distance(PointF a, PointF b) {
		float x = b.x - a.x;
		float y = b.y - a.y;
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 两点中间点
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private static PointF midpoint(PointF a, PointF b) {
		return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
	}
	
	/**
	 * 向量点积
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private static double dot(PointF a, PointF b) {
	    return a.x * b.x + a.y * b.y;
	}
	
	/**
	 * 向量叉积
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private static float cross(PointF a, PointF b) {
	    return a.x * b.y - a.y * b.x;
	}
	
	/**
	 * 角度
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private double angleBetween(PointF a, PointF b) {
	    // atan2 of cross and dot gives the signed angle from a to b. For a=(1,0) and b=(0,1) the
	    // result is 90, which is a clockwise turn because screen y points down.
	    return Math.toDegrees(Math.atan2(cross(a, b), dot(a, b)));
	}
	
	/**
	 * 触屏
	 * 
	 * @param event
	 */
	public void onTouch(MotionEvent event) {
		// ACTION_DOWN must arrive before a one-finger ACTION_MOVE, because that branch uses the
		// velocity tracker created there.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					// 清除速率跟踪器
					velocityTracker.clear();
				}
				if (downPoint == null) {
					downPoint = new PointF();
				}
				downPoint.set(event.getX(), event.getY());
				if (tapPending) {
					// skip.
				} else {
					downTime = System.currentTimeMillis();
				}
				// Every press starts a fresh long-press thread; replacing longPressThread keeps
				// any older thread silent when it wakes.
				pressed = true;
				longPressThread = new Thread(new LongPressTask());
				longPressThread.start();
			break;
			case MotionEvent.ACTION_UP:
				if (velocityTracker != null) {
					velocityTracker.recycle();// 回收资源
					velocityTracker = null;
				}
				pressed = false;
				
				// After a long click the release is not treated as a tap; only its time is
				// recorded.
				if (longPressed) {
					lastUpTime = System.currentTimeMillis();
				} else {
					if (!moved) {// 如果没有移动，则为单击
						PointF cAPoint = new PointF(event.getX(), event.getY());
						float dst = distance(cAPoint, downPoint);
						if (dst < 15f) {
							downPoint.set(cAPoint.x, cAPoint.y);
							// one tap.
							if (tapPending) {
								// double tap.
							} else {
								long delayed = System.currentTimeMillis() - downTime;
								// A press shorter than 300 ms may be the first of a double tap, so
								// DoubleTapChecker decides later. Released after 120 ms, it waits;
								// released after 400 ms, it is a single tap at once.
								if (delayed < 300) {// 范围内，再次触击
									tapPending = true;
									new Thread(new DoubleTapChecker()).start();
								} else {
									tapPending = false;// 已经过去
									Message msg = handler.obtainMessage(6);
									Bundle b = new Bundle();
									b.putFloat("x", downPoint.x);
									b.putFloat("y", downPoint.y);
									msg.setData(b);
									msg.sendToTarget();
								}
							}
						}
					}
					// DoubleTapChecker reads this to see whether a second release came during its
					// wait.
					lastUpTime = System.currentTimeMillis();// 结束时间
				}
			break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					PointF cAPoint = new PointF(event.getX(0), event.getY(0));
					PointF cBPoint = new PointF(event.getX(1), event.getY(1));
					if (downPoint == null) {
						downPoint = new PointF();
						downPoint.set(cAPoint);
						return;
					}
					// secondPoint is cleared on ACTION_POINTER_UP, so the next two-finger move
					// only reseeds it and reports nothing.
					if (secondPoint == null) {
						secondPoint = new PointF();
						secondPoint.set(cBPoint);
						return;
					}
					float ay = cAPoint.y - downPoint.y;
					float by = cBPoint.y - secondPoint.y;
					// Pitch is reported when both fingers moved more than 40 px the same way
					// vertically since the last report, for example 45 and 50 px down.
					if ((ay > 40 && by > 40) || (ay < -40 && by < -40)) {
						// obtain pitch.
						Message msg = handler.obtainMessage(0);
						Bundle b = new Bundle();
						b.putFloat("dst", by / 10);
						msg.setData(b);
						msg.sendToTarget();
						downPoint.set(cAPoint);
						secondPoint.set(cBPoint);
					} else {
						// Reference points advance only when a gesture is reported, so small
						// changes add up until a threshold is passed.
						float bdst = distance(downPoint, secondPoint);// 上次两指距离
						float cdst = distance(cAPoint, cBPoint);
						float zdst = cdst - bdst;
						// obtain magnification.
						if (zdst > 40 || zdst < -40) {// 放大距离
							PointF mid = midpoint(cAPoint, cBPoint);
							Message msg = handler.obtainMessage(1);
							Bundle b = new Bundle();
							b.putFloat("x", mid.x);
							b.putFloat("y", mid.y);
							b.putFloat("dst", cdst / bdst * Math.signum(zdst));
							msg.setData(b);
							msg.sendToTarget();
							downPoint.set(cAPoint);
							secondPoint.set(cBPoint);
							return;
						}
						// obtain rotation.
						PointF bVector = new PointF(secondPoint.x - downPoint.x, secondPoint.y - downPoint.y);
						PointF cVector = new PointF(cBPoint.x - cAPoint.x, cBPoint.y - cAPoint.y);
						double angle = angleBetween(bVector, cVector);
						if (angle < -2 || angle > 2) {
							PointF mid = midpoint(cAPoint, cBPoint);
							Message msg = handler.obtainMessage(2);
							Bundle b = new Bundle();
							b.putFloat("x", mid.x);
							b.putFloat("y", mid.y);
							b.putFloat("angle", (float) angle);
							msg.setData(b);
							msg.sendToTarget();
							downPoint.set(cAPoint);
							secondPoint.set(cBPoint);
						}
					}
				} else {
					velocityTracker.addMovement(event);// 追踪每个事件和触摸事件的运动。
					velocityTracker.computeCurrentVelocity(1000);// 以每秒像素为单位计算速度
					// obtain moving.
					PointF cAPoint = new PointF(event.getX(), event.getY());
					float dst = distance(cAPoint, downPoint);
					// A drag of 30 px or more reports a move. Clearing pressed cancels the long
					// press, and moved stops the release from counting as a tap.
					if (dst >= 30f) {
						moved = true;
						pressed = false;
						Message msg = handler.obtainMessage(3);
						Bundle b = new Bundle();
						b.putFloat("start-x", downPoint.x);
						b.putFloat("start-y", downPoint.y);
						b.putFloat("end-x", cAPoint.x);
						b.putFloat("end-y", cAPoint.y);
						b.putFloat("xvel", velocityTracker.getXVelocity());
						b.putFloat("yvel", velocityTracker.getYVelocity());
						msg.setData(b);
						msg.sendToTarget();
						downPoint.set(cAPoint);
					}
				}
			break;
			// A second finger cancels tap, double-tap and long-press state, and sets both fingers
			// as the reference for pitch, zoom and rotation.
			case MotionEvent.ACTION_POINTER_DOWN:
				longPressed = false;
				moved = false;
				tapPending = false;
				pressed = false;
				if (downPoint == null) {
					downPoint = new PointF();
				}
				downPoint.set(event.getX(0), event.getY(0));
				if (secondPoint == null) {
					secondPoint = new PointF();
				}
				secondPoint.set(event.getX(1), event.getY(1));
			break;
			case MotionEvent.ACTION_POINTER_UP:
				// If finger 0 lifts, the remaining finger was at secondPoint, so it becomes
				// downPoint and a one-finger drag continues from there. Setting moved stops the
				// final release from counting as a tap.
				if (event.getActionIndex() == 0 && downPoint != null && secondPoint != null) {
					downPoint.set(secondPoint.x, secondPoint.y);
				}
				
				moved = true;
				longPressed = false;
				secondPoint = null;
			break;
			default:
			break;
		}
	}

	/**
	 * 长按
	 * 
	 */
	private class LongPressTask implements Runnable {
		LongPressTask() {
			longPressed = false;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This fires only if the finger is still down after 800 ms and no newer press has
			// replaced this thread.
			if (pressed && Thread.currentThread() == longPressThread) {
				longPressed = true;
				// long click...
				Message msg = handler.obtainMessage(5);
				Bundle b = new Bundle();
				b.putFloat("x", downPoint.x);
				b.putFloat("y", downPoint.y);
				msg.setData(b);
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * 双击
	 * 
	 */
	private class DoubleTapChecker implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (tapPending) {
				long fdlay = System.currentTimeMillis() - lastUpTime;
				// The checker wakes 200 ms after the first release, and a double tap needs a
				// second release in the last 100 ms of that wait. With the first up at 0, a second
				// up at 150 gives 50, a double tap; with no second up the gap is about 200, a
				// single tap.
				if (fdlay < 100) {// 范围内，再次触击
					// double tap.
					Message msg = handler.obtainMessage(4);
					Bundle b = new Bundle();
					b.putFloat("x", downPoint.x);
					b.putFloat("y", downPoint.y);
					msg.setData(b);
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage(6);
					Bundle b = new Bundle();
					b.putFloat("x", downPoint.x);
					b.putFloat("y", downPoint.y);
					msg.setData(b);
					msg.sendToTarget();
				}
			}
			// Cleared in every case so the next press records a new downTime.
			tapPending = false;
		}
	}
}
