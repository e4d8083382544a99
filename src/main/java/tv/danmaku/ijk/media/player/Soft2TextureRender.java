/*
 * Renders into a SurfaceTexture from a dedicated HandlerThread that owns its own EGL context.
 * start() creates the thread and its handler. Each onRequestUpdateTexture queues a draw, and the
 * first request after start also queues EGL setup sized to that request. A draw clears the
 * viewport to red, lets the Callback paint, then swaps buffers. stop() queues the EGL release,
 * drops the handler and waits for the thread to end, so start can run again afterwards.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import tv.danmaku.ijk.media.player.egl.EglContextWrapper;

public class Soft2TextureRender {
	private String TAG = "Soft2TextureRender";
	private static final int MSG_SETUP_EGL	= 100;
	private static final int MSG_DRAW		= 101;
	private static final int MSG_DESTROY_EGL= 102;

	private EglContextWrapper mEglContext;
	private SurfaceTexture mSurfaceTexture;
	private Callback mCallback;

	private HandlerThread handlerThread;
	private Handler mHandler;

	/**
	 * Set once setup has been queued for the current handler; stop() resets it so the next start
	 * sets up EGL again.
	 */
	private boolean initEgl = false;
	private Object mLock = new Object();
	
	public Soft2TextureRender(SurfaceTexture surfaceTexture, Callback callback) {
		mSurfaceTexture = surfaceTexture;
		mCallback = callback;
	}

	/**
	 * Requests made before start() or after stop() are dropped, because mHandler is null then.
	 */
	public void onRequestUpdateTexture(int w, int h) {
		synchronized (mLock) {
			if (mHandler != null) {
				// Setup is queued once per start, ahead of the first draw, using the size of the
				// first request.
				if (!initEgl) {
					mHandler.obtainMessage(MSG_SETUP_EGL, w, h).sendToTarget();
					initEgl = true;
				}
				mHandler.obtainMessage(MSG_DRAW, w, h).sendToTarget();
			}
		}
	}

	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		mSurfaceTexture = surfaceTexture;
	}

	public void start() {
		// A second start() while the thread is running does nothing.
		if (handlerThread != null) {
			return;
		}
		
		handlerThread = new HandlerThread("SW Draw Render Thread");
		handlerThread.start();

		mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SETUP_EGL: {
					int width = msg.arg1;
					int height = msg.arg2;
					Log.v(TAG, "sw draw handler. init EGL ctx with w/h " + width + " " + height);
					// With no surface, no context is made, and later draws still issue GL calls
					// with no EGL context current on this thread.
					if (mSurfaceTexture == null) {
						Log.e(TAG, "sw draw handler. surface texture is null. fail to setup EGL.");
						break;
					}
					mEglContext = new EglContextWrapper();
					mEglContext.eglSetup(null, 1);
					mSurfaceTexture.setDefaultBufferSize(width, height);
					mEglContext.createEglSurface(mSurfaceTexture);
					mEglContext.makeCurrent();
				}
				break;
				case MSG_DRAW: {
					int width = msg.arg1;
					int height = msg.arg2;
	
					GLES20.glViewport(0, 0, width, height);
				
					{
						GLES20.glClearColor(1f, 0f, 0f, 1f);
						GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					}

					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

					if (mCallback != null) {
						mCallback.onRedrawTexture(width, height);
					}
				
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					if (mEglContext != null) {
						mEglContext.swapSurfaceBuffers();
					}
				}
				break;
				case MSG_DESTROY_EGL: {
					if (mEglContext != null) {
						Log.v(TAG, "sw draw handler. release EGL.");
						mEglContext.release();
						mEglContext = null;
					}
				}
				break;
				default:
					break;
				}

				return true;
			}
		});
	}

	public void stop() {
		synchronized(mLock) {
			if (mHandler != null) {
				// The release is queued behind any pending draws, so the context is released on
				// the thread that made it current.
				mHandler.sendEmptyMessage(MSG_DESTROY_EGL);
				mHandler = null;
				initEgl = false;
			}
		}
		
		if (handlerThread != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					handlerThread.quitSafely();
				} else {
					handlerThread.quit();
				}
				// join() blocks the caller until the looper exits; if it is interrupted,
				// handlerThread stays set and a later start() returns early.
				handlerThread.join();
				handlerThread = null;
				Log.v(TAG, "sw draw handler quited.");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public interface Callback {
		void onRedrawTexture(int width, int height);
	}
}
