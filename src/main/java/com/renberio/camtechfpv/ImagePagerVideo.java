/*
 * Full-screen playback screen that plays the URL from the launching intent through an lgAVPlayer
 * and draws each decoded frame into videoView. Player events arrive through the AVPlayerInterface
 * methods, and UI work is moved to the main thread either with runOnUiThread or by sending
 * numbered messages to handler, which reads the position fields the stream callback stores first.
 * The top and bottom panels share one auto-hide timer: hideRunnable is posted 4000 ms after
 * playback starts, after the panels are shown, or after the play button is pressed while they are
 * visible. toggleOverlay animates both panels together, and onDestroy releases the player and
 * clears all pending handler work.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcfld.zxfly.R;
import com.garsaTro.lgXxhView;
import com.lxProLib.lgAVPlayer;

import java.util.Locale;

import unnamed.UiUtils;

public class ImagePagerVideo extends Activity implements View.OnClickListener, lgAVPlayer.AVPlayerInterface {

    /**
     * Intent extra key read in onCreate; without it nothing plays and the seek bar gets no
     * listener.
     */
    public static String EXTRA_VIDEO_URL = "VIDEO_URL";

    /**
     * Stays null until onCreate builds it, and this activity registers itself as its callback
     * interface.
     */
    public lgAVPlayer player = null;

    public FrameLayout videoLayout;
    public View topLayout;
    public View bottomLayout;
    public TextView loadingText;
    public TextView titleText;
    public TextView playTimeText;
    public TextView totalTimeText;
    public ImageView playButton;
    public ImageView backButton;
    public SeekBar seekBar;
    public lgXxhView videoView;
    /**
     * Last state reported by lgAVPlayerSateCallback.
     */
    public lgAVPlayer.Ste playState;

    /**
     * Created during field initialization, so it holds this activity before onCreate has looked up
     * any views; it reads them only when the user drags.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

    /**
     * Serves as the 4000 ms auto-hide timer, but it toggles rather than hides, so it hides the
     * panels only if they are visible when it runs.
     */
    public Runnable hideRunnable = new Runnable() { public void run() { toggleOverlay(); } };
    /**
     * Created on the thread that constructs the activity, so handleMessage runs there and can
     * update views.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2:
                    toggleOverlay();
                    break;
                // Sent when the player reports Open, so the total length appears as soon as the
                // stream opens.
                case 101:
                    totalTimeText.setText(UiUtils.formatDuration(player.GetDurTimeMs()));
                    break;
                // Sent after every stream frame, but the update runs only while the player reports
                // Start, so a paused player keeps its last shown time.
                case 102:
                    if (player.PlayState() == lgAVPlayer.Ste.Start) {
                        updateTimeText(player.GetCurTimeMs(), player.GetDurTimeMs());
                        // Uses the millisecond values the stream callback stored, so the bar's
                        // range and progress are in milliseconds; for example, a 90500 ms clip
                        // gives max 90500.
                        seekBar.setMax((int) durationMs);
                        seekBar.setProgress((int) curPosMs);
                        totalTimeText.setText(UiUtils.formatDuration(player.GetDurTimeMs()));
                    }
                    break;
                case 111:
                    // Stops the player before closing the screen.
                    player.StopPlay();
                    ImagePagerVideo.this.finish();
                    break;
            }
        }
    };

    /**
     * Mirrors the play button icon; updatePlayButton writes it and onClick flips it. It starts
     * true to match the playback started from onCreate.
     */
    public boolean playing = true;

    // 视频区域触摸监听：单击显示/隐藏控制面板
    public View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on ACTION_UP, so one tap toggles once; returning true consumes
            // ACTION_DOWN, which is what lets the later ACTION_UP reach this listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggleOverlay();
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Keeps the screen on while this window is shown, so the display does not dim during
        // playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_videoplayer);

        // Screen height in pixels, used to scale the design-unit sizes below.
        final int dh = getResources().getDisplayMetrics().heightPixels;
        // The player gets this activity as its callback target before any playback can start.
        player = new lgAVPlayer(this);
        player.Interface = this;

        playTimeText = findViewById(R.id.reviewplay_time);
        totalTimeText = findViewById(R.id.reviewtotal_time);
        playButton = findViewById(R.id.reviewplay_btn);
        seekBar = findViewById(R.id.reviewseekbar);
        titleText = findViewById(R.id.reviewvideonames);
        videoView = findViewById(R.id.reviewv1);
        topLayout = findViewById(R.id.reviewvideo_top_layout);
        bottomLayout = findViewById(R.id.reviewvideo_bottom_layout);
        videoLayout = findViewById(R.id.reviewvideolayout);
        loadingText = findViewById(R.id.loading);
        backButton = findViewById(R.id.reviewvideoback_btn);

        // 按布局类型选择控件尺寸，再按屏幕高度缩放
        float topDp, btnDp, labelDp;
        if (UiUtils.useCompactLayout(this)) {
            topDp = 50;
            btnDp = 40;
            labelDp = 28;
        } else {
            topDp = 60;
            btnDp = 50;
            labelDp = 30;
        }

        // Sizes are set against MyApplication.designHeight and scaled by the real screen height;
        // for example, if designHeight were 720 on a 1080 px screen, topDp 60 would give
        // 60/720*1080 = 90 px, and the cast truncates any fraction.
        topLayout.getLayoutParams().height = (int) (topDp / MyApplication.designHeight * dh);
        backButton.getLayoutParams().width = (int) (btnDp / MyApplication.designHeight * dh);
        backButton.getLayoutParams().height = (int) (btnDp / MyApplication.designHeight * dh);
        // Sets the text size in raw pixels with the same scaling, so it follows screen height and
        // not the user's font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dh * (labelDp / MyApplication.designHeight));
        titleText.setText("视频播放");

        String videoUrl = getIntent().getStringExtra(ImagePagerVideo.EXTRA_VIDEO_URL);
        // Without a URL nothing plays, but the touch listener below is still attached, so the
        // panels can still be toggled.
        if (videoUrl != null) {
            startPlayback(videoUrl);
            seekBar.setOnSeekBarChangeListener(this.seekListener);
        }
        videoView.setOnTouchListener(this.touchListener);
    }

    // 开始播放视频并启动控制面板自动隐藏计时
    public final void startPlayback(String url)
    {
        // A null URL is ignored, and no hide timer is started.
        if (url == null) return;
        player.StartPlay(-1, url);
        videoView.requestFocus();
        // Removing before posting keeps a single pending hide, so repeated calls restart the 4000
        // ms delay instead of queuing toggles that would cancel each other.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4000L);
        // Taps anywhere on the video layout, not just on videoView, also toggle the panels.
        videoLayout.setOnTouchListener(this.touchListener);
    }

    // 播放按钮切换播放/暂停并重置自动隐藏计时器，返回按钮关闭界面
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reviewplay_btn) {
            // Flips the flag and icon before calling the player, so the button shows the request
            // at once; the later Start or Pause callback sets it again.
            playing = !playing;
            updatePlayButton(playing);
            if (playing) {
                player.ContinuePlay();
            } else {
                player.PausePlay();
            }
            // Keeps the panels up for a full 4000 ms after the press.
            resetHideTimer();
        } else if (id == R.id.reviewvideoback_btn) {
            finish();
        }
    }

    // 返回键关闭播放界面
    @Override
    public void onBackPressed() {
        // finish closes the screen; onDestroy then stops and releases the player.
        finish();
    }

    // 控制面板可见时重新开始自动隐藏计时
    public final void resetHideTimer()
    {
        // When the panels are hidden, no timer is posted, because running hideRunnable would show
        // them again.
        if (topLayout.getVisibility() != View.VISIBLE) return;
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 4000L);
    }

    // 动画控制面板的显示/隐藏
    public final void toggleOverlay()
    {
        // The visibility of topLayout alone picks the direction for both panels, so they move
        // together.
        if (topLayout.getVisibility() == View.VISIBLE)
        {
            // clearAnimation drops any animation still attached before the new one starts.
            topLayout.clearAnimation();
            Animation topOut = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            // The panel is set GONE only when the animation ends, so during the slide topLayout
            // still reads VISIBLE and another tap starts the hide again.
            topOut.setAnimationListener(new TopHideAnimListener(this));
            topLayout.startAnimation(topOut);

            bottomLayout.clearAnimation();
            Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            bottomOut.setAnimationListener(new BottomHideAnimListener(this));
            bottomLayout.startAnimation(bottomOut);

            // Once the panels are hiding, no auto-hide stays pending.
            handler.removeCallbacks(hideRunnable);
        }
        else
        {
            // Each panel is made visible before its entry animation starts, so the animation is
            // drawn.
            topLayout.setVisibility(View.VISIBLE);
            topLayout.clearAnimation();
            Animation topIn = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            topLayout.startAnimation(topIn);

            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.clearAnimation();
            Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            bottomLayout.startAnimation(bottomIn);

            handler.removeCallbacks(hideRunnable);
            // Shown panels hide again after 4000 ms unless a button press restarts the timer or a
            // tap hides them first.
            handler.postDelayed(hideRunnable, 4000L);
        }
    }

    public long curPosMs = 0L;       // 当前播放位置（毫秒）
    public long durationMs = 0L;      // 视频总时长（毫秒）

    // 更新播放时间显示
    public final void updateTimeText(long currentMs, long totalMs)
    {
        // Integer division drops the milliseconds: 125700 ms gives 125 s, shown as 02:05. Minutes
        // are never wrapped into hours, so 3725000 ms shows 62:05.
        long curSec = currentMs / 1000L;
        long curSS = curSec % 60L;
        long curMM = curSec / 60L;
        long totalSec = totalMs / 1000L;
        long totalSS = totalSec % 60L;
        long totalMM = totalSec / 60L;
        // Locale.ENGLISH keeps ASCII digits whatever the device language.
        String timeStr = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", curMM, curSS, totalMM, totalSS);
        this.playTimeText.setText(timeStr);
    }

    // 更新播放/暂停按钮图标
    public final void updatePlayButton(boolean playing)
    {
        // Also stores the state, so the next onClick flips from what the icon shows.
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.video_btn_on : R.drawable.video_btn_down);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only calls super; the sizes computed in onCreate are not recomputed here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.Interface = null;
            player.StopPlay();
            player.lgAvRelease();
        }
        handler.removeMessages(0);
        // Passing null removes every pending callback and message, including hideRunnable and
        // queued 102 updates, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] data) {
    }

    @Override
    public void lgAVPlayerSateCallback(lgAVPlayer player, lgAVPlayer.Ste state)
    {
        // Every state is stored, but only the four states below trigger UI work.
        playState = state;
        switch (state)
        {
            case Open:
                // Open goes through handler message 101 while the other cases use runOnUiThread;
                // either way the update runs on the main thread.
                handler.sendEmptyMessage(101);
                break;
            case Start:
                runOnUiThread(() -> updatePlayButton(true));
                break;
            case Pause:
                runOnUiThread(() -> updatePlayButton(false));
                break;
            case Stop:
                runOnUiThread(() -> {
                    // Stop closes the screen, and the time text is refreshed in the same
                    // main-thread task, after the finish call.
                    stopPlayback();
                    updateTimeText(player.GetCurTimeMs(), player.GetDurTimeMs());
                });
                break;
        }
    }

    @Override
    public void lgAVPlayerStreamCallback(lgAVPlayer player, long timestamp, byte[] data, int dataLength, int width, int height)
    {
        // A null frame is skipped without hiding the loading text or sending an update.
        if (data == null) return;
        // The first frame hides the loading label; each later frame posts the same call again.
        runOnUiThread(() -> loadingText.setVisibility(View.GONE));
        if (this.videoView != null) {
            // The raw frame bytes and their size go straight to videoView.
            this.videoView.feedYuvFrame(data, width, height);
        }
        // These values are stored before message 102 is sent, because the handler reads them.
        this.curPosMs = player.GetCurTimeMs();
        this.durationMs = player.GetDurTimeMs();
        // Sends one message per frame, so the time and seek bar refresh at the frame rate while
        // playing.
        handler.sendEmptyMessage(102);
    }

    // 停止播放、切换到暂停图标并关闭界面
    private void stopPlayback()
    {
        // Runs from the Stop callback on the main thread; finish then leads to onDestroy, which
        // also stops and releases the player.
        player.StopPlay();
        updatePlayButton(false);
        finish();
    }

    // 基础动画监听器基类
    public abstract class BaseAnimListener implements Animation.AnimationListener
    {
        /**
         * The empty bodies let subclasses override only onAnimationEnd.
         */
        public BaseAnimListener() {}

        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
}
