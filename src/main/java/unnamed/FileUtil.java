/*
 * Helpers for the app's media folders: folder and file operations on paths, asset copying, and
 * recording thumbnails. A thumbnail is made by decoding a recording's first frame with JCodec,
 * repacking it as I420, converting it to ARGB with BT.601 and writing a JPEG through a Bitmap.
 * toI420, i420ToArgb and saveJpeg also work alone on any I420 buffer of even width and height.
 * Failures are printed and returned as false, never thrown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Folder and file helpers, recording thumbnails and JPEG writing for the app's media folders. */
public class FileUtil {

    /** Absolute path of the folder under the app's external files dir, created if missing. */
    public static String getDirPath(Context context, String folder) {
        File dir = new File(context.getExternalFilesDir(null), folder);
        // mkdirs also makes missing parent folders and does nothing when the folder already
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean makeDirs(String path) {
        // Also false when the folder already exists.
        return new File(path).mkdirs();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static boolean copyAsset(Context context, String asset, String dstPath) {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB blocks until read returns -1; both streams are closed on exit,
            // including after a failure.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes "<videoPath>.pic", a JPEG of the recording's first frame. */
    public static boolean createThumbnail(String videoPath) {
        try (SeekableByteChannel ch = NIOUtils.readableChannel(new File(videoPath))) {
            Picture p = FrameGrab.createFrameGrab(ch).getNativeFrame();
            // & ~1 clears the low bit, rounding odd sizes down to even so the chroma planes are
            // exactly half size; e.g. 1279x719 becomes 1278x718.
            int w = p.getCroppedWidth() & ~1, h = p.getCroppedHeight() & ~1;
            // The thumbnail goes next to the recording, e.g. a.mp4 gives a.mp4.pic.
            return saveJpeg(toI420(p), w, h, videoPath + ".pic");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** JCodec's YUV420 picture (signed samples, maybe padded) as I420 bytes of its even-sized crop. */
    public static byte[] toI420(Picture p) {
        int w = p.getCroppedWidth() & ~1, h = p.getCroppedHeight() & ~1;
        // A Y plane of w*h bytes plus two quarter-size planes; e.g. 640x480 gives 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        int o = 0;
        for (int pl = 0; pl < 3; pl++) {
            // s is the subsampling, 1 for Y and 2 for U and V; stride is the plane's full,
            // possibly padded, width.
            int s = pl == 0 ? 1 : 2, stride = p.getPlaneWidth(pl);
            // The crop origin, halved for the chroma planes.
            int x0 = p.getStartX() / s, y0 = p.getStartY() / s;
            byte[] d = p.getPlaneData(pl);
            // Copies row by row from the crop. JCodec samples are signed (-128..127), and adding
            // 128 maps them to 0..255, e.g. -128 becomes 0.
            for (int y = 0; y < h / s; y++)
                for (int x = 0; x < w / s; x++)
                    out[o++] = (byte) (d[(y + y0) * stride + x + x0] + 128);
        }
        return out;
    }

    /** I420 (Y plane, then U and V at quarter size) to ARGB pixels, BT.601. */
    public static int[] i420ToArgb(byte[] i420, int w, int h) {
        int[] argb = new int[w * h];
        // U starts after the w*h luma bytes and V a quarter frame later; e.g. for a 4x2 frame, U
        // is at 8 and V at 10.
        int uOff = w * h, vOff = uOff + uOff / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each 2x2 block of luma shares one chroma sample; e.g. with w = 4, pixel (3,1)
                // uses c = 0*2 + 1 = 1.
                int c = (y / 2) * (w / 2) + x / 2;
                // & 255 reads the signed byte as unsigned.
                int yy = i420[y * w + x] & 255;
                int u = (i420[uOff + c] & 255) - 128, v = (i420[vOff + c] & 255) - 128;
                int r = clamp(yy + 1.402f * v), g = clamp(yy - 0.344f * u - 0.714f * v), b = clamp(yy + 1.772f * u);
                argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    static int clamp(float v) {
        // Limits to 0..255 and truncates toward zero, e.g. 254.9 gives 254.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    /** Saves an I420 frame as a JPEG (YuvImage writes nothing under Robolectric, so via a Bitmap). */
    public static boolean saveJpeg(byte[] i420, int w, int h, String path) {
        Bitmap bmp = Bitmap.createBitmap(i420ToArgb(i420, w, h), w, h, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(path)) {
            // compress returns false when encoding fails, and that result is passed through.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Recycled on every path, because the bitmap is local and no longer needed once
            // written.
            bmp.recycle();
        }
    }
}
