/*
 * Snapshot of zoom scale, rotation and pitch angles, a render time, and eye and look-at positions,
 * handed to the before- and after-render hooks.
 */
package com.solrotro.core.define;

public class RTMapState {

	public float mZoomScale;
	public float mRotatAngle;
	public float mPitchAngle;
	public int mRenderTime;
	public RTMapPointF mEyePostion;
	public RTMapPointF mLookAtPostion;

	public RTMapState() {
		mZoomScale = 0;
		mRotatAngle = 0;
		mPitchAngle = 0;
		mRenderTime = 0;
		mEyePostion = null;
		mLookAtPostion = null;
	}

	/**
	 * Parameters run rotation, pitch, zoom, unlike the field order.
	 */
	public RTMapState(float rotateAngle, float pitchAngle, float zoomScale,
			int renderTime, RTMapPointF eyePostion, RTMapPointF lookAtPostion) {
		mZoomScale = zoomScale;
		mRotatAngle = rotateAngle;
		mPitchAngle = pitchAngle;
		mRenderTime = renderTime;
		mEyePostion = eyePostion;
		mLookAtPostion = lookAtPostion;
	}

}
