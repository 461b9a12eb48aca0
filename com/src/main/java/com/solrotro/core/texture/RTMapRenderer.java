/*
 * Routes GLTextureView renderer callbacks into a native map engine via RTMapJni. initMap creates
 * the engine and stores its handle, onSurfaceChanged forwards the viewport size, and onDrawFrame
 * asks the engine to draw one frame.
 */
package com.solrotro.core.texture;

import android.os.Environment;

import com.solrotro.core.RTMapJni;
import com.solrotro.core.callback.RTMapAdpterCallBack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * SDK Renderer related classes
 * 
 */
public class RTMapRenderer extends RTMapJni implements
		GLTextureView.Renderer {

	private long mapInstance = 0;

	private int width = 0;
	private int height = 0;

	@Override
	public long getMapInstance() {
		return mapInstance;
	}

	@Override
	public void initMap(RTMapAdpterCallBack callBack) {
		// Called from the RTMTexture constructor before the surface is sized, so nativeInit
		// receives a width and height of 0 and the real size comes later in onSurfaceChanged.
		mapInstance = nativeCreateMapEngine();
		String strLibPath = Environment
				.getExternalStorageDirectory().getPath();
		float scaleFactor = 1f;

		nativeInit(mapInstance, strLibPath, width, height, scaleFactor,
				callBack.getInstance());
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		nativeResizeMapFrame(getMapInstance(), 0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeDrawMapFrame(mapInstance);
	}

	/**
	 * Nothing is released here; the native engine handle stays in mapInstance.
	 */
	@Override
	public void onSurfaceDestroyed() {
	}
}
