/*
 * Runs an EGL context and a Renderer on a TextureView's SurfaceTexture, on a GL thread started by
 * setRenderer. The texture listener passes surface arrival, resize and destruction to that thread.
 * On destruction the UI thread blocks until the GL thread has released EGL. The GL thread waits on
 * one lock until there is a surface with a positive size and a reason to draw. It builds EGL
 * lazily, then draws and swaps outside the lock. Detaching stops the thread and waits for it, and
 * a later attach starts a new one with the same renderer and factories.
 */
package com.solrotro.core.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView-style host on a TextureView: a dedicated GL thread creates the EGL
 * display/context/surface through the three factories on the view's SurfaceTexture
 * and calls the {@link Renderer} on that thread.
 * Render modes are GLSurfaceView's: RENDERMODE_WHEN_DIRTY = render when requested ({@link #requestRender()}),
 * RENDERMODE_CONTINUOUSLY = continuously.
 */
public class GLTextureView extends TextureView {

	private static final String TAG = "GLTextureView";

	private EGLConfigChooser configChooser;
	private EGLContextFactory contextFactory;
	private EGLWindowSurfaceFactory surfaceFactory;
	private Renderer renderer;
	/**
	 * With 0 the default context gets no client-version attribute and the default chooser asks for
	 * the ES 1 renderable bit.
	 */
	private int clientVersion = 0;
	/**
	 * Copied into each new GLThread; setRenderMode also updates a running one.
	 */
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private GLThread glThread;
	/**
	 * Set on detach so that attach restarts a thread only after an earlier detach, not on the
	 * first attach, when setRenderer has already started one.
	 */
	private boolean detached = false;

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
		/** the SurfaceTexture is going away (GL thread, context still current) */
		void onSurfaceDestroyed();
	}

	public interface EGLConfigChooser {
		EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}

	public interface EGLContextFactory {
		EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);
		void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
	}

	public interface EGLWindowSurfaceFactory {
		/** nativeWindow: the view's SurfaceTexture */
		EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
		void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
	}

	public GLTextureView(Context context) {
		super(context);
		setSurfaceTextureListener(new SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Before setRenderer there is no thread; the GLThread constructor then reads the
				// texture itself when it is available.
				if (glThread != null) {
					glThread.surfaceAvailable(surface, width, height);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				if (glThread != null) {
					// Same path as arrival: surfaceAvailable sets sizeChanged so the next frame
					// calls onSurfaceChanged with the new size.
					glThread.surfaceAvailable(surface, width, height);
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				if (glThread != null) {
					// Blocks the UI thread until the GL thread has destroyed its EGL surface on
					// this texture.
					glThread.surfaceDestroyedAndWait();
				}
				// true lets the TextureView release the SurfaceTexture once this returns.
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				// a frame reached the screen: nothing to do, frames are driven by the GL thread
			}
		});
	}

	/** 2 = OpenGL ES 2.0; used by the default chooser/context factory when none is set */
	public void setEGLContextClientVersion(int version) {
		// The setters throw once a thread exists, including after a detach, because glThread is
		// never cleared.
		checkNotStarted();
		clientVersion = version;
	}

	public void setEGLConfigChooser(EGLConfigChooser chooser) {
		checkNotStarted();
		configChooser = chooser;
	}

	public void setEGLContextFactory(EGLContextFactory factory) {
		checkNotStarted();
		contextFactory = factory;
	}

	public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
		checkNotStarted();
		surfaceFactory = factory;
	}

	/** Sets the renderer and starts the GL thread (it waits until the SurfaceTexture is available). */
	public void setRenderer(Renderer renderer) {
		checkNotStarted();
		// One DefaultEGL fills every factory not set, built from clientVersion as it is now, so
		// the client version must be set before this call.
		if (configChooser == null || contextFactory == null || surfaceFactory == null) {
			DefaultEGL def = new DefaultEGL(clientVersion);
			configChooser = configChooser == null ? def : configChooser;
			contextFactory = contextFactory == null ? def : contextFactory;
			surfaceFactory = surfaceFactory == null ? def : surfaceFactory;
		}
		this.renderer = renderer;
		// The thread copies the renderer, factories and render mode in its constructor.
		glThread = new GLThread(this);
		glThread.start();
	}

	public void setRenderMode(int renderMode) {
		if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			throw new IllegalArgumentException("renderMode");
		}
		this.renderMode = renderMode;
		if (glThread != null) {
			// Under the thread's lock, and it wakes the thread, so switching to continuous starts
			// drawing at once.
			glThread.setRenderMode(renderMode);
		}
	}

	/** Thread-safe and non-blocking; may be called from any thread, the GL thread included. */
	public void requestRender() {
		if (glThread != null) {
			glThread.requestRender();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The old thread has already finished in exitAndWait, so a new one is made; it picks up
		// the texture if the view has one.
		if (detached && renderer != null) {
			glThread = new GLThread(this);
			glThread.start();
		}
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (glThread != null) {
			// Blocks until the GL thread has released EGL and ended, or until this thread is
			// interrupted.
			glThread.exitAndWait();
		}
		detached = true;
		super.onDetachedFromWindow();
	}

	private void checkNotStarted() {
		if (glThread != null) {
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		}
	}

	/** GL thread: owns EGL and calls the renderer; state shared with other threads is guarded by lock. */
	private static final class GLThread extends Thread {
		/**
		 * Monitor for every field marked as guarded, used by wait and notifyAll in both directions
		 * between the UI and GL threads.
		 */
		private final Object lock = new Object();
		private final Renderer renderer;
		private final EGLConfigChooser chooser;
		private final EGLContextFactory contextFactory;
		private final EGLWindowSurfaceFactory surfaceFactory;
		// guarded by lock
		private SurfaceTexture surfaceTexture;
		private int width, height, renderMode;
		/**
		 * renderRequested starts true so the first frame is drawn in WHEN_DIRTY mode too.
		 * surfaceInUse means EGL is built on the current texture, and exited is set when run ends.
		 */
		private boolean sizeChanged, renderRequested = true, surfaceInUse, exit, exited;
		// GL thread only
		private EGL10 egl;
		private EGLDisplay display;
		private EGLConfig config;
		private EGLContext context;
		private EGLSurface eglSurface;
		/**
		 * True between onSurfaceCreated and the matching onSurfaceDestroyed.
		 */
		private boolean created;

		GLThread(GLTextureView view) {
			super("GLTextureThread");
			// A daemon thread does not keep the process alive.
			setDaemon(true);
			renderer = view.renderer;
			chooser = view.configChooser;
			contextFactory = view.contextFactory;
			surfaceFactory = view.surfaceFactory;
			renderMode = view.renderMode;
			// The view's listener forwarded nothing while no thread existed, so an already
			// available texture and its size are taken here.
			if (view.isAvailable()) {
				surfaceTexture = view.getSurfaceTexture();
				width = view.getWidth();
				height = view.getHeight();
			}
		}

		@Override
		public void run() {
			try {
				// A RuntimeException, including one from the renderer, ends the thread. finally
				// still releases EGL and sets exited, so waiters in exitAndWait or
				// surfaceDestroyedAndWait return.
				guardedRun();
			} catch (RuntimeException e) {
				Log.e(TAG, "GL thread stopped", e);
			} finally {
				synchronized (lock) {
					releaseEgl();
					exited = true;
					lock.notifyAll();
				}
			}
		}

		private void guardedRun() {
			while (true) {
				boolean changed;
				int w, h;
				SurfaceTexture st;
				synchronized (lock) {
					while (true) {
						// exit is checked first on each wake, before any drawing.
						if (exit) {
							return;
						}
						// The texture is gone while EGL still uses it: release it, clear the flag
						// and wake the UI thread blocked in surfaceDestroyedAndWait.
						if (surfaceTexture == null && surfaceInUse) {
							releaseEgl();
							surfaceInUse = false;
							lock.notifyAll();
						}
						// Draw only with a texture of positive size, and only on a request, a size
						// change or in continuous mode; in WHEN_DIRTY with nothing pending the
						// thread waits.
						if (surfaceTexture != null && width > 0 && height > 0
								&& (renderRequested || sizeChanged || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
							break;
						}
						// An interrupt ends the thread.
						if (!waitLocked()) {
							return;
						}
					}
					// The values are copied and the flags cleared under the lock, and drawing then
					// runs without it. A request that arrives during a frame sets the flag again
					// and gives one more frame.
					changed = sizeChanged;
					sizeChanged = false;
					renderRequested = false;
					w = width;
					h = height;
					st = surfaceTexture;
					// Set before the lock is released, so a destroy from now on waits for
					// releaseEgl.
					surfaceInUse = true;
				}
				// EGL is built on the first frame and again after each release, whether from
				// surface destruction or a swap failure.
				if (eglSurface == null) {
					if (!startEgl(st)) {
						// A failed step ends the thread; whatever was built is released in run's
						// finally.
						return;
					}
					created = true;
					renderer.onSurfaceCreated((GL10) context.getGL(), config);
					// A new surface always gets onSurfaceChanged after onSurfaceCreated, even
					// without a size change.
					changed = true;
				}
				GL10 gl = (GL10) context.getGL();
				if (changed) {
					renderer.onSurfaceChanged(gl, w, h);
				}
				renderer.onDrawFrame(gl);
				if (!egl.eglSwapBuffers(display, eglSurface)) {
					// context lost or surface gone: EGL is built again for the next frame
					Log.w(TAG, "eglSwapBuffers failed: 0x" + Integer.toHexString(egl.eglGetError()));
					synchronized (lock) {
						// releaseEgl needs the lock. renderRequested makes the rebuild happen in
						// WHEN_DIRTY mode as well.
						releaseEgl();
						renderRequested = true;
					}
				}
			}
		}

		/** Display, config, context, window surface; false (logged) if a step fails, e.g. no config matches. */
		private boolean startEgl(SurfaceTexture st) {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The array receives the major and minor version, which are not used.
			if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
				Log.e(TAG, "eglInitialize failed");
				return false;
			}
			try {
				// An IllegalArgumentException from the chooser counts the same as a null config.
				config = chooser.chooseConfig(egl, display);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "chooseConfig failed: " + e.getMessage());
				config = null;
			}
			if (config == null) {
				Log.e(TAG, "no EGLConfig matches, the GL thread stops");
				return false;
			}
			context = contextFactory.createContext(egl, display, config);
			// null and EGL_NO_CONTEXT both mean failure; the field is cleared so releaseEgl does
			// not pass it to destroyContext.
			if (context == null || context == EGL10.EGL_NO_CONTEXT) {
				context = null;
				Log.e(TAG, "createContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
				return false;
			}
			eglSurface = surfaceFactory.createWindowSurface(egl, display, config, st);
			if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
				// As with the context: cleared so destroySurface is not called on it.
				eglSurface = null;
				Log.e(TAG, "createWindowSurface failed: 0x" + Integer.toHexString(egl.eglGetError()));
				return false;
			}
			// On failure the context and surface stay set and are destroyed by releaseEgl in run's
			// finally.
			if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
				Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(egl.eglGetError()));
				return false;
			}
			return true;
		}

		/** GL thread, lock held. The display stays initialised: a context factory may keep a shared context (RTMapEGL). */
		private void releaseEgl() {
			// egl is null when nothing was built or it was already released, so a second call
			// returns here.
			if (egl == null) {
				return;
			}
			if (created) {
				created = false;
				// Called before the unbind below, while the context is still current.
				renderer.onSurfaceDestroyed();
			}
			// Unbinds the context from this thread before the surface and context are destroyed.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if (eglSurface != null) {
				surfaceFactory.destroySurface(egl, display, eglSurface);
			}
			if (context != null) {
				contextFactory.destroyContext(egl, display, context);
			}
			eglSurface = null;
			context = null;
			// A null egl marks the release as done and makes startEgl run again for the next
			// frame.
			egl = null;
		}

		/** lock held; false if interrupted */
		private boolean waitLocked() {
			try {
				lock.wait();
				return true;
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the caller and later waits still see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}

		void surfaceAvailable(SurfaceTexture st, int w, int h) {
			synchronized (lock) {
				surfaceTexture = st;
				width = w;
				height = h;
				// Also reached on a resize, so each call makes the next frame call
				// onSurfaceChanged.
				sizeChanged = true;
				lock.notifyAll();
			}
		}

		/** UI thread: the SurfaceTexture is released after this returns, so wait until EGL has let go of it. */
		void surfaceDestroyedAndWait() {
			synchronized (lock) {
				surfaceTexture = null;
				lock.notifyAll();
				// Returns when the GL thread clears surfaceInUse, when it has exited, or on an
				// interrupt. If EGL never took the texture, it returns at once.
				while (surfaceInUse && !exited && waitLocked()) {
					// woken by the GL thread
				}
			}
		}

		void setRenderMode(int mode) {
			synchronized (lock) {
				// The wake lets a waiting thread check the draw condition again under the new
				// mode.
				renderMode = mode;
				lock.notifyAll();
			}
		}

		void requestRender() {
			synchronized (lock) {
				// Several calls before the thread wakes merge into one frame.
				renderRequested = true;
				lock.notifyAll();
			}
		}

		void exitAndWait() {
			synchronized (lock) {
				exit = true;
				lock.notifyAll();
				// A call from the GL thread itself sets exit and returns without waiting, because
				// exited is only set when run ends on that same thread.
				while (!exited && Thread.currentThread() != this && waitLocked()) {
					// woken by the GL thread
				}
			}
		}
	}

	/** Used for any factory not set: RGB888 + depth 16 config, context of the set client version. */
	private static final class DefaultEGL implements EGLConfigChooser, EGLContextFactory, EGLWindowSurfaceFactory {
		private final int version;

		DefaultEGL(int version) {
			this.version = version;
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// 8 bits for red, green and blue and a 16-bit depth buffer, with no alpha size given.
			// Version 2 asks for the ES 2 renderable bit, and any other version asks for the ES 1
			// bit.
			int[] spec = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, version == 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT,
					EGL10.EGL_NONE};
			EGLConfig[] configs = new EGLConfig[1];
			int[] num = new int[1];
			// Only the first match is taken; null when none matches, which startEgl logs and stops
			// on.
			if (!egl.eglChooseConfig(display, spec, configs, 1, num) || num[0] < 1) {
				return null;
			}
			return configs[0];
		}

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			// With version 0 the attribute list is null, so EGL's default client version applies.
			int[] attribs = version != 0 ? new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE} : null;
			// EGL_NO_CONTEXT: the new context shares objects with no other context.
			return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribs);
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}

		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			// No surface attributes are given.
			return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
		}

		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			egl.eglDestroySurface(display, surface);
		}
	}
}
