/*
 * Supplies the config chooser, context factory and window surface factory that GLTextureView uses
 * to set up EGL, built from the colour, depth, stencil and multisample sizes passed in. The sizes
 * are stored before the hooks are created, so the chooser copies final values. When
 * GLTextureView's GL thread calls the factories, they save the created context, share context,
 * display, config and surface in public fields. Config selection asks EGL for candidates, then
 * scans them for an exact colour and sample match, falling back to the first candidate.
 */
package com.solrotro.core.texture;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Class RTMapEGL - configure class RTMTexture EGL
 * 
 */
public class RTMapEGL {

	public GLTextureView.EGLConfigChooser mEGLConfigChooser = null;
	public GLTextureView.EGLContextFactory mEGLContextFactory = null;
	public GLTextureView.EGLWindowSurfaceFactory mEGLWindowSurfaceFactory = null;

	public EGL10 mEGL10 = null;
	public EGLDisplay mEglDisplay = null;
	public EGLConfig mEglConfig = null;
	public EGLContext mEGLContext = null;
	/**
	 * Null until the first createContext unless a context is handed to the constructor; after that
	 * it keeps pointing at the share context so recreated contexts join the same group.
	 */
	public EGLContext mShareEGLContext = null;
	public EGLSurface mSuface = null;

	/**
	 * Keeps candidate configs to those able to host an OpenGL ES 2.0 context, in step with the
	 * version 2 attribute used in createContext.
	 */
	private static int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
	
	/**
	 * field RTMTexture display configuration parameters
	 */
	public int mRedSize;// EGL10.EGL_RED_SIZE = 8
	public int mGreenSize;// EGL10.EGL_GREEN_SIZE = 8
	public int mBlueSize;// EGL10.EGL_BLUE_SIZE = 8
	public int mAlphaSize;// EGL10.EGL_ALPHA_SIZE = 8
	public int mDepthSize;// EGL10.EGL_DEPTH_SIZE = 24
	public int mStencilSize;// EGL10.EGL_STENCIL_SIZE = 0
	public int mSampleBuffers;// EGL10.EGL_SAMPLE_BUFFERS = 1
	public int mSamples;// EGL10.EGL_SAMPLES = 4

