/*
 * Displays frames from three sources on a SurfaceView through EGL: a bitmap, planar YUV bytes
 * copied into direct buffers, or a camera SurfaceTexture, each optionally drawn twice side by side
 * for VR. surfaceCreated builds the EGL surface and both renderers and then sets ready,
 * surfaceChanged records the view size, and each draw path starts with beginDraw and ends with a
 * buffer swap, while refresh redraws whichever source the renderer reports. A one-finger drag pans
 * the image through panBy and a pinch zooms it through applyZoom. A fast fling hands its velocity
 * to a background InertiaThread that keeps panning every 20 ms until deceleration or a pan limit
 * stops it. Renderer pan and zoom state is shared between the UI thread and that thread, and panBy
 * and the frame entry points are synchronized on the view.
 */
package com.garsaTro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import javax.microedition.khronos.egl.EGLSurface;

import unnamed.EglHelper;
import unnamed.FrameRenderer;
import unnamed.TextureRenderer;

public class lgXxhView extends SurfaceView
		implements EglWindow.GlHost,
		SurfaceHolder.Callback,
		SurfaceTexture.OnFrameAvailableListener
{
	/**
	 * MSG_REFRESH is posted 300 ms after a single tap and cancelled by a second tap or a fling;
	 * handling it only clears pending copies. MSG_FREEZE_REFRESH redraws the current source if a
	 * renderer exists.
	 */
	private static final int MSG_REFRESH = 21845;
	private static final int MSG_FREEZE_REFRESH = 21846;

	/**
	 * When true, the draw paths render two half-width copies, and the bitmap and YUV paths set the
	 * renderer's display mode to 3.
	 */
	public boolean enableVr = false;
	public int mirror = 0;
	public int displayMode = 0;
	
	/**
	 * Set only by surfaceCreated once the EGL surface is current and both renderers exist; the
	 * draw methods return -1 until then.
	 */
	public boolean ready = false;
	public Context context = null;
	public Bitmap startImg = null;
	
	/**
	 * Packed 0xRRGGBB clear colour; the top byte is ignored because beginDraw always clears with
	 * alpha 1.
	 */
	public int backgroundColor = 0;
	public EglHelper eglHelper = new EglHelper();
	public EGLSurface eglSurface = null;
	public Vector2 viewSize = new Vector2();
	
	public int textureId = -1;
	public int framebufferId = -1;
	public int renderbufferId = -1;
	public FrameRenderer renderer = null;
	
	public byte[] yuvData = null;
	public Bitmap previewBitmap = null;
	public Vector2 yuvSize = new Vector2();
	/**
	 * Capacity of the luma buffer caps a YUV frame at 10,000,000 pixels; each chroma buffer holds
	 * a quarter of that.
	 */
	public ByteBuffer yBuffer = ByteBuffer.allocateDirect(10000000);
	public ByteBuffer uBuffer = ByteBuffer.allocateDirect(10000000 / 4);
	public ByteBuffer vBuffer = ByteBuffer.allocateDirect(10000000 / 4);

	public EGLSurface auxSurface = null;
	public int lastWidth = 0;
	public int lastHeight = 0;
	public EglWindow surfaceWindow = null;
	public SurfaceTexture cameraTexture = null;
	public TextureRenderer textureRenderer = null;

	public long recordTimeNs = 0;

	public boolean touchEnabled = true;
	/**
	 * Bit 1 enables horizontal panning, bit 2 vertical panning, bit 4 pinch zoom.
	 */
	public int gestureFlags = 0;
	/**
	 * Velocity at the end of the current inertia step; flingVelocity holds the velocity at its
	 * start. Both are in pixels per second with y pointing up.
	 */
	public MutablePoint stepVelocity = new MutablePoint();
	public MutablePoint flingVelocity = new MutablePoint();
	public VelocityTracker velocityTracker = VelocityTracker.obtain();
	public long lastTapTime = 0L;

	/**
	 * 1 after a second pointer goes down, 0 after a pointer goes up. gestureMode becomes 2 once a
	 * pinch is seen and blocks drag and tap handling until the next ACTION_DOWN.
	 */
	public int multiTouchState = 0;
	public int gestureMode = 0;
	public int moveCount = 0;
	public int tapCount = 0;
	public MutablePoint downPos = new MutablePoint();
	public MutablePoint touchPos = new MutablePoint();
	public MutablePoint dragDelta = new MutablePoint();
	public Vector2 panDelta = new Vector2();
	public Vector2 panOffset = new Vector2();
	public ScaleGestureDetector scaleDetector;
	public boolean pendingDraw = true;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * view, so messages are handled there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
				case MSG_REFRESH:
					handler.removeMessages(MSG_REFRESH);
					break;
				case MSG_FREEZE_REFRESH:
					if (renderer != null) {
						refresh();
					}
					break;
				default:
					break;
			}
		}
	};

	public InertiaThread inertiaThread = null;

	public lgXxhView(Context context) {
		super(context);
		init(context);
	}

	public lgXxhView(Context context, AttributeSet attributes) {
		super(context, attributes);
		init(context);
	}

	public class InertiaThread extends Thread
	{
		public int inertiaState = 0;
		public boolean running = true;
		public long lastFrameTime = 0L;

		/**
		 * Integrates one fling step under constant deceleration of 1500 opposing the current
		 * velocity. stepVelocity receives the new velocity and the return value is the distance
		 * covered, (v'^2 - v^2) / 2a. For example, v = 1000 and dt = 0.05 give v' = 925 and a
		 * distance of 48.125.
		 */
		public final float computeStep(int axis, float dt) {
			// Axis 0 is x, any other value is y. The deceleration opposes the velocity; a velocity
			// of exactly zero keeps +1500.
			if (axis == 0) {
				float acceleration = 1500.0f;
				if (flingVelocity.x > 0) {
					acceleration *= -1;
				}
				stepVelocity.x = flingVelocity.x + (acceleration * dt);
				return (float)((Math.pow(stepVelocity.x, 2.0) - Math.pow(flingVelocity.x, 2.0)) / (2.0f * acceleration));
			}

			float acceleration = 1500.0f;
			if (flingVelocity.y > 0) {
				acceleration *= -1;
			}
			stepVelocity.y = flingVelocity.y + (acceleration * dt);
			return (float)((Math.pow(stepVelocity.y, 2.0) - Math.pow(flingVelocity.y, 2.0)) / (2.0f * acceleration));
		}

		/**
		 * Two zeros count as the same direction; a zero paired with a non-zero value does not.
		 */
		public final boolean sameDirection(float offset, float velocity) {
			if (offset > 0 && velocity > 0) {
				return true;
			}
			if (offset < 0 && velocity < 0) {
				return true;
			}
			return (offset == 0 && velocity == 0);
		}

		/**
		 * Inertia continues only while the velocity from the last step (stepVelocity) has the same
		 * sign as the one before it (flingVelocity). Once deceleration flips the sign, the axis
		 * stops. It also stops when panBy reports that the pan was clamped at its limit.
		 */
		public final boolean applyInertia(int axis, float dt) {
			boolean active = sameDirection(
				axis == 0 ? stepVelocity.x : stepVelocity.y,
				axis == 0 ? flingVelocity.x : flingVelocity.y
			);
			if (!active) {
				return false;
			}

			// The step distance is scaled into pan units, e.g. 48.125 × 0.05 / 200 ≈ 0.012.
			if (axis == 0) {
				flingVelocity.x = stepVelocity.x;
				float travel = computeStep(axis, dt);
				return panBy(travel * 0.05f / 200.0f, 0.0f);
			}

			flingVelocity.y = stepVelocity.y;
			float travel = computeStep(axis, dt);
			return panBy(0.0f, travel * 0.05f / 200.0f);
		}

		@Override
		public void run() {
			while (running) {
				long now = System.currentTimeMillis();
				// The first pass treats 1 ms as elapsed, so the division below never starts at
				// zero.
				if (lastFrameTime == 0) {
					lastFrameTime = now - 1L;
				}

				// dt is the reciprocal of the elapsed milliseconds; with 20 ms sleeps this gives
				// about 0.05.
				float dt = 1.0f / (now - lastFrameTime);
				lastFrameTime = now;

				boolean updated = false;
				// State 1 is set by a fast fling in onTouchEvent; any other value is reset to 0.
				if (inertiaState == 1) {
					boolean afterX = false;
					boolean afterY = false;
					if ((gestureFlags & 1) == 1) {
						afterX = applyInertia(0, dt);
					}
					if ((gestureFlags & 2) == 2) {
						afterY = applyInertia(1, dt);
					}

					// The fling ends when no enabled axis moved this pass, either because its
					// velocity changed sign or because the pan hit its limit.
					updated = afterX || afterY;
					if (!updated) {
						inertiaState = 0;
					}
				} else {
					inertiaState = 0;
				}

				if (inertiaState != 0) {
					onContentMoved();
				}

				// The interrupt sent by onDetachedFromWindow ends the loop even in the middle of a
				// sleep.
				try {
					Thread.sleep(20);
				} catch (InterruptedException error) {
					break;
				}
			}
		}
	}

	public static class Vector2 {
		public float valueX = 0.0f;
		public float valueY = 0.0f;

		public Vector2() {}

		public Vector2(float x, float y) {
			valueX = x;
			valueY = y;
		}

		public Vector2 half() {
			return new Vector2(valueX / 2.0f, valueY / 2.0f);
		}

		public void set(float x, float y) {
			valueX = x;
			valueY = y;
		}
	}

	public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		public float lastSpan = 0.0f;
		public Vector2 focusAnchor = new Vector2();

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The zoom change is the span change divided by 200, so fingers moving 100 px further
			// apart add 0.5 zoom.
			float span = detector.getCurrentSpan();
			applyZoom((span - lastSpan) / 200.0f, focusAnchor);
			lastSpan = span;
			onContentMoved();
			// Returning false marks the event unhandled for the detector; the increment is still
			// per event because lastSpan is tracked here.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			lastSpan = detector.getCurrentSpan();
			Vector2 centre = viewSize.half();
			// Converts the focus to coordinates centred on the view with y up, e.g. a 1000×800
			// view and focus (700, 300) give (200, 100).
			focusAnchor.set(detector.getFocusX() - centre.valueX, centre.valueY - detector.getFocusY());
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {}
	}

	public class MutablePoint {
		public float x = 0.0f;
		public float y = 0.0f;

		public void set(float newX, float newY) {
			x = newX;
			y = newY;
		}
	}

	public boolean initTexture() {
		// init must run first so that the texture id exists before the SurfaceTexture attaches to
		// it. Frames written into the Surface wrapped by surfaceWindow then arrive through
		// onFrameAvailable.
		textureRenderer = new TextureRenderer();
		textureRenderer.init();
		cameraTexture = new SurfaceTexture(textureRenderer.getTextureId());
		cameraTexture.setOnFrameAvailableListener(this);
		surfaceWindow = new EglWindow(new Surface(cameraTexture));
		return true;
	}

	public final void applyNativeOrder() {
		// Sets native byte order on all three plane buffers.
		yBuffer.order(ByteOrder.nativeOrder());
		uBuffer.order(ByteOrder.nativeOrder());
		vBuffer.order(ByteOrder.nativeOrder());
	}

	public final void releaseGlObjects() {
		int[] handles = new int[1];
		// Only positive names are deleted, and each is reset to -1, so a repeated call deletes
		// nothing.
		if (textureId > 0) {
			handles[0] = textureId;
			GLES20.glDeleteTextures(1, handles, 0);
			textureId = -1;
		}
		if (framebufferId > 0) {
			handles[0] = framebufferId;
			GLES20.glDeleteFramebuffers(1, handles, 0);
			framebufferId = -1;
		}
		if (renderbufferId > 0) {
			handles[0] = renderbufferId;
			GLES20.glDeleteRenderbuffers(1, handles, 0);
			renderbufferId = -1;
		}
	}

	public final void init(Context context) {
		// A non-zero result leaves eglHelper null and skips the callback registration, the
		// detector and the inertia thread. Surface callbacks therefore never arrive, and beginDraw
		// bails out.
		if (eglHelper.init() != 0) {
			eglHelper = null;
			return;
		}
		getHolder().addCallback(this);
		this.context = context;

		applyNativeOrder();

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		inertiaThread = new InertiaThread();
		// The thread runs from here until onDetachedFromWindow stops it.
		inertiaThread.start();
		startImg = BitmapFactory.decodeResource(getResources(), com.lcfld.zxfly.R.drawable.startimg);
	}

	/**
	 * option is the framebuffer name to bind, where 0 is the window's default framebuffer and
	 * negative values are rejected. No GL state is touched if the surface cannot be made current.
	 */
	public final boolean beginDraw(int option, EGLSurface surface, float red, float green, float blue) {
		if (eglHelper == null || surface == null || option < 0) {
			return false;
		}
		if (!eglHelper.makeCurrent(surface)) {
			return false;
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, option);
		GLES20.glViewport(0, 0, eglHelper.surfaceWidth(surface), eglHelper.surfaceHeight(surface));
		GLES20.glClearColor(red, green, blue, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		return true;
	}

	public final float getBlue() {
		// For example, 0x336699 yields red 0.2, green 0.4 and blue 0.6.
		return (backgroundColor & 255) / 255.0f;
	}

	public final float getGreen() {
		return ((backgroundColor >> 8) & 255) / 255.0f;
	}

	public final float getRed() {
		return ((backgroundColor >> 16) & 255) / 255.0f;
	}

	public int getRecState() {
		return 0;
	}

	public long getRecTimeMs() {
		// For example, 2,500,000,000 ns give 2500 ms.
		return recordTimeNs / 1000000L;
	}

	public Bitmap getStartImg() {
		return startImg;
	}

	public final void onDoubleTap() {}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The inertia thread ends with the view
		if (inertiaThread != null) {
			inertiaThread.running = false;
			inertiaThread.interrupt();
		}
	}

	public void onContentMoved() {}

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		if (texture == null) {
			return;
		}
		// Latches the newest frame into the external texture before drawing. Any texture passed in
		// is updated, but only cameraTexture is drawn.
		texture.updateTexImage();
		if (texture == cameraTexture) {
			drawCameraFrame(texture);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled touch still consumes events, so none fall through to other views.
		if (!touchEnabled) {
			return true;
		}

		boolean handled = false;
		int pointerCount = event.getPointerCount();
		touchPos.set(event.getX(), event.getY());
		// Each event is fed to the tracker, so the velocity read at ACTION_UP covers the whole
		// gesture.
		velocityTracker.addMovement(event);

		int action = event.getAction();
		// The action is not masked, so the pointer cases match only the exact combined values
		// listed.
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running fling at once.
				inertiaThread.inertiaState = 0;
				downPos.set(touchPos.x, touchPos.y);
				multiTouchState = 0;
				gestureMode = 0;
				moveCount = 0;

				long now = new Date().getTime();
				// A down more than 300 ms after the previous one restarts the tap count;
				// lastTapTime is updated on every down.
				if (now - lastTapTime >= 300) {
					tapCount = 0;
				}
				lastTapTime = now;
				break;

			case MotionEvent.ACTION_POINTER_2_DOWN:
				multiTouchState = 1;
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				multiTouchState = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				if (gestureMode != 0) {
					break;
				}

				moveCount++;
				// downPos is reset after each move, so the delta is incremental and y is flipped
				// to point up. For example, 80 px to the right gives 20, and panBy receives 0.1.
				dragDelta.set(
					(touchPos.x - downPos.x) * 0.25f,
					(downPos.y - touchPos.y) * 0.25f
				);

				if ((gestureFlags & 1) != 1) {
					dragDelta.x = 0.0f;
				}
				if ((gestureFlags & 2) != 2) {
					dragDelta.y = 0.0f;
				}

				panBy(dragDelta.x / 200.0f, dragDelta.y / 200.0f);
				downPos.set(touchPos.x, touchPos.y);
				onContentMoved();
				break;

			case MotionEvent.ACTION_UP:
				if (gestureMode != 0) {
					break;
				}

				// A gesture with at most 10 move events counts as a tap.
				if (moveCount <= 10) {
					tapCount++;
					if (tapCount >= 2) {
						handled = true;
						handler.removeMessages(MSG_REFRESH);
						tapCount = 0;
						onDoubleTap();
					} else {
						// The first tap posts a delayed message; a second tap within the window
						// cancels it and fires onDoubleTap.
						handler.sendEmptyMessageDelayed(MSG_REFRESH, 300L);
					}
				}

				if (!handled) {
					// Velocity is in pixels per second, capped at 8000; y is negated to match the
					// up-positive pan.
					velocityTracker.computeCurrentVelocity(1000, 8000.0f);
					float velocityX = velocityTracker.getXVelocity();
					float velocityY = velocityTracker.getYVelocity();
					flingVelocity.set(velocityX, -velocityY);
					// A fling starts only when either axis exceeds 400 px/s.
					inertiaThread.inertiaState =
					(
						Math.abs(flingVelocity.x) > 400.0f ||
						Math.abs(flingVelocity.y) > 400.0f
					) ? 1 : 0;

					if (inertiaThread.inertiaState == 1) {
						handler.removeMessages(MSG_REFRESH);
						// Seeding stepVelocity with the same values lets the first sameDirection
						// check pass.
						stepVelocity.set(flingVelocity.x, flingVelocity.y);
					}
				}
				break;
		}

		// A pinch stops inertia; events reach the scale detector only when bit 4 of gestureFlags
		// is set.
		if (multiTouchState == 1 && pointerCount == 2) {
			gestureMode = 2;
			inertiaThread.inertiaState = 0;
			if ((gestureFlags & 4) == 4) {
				scaleDetector.onTouchEvent(event);
			}
		}

		// Always true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public boolean applyZoom(float delta, Vector2 anchor) {
		if (renderer == null) {
			return false;
		}

		// The delta is clamped so the zoom stays within [1, maxZoom]; for example, zoom 1.2 with
		// delta -0.5 becomes -0.2.
		float clampedDelta = delta;
		float nextZoom = renderer.zoom + clampedDelta;
		if (nextZoom <= 1.0f) {
			clampedDelta = 1.0f - renderer.zoom;
		} else if (nextZoom >= renderer.maxZoom) {
			clampedDelta = renderer.maxZoom - renderer.zoom;
		}

		// The rotation is reduced mod 360 and truncated. Only 0, 90, 180 and 270 pan the image;
		// any other angle changes the zoom without panning.
		int rotation = (int)(renderer.rotation % 360.0);
		if (rotation != 0) {
			if (rotation == 90) {
				// At 90 and 270 degrees the renderer's centre coordinates swap axes relative to
				// the view.
				panOffset.set(renderer.centerY() * viewSize.valueX, renderer.centerX() * viewSize.valueY);
				panDelta.set(-anchor.valueX - panOffset.valueX, panOffset.valueY - anchor.valueY);
				panBy(
					clampedDelta * panDelta.valueX / renderer.zoom / viewSize.valueX,
					clampedDelta * panDelta.valueY / renderer.zoom / viewSize.valueY
				);
			} else if (rotation == 180) {
				panOffset.set(renderer.centerX() * viewSize.valueX, renderer.centerY() * viewSize.valueY);
				panDelta.set(-panOffset.valueX - anchor.valueX, -panOffset.valueY - anchor.valueY);
				panBy(
					clampedDelta * panDelta.valueX / renderer.zoom / viewSize.valueX,
					clampedDelta * panDelta.valueY / renderer.zoom / viewSize.valueY
				);
			} else if (rotation == 270) {
				panOffset.set(renderer.centerY() * viewSize.valueX, renderer.centerX() * viewSize.valueY);
				panDelta.set(-anchor.valueX - panOffset.valueX, -panOffset.valueY - anchor.valueY);
				panBy(
					clampedDelta * panDelta.valueX / renderer.zoom / viewSize.valueX,
					clampedDelta * panDelta.valueY / renderer.zoom / viewSize.valueY
				);
			}
		} else {
			// The pan is the zoom change times the anchor's offset from the current centre in
			// pixels, divided by the zoom before the change and normalised by the view size.
			panOffset.set(renderer.centerX() * viewSize.valueX, renderer.centerY() * viewSize.valueY);
			panDelta.set(panOffset.valueX - anchor.valueX, panOffset.valueY - anchor.valueY);
			panBy(
				clampedDelta * panDelta.valueX / renderer.zoom / viewSize.valueX,
				clampedDelta * panDelta.valueY / renderer.zoom / viewSize.valueY
			);
		}

		// Clamps again to absorb float drift.
		renderer.zoom += clampedDelta;
		if (renderer.zoom <= 1.0f) {
			renderer.zoom = 1.0f;
		} else if (renderer.zoom >= renderer.maxZoom) {
			renderer.zoom = renderer.maxZoom;
		}

		// True only while the zoom is strictly between its limits, within 1e-5.
		boolean atMin = Math.abs(renderer.zoom - 1.0f) < 1.0E-5f;
		boolean atMax = Math.abs(renderer.zoom - renderer.maxZoom) < 1.0E-5f;
		return !atMin && !atMax;
	}

	/**
	 * Returns -1 for a missing bitmap, a view that is not ready or no renderer; -2 if beginDraw
	 * fails; 0 after the swap.
	 */
	public final int drawBitmap(Bitmap bitmap) {
		if (bitmap == null || !ready || renderer == null) {
			return -1;
		}
		if (!beginDraw(0, eglSurface, getRed(), getGreen(), getBlue())) {
			return -2;
		}

		GLES20.glViewport(0, 0, eglHelper.surfaceWidth(eglSurface), eglHelper.surfaceHeight(eglSurface));
		renderer.displayMode = enableVr ? 3 : displayMode;
		if (enableVr) {
			float bitmapWidth = bitmap.getWidth();
			float bitmapHeight = bitmap.getHeight();
			float viewWidth = eglHelper.surfaceWidth(eglSurface);
			float viewHeight = eglHelper.surfaceHeight(eglSurface);

			renderer.scaleX = 0.5f;
			// Keeps the aspect ratio in each half; a 1920×1080 view and a 1280×720 bitmap give
			// scaleY 0.5.
			renderer.scaleY = viewWidth * bitmapHeight / bitmapWidth / viewHeight * 0.5f;
			// Draws the left copy, then the right one, a quarter of the width from the centre.
			renderer.offsetX = -0.25f;
			renderer.renderBitmap(bitmap);
			renderer.offsetX = 0.25f;
			renderer.renderBitmap(bitmap);
		} else {
			renderer.scaleX = 1.0f;
			renderer.scaleY = 1.0f;
			renderer.offsetX = 0.0f;
			renderer.renderBitmap(bitmap);
		}

		eglHelper.swapBuffers(eglSurface);
		return 0;
	}

	public final int drawTexture(SurfaceTexture texture) {
		// Uses the same return codes; the aspect ratio comes from the surfaceWindow size, and the
		// display mode is left unchanged.
		if (texture == null || !ready || textureRenderer == null || surfaceWindow == null) {
			return -1;
		}
		if (!beginDraw(0, eglSurface, getRed(), getGreen(), getBlue())) {
			return -2;
		}

		GLES20.glViewport(0, 0, eglHelper.surfaceWidth(eglSurface), eglHelper.surfaceHeight(eglSurface));
		if (enableVr) {
			float texWidth = surfaceWindow.surfaceWidth();
			float texHeight = surfaceWindow.surfaceHeight();
			float viewWidth = eglHelper.surfaceWidth(eglSurface);
			float viewHeight = eglHelper.surfaceHeight(eglSurface);

			textureRenderer.scaleX = 0.5f;
			textureRenderer.scaleY = viewWidth * texHeight / texWidth / viewHeight * 0.5f;
			textureRenderer.offsetX = -0.25f;
			textureRenderer.render(texture);
			textureRenderer.offsetX = 0.25f;
			textureRenderer.render(texture);
		} else {
			textureRenderer.scaleX = 1.0f;
			textureRenderer.scaleY = 1.0f;
			textureRenderer.offsetX = 0.0f;
			textureRenderer.render(texture);
		}

		eglHelper.swapBuffers(eglSurface);
		return 0;
	}

	public final int drawYuv(Buffer yPlane, Buffer uPlane, Buffer vPlane, int width, int height) {
		// Zero or negative sizes are rejected.
		if (yPlane == null || uPlane == null || vPlane == null || !ready || renderer == null || width < 1 || height < 1) {
			return -1;
		}
		if (!beginDraw(0, eglSurface, getRed(), getGreen(), getBlue())) {
			return -2;
		}

		GLES20.glViewport(0, 0, eglHelper.surfaceWidth(eglSurface), eglHelper.surfaceHeight(eglSurface));
		renderer.displayMode = enableVr ? 3 : displayMode;
		if (enableVr) {
			float viewWidth = eglHelper.surfaceWidth(eglSurface);
			float viewHeight = eglHelper.surfaceHeight(eglSurface);

			renderer.scaleX = 0.5f;
			renderer.scaleY = viewWidth * height / width / viewHeight * 0.5f;
			renderer.offsetX = -0.25f;
			renderer.renderYuv(yBuffer, uBuffer, vBuffer, width, height);
			renderer.offsetX = 0.25f;
			renderer.renderYuv(yBuffer, uBuffer, vBuffer, width, height);
		} else {
			renderer.scaleX = 1.0f;
			renderer.scaleY = 1.0f;
			renderer.offsetX = 0.0f;
			renderer.renderYuv(yBuffer, uBuffer, vBuffer, width, height);
		}

		eglHelper.swapBuffers(eglSurface);
		return 0;
	}

	/**
	 * Redraws immediately so the new layout shows without waiting for a frame.
	 */
	public synchronized void setEnableVR(boolean vr) {
		enableVr = vr;
		refresh();
	}

	public synchronized void setMirror(int mirror) {
		this.mirror = mirror;
		if (renderer != null) {
			renderer.mirror = mirror;
		}
		refresh();
	}

	public void setStartImg(Bitmap bitmap) {
		startImg = bitmap;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (eglHelper == null) {
			return;
		}
		GLES20.glViewport(0, 0, width, height);
		beginDraw(0, eglSurface, getRed(), getGreen(), getBlue());
		// viewSize feeds the pinch anchor and the zoom pan math.
		viewSize.set(width, height);
		if (renderer != null) {
			renderer.resize(width, height);
		}
		refresh();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (eglHelper == null) {
			return;
		}
		// If makeCurrent fails, ready stays false and every draw returns -1.
		eglSurface = eglHelper.createSurface(holder);
		if (!eglHelper.makeCurrent(eglSurface)) {
			return;
		}

		// Both renderers are built before ready is set, so no draw can start while setup is
		// incomplete.
		renderer = new FrameRenderer(null);
		initTexture();
		ready = true;
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		// Nulling the renderer makes the draws, panBy and applyZoom return early.
		releaseGlObjects();
		if (textureRenderer != null) {
			textureRenderer.release();
			textureRenderer = null;
		}
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
		if (surfaceWindow != null) {
			surfaceWindow.release();
			surfaceWindow = null;
		}
		if (cameraTexture != null) {
			cameraTexture.release();
			cameraTexture = null;
		}
	}

	public synchronized int feedYuvFrame(byte[] data, int width, int height) {
		// A size of zero passes here; drawYuv then returns -1, but this method still returns 0.
		if (data == null || vBuffer == null || !ready || renderer == null || width < 0 || height < 0) {
			return -1;
		}

		// The data is laid out as a Y plane of w×h bytes, then U and V planes of w×h/4 each. For
		// 640×480, U starts at 307200 and V at 384000, each 76800 bytes long.
		yuvData = data;
		yuvSize.set(width, height);
		((Buffer)yBuffer).clear();
		((Buffer)uBuffer).clear();
		((Buffer)vBuffer).clear();
		// The clears above reset the positions for each frame. put throws BufferOverflowException
		// past the buffer capacity and IndexOutOfBoundsException if the data is shorter than
		// 1.5×w×h.
		yBuffer.put(data, 0, width * height);
		uBuffer.put(data, width * height, (width * height) / 4);
		vBuffer.put(data, (width * height * 5) / 4, (width * height) / 4);
		// Mirror is reapplied because surfaceCreated may have built a new renderer.
		renderer.mirror = mirror;
		drawYuv(yBuffer, uBuffer, vBuffer, width, height);
		return 0;
	}

	public synchronized int drawCameraFrame(SurfaceTexture texture) {
		if (texture == null || !ready || textureRenderer == null) {
			return -1;
		}
		drawTexture(texture);
		return 0;
	}

	public void refresh() {
		if (renderer == null) {
			return;
		}

		// Source 1 draws previewBitmap, 2 draws the last YUV frame at its stored size, and 3 draws
		// the camera texture; any other value draws nothing.
		if (renderer.sourceType() == 1) {
			drawBitmap(previewBitmap);
		} else if (renderer.sourceType() == 2) {
			drawYuv(yBuffer, uBuffer, vBuffer, (int)yuvSize.valueX, (int)yuvSize.valueY);
		} else if (renderer.sourceType() == 3 && textureRenderer != null) {
			drawTexture(cameraTexture);
		}
	}

	public synchronized boolean panBy(float dx, float dy) {
		if (renderer == null) {
			return false;
		}

		float maxX = renderer.maxPanX();
		float maxY = renderer.maxPanY();

		// Clamps each axis to [-max, max]; with max 0.5, panX 0.4 and dx 0.3, dx becomes 0.1.
		float newX = renderer.panX + dx;
		if (newX <= -maxX) {
			dx = -maxX - renderer.panX;
		} else if (newX >= maxX) {
			dx = maxX - renderer.panX;
		}

		float newY = renderer.panY + dy;
		if (newY <= -maxY) {
			dy = -maxY - renderer.panY;
		} else if (newY >= maxY) {
			dy = maxY - renderer.panY;
		}

		renderer.panX += dx;
		renderer.panY += dy;

		// True if either axis moved more than 1e-4; the inertia loop treats false as a stop.
		return Math.abs(dx) > 1.0E-4 || Math.abs(dy) > 1.0E-4;
	}
}
