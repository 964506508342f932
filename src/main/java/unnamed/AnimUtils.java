/*
 * Builds a view TranslateAnimation and starts it in a single call.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtils {
    // Slides target by offsets relative to its laid-out place and keeps it at the end position.
    public static void translate(float fromX, float toX, float fromY, float toY, long durationMs,
                                 View target, Interpolator interpolator, Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(durationMs);
        // Only the drawn position stays at the end; the view's layout position and touch area
        // remain where they were.
        anim.setFillAfter(true);
        // A null interpolator keeps the animation's default one.
        if (interpolator != null) {
            anim.setInterpolator(interpolator);
        }
        anim.setAnimationListener(listener);
        target.startAnimation(anim);
    }
}
