/*
 * Robolectric tests for media handling: playing a recording in ImagePagerVideo, counting and
 * previewing recordings in FilesActivity, the tips shown by MyScanActivity, how FileLister filters
 * and sorts files, and how FileUtil converts I420 to ARGB. Each test writes its media into the
 * app's "ZX-FLY REC" and "ZX-FLY PIC" folders before it builds a screen, so the screen finds the
 * files when it starts. The player reports back from its own thread and posts its results to the
 * main thread. For that reason the player checks mix real sleeps with idling the main looper. The
 * play and until helpers are shared with FilesFlowTest.
 */
package com.renberio.camtechfpv;

import static android.os.Looper.getMainLooper;
import static com.renberio.camtechfpv.FilesFlowTest.play;
import static com.renberio.camtechfpv.FilesFlowTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lcfld.zxfly.R;
import com.lxProLib.lgAVPlayer;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.FileLister;
import unnamed.FileUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MediaRulesTest {

    /**
     * Robolectric's application context, used here for folder paths, intents and string resources.
     */
    Application app = RuntimeEnvironment.getApplication();

    /** A JCodec clip of 100x60 (a cropped picture, 112x64 inside), 10 frames a second; long enough for a cold start. */
    String clip(int frames) throws Exception {
        // Every call writes the same clip.mp4, so a later call replaces any earlier clip in the
        // recordings folder.
        File f = new File(FileUtil.getDirPath(app, "ZX-FLY REC"), "clip.mp4");
        SequenceEncoder e = SequenceEncoder.createSequenceEncoder(f, 10);
        // At 10 frames a second the length is frames/10 seconds: clip(600) lasts 60 s and clip(2)
        // lasts a fifth of a second.
        for (int i = 0; i < frames; i++) e.encodeNativeFrame(Picture.create(100, 60, ColorSpace.RGB));
        e.finish();
        return f.getPath();
    }

    /**
     * Sends a down and an up at (5, 5) straight to the view with the same timestamp, which makes a
     * tap with no movement.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void playerShowsFramesPausesSeeksTogglesPanelsAndClosesAtEnd() throws Exception {
        // The player calls back on its own thread, which must touch no view
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Every uncaught throwable from any thread is collected, so the last assertion can prove
        // that no thread died during playback.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Intent it = new Intent(app, ImagePagerVideo.class).putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, clip(600));
        ImagePagerVideo v = play(it);
        // Waits until the renderer's source type reaches 2, then drains posted work so that the
        // size and time labels are set before they are read.
        until(() -> v.videoView.renderer.sourceType() == 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(100, v.videoView.renderer.width);
        assertEquals(60, v.videoView.renderer.height);
        // 600 frames at 10 a second make 60 s, which the label shows as 01:00.
        assertEquals("01:00", v.totalTimeText.getText().toString());
        assertEquals(View.GONE, v.loadingText.getVisibility());

        v.playButton.performClick();
        // The sleep gives the player thread time to act on the pause before the posted UI work is
        // drained.
        Thread.sleep(150);
        shadowOf(getMainLooper()).idle();
        assertEquals(lgAVPlayer.Ste.Pause, v.player.PlayState());
        assertEquals(R.drawable.video_btn_down, shadowOf(v.playButton.getDrawable()).getCreatedFromResId());
        int frames = v.videoView.renderer.frames;
        // The frame count before and after a 300 ms wait must be equal, which proves nothing is
        // drawn while paused.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(frames, v.videoView.renderer.frames);

        // A drag of the seek bar pauses, seeks to where it ends and plays on
        v.seekListener.onStartTrackingTouch(v.seekBar);
        v.seekBar.setProgress(59000);
        v.seekListener.onStopTrackingTouch(v.seekBar);
        // 59000 ms is one second before the end of the 60 s clip, so playback resumes close to its
        // end and the button shows the playing icon again.
        until(() -> v.curPosMs >= 59000);
        assertEquals(R.drawable.video_btn_on, shadowOf(v.playButton.getDrawable()).getCreatedFromResId());

        tap(v.videoView);
        // One tap hides both panels once 400 ms of looper time have passed. The second tap shows
        // them again at once, with no idling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, v.topLayout.getVisibility());
        assertEquals(View.GONE, v.bottomLayout.getVisibility());
        tap(v.videoView);
        assertEquals(View.VISIBLE, v.topLayout.getVisibility());
        assertEquals(View.VISIBLE, v.bottomLayout.getVisibility());

        // From 59 s the clip runs out in about a second and the player closes itself. The short
        // sleep lets any late callback throw before the crash list is checked.
        until(v::isFinishing);
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void unreadableRecordingIsCountedWithoutPreviewAndClosesThePlayer() throws Exception {
        // The file gets 100 zero bytes under an .mp4 name, so no decoder can read it.
        String bad = FileUtil.getDirPath(app, "ZX-FLY REC") + "/bad.mp4";
        try (FileOutputStream o = new FileOutputStream(bad)) {
            o.write(new byte[100]);
        }
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // The listing still counts the unreadable file as one recording, but no .pic preview file
        // is made beside it.
        assertEquals("1", files.record_file_count.getText().toString());
        assertFalse(new File(bad + ".pic").exists());
        ImagePagerVideo v = play(new Intent(app, ImagePagerVideo.class).putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, bad));
        // Playing the unreadable file must end with the player closing.
        until(v::isFinishing);
    }

    /**
     * PHOTONAME set to true opens the pictures list and set to false opens the recordings list, as
     * the tips below show.
     */
    MyScanActivity scan(boolean photos) {
        Intent it = new Intent(app, MyScanActivity.class).putExtra("PHOTONAME", photos);
        return Robolectric.buildActivity(MyScanActivity.class, it).setup().get();
    }

    @Test
    public void scanTipsForEmptyFolderAndDeleteWithoutSelection() throws Exception {
        // With no recordings yet, the screen shows the no-files tip and keeps the select button
        // disabled.
        MyScanActivity empty = scan(false);
        assertEquals(app.getString(R.string.tip_NoFile), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.selectButton.isEnabled());

        // 16*16*3/2 = 384 bytes is one I420 frame of 16x16: 256 luma bytes plus 64 each for U and
        // V, all zero here.
        FileUtil.saveJpeg(new byte[16 * 16 * 3 / 2], 16, 16, FileUtil.getDirPath(app, "ZX-FLY PIC") + "/a.jpg");
        scan(true).deleteButton.performClick();
        assertEquals(app.getString(R.string.tip_noSelPic), ShadowToast.getTextOfLatestToast());
        // A short clip makes the recordings list non-empty, so the delete tip is about the missing
        // selection and not about an empty folder.
        clip(2);
        scan(false).deleteButton.performClick();
        assertEquals(app.getString(R.string.tip_noSelRec), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listersKeepNonEmptyMediaSortedByName() throws Exception {
        File dir = new File(app.getFilesDir(), "m");
        // mkdirs creates the folder and also a directory named sub.jpg, which must not be listed
        // as a picture.
        new File(dir, "sub.jpg").mkdirs();
        // Each file gets one byte so that its size does not exclude it. The expected lists show
        // that .txt and the .pic preview are skipped and that extensions match in any case.
        for (String n : new String[] {"b.jpg", "a.PNG", "c.jpeg", "d.mp4", "d.mp4.pic", "x.mov", "y.avi", "e.txt"}) {
            try (FileOutputStream o = new FileOutputStream(new File(dir, n))) {
                o.write(1);
            }
        }
        // Zero-length files with media extensions are left out of both lists.
        new File(dir, "empty.jpg").createNewFile();
        new File(dir, "empty.avi").createNewFile();
        assertEquals(Arrays.asList("a.PNG", "b.jpg", "c.jpeg"), names(FileLister.listPictures(dir.getPath())));
        assertEquals(Arrays.asList("d.mp4", "x.mov", "y.avi"), names(FileLister.listVideos(dir.getPath())));
        // A folder that does not exist gives an empty list.
        assertTrue(FileLister.listVideos(dir.getPath() + "/none").isEmpty());
    }

    static List<String> names(List<String> paths) {
        // Only the file names are kept, so the assertions do not depend on the folder path.
        return Arrays.asList(paths.stream().map(p -> new File(p).getName()).toArray(String[]::new));
    }

    @Test
    public void i420ToArgbUsesEachPixelsOwnChromaBlock() {
        // 4x2: the left 2x2 block red (Y 76, U 85, V 255), the right one blue (Y 29, U 255, V 107)
        byte[] i420 = {76, 76, 29, 29, 76, 76, 29, 29, 85, (byte) 255, (byte) 255, 107};
        // The array holds 8 Y bytes in row-major order, then one U byte and one V byte for each
        // 2x2 block: U {85, 255} and V {255, 107}.
        int[] argb = FileUtil.i420ToArgb(i420, 4, 2);
        // The mask 0xFFF0F0F0 drops the low four bits of each channel to allow for rounding.
        // Pixels 0, 1, 4 and 5 make up the left block, and 2, 3, 6 and 7 the right.
        for (int i : new int[] {0, 1, 4, 5}) assertEquals(0xFFF00000, argb[i] & 0xFFF0F0F0);
        for (int i : new int[] {2, 3, 6, 7}) assertEquals(0xFF0000F0, argb[i] & 0xFFF0F0F0);
    }
}
