/*
 * Two static helpers: a minutes:seconds formatter and a phone-or-tablet check.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

/** Small UI helpers for the video player. */
public class UiUtils {

    /** "mm:ss"; minutes are not wrapped into hours, so 3725000 ms gives "62:05". */
    public static String formatDuration(long ms) {
        // Integer division drops partial seconds, e.g. 59999 ms shows "00:59".
        long s = ms / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    /** Phones (smallest width under 600 dp) get the compact control sizes, tablets the large ones. */
    public static boolean useCompactLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
