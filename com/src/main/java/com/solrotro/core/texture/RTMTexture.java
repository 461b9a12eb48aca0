package com.solrotro.core.texture;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.solrotro.core.callback.RTMapAdpterCallBack;

/**
 * Map view, inherits from GLTextureView
 * 
 */
public class RTMTexture extends GLTextureView {
	
	/**
	 * Filled by the constructor from RTMapEGL; its chooser and factories decide how the GL context
	 * and surface are made.
	 */
	private RTMapEGL egl = null;
	private RTMapRenderer renderer = null;

	/**
	 * RTMTexture constructor, invoked when creating the interface
	 * 
	 * @param context
	 * @param mMapCoreCallback
	 *            RTMapSDK initialization adapter call-back interface
	 */
	public RTMTexture(Context context,RTMapAdpterCallBack mMapCoreCallback) {
		super(context);
		// Set to use OpenglES2.0:GlSurfaceView also supports OPenGLES1.0
		setEGLContextClientVersion(2);

		// Initialize the configuration RTMapEGL
		egl = new RTMapEGL(8, 8, 8, 8, 24, 0, 1, 4, null);

		// The chooser and factories are installed before setRenderer, so the renderer's GL thread
		// is built with this configuration.
		setEGLConfigChooser(egl.mEGLConfigChooser);
		setEGLContextFactory(egl.mEGLContextFactory);
		setEGLWindowSurfaceFactory(egl.mEGLWindowSurfaceFactory);

		renderer = new RTMapRenderer();
		setRenderer(renderer);
		renderer.initMap(mMapCoreCallback);

		// Display frame rendering mode 0: render only when requested via requestRender()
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