	/**
	 * 
	 * RTMapEGL constructor: instantiate the field configuration parameters
	 * 
	 * @param nRedSize
	 * @param nGreenSize
	 * @param nBlueSize
	 * @param nAlphaSize
	 * @param nDepthSize
	 * @param nStencilSize
	 * @param nSampleBuffers
	 * @param nSamples
	 * @param sharedEGLContext
	 *            EGLSurfaceView context shared
	 * 
	 */
	RTMapEGL(int nRedSize, int nGreenSize, int nBlueSize,
			int nAlphaSize, int nDepthSize, int nStencilSize,
			int nSampleBuffers, int nSamples, EGLContext sharedEGLContext) {
		this.mRedSize = nRedSize;
		this.mGreenSize = nGreenSize;
		this.mBlueSize = nBlueSize;
		this.mAlphaSize = nAlphaSize;
		this.mDepthSize = nDepthSize;
		this.mStencilSize = nStencilSize;
		this.mSampleBuffers = nSampleBuffers;
		this.mSamples = nSamples;
		this.mShareEGLContext = sharedEGLContext;

		mEGLContextFactory = new GLTextureView.EGLContextFactory() {

			private int contextVersionAttr = EGL14.EGL_CONTEXT_CLIENT_VERSION;

			@Override
			public EGLContext createContext(EGL10 egl, EGLDisplay display,
					EGLConfig eglConfig) {

				int[] attrib_list = { contextVersionAttr, 2,
						EGL10.EGL_NONE };

				// A share context passed in or made by an earlier call is reused as the share
				// partner. On the first call without one, a main context is created, then a second
				// context sharing with it is stored in mShareEGLContext, and the display, config
				// and EGL object are saved only in that branch.
				if (null != mShareEGLContext) {
					mEGLContext = egl.eglCreateContext(display, eglConfig,
							mShareEGLContext, attrib_list);
				} else {
					mEGLContext = egl.eglCreateContext(display, eglConfig,
							EGL10.EGL_NO_CONTEXT, attrib_list);
					mShareEGLContext = egl.eglCreateContext(display, eglConfig,
							mEGLContext, attrib_list);

					mEglConfig = eglConfig;
					mEglDisplay = display;
					mEGL10 = egl;
				}

				return mEGLContext;
			}

			// Only the context given by GLTextureView is destroyed; mShareEGLContext is left in
			// place for later createContext calls.
			@Override
			public void destroyContext(EGL10 egl, EGLDisplay display,
					EGLContext context) {
				egl.eglDestroyContext(display, context);
			}

		};

		mEGLWindowSurfaceFactory = new GLTextureView.EGLWindowSurfaceFactory() {

			@Override
			public EGLSurface createWindowSurface(EGL10 egl,
					EGLDisplay display, EGLConfig config, Object nativeWindow) {
				// Passing null uses EGL's default surface attributes; mSuface holds whichever
				// surface was created most recently.
				mSuface = egl.eglCreateWindowSurface(display, config,
						nativeWindow, null);
				return mSuface;
			}

			@Override
			public void destroySurface(EGL10 egl, EGLDisplay display,
					EGLSurface surface) {
				egl.eglDestroySurface(display, surface);
			}

		};

		mEGLConfigChooser = new GLTextureView.EGLConfigChooser() {

			private int mValue[] = new int[1];

			// Copied once when the chooser is constructed, after the outer fields were set;
			// writing to the outer public fields afterwards has no effect on the request.
			protected int mRedSize = RTMapEGL.this.mRedSize;
			protected int mGreenSize = RTMapEGL.this.mGreenSize;
			protected int mBlueSize = RTMapEGL.this.mBlueSize;
			protected int mAlphaSize = RTMapEGL.this.mAlphaSize;
			protected int mDepthSize = RTMapEGL.this.mDepthSize;
			protected int mStencilSize = RTMapEGL.this.mStencilSize;
			protected int mSampleBuffers = RTMapEGL.this.mSampleBuffers;
			protected int mSamples = RTMapEGL.this.mSamples;

			// Gives the attribute value when the query succeeds and defaultValue, 0 at every call
			// site here, when it fails; mValue is shared scratch space.
			private int getConfigAttrib(EGL10 egl, EGLDisplay display,
					EGLConfig config, int attribute, int defaultValue) {
				if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
					return mValue[0];
				}
				return defaultValue;
			}

			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

				int[] iCfgAttrList = { EGL10.EGL_RED_SIZE, mRedSize,
						EGL10.EGL_GREEN_SIZE, mGreenSize, EGL10.EGL_BLUE_SIZE,
						mBlueSize, EGL10.EGL_ALPHA_SIZE, mAlphaSize,
						EGL10.EGL_DEPTH_SIZE, mDepthSize,
						EGL10.EGL_STENCIL_SIZE, mStencilSize,
						EGL10.EGL_RENDERABLE_TYPE, renderableType,
						EGL10.EGL_SAMPLE_BUFFERS, mSampleBuffers,
						EGL10.EGL_SAMPLES, mSamples, EGL10.EGL_NONE };

				int[] num_config = new int[1];

				// The first call only counts matches into num_config; that count sizes the array
				// filled by the second call, and a zero count throws before any array is made.
				if (!egl.eglChooseConfig(display, iCfgAttrList, null, 0,
						num_config)) {
					throw new IllegalArgumentException("eglChooseConfig failed");
				}

				int numConfigs = num_config[0];

				if (numConfigs <= 0) {
					throw new IllegalArgumentException(
							"No configs match configSpec");
				}

				EGLConfig[] configs = new EGLConfig[numConfigs];
				if (!egl.eglChooseConfig(display, iCfgAttrList, configs,
						numConfigs, num_config)) {
					throw new IllegalArgumentException(
							"eglChooseConfig#2 failed");
				}

				EGLConfig matchingConfig = null;

				for (EGLConfig config : configs) {
					int rsize = getConfigAttrib(egl, display, config,
							EGL10.EGL_RED_SIZE, 0);
					int gsize = getConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int bsize = getConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
					int asize = getConfigAttrib(egl, display, config,
							EGL10.EGL_ALPHA_SIZE, 0);
					int tr = getConfigAttrib(egl, display, config,
							EGL10.EGL_TRANSPARENT_RED_VALUE, 0);
					int tg = getConfigAttrib(egl, display, config,
							EGL10.EGL_TRANSPARENT_GREEN_VALUE, 0);
					int tb = getConfigAttrib(egl, display, config,
							EGL10.EGL_TRANSPARENT_BLUE_VALUE, 0);
					int tt = getConfigAttrib(egl, display, config,
							EGL10.EGL_TRANSPARENT_TYPE, 0);

					int depthsize = getConfigAttrib(egl, display, config,
							EGL10.EGL_DEPTH_SIZE, 0);
					int stencilsize = getConfigAttrib(egl, display, config,
							EGL10.EGL_STENCIL_SIZE, 0);
					int samples = getConfigAttrib(egl, display, config, 
							EGL10.EGL_SAMPLES, 0);
					int samplesbuffers = getConfigAttrib(egl, display, config, 
							EGL10.EGL_SAMPLE_BUFFERS, 0);

					// Depth and stencil are minimums while red, green, blue, alpha and samples
					// must equal the request. For 8,8,8,8,24,0,1,4 a config with 32-bit depth and
					// 4 samples passes, but one with 8 samples or 5-6-5 colour fails.
					if (depthsize >= mDepthSize && stencilsize >= mStencilSize
							&& samples <= mSamples && rsize == mRedSize
							&& gsize == mGreenSize && bsize == mBlueSize
							&& asize == mAlphaSize && samples == mSamples) {
						// Logs the accepted config to standard output; the transparency values and
						// samplesbuffers are fetched only for this log line.
						System.out.println(" r = " + rsize + ", g = " + gsize
								+ ", b = " + bsize + ", a = " + asize
								+ " samplesbuffers = " + samplesbuffers
								+ " tr = " + tr + ", tg = " + tg + ", tb = "
								+ tb + ", tt = " + tt);

						matchingConfig = config;

						break;
					}
				}

				// Without an exact match the first candidate from eglChooseConfig is returned, so
				// selection only throws when EGL itself fails or finds nothing.
				return matchingConfig != null ? matchingConfig : configs[0];
			}

		};

	}

}
