/*
 * Resolves the launcher activity from the merged manifest the way the system would, starts it
 * under Robolectric with native graphics, checks its key labels and views, and renders its window
 * to a PNG under target. The ACTION_MAIN/LAUNCHER query must find exactly one entry. The
 * screenshot is drawn from the decor view only after the main looper has run the work posted
 * during setup.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lcfld.zxfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Starts the app the way Android does: the manifest's launcher activity, and saves a picture of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStartTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one match is required, so a second launcher entry or a missing intent filter
        // fails here before any activity is built.
        assertEquals(1, found.size());
        // The class is loaded by name, so the test follows whatever activity the manifest
        // declares.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs the tasks posted during setup, so the texts and sizes checked below are final.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        TextView start = activity.findViewById(R.id.act_main_start);
        TextView help = activity.findViewById(R.id.mainSet);
        assertTrue(start.getText().toString().contains(activity.getString(R.string.start_btn)));
        assertTrue(help.getText().toString().contains(activity.getString(R.string.act_help_title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoimgView).getVisibility());
        // A positive width shows that a layout pass has run for the configured 960 by 540
        // landscape screen.
        assertTrue(activity.findViewById(R.id.ActMainWiFiView).getWidth() > 0);

        // Sized from the laid-out decor view. A zero width here would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/main-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Only the file's size is checked, not its pixels.
        assertTrue(out.length() > 0);
    }
}
