/*
 * Hides the top control panel only when its exit animation ends, so it stays on screen while it
 * slides out.
 */
package com.renberio.camtechfpv;

import android.view.View;
import android.view.animation.Animation;

/** 顶部面板隐藏动画监听器 */
public class TopHideAnimListener extends ImagePagerVideo.BaseAnimListener {
    public final ImagePagerVideo video;

    public TopHideAnimListener(ImagePagerVideo video) {
        // The inner BaseAnimListener needs the enclosing ImagePagerVideo, which this qualified
        // super call supplies.
        video.super();
        this.video = video;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        video.topLayout.setVisibility(View.GONE);
    }
}
