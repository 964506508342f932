/*
 * Hides the bottom control panel only when its exit animation ends, so the panel stays on screen
 * while it slides out.
 */
package com.renberio.camtechfpv;

import android.view.View;
import android.view.animation.Animation;

/** 底部面板隐藏动画监听器 */
public class BottomHideAnimListener extends ImagePagerVideo.BaseAnimListener {
    public final ImagePagerVideo video;

    public BottomHideAnimListener(ImagePagerVideo video) {
        // BaseAnimListener is an inner class of ImagePagerVideo, so its constructor needs the
        // enclosing instance passed through this qualified call.
        video.super();
        this.video = video;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        video.bottomLayout.setVisibility(View.GONE);
    }
}
