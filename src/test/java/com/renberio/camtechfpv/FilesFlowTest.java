/*
 * Runs the whole media flow in one test. The control screen takes two photos and a short
 * recording, the files screen counts them, the photo grid deletes one through select mode and its
 * confirm dialog, and the recording opens in ActPhoto and then ImagePagerVideo before being
 * deleted. Each screen is built from the intent the previous one started, so the extras passed
 * between screens are exercised. The until helper mixes looper idling with real sleeps because
 * capture, recording and playback run on the app's own threads.
 */
package com.renberio.camtechfpv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;

import com.lcfld.zxfly.R;
import com.lgphotoview.ActPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.function.BooleanSupplier;

import unnamed.FileUtil;

/** Photos and a recording made on the control screen, through the files screens, the viewer and the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilesFlowTest {

    static void until(BooleanSupplier c) throws InterruptedException {
        // At most 400 rounds with 20 ms sleeps, about eight seconds, before the final check fails.
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        // Fails at once if the screen started something other than the expected activity.
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup();
    }

    /** Opens the player, playing the system's part: its video surface is created (Robolectric never does it). */
    static ImagePagerVideo play(Intent it) {
        // Only create runs before the surface callbacks. Start, resume and visible follow once the
        // surface exists.
        ActivityController<ImagePagerVideo> c = Robolectric.buildActivity(ImagePagerVideo.class, it).create();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(c.get().videoView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        // Reports the surface size as 960 by 540, the configured screen size.
        h.emitSurfaceChanged(1, 960, 540);
        return c.start().resume().visible().get();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void photosAndRecordingFromControlScreenThroughFilesAndPlayer() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.act_main_start).performClick();
        NewControlActivity ctl = next(main, NewControlActivity.class).get();
        // A photo needs a frame, so the test waits until the first one has arrived.
        until(() -> ctl.frame != null);
        ctl.onPhotoClicked(ctl.ctrlView);
        // Waits 5 ms between the two shots. The files screen later expects two separate photos.
        Thread.sleep(5);
        ctl.onPhotoClicked(ctl.ctrlView);
        assertTrue(ctl.onRecordChanged(ctl.ctrlView, true));
        long t = System.currentTimeMillis();
        // Records for more than 1.3 s of real time so the file lasts at least one second, which
        // the player later shows as 00:01.
        until(() -> System.currentTimeMillis() - t > 1300);
        ctl.onRecordChanged(ctl.ctrlView, false);
        // Waiting on an empty task queued behind the stop lets the recorder's earlier work run
        // before the files are counted.
        ctl.recorder.submit(() -> { }).get();

        ctl.onFilesClicked(ctl.ctrlView);
        ActivityController<FilesActivity> filesCtl = next(ctl, FilesActivity.class);
        FilesActivity files = filesCtl.get();
        assertEquals("2", text(files, R.id.poto_file_count));
        assertEquals("1", text(files, R.id.record_file_count));
        File[] recs = new File(FileUtil.getDirPath(files, "ZX-FLY REC")).listFiles((d, n) -> n.endsWith(".mp4"));
        String rec = recs[0].getPath();
        // A non-empty .pic file must have been written beside the recording.
        assertTrue(new File(rec + ".pic").length() > 0);

        // Photos: select the first one and delete it with the confirm dialog
        files.findViewById(R.id.files_poto).performClick();
        MyScanActivity photos = next(files, MyScanActivity.class).get();
        assertEquals(2, photos.adapter.getCount());
        String first = ((FileGridAdapter.FileItem) photos.adapter.getItem(0)).path;
        // Select mode is turned on first, so the item click marks the photo instead of opening it.
        photos.selectButton.performClick();
        photos.filesGridView.performItemClick(null, 0, 0);
        // Child 1 of the grid cell is the selection mark.
        View mark = ((android.view.ViewGroup) photos.adapter.getView(0, null, photos.filesGridView)).getChildAt(1);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Opens the confirm dialog. In this dialog the negative button is the one that deletes.
        photos.deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, photos.adapter.getCount());
        assertFalse(new File(first).exists());
        // After deleting, the grid leaves select mode by itself.
        assertFalse(photos.adapter.isSelectMode());

        // Recording: the viewer shows its preview with a play control; the player shows its frames and times
        files.findViewById(R.id.files_record).performClick();
        MyScanActivity scan = next(files, MyScanActivity.class).get();
        scan.filesGridView.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult req = shadowOf(scan).getNextStartedActivityForResult();
        // The grid starts the viewer with request code 202, and the path list holds only the
        // recording.
        assertEquals(202, req.requestCode);
        assertEquals(java.util.Arrays.asList(rec), req.intent.getSerializableExtra("ePathListKey"));
        ActPhoto viewer = Robolectric.buildActivity(ActPhoto.class, req.intent).setup().get();
        View play = viewer.findViewById(R.id.act_photo_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        ImagePagerVideo video = play(shadowOf(viewer).getNextStartedActivity());
        assertEquals(rec, video.getIntent().getStringExtra("VIDEO_URL"));
        until(() -> video.videoView.renderer.sourceType() == 2);
        assertEquals(320, video.videoView.renderer.width);
        // The total shows the recording's one second, and the play time counts toward it in
        // current/total form.
        until(() -> text(video, R.id.reviewtotal_time).equals("00:01"));
        until(() -> text(video, R.id.reviewplay_time).endsWith("/00:01"));
        video.findViewById(R.id.reviewvideoback_btn).performClick();
        assertTrue(video.isFinishing());

        viewer.findViewById(R.id.act_photo_delete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The viewer's result is passed back to the grid by hand, because separately built
        // activities do not exchange results.
        shadowOf(scan).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(0, scan.adapter.getCount());
        // Deleting a recording also removes its .pic file.
        assertFalse(new File(rec).exists() || new File(rec + ".pic").exists());

        // Pausing and resuming the files screen makes it count again, now one photo and no
        // recordings.
        filesCtl.pause().resume();
        assertEquals("1", text(files, R.id.poto_file_count));
        assertEquals("0", text(files, R.id.record_file_count));
        files.findViewById(R.id.files_back_btn).performClick();
        assertTrue(files.isFinishing());
    }
}
