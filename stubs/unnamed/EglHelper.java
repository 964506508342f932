// Stand-in for the GL renderer's EGL helper (GL can't run here): hands out a placeholder surface and draws nothing.
package unnamed;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper {

    /** 0 means EGL is ready. */
    public int init() {
        return 0;
    }

    public EGLSurface createSurface(SurfaceHolder holder) {
        return new EGLSurface() {};
    }

    public boolean makeCurrent(EGLSurface surface) {
        return surface != null;
    }

    /** No real surface exists here, so its size is 0. */
    public int surfaceWidth(EGLSurface surface) {
        return 0;
    }

    public int surfaceHeight(EGLSurface surface) {
        return 0;
    }

    public void swapBuffers(EGLSurface surface) {
    }
}
