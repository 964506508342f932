// Stand-in for the GL renderer's EGL window surface around the camera SurfaceTexture (GL can't run here).
package com.garsaTro;

import android.view.Surface;

public class EglWindow {

    /** Marker for views that host the GL renderer. */
    public interface GlHost {
    }

    public Surface surface;

    public EglWindow(Surface surface) {
        this.surface = surface;
    }

    /** No real surface exists here, so its size is 0. */
    public int surfaceWidth() {
        return 0;
    }

    public int surfaceHeight() {
        return 0;
    }

    public void release() {
        surface.release();
    }
}
