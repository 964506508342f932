/*
 * Builds an on-screen control panel out of buttons and sliders, places them from the size passed
 * to setLayoutParams, and reports button and slider state through getters and ctrlListener
 * callbacks. Construction creates every control, then starts a background thread that deselects
 * momentary buttons after a hold timeout; pauseRun asks that thread to stop. Layout runs in a
 * fixed order because each step stores sizes (topHeight, mainWidth, mainHeight) that the next one
 * reads. Tuning values and the mirror flag are kept in PrefsStore under keys shared by
 * loadUserData, resetTuning, onCarSliderChanged and onClick.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxHraeSlider;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxSclSlider;

import unnamed.AnimUtils;
import unnamed.LogUtil;
import unnamed.PrefsStore;
import unnamed.ViewUtils;

public class lxFldCtrlView extends lxBasicView
		implements lxSclSlider.OnSclListener, lxHraeSlider.OnMoveListener, lxPathView.OnPathListener,
		View.OnClickListener, lgCarSlider.OnTuneListener {
	/**
	 * Static, so every instance shares it; read when the two pad sliders are created and when
	 * eTSlider is given its vertical offset, and never assigned here.
	 */
	public static float offsetScale;

	public Context context = null;
	public FrameLayout mainLayout, moreLayout;
	public lxBtn rollBtn, upBtn, downBtn, stopBtn, moreBtn, sclBtn;
	public lxBtn gyoBtn, gestureBtn, sclOffBtn;
	public lxBtn swCamBtn, onoffBtn, hlBtn, pathBtn;
	public lxBtn photoBtn, recordBtn, returnBtn, speedBtn, filesBtn;
	public lxBtn vr3DBtn, headlessBtn, gyoCheckBtn, mirrorBtn;
	public lxHraeSlider trSlider, eaSlider;
	public lxPathView pathView;
	/**
	 * Final and changed in place; zeroed whenever the path or on/off state changes, and refilled
	 * by onPathMoved.
	 */
	public final PointF pathPercent = new PointF(0, 0);
	public lxSclSlider sclSlider;
	public lgCarSlider eTSlider, aTSlider, rTSlider;

	public TextView recordTimeView;

	/**
	 * Copied from the layout params on each setLayoutParams call; every layout method sizes its
	 * controls from these.
	 */
	public float vWidth = 0, vHeight = 0, topHeight = 0;
	/**
	 * Written by layoutMainControls and read by setCtrlUdrlRLmode, so main layout must run before
	 * that method.
	 */
	public float mainWidth = 0, mainHeight = 0;
	public float driftScale = 0;
	/**
	 * Set true only at the end of initView; until then setLayoutParams stores the size but lays
	 * nothing out.
	 */
	public boolean running = false;

	/**
	 * 0 means no hold loop, 1 means the loop runs, 2 means a stop was asked for; the loop writes 0
	 * back when it exits.
	 */
	public volatile int runState = 0;
	/**
	 * Always 0, 1 or 2 because setSpeedBtnState stores the value modulo 3.
	 */
	public int speedI;
	/**
	 * 0 when no direction is latched; onHraeSliderMoved sets ±1 for the x axis or ±2 for the y
	 * axis, and releasing rollBtn clears it.
	 */
	public int xyRollF = 0;

	public lxFldCtrlView(Context c) {
		super(c);
		initView(c);
	}

	public lxFldCtrlView(Context c, AttributeSet attrs) {
		super(c, attrs);
		initView(c);
	}

	public lxFldCtrlView(Context c, AttributeSet attrs, int defStyleAttr) {
		super(c, attrs, defStyleAttr);
		initView(c);
	}

	/**
	 * Each create helper adds the new view to parent at once, so creation order is also the child
	 * order inside each FrameLayout.
	 */
	public final lxBtn createButton(Context ctx, FrameLayout parent, boolean allowToggle, OnClickListener listener,
			int normalDrawable, int pressedDrawable) {
		lxBtn btn = new lxBtn(ctx);
		btn.setImages(false, allowToggle, normalDrawable, pressedDrawable);
		btn.setOnClickListener(listener);
		parent.addView(btn);
		return btn;
	}

	public final lxBtn createTextButton(Context ctx, FrameLayout parent, boolean allowToggle, OnClickListener listener,
			String text, int normalBg, int pressedBg) {
		lxBtn btn = new lxBtn(ctx);
		btn.setText(text);
		btn.setPadding(0, 0, 0, 0);
		btn.setColors(false, allowToggle, normalBg, pressedBg);
		btn.setOnClickListener(listener);
		parent.addView(btn);
		return btn;
	}

	public final lxPathView createPathView(Context ctx, FrameLayout parent, lxPathView.OnPathListener listener) {
		lxPathView view = new lxPathView(ctx);
		view.pathListener = listener;
		parent.addView(view);
		return view;
	}

	public final lxHraeSlider createHraeSlider(Context ctx, FrameLayout parent, float pivot, float offset,
			lxHraeSlider.OnMoveListener listener) {
		lxHraeSlider slider = new lxHraeSlider(ctx);
		slider.setXRange(pivot, offset);
		slider.setYRange(pivot, offset);
		slider.setOffset(new lxHraeSlider.Offset(0, offsetScale));
		slider.moveListener = listener;
		parent.addView(slider);
		return slider;
	}

	public final lxSclSlider createSclSlider(Context ctx, FrameLayout parent) {
		lxSclSlider slider = new lxSclSlider(ctx);
		parent.addView(slider);
		return slider;
	}

	public final lgCarSlider createCarSlider(Context ctx, FrameLayout parent, lgCarSlider.OnTuneListener listener) {
		lgCarSlider slider = new lgCarSlider(ctx);
		slider.tuneListener = listener;
		parent.addView(slider);
		return slider;
	}

	public final FrameLayout createColorLayout(Context ctx, FrameLayout parent, int color) {
		FrameLayout layout = new FrameLayout(ctx);
		layout.setBackgroundColor(color);
		parent.addView(layout);
		return layout;
	}

	/**
	 * Limits value to [-1, 1]; for example 1.2 becomes 1 and -0.3 is returned as is.
	 */
	public final float clampUnit(float value) {
		if (value < -1)
			return -1;
		if (value > 1)
			return 1;
		return value;
	}

	/**
	 * sclSlider is added to this view before mainLayout, so mainLayout comes later in the child
	 * order and is drawn over it.
	 */
	public final void initMainControls() {
		sclSlider = createSclSlider(context, this);
		sclSlider.sclListener = this;
		sclSlider.setVisibility(View.GONE);

		mainLayout = createColorLayout(context, this, Color.TRANSPARENT);
		pathView = createPathView(context, mainLayout, this);

		trSlider = createHraeSlider(context, mainLayout, 0, 100, this);
		trSlider.setAlpha(0.8f);
		eaSlider = createHraeSlider(context, mainLayout, 0, 100, this);
		eaSlider.setAlpha(0.8f);

		eTSlider = createCarSlider(context, mainLayout, this);
		aTSlider = createCarSlider(context, mainLayout, this);
		rTSlider = createCarSlider(context, mainLayout, this);

		rollBtn = createButton(context, mainLayout, true, this, R.drawable.roll360_nor, R.drawable.roll360_sel);
		upBtn = createButton(context, mainLayout, true, this, R.drawable.takeoff_nor, R.drawable.takeoff_sel);
		downBtn = createButton(context, mainLayout, true, this, R.drawable.landing_nor, R.drawable.landing_sel);
		stopBtn = createTextButton(context, mainLayout, true, this, "STOP", Color.WHITE, 0xFF29A8DF);

		// The path view starts hidden; setPathBtnState shows it.
		pathView.setVisibility(View.GONE);
	}

	public final void initMoreControls() {
		// The menu panel starts hidden and only setMoreBtnState shows it.
		moreLayout = createColorLayout(context, this, 0xFF333333);
		moreLayout.setVisibility(GONE);

		mirrorBtn = createButton(context, moreLayout, true, this, R.drawable.rev_nor, R.drawable.rev_sel);
		vr3DBtn = createButton(context, moreLayout, true, this, R.drawable.d3_nor, R.drawable.d3_sel);
		headlessBtn = createButton(context, moreLayout, true, this, R.drawable.nohead_nor, R.drawable.nohead_sel);
		gyoCheckBtn = createButton(context, moreLayout, true, this, R.drawable.checkout_nor, R.drawable.checkout_sel);
	}

	public final void initRecordText() {
		recordTimeView = new TextView(context);
		recordTimeView.setText("00:00");
		recordTimeView.setTextColor(Color.RED);
		recordTimeView.setVisibility(View.GONE);
		recordTimeView.setGravity(Gravity.CENTER);
		addView(recordTimeView);
	}

	public final void initSideButtons() {
		returnBtn = createButton(context, this, false, this, R.drawable.return1_nor, R.drawable.return1_sel);
		photoBtn = createButton(context, this, false, this, R.drawable.photo_nor, R.drawable.photo_sel);
		// recordBtn and pathBtn may toggle, while returnBtn, photoBtn, speedBtn and filesBtn do
		// not.
		recordBtn = createButton(context, this, true, this, R.drawable.record_off, R.drawable.record_press);
		pathBtn = createButton(context, this, true, this, R.drawable.path_off, R.drawable.path_on);
		// Both images are the first speed icon; setSpeedBtnState swaps them as the speed index
		// cycles.
		speedBtn = createButton(context, this, false, this, R.drawable.ctrl_speed_30, R.drawable.ctrl_speed_30);
		filesBtn = createButton(context, this, false, this, R.drawable.files_off, R.drawable.files_press);

		hlBtn = createButton(context, this, true, this, R.drawable.hl_nor, R.drawable.hl_sel);
		gyoBtn = createButton(context, this, true, this, R.drawable.gravity_nor, R.drawable.gravity_sel);
		onoffBtn = createButton(context, this, true, this, R.drawable.ctrl_off_btn_1, R.drawable.ctrl_on_btn_1);
		moreBtn = createButton(context, this, true, this, R.drawable.ctrl_menu_btn_0, R.drawable.ctrl_menu_btn_1);
		sclBtn = createButton(context, this, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
		sclOffBtn = createButton(context, this, false, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
		swCamBtn = createButton(context, this, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);

		gestureBtn = createButton(context, this, true, this, R.drawable.gesture_off, R.drawable.gesture_on);
		gestureBtn.setSel(false);

		// These three stay hidden unless other code shows them.
		sclBtn.setVisibility(View.GONE);
		hlBtn.setVisibility(View.GONE);
		sclOffBtn.setVisibility(View.GONE);
	}

	/**
	 * Runs on every laid-out setLayoutParams call, so stored values are reapplied to the sliders
	 * each time the size changes. When the auto-save flag is false all three tuning sliders get 32
	 * whatever is stored.
	 */
	public final void loadUserData() {
		Float defTuning = 32.0f;
		boolean autoSave = (Boolean) PrefsStore.get(context, "UserDataAudoSave", Boolean.TRUE);
		float elevTuning = (Float) PrefsStore.get(context, "UserDataELEVTun", defTuning);
		float aileTuning = (Float) PrefsStore.get(context, "UserDataAILETun", defTuning);
		float ruddTuning = (Float) PrefsStore.get(context, "UserDataRUDDTun", defTuning);
		boolean rlHand = (Boolean) PrefsStore.get(context, "UserDataRLHand", Boolean.FALSE);
		boolean udrlMode = (Boolean) PrefsStore.get(context, "UserDataUdrlMode", Boolean.FALSE);
		boolean mirror = (Boolean) PrefsStore.get(context, "UserDataMirrorFldMc", Boolean.FALSE);
		// Needs mainWidth, mainHeight and topHeight from the layout pass that runs just before.
		setCtrlUdrlRLmode(rlHand);
		eTSlider.setValue(autoSave ? elevTuning : defTuning);
		aTSlider.setValue(autoSave ? aileTuning : defTuning);
		rTSlider.setValue(autoSave ? ruddTuning : defTuning);
		trSlider.setHidden(udrlMode);
		eaSlider.setHidden(udrlMode);
		// Also calls ctrlListener.onMirrorChanged, so a listener hears the stored mirror state on
		// each relayout.
		setMirrorBtnState(mirror);
	}

	/**
	 * Called from the hold thread, so the deselect is posted to the UI thread; xyRollF is cleared
	 * right away on the caller's thread, so the loop leaves the roll-direction branch on its next
	 * tick.
	 */
	public final void releaseBtn(final lxBtn btn) {
		if (btn == null) {
			return;
		}
		if (btn == rollBtn) {
			xyRollF = 0;
		}
		post(new Runnable() {
			@Override
			public void run() {
				btn.setSel(false);
			}
		});
	}

	public final void initView(Context c) {
		context = c;
		setBackgroundColor(Color.TRANSPARENT);

		// All controls must exist before the state setters below, since those touch views created
		// by several init methods.
		initMainControls();
		initSideButtons();
		initRecordText();
		initMoreControls();

		// Shows the four action buttons; the off state then hides mainLayout and disables the side
		// buttons that need it.
		setHlBtnState(true);
		setOnoffBtnState(false);

		// Releases the momentary buttons once they have been held longer than their timeout. The
		// state is set before the start, so a pauseRun right after initView stops the loop.
		runState = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				long[] upStamp = new long[]{0};
				long[] downStamp = new long[]{0};
				long[] stopStamp = new long[]{0};
				long[] rollStampB = new long[]{0};
				long[] rollStampA = new long[]{0};
				long[] rollStampC = new long[]{0};
				// Polls every 5 ms, so a button is released within about one tick of passing its
				// timeout.
				while (runState == 1) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						// An interrupt ends the loop and still reaches the reset of runState
						// below.
						break;
					}
					long now = System.currentTimeMillis();
					checkBtnHold(upBtn, upStamp, 1200);
					checkBtnHold(downBtn, downStamp, 1200);
					checkBtnHold(stopBtn, stopStamp, 1200);
					// While a roll direction is latched, rollStampA is refreshed each tick so the
					// 3000 ms check cannot fire, and rollBtn is released 500 ms after the
					// direction was set. With no direction, rollStampB tracks now, and a selected
					// rollBtn is released after 3000 ms instead.
					if (xyRollF != 0) {
						rollStampA[0] = now;
						checkBtnHold(rollBtn, rollStampB, 500);
					} else {
						rollStampB[0] = now;
					}
					checkBtnHold(rollBtn, rollStampA, 3000);
					checkBtnHold(gyoCheckBtn, rollStampC, 1200);
				}
				runState = 0;
			}
		}).start();
		running = true;
	}

	// Deselects btn when it has stayed selected for more than holdMs
	public final void checkBtnHold(lxBtn btn, long[] timeStamp, long holdMs) {
		if (btn == null || timeStamp == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// timeStamp holds the last moment btn was seen unselected. For example, if upBtn is
		// selected at t = 1000 with holdMs 1200, the first check after t = 2200 releases it.
		if (btn.getSel()) {
			if (now - timeStamp[0] > holdMs) {
				releaseBtn(btn);
			}
		} else {
			timeStamp[0] = now;
		}
	}

	/**
	 * Splits the width into ten slots and centres a square button in each along the top row. For
	 * 1920 x 1080: btnSize 118.8, margin 29.7, topY 148.5, slotWidth 192 and pad 36.6, so
	 * photoBtn's left edge is at 228.6.
	 */
	public final void layoutSideButtons() {
		float w = vWidth;
		float h = vHeight;
		float btnSize = h * 0.11f;
		float margin = btnSize * 0.25f;
		float topY = btnSize + margin;
		// topHeight is read later by layoutMainControls, layoutMoreControls, setCtrlUdrlRLmode and
		// setSclBtnState.
		topHeight = topY;

		float slotWidth = w / 10.0f;
		float pad = (slotWidth - btnSize) / 2.0f;
		float sideLeft = pad;

		// swCamBtn sits in slot 0 under returnBtn, one and a half margins below the top row.
		ViewUtils.setFrame(sideLeft, margin * 1.5f + topY, btnSize, btnSize, swCamBtn);
		ViewUtils.setFrame(sideLeft, margin, btnSize, btnSize, returnBtn);
		float slotX = slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, photoBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, recordBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, filesBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, speedBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, gestureBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, gyoBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, onoffBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, pathBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, moreBtn);
		slotX += slotWidth;
		// hlBtn, sclBtn and sclOffBtn continue the row in slots 10 to 12; all three start hidden.
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, hlBtn);
		slotX += slotWidth;
		ViewUtils.setFrame(slotX + pad, margin, btnSize, btnSize, sclBtn);
		ViewUtils.setFrame(slotX + slotWidth + pad, margin, btnSize, btnSize, sclOffBtn);

		float tvH = h * 0.05f;
		float tvW = tvH * 3.5f;
		// The label is centred on slotWidth * 2.5, the middle of slot 2, so it sits under
		// recordBtn.
		ViewUtils.setFrame(slotWidth * 2.5f - tvW / 2.0f, topY + margin, tvW, tvH, recordTimeView);
		recordTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvH * 0.7f);
	}

	public final void layoutExtra() {
	}

	/**
	 * Places the menu in the last slot column just under the top row, tall enough for four buttons
	 * with three gaps. With btnSize 118.8 and margin 29.7 that is 564.3, and its buttons start at
	 * y 0, 148.5, 297 and 445.5 inside it.
	 */
	public final void layoutMoreControls(int rotation) {
		float w = vWidth;
		float btnSize = vHeight * 0.11f;
		float margin = btnSize * 0.25f;
		float moreY = topHeight + margin;
		float slotWidth = w / 10.0f;
		float menuHeight = btnSize * 4.0f + margin * 3.0f;

		ViewUtils.setFrame(w - slotWidth + (slotWidth - btnSize) / 2.0f, moreY, btnSize, menuHeight, moreLayout);

		ViewUtils.setFrame(0, 0, btnSize, btnSize, mirrorBtn);
		float step = margin + btnSize;
		float btnY = step;
		ViewUtils.setFrame(0, btnY, btnSize, btnSize, vr3DBtn);
		btnY += step;
		ViewUtils.setFrame(0, btnY, btnSize, btnSize, headlessBtn);
		ViewUtils.setFrame(0, btnY + step, btnSize, btnSize, gyoCheckBtn);

		float r = btnSize / 5.0f;
		ViewUtils.setRoundBg(0xFF333333, 0, 0,
				new float[]{r, r, r, r, r, r, r, r},
				moreLayout);
	}

	/**
	 * mainLayout covers everything below the top row, and the path view fills mainLayout; the
	 * positions below are relative to mainLayout.
	 */
	public final void layoutMainControls() {
		float w = vWidth;
		float h = vHeight;
		float btnSize = h * 0.11f;
		float margin = btnSize * 0.25f;
		float mainH = h - topHeight;
		mainWidth = w;
		mainHeight = mainH;

		float sclLength = 0.6f * h;
		float halfBtn = btnSize / 2.0f;

		// The frame is laid out horizontally with length 0.6 * h and then turned by 270 degrees.
		ViewUtils.setFrame(w - margin * 3.0f - btnSize - sclLength / 2.0f - halfBtn, (h - btnSize) / 2.0f, sclLength,
				btnSize, sclSlider);
		sclSlider.setRotation(270.0f);

		ViewUtils.setFrame(0, topHeight, w, mainH, mainLayout);
		ViewUtils.setFrame(0, 0, w, mainH, pathView);

		// upBtn goes to the bottom-left and downBtn to the bottom-right, each one margin from the
		// edges.
		float actionY = mainH - margin - btnSize;
		ViewUtils.setFrame(margin, actionY, btnSize, btnSize, upBtn);
		float rightX = w - btnSize;
		ViewUtils.setFrame(rightX - margin, actionY, btnSize, btnSize, downBtn);
		// (w - btnSize) / 2 is the left edge that centres a button horizontally; stopBtn is at the
		// bottom, where a tenth of it extends past mainLayout, and rollBtn is at the top.
		float centerX = rightX / 2.0f;
		ViewUtils.setFrame(centerX, mainH - btnSize * 0.9f, btnSize, btnSize, stopBtn);
		ViewUtils.setFrame(centerX, margin, btnSize, btnSize, rollBtn);

		stopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize * 0.3f);
		ViewUtils.setRoundBg(0xFFE73E2F, 0, 0,
				new float[]{halfBtn, halfBtn, halfBtn, halfBtn, 0, 0, 0, 0},
				stopBtn);
	}

	/**
	 * Order matters: side buttons set topHeight, main layout sets mainWidth and mainHeight, and
	 * loadUserData then places the pad and tuning sliders from those values.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		vWidth = params.width;
		vHeight = params.height;
		if (!running) {
			return;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		layoutSideButtons();
		layoutExtra();
		layoutMainControls();
		layoutMoreControls(rotation);
		loadUserData();
	}

	@Override
	public void setDeviceOrientation(int rot) {
		layoutMoreControls(rot);
	}

	/**
	 * Clearing the path view and pathPercent on every change makes a new path start from zero.
	 * eaSlider is shown only while the path is off and the panel is on.
	 */
	@Override
	public void setPathBtnState(boolean b) {
		pathBtn.setSel(b);
		pathView.setVisibility(b ? View.VISIBLE : View.GONE);
		pathView.reset();
		pathPercent.x = 0;
		pathPercent.y = 0;
		eaSlider.setVisibility(pathBtn.getSel() || !onoffBtn.getSel() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setUpBtnState(boolean b) {
		upBtn.setSel(b);
	}

	@Override
	public void setDownBtnState(boolean b) {
		downBtn.setSel(b);
	}

	@Override
	public void setStopBtnState(boolean b) {
		stopBtn.setSel(b);
	}

	@Override
	public void setRollBtnState(boolean b) {
		rollBtn.setSel(b);
	}

	@Override
	public void setMoreBtnState(boolean b) {
		moreBtn.setSel(b);
		moreLayout.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * With mainLayout not visible, the layout jumps straight to its end position. Otherwise it
	 * slides over 200 from where it is now: selecting moves its top to the view's height, below
	 * the bottom edge, and deselecting brings it back to topHeight.
	 */
	public void setSclBtnState(boolean b) {
		sclBtn.setSel(b);
		sclSlider.setVisibility(sclBtn.getSel() ? View.VISIBLE : View.GONE);
		boolean sel = sclBtn.getSel();
		float top = topHeight;
		float height = getHeight();
		float curLeft = mainLayout.getLeft();
		float curTop = mainLayout.getTop();
		if (mainLayout.getVisibility() != View.VISIBLE) {
			ViewUtils.setFrame(0, sel ? height : top, mainLayout.getWidth(), mainLayout.getHeight(), mainLayout);
			return;
		}
		AnimUtils.translate(0 - curLeft, 0 - curLeft, sel ? top - curTop : height - curTop,
				sel ? height - curTop : top - curTop, 200, mainLayout, null,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
	}

	/**
	 * Applies the same changes as setSwCamBtnState without asking ctrlListener first.
	 */
	@Override
	public void setGestureState(boolean b) {
		if (b) {
			gestureBtn.setSel(false);
		}
		gestureBtn.setEnable(!b);
		swCamBtn.setSel(b);
		setMirrorBtnState(getSwCamMirrorState(b));
	}

	/**
	 * The result depends only on mirrorBtn; swCamOn does not change it, so the callers reapply the
	 * current mirror state and notify the listener again.
	 */
	@Override
	public boolean getSwCamMirrorState(boolean swCamOn) {
		return getMirrorBtnState();
	}

	@Override
	public void setMirrorBtnState(boolean b) {
		mirrorBtn.setSel(b);
		if (ctrlListener != null) {
			ctrlListener.onMirrorChanged(this, b);
		}
	}

	@Override
	public void setVr3DBtnState(boolean b) {
		vr3DBtn.setSel(b);
		if (ctrlListener != null) {
			ctrlListener.onVr3DChanged(this, b);
		}
	}

	/**
	 * Sets the button only, without the ctrlListener call that setVr3DBtnState makes.
	 */
	@Override
	public void setVr3DFlag(boolean b) {
		vr3DBtn.setSel(b);
	}

	/**
	 * eaSlider is given the new mode and redrawn before the listener hears about it.
	 */
	@Override
	public void setGyoBtnState(boolean b) {
		gyoBtn.setSel(b);
		eaSlider.gyroMode = b;
		eaSlider.refresh();
		if (ctrlListener != null) {
			ctrlListener.onGyoChanged(this, b);
		}
	}

	/**
	 * Off hides mainLayout with INVISIBLE, so it keeps its frame for setSclBtnState. Each change
	 * also resets the path and turns gyoBtn off, which calls ctrlListener.onGyoChanged.
	 */
	@Override
	public void setOnoffBtnState(boolean b) {
		onoffBtn.setSel(b);
		mainLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		speedBtn.setEnable(b);
		hlBtn.setEnable(b);
		gyoBtn.setEnable(b);
		headlessBtn.setEnable(b);
		gyoCheckBtn.setEnable(b);
		pathBtn.setEnable(b);
		pathPercent.x = 0;
		pathPercent.y = 0;
		pathView.reset();
		setGyoBtnState(false);
	}

	/**
	 * Nothing changes unless a listener is set and onSwCamChanged returns true; turning it on
	 * clears gestureBtn and disables it.
	 */
	@Override
	public void setSwCamBtnState(boolean b) {
		if (ctrlListener != null && ctrlListener.onSwCamChanged(this, b)) {
			if (b) {
				gestureBtn.setSel(false);
			}
			gestureBtn.setEnable(!b);
			swCamBtn.setSel(b);
			setMirrorBtnState(getSwCamMirrorState(b));
		}
	}

	/**
	 * Shows or hides all four action buttons together and tells trSlider to change its middle-Y
	 * setting.
	 */
	@Override
	public void setHlBtnState(boolean b) {
		hlBtn.setSel(b);
		upBtn.setVisibility(b ? View.VISIBLE : View.GONE);
		downBtn.setVisibility(b ? View.VISIBLE : View.GONE);
		stopBtn.setVisibility(b ? View.VISIBLE : View.GONE);
		rollBtn.setVisibility(b ? View.VISIBLE : View.GONE);
		trSlider.setMiddleY(b);
		trSlider.refresh();
	}

	/**
	 * The listener may return a different value, and that returned value is what the button and
	 * the time label show.
	 */
	@Override
	public void setRecordBtnState(boolean b) {
		if (ctrlListener != null) {
			b = ctrlListener.onRecordChanged(this, b);
		}
		recordBtn.setSel(b);
		recordTimeView.setVisibility(b ? View.VISIBLE : View.GONE);
		recordTimeView.setText("00:00");
	}

	/**
	 * Negative input becomes 0 and the index wraps, so clicks cycle 0, 1, 2, 0; for example 2 + 1
	 * = 3 gives 0.
	 */
	public void setSpeedBtnState(int speed) {
		if (speed < 0) {
			speed = 0;
		}
		speedI = speed % 3;
		int[] icons = new int[3];
		icons[0] = R.drawable.ctrl_speed_30;
		icons[1] = R.drawable.ctrl_speed_60;
		icons[2] = R.drawable.ctrl_speed_100;
		speedBtn.setImages(false, false, icons[speedI], icons[speedI]);
	}

	@Override
	public void setHandFlowBtnState(boolean b) {
	}

	@Override
	public void setPersonFlowBtnState(boolean b) {
	}

	@Override
	public void setHandFlowVisb(boolean b) {
	}

	@Override
	public void setEaSliderPos(float x, float y) {
		eaSlider.setPosition(x, y);
	}

	@Override
	public void setSclPos(float pos, int id) {
		sclSlider.setPosition(pos, id);
	}

	/**
	 * Only moves 1 to 2; the loop sees that on its next check and writes 0. A state already at 0
	 * or 2 is left as it is.
	 */
	@Override
	public void pauseRun() {
		if (runState == 0) {
			return;
		} else if (runState == 1) {
			runState = 2;
		}
	}

	@Override
	public void onSclSliderChanged(lxSclSlider slider, int eye) {
		if (ctrlListener != null) {
			ctrlListener.onSclValueChanged(this, slider.getValue());
		}
	}

	/**
	 * Only eaSlider counts, and only while rollBtn is selected with no direction latched. The x
	 * axis is tested first: a position more than 0.25 from the 0.5 centre latches a direction. For
	 * example x 0.8 gives 1; x 0.6 with y 0.1 gives -2.
	 */
	@Override
	public void onHraeSliderMoved(lxHraeSlider slider, lxHraeSlider.MoveState value) {
		if (slider == null || slider != eaSlider) {
			return;
		}
		if (rollBtn.getSel() && xyRollF == 0) {
			if (Math.abs(eaSlider.getXPercent() - 0.5f) > 0.25f) {
				xyRollF = (eaSlider.getXPercent() - 0.5f > 0) ? 1 : -1;
			} else if (Math.abs(eaSlider.getYPercent() - 0.5f) > 0.25f) {
				xyRollF = (eaSlider.getYPercent() - 0.5f > 0) ? 2 : -2;
			}
		}
	}

	/**
	 * x becomes pos.x * 0.04, limited to [-1, 1], then times 0.4, so it stays in [-0.4, 0.4]; y
	 * gets the same scaling without the limit. For example pos (30, 30) gives (0.4, 0.48).
	 */
	@Override
	public void onPathMoved(lxPathView view, PointF pos) {
		pathPercent.set(clampUnit(pos.x / 20.0f * 0.8f) * 0.4f, pos.y / 20.0f * 0.8f * 0.4f);
		LogUtil.debug("lxFldCtrlView", "onlxPathViewCmdCbk: %8.2f  %8.2f  %8.2f  %8.2f   ",
				pos.x, pos.y,
				pathPercent.x, pathPercent.y);
	}

	@Override
	public boolean getStopBtnState() {
		return stopBtn.getSel();
	}

	@Override
	public boolean getRollBtnState() {
		return rollBtn.getSel();
	}

	@Override
	public boolean getMoreBtnState() {
		return moreBtn.getSel();
	}

	@Override
	public boolean getMirrorBtnState() {
		return mirrorBtn.getSel();
	}

	@Override
	public boolean getVr3DBtnState() {
		return vr3DBtn.getSel();
	}

	@Override
	public boolean getGyoBtnState() {
		return gyoBtn.getSel();
	}

	@Override
	public boolean getGyoCheckBtnState() {
		return gyoCheckBtn.getSel();
	}

	@Override
	public boolean getOnoffBtnState() {
		return onoffBtn.getSel();
	}

	@Override
	public boolean getHeadlessBtnState() {
		return headlessBtn.getSel();
	}

	@Override
	public boolean getHlBtnState() {
		return hlBtn.getSel();
	}

	@Override
	public boolean getHandFlowState() {
		return false;
	}

	@Override
	public boolean getSwCamBtnState() {
		return false;
	}

	@Override
	public boolean getBackBtnState() {
		return false;
	}

	@Override
	public float getEaSliderXpercent() {
		return eaSlider.getXPercent();
	}

	@Override
	public float getEaSliderYpercent() {
		return eaSlider.getYPercent();
	}

	@Override
	public float getTrSliderXpercent() {
		return trSlider.getXPercent();
	}

	@Override
	public float getTrSliderYpercent() {
		return trSlider.getYPercent();
	}

	/**
	 * There is no slider for this value here, so it always returns the middle, 0.5.
	 */
	@Override
	public float getTTuningVpercent() {
		return 0.5f;
	}

	@Override
	public float getETuningVpercent() {
		return eTSlider.getSeekPercent();
	}

	@Override
	public float getATuningVpercent() {
		return aTSlider.getSeekPercent();
	}

	@Override
	public float getRTuningVpercent() {
		return rTSlider.getSeekPercent();
	}

	@Override
	public float getPathPercentX() {
		return pathPercent.x;
	}

	@Override
	public float getPathPercentY() {
		return pathPercent.y;
	}

	@Override
	public boolean getUpBtnState() {
		return upBtn.getSel();
	}

	@Override
	public boolean getDownBtnState() {
		return downBtn.getSel();
	}

	@Override
	public boolean getPathBtnState() {
		return pathBtn.getSel();
	}

	@Override
	public boolean getGestureBtnState() {
		return gestureBtn.getSel();
	}

	@Override
	public int getSpeedBtnState() {
		return speedI;
	}

	@Override
	public boolean getRecordBtnState() {
		return recordBtn.getSel();
	}

	@Override
	public int getXyRollFlag() {
		return xyRollF;
	}

	/**
	 * b picks which half gets which pad: true puts eaSlider and aTSlider on the left and trSlider
	 * and rTSlider on the right, and false swaps them. Each pad takes half of mainLayout's width
	 * and its full height.
	 */
	@Override
	public void setCtrlUdrlRLmode(boolean b) {
		float w = vWidth;
		float h = vHeight;
		float railY = 0.02f * h;
		float aileY = h * 0.13f;
		float mainH = h - topHeight;
		// side is 70% of the smaller of mainHeight and half of mainWidth. With mainHeight 931.5
		// and mainWidth 1920 it is 652.05, so sliderW is 482.5 and sliderH is about 72.2.
		float side = Math.min(mainHeight, mainWidth / 2.0f) * 0.7f;

		float hW = mainHeight;
		float wW = mainWidth / 2.0f;

		float sliderW = side - 0.13f * side * 2.0f;
		// Keeps the tuning sliders in a fixed 588:88 width-to-height ratio.
		float sliderH = 88.0f * sliderW / 588.0f;

		// The elevator trim slider sits on the side of the selected hand
		float elevX = b ? -sliderW / 2.0f + 0.7f * sliderH + 40.0f : w - sliderW / 2.0f - 0.7f * sliderH - 40.0f;
		// Turning by 270 degrees about the centre makes the slider upright, so the offsets above
		// put its visible edge 40 + 0.2 * sliderH from the chosen side.
		ViewUtils.setFrame(elevX, (mainH - sliderH) / 2.0f + side * offsetScale, sliderW, sliderH, eTSlider);
		eTSlider.setRotation(270.0f);

		float halfW = w / 2.0f;
		float baseX = (halfW - wW) / 2.0f;
		float baseY = (mainH - hW) / 2.0f;
		float quarterW = w / 4.0f;
		float halfSlider = sliderW / 2.0f;
		// Centres each horizontal tuning slider in a band aileY tall that ends railY above
		// mainLayout's bottom, half a screen's quarter-width from each pad's middle.
		float sliderTopY = mainH - railY - aileY + (aileY - sliderH) / 2.0f;

		if (b) {
			ViewUtils.setFrame(baseX, baseY, wW, hW, eaSlider);
			ViewUtils.setFrame(baseX + halfW, baseY, wW, hW, trSlider);
			ViewUtils.setFrame(quarterW - halfSlider, sliderTopY, sliderW, sliderH, aTSlider);
			ViewUtils.setFrame(halfW + quarterW - halfSlider, sliderTopY, sliderW, sliderH, rTSlider);
			eaSlider.setEnableMask(new lxHraeSlider.EnableMask(true, true, true, true));
			trSlider.setEnableMask(new lxHraeSlider.EnableMask(true, true, true, true));
		} else {
			ViewUtils.setFrame(baseX, baseY, wW, hW, trSlider);
			ViewUtils.setFrame(baseX + halfW, baseY, wW, hW, eaSlider);
			ViewUtils.setFrame(quarterW - halfSlider, sliderTopY, sliderW, sliderH, rTSlider);
			ViewUtils.setFrame(halfW + quarterW - halfSlider, sliderTopY, sliderW, sliderH, aTSlider);
			trSlider.setEnableMask(new lxHraeSlider.EnableMask(true, true, true, true));
			eaSlider.setEnableMask(new lxHraeSlider.EnableMask(true, true, true, true));
		}
	}

	@Override
	public void setRecordText(String time) {
		recordTimeView.setText(time);
	}

	@Override
	public lxCtrlView.ViewType getViewType() {
		return lxCtrlView.ViewType.elxCtrlViewTypeFld;
	}

	/**
	 * up, down, stop and roll only toggle here; the hold thread deselects them later. Every branch
	 * returns after handling its button.
	 */
	@Override
	public void onClick(View v) {
		boolean isBtn = v instanceof lxBtn;
		if (!isBtn) {
			return;
		}
		lxBtn btn = (lxBtn) v;
		if (btn == rollBtn) {
			btn.toggle();
			return;
		}
		if (btn == upBtn) {
			btn.toggle();
			return;
		}
		if (btn == downBtn) {
			btn.toggle();
			return;
		}
		if (btn == stopBtn) {
			btn.toggle();
			return;
		}
		if (btn == returnBtn) {
			if (ctrlListener != null) {
				ctrlListener.onReturnClicked(this);
			}
			return;
		}
		if (btn == photoBtn) {
			if (ctrlListener != null) {
				ctrlListener.onPhotoClicked(this);
			}
			return;
		}
		if (btn == recordBtn) {
			setRecordBtnState(!btn.getSel());
			return;
		}
		// pathBtn and gyoBtn turn each other off, so at most one of them is on after a click.
		if (btn == pathBtn) {
			setPathBtnState(!btn.getSel());
			setGyoBtnState(false);
			return;
		}
		if (btn == speedBtn) {
			setSpeedBtnState(speedI + 1);
			return;
		}
		if (btn == filesBtn) {
			if (ctrlListener != null) {
				ctrlListener.onFilesClicked(this);
			}
			return;
		}
		if (btn == hlBtn) {
			setHlBtnState(!btn.getSel());
			return;
		}
		if (btn == gyoBtn) {
			setGyoBtnState(!btn.getSel());
			setPathBtnState(false);
			return;
		}
		if (btn == onoffBtn) {
			setOnoffBtnState(!btn.getSel());
			return;
		}
		if (btn == moreBtn) {
			setMoreBtnState(!btn.getSel());
			return;
		}
		// Stored under the same key that loadUserData reads, so the choice is kept across
		// relayouts.
		if (btn == mirrorBtn) {
			setMirrorBtnState(!btn.getSel());
			PrefsStore.put(context, "UserDataMirrorFldMc", mirrorBtn.getSel());
			return;
		}
		if (btn == vr3DBtn) {
			setVr3DBtnState(!btn.getSel());
			return;
		}
		if (btn == headlessBtn) {
			btn.toggle();
			return;
		}
		// Resets all three tuning sliders; the hold thread deselects this button after 1200 ms.
		if (btn == gyoCheckBtn) {
			btn.toggle();
			resetTuning();
			return;
		}
		if (btn == sclBtn) {
			setSclBtnState(!btn.getSel());
			return;
		}
		if (btn == gestureBtn) {
			btn.toggle();
			return;
		}
		// Turns the menu and the scale slider off before telling the listener.
		if (btn == sclOffBtn) {
			setMoreBtnState(false);
			setSclBtnState(false);
			if (ctrlListener != null) {
				ctrlListener.onSclOffClicked(this);
			}
			return;
		}
		if (btn == swCamBtn) {
			setSwCamBtnState(!btn.getSel());
		}
	}

	/**
	 * Writes 32 to storage whatever the auto-save flag says, then moves the sliders; the sliders'
	 * own change events may write the same value again.
	 */
	public void resetTuning() {
		PrefsStore.put(context, "UserDataELEVTun", 32.0f);
		PrefsStore.put(context, "UserDataAILETun", 32.0f);
		PrefsStore.put(context, "UserDataRUDDTun", 32.0f);
		eTSlider.setValue(32.0f);
		aTSlider.setValue(32.0f);
		rTSlider.setValue(32.0f);
	}

	@Override
	public void onCarSliderChanged(lgCarSlider slider, float value) {
		if (slider == null || context == null) {
			return;
		}
		// The auto-save flag is read on every change, so turning it off stops writes at once;
		// values are saved under the same keys loadUserData reads.
		if (!(Boolean) PrefsStore.get(context, "UserDataAudoSave", Boolean.TRUE)) {
			return;
		}
		if (slider == eTSlider) {
			PrefsStore.put(context, "UserDataELEVTun", value);
		} else if (slider == aTSlider) {
			PrefsStore.put(context, "UserDataAILETun", value);
		} else if (slider == rTSlider) {
			PrefsStore.put(context, "UserDataRUDDTun", value);
		}
	}
}
