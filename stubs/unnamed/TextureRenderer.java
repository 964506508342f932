// Stand-in for the GL renderer's camera-texture (external OES) renderer (GL can't run here): draws nothing.
package unnamed;

import android.graphics.SurfaceTexture;

public class TextureRenderer {

    public float scaleX = 1, scaleY = 1, offsetX = 0;

    public void init() {
    }

    public int getTextureId() {
        return 1;
    }

    public void render(SurfaceTexture texture) {
    }

    public void release() {
    }
}
