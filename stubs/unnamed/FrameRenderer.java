// Stand-in for the GL renderer of bitmaps and I420 frames (GL can't run here): draws nothing, but keeps what it
// was last asked to draw (source type, width, height) and how many frames, so a run can see frames arrive.
package unnamed;

import android.graphics.Bitmap;

import java.nio.Buffer;

public class FrameRenderer {

    public float zoom = 1, maxZoom = 4;
    public float rotation = 0;
    public float scaleX = 1, scaleY = 1, offsetX = 0;
    public float panX = 0, panY = 0;
    public int displayMode = 0;
    public int mirror = 0;

    /** 0 nothing yet, 1 bitmap, 2 YUV, 3 camera texture. */
    public int source = 0;
    public int width, height;
    public int frames = 0;

    public FrameRenderer(Object context) {
    }

    public int sourceType() {
        return source;
    }

    public float centerX() {
        return panX;
    }

    public float centerY() {
        return panY;
    }

    /** The view may pan half the zoomed overflow each way. */
    public float maxPanX() {
        return (zoom - 1) / 2;
    }

    public float maxPanY() {
        return (zoom - 1) / 2;
    }

    public void renderBitmap(Bitmap bitmap) {
        drawn(1, bitmap.getWidth(), bitmap.getHeight());
    }

    public void renderYuv(Buffer y, Buffer u, Buffer v, int w, int h) {
        drawn(2, w, h);
    }

    void drawn(int type, int w, int h) {
        source = type;
        width = w;
        height = h;
        frames++;
    }

    public void resize(int w, int h) {
    }

    public void release() {
    }
}
