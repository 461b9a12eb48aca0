package com.solrotro.core.surface;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.solrotro.core.callback.RTMapAdpterCallBack;

/**
 * Map view class, inherits from GLSurfaceView
 *
 */
public class RTMSurface extends GLSurfaceView {
	
	/** GLSurfaceView display RTMapEGL configuration related */
	private RTMapEGL egl = null;
	/** GLSurfaceView display renderer */
	private RTMapRenderer renderer = null;

	/**
	 * RTMSurface constructor, invoked when creating the interface
	 * 
	 * @param context
	 * @param mMapCoreCallback
	 *            RTMapSDK initialization adapter call-back interface
	 */
	public RTMSurface(Context context,RTMapAdpterCallBack mMapCoreCallback) {
		super(context);
		// Set to use OpenglES2.0:GlSurfaceView also supports OPenGLES1.0
		setEGLContextClientVersion(2);
		// surface transparent
		getHolder().setFormat(PixelFormat.TRANSPARENT);

		// Initialize the configuration RTMapEGL
		egl = new RTMapEGL(8, 8, 8, 8, 24, 0, 1, 4, null);

		// The chooser and both factories must be set before setRenderer, since GLSurfaceView
		// throws IllegalStateException if they come after it.
		setEGLConfigChooser(egl.mEGLConfigChooser);

		setEGLContextFactory(egl.mEGLContextFactory);

		setEGLWindowSurfaceFactory(egl.mEGLWindowSurfaceFactory);

		renderer = new RTMapRenderer();

		// setRenderMode below is only allowed once this call has installed the renderer.
		setRenderer(renderer);

		// Creates the native engine; until this runs the renderer's handle is 0.
		renderer.initMap(mMapCoreCallback);

		// Display frame render mode: RENDERMODE_WHEN_DIRTY(0) need to manually call requestRender() , RENDERMODE_CONTINUOUSLY(1) continuously render
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

	}

	/**
	 * Terminal custom renderer class object
	 * 
	 * @return mapRenderer class, accessible SDK core api
	 */
	public RTMapRenderer getRenderer() {

		return renderer;
	}

}
