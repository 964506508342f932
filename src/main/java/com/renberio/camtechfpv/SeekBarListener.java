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
        // Only user drags are echoed. Programmatic updates from message 102 already set the text.
        if (fromUser) {
            ImagePagerVideo.getSeekBar(video).setProgress(progress);
            ImagePagerVideo.updateProgress(video, progress, ImagePagerVideo.getDurationMs(video));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses playback and cancels auto-hide so the controls stay put during the drag.
        ImagePagerVideo.getPlayer(video).PausePlay();
        ImagePagerVideo.getHandler(video).removeCallbacks(ImagePagerVideo.getHideRunnable(video));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because max was set to the duration. The hide timer restarts
        // only after the seek.
        ImagePagerVideo.getPlayer(video).SeekTimeMs(seekBar.getProgress());
        ImagePagerVideo.updateProgress(video, seekBar.getProgress(), ImagePagerVideo.getDurationMs(video));
        ImagePagerVideo.getPlayer(video).ContinuePlay();
        ImagePagerVideo.getHandler(video).postDelayed(ImagePagerVideo.getHideRunnable(video), 4000L);
    }
}
