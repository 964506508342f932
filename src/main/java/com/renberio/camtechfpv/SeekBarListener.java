/*
 * Links the seek bar to the player. Dragging pauses playback and stops the auto-hide timer, moving
 * the bar previews the time, and releasing it seeks and resumes.
 */
package com.renberio.camtechfpv;

import android.widget.SeekBar;

/** SeekBar 拖动监听器：拖动时暂停播放，松开后跳转并继续播放 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ImagePagerVideo video;

    public SeekBarListener(ImagePagerVideo video) {
        this.video = video;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            video.seekBar.setProgress(progress);
            // Progress is in milliseconds because the bar's max comes from durationMs, so it
            // passes straight to updateTimeText.
            video.updateTimeText(progress, video.durationMs);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        video.player.PausePlay();
        video.handler.removeCallbacks(video.hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // SeekTimeMs runs before ContinuePlay, so playback resumes at the new position; the hide
        // timer then restarts for 4000 ms.
        video.player.SeekTimeMs(seekBar.getProgress());
        video.updateTimeText(seekBar.getProgress(), video.durationMs);
        video.player.ContinuePlay();
        video.handler.postDelayed(video.hideRunnable, 4000L);
    }
}
