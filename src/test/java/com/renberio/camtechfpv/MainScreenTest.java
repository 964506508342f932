/*
 * Checks MainActivity and the application start. This covers the sounds and SDK link set up by
 * MyApplication, the Wi-Fi name and button wiring, the location permission path behind the Wi-Fi
 * button, double back to exit, calibration, the log file and prompt view, the firmware copy gated
 * on storage permission, and the saved language. Each test builds its own activity through start,
 * and stop tears it down afterwards. Static fields of MainActivity and MyApplication carry over
 * between tests, so the tests that rely on them reset them first or restore them in a finally
 * block.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.myview.lxPromitView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import unnamed.AppLanguage;
import unnamed.LogUtil;
import unnamed.PrefsStore;

/** The main screen and the app start, each job run from MainActivity's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainScreenTest {
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * The Robolectric application, whose system services and preferences are shadowed for each
     * test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> ctrl;
    MainActivity act;

    void start() {
        ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctrl.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        if (ctrl != null) ctrl.pause().stop().destroy();
    }

    @Test
    public void appStartCreatesSdkAndLoadsSounds() {
        // The link already exists at application start, before any activity is built.
        assertTrue(UAVSDK.getInstance().isLinked());
        int[] raws = {R.raw.takephoto, R.raw.button, R.raw.btn_middle, R.raw.recode_start, R.raw.recode_stop};
        for (int i = 0; i < raws.length; i++) {
            // Sound ids start at 1 and follow the order of raws, so id i + 1 must play raws[i].
            MyApplication.playSound(i + 1, 0);
            assertTrue(shadowOf(MyApplication.soundPool).wasResourcePlayed(raws[i]));
        }
    }

    @Test
    public void mainScreenShowsWifiNameAndWiresHiddenViews() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Drone-1");
        // The connection info is set before start, because the screen reads the SSID when it
        // opens.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        start();
        TextView wifi = act.findViewById(R.id.ActMainWiFiBtn);
        // Polls up to 100 times with 20 ms sleeps, because the name is filled in asynchronously.
        for (int i = 0; i < 100 && wifi.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Drone-1", wifi.getText().toString());
        for (int id : new int[]{R.id.act_main_start, R.id.mainSet}) {
            TextView b = act.findViewById(id);
            // Each of these labels carries exactly one ImageSpan over its first character.
            assertEquals(1, ((Spanned) b.getText()).getSpans(0, 1, ImageSpan.class).length);
            assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
        }
        // These views are hidden but must still have click listeners attached.
        for (int id : new int[]{R.id.mainHelp, R.id.act_main_Privacy, R.id.act_main_calibrate}) {
            View v = act.findViewById(id);
            assertEquals(View.GONE, v.getVisibility());
            assertTrue(v.hasOnClickListeners());
        }
    }

    @Test
    public void wifiTapAsksThenSendsToSettings() {
        start();
        TextView wifi = act.findViewById(R.id.ActMainWiFiBtn);
        ShadowActivity sa = shadowOf(act);
        // first ask: the system request, code 2
        wifi.performClick();
        ShadowActivity.PermissionsRequest first = sa.getLastRequestedPermission();
        // The first request uses code 2 and asks for fine location only.
        assertEquals(2, first.requestCode);
        assertArrayEquals(new String[]{FINE}, first.requestedPermissions);
        // refused, but the system offers a rationale: asked again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        wifi.performClick();
        // A new request object shows the permission was asked for again instead of a dialog being
        // shown.
        assertNotSame(first, sa.getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // lasting refusal: the dialog, whose Yes opens this app's settings page
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        wifi.performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.lcPermissionRqTip), shadowOf(dlg).getTitle().toString());
        // The negative button carries the affirmative action in this dialog.
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent settings = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + act.getPackageName(), settings.getDataString());
        // granted: the Wi-Fi settings
        shadowOf(app).grantPermissions(FINE);
        wifi.performClick();
        // With the permission granted, the tap goes straight to the Wi-Fi settings with no request
        // and no dialog.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, sa.getNextStartedActivity().getAction());
    }

    @Test
    public void helpAndStartOpenTheirScreens() {
        start();
        act.findViewById(R.id.mainSet).performClick();
        Intent help = shadowOf(act).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        act.findViewById(R.id.act_main_start).performClick();
        assertEquals(NewControlActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // The help intent captured above is reused, so the help screen is built exactly as the
        // main screen opened it.
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(act.getString(R.string.act_help_title), ((TextView) h.findViewById(R.id.helptitle)).getText().toString());
        assertEquals(1, h.viewPager.getAdapter().getCount());
        h.findViewById(R.id.helpback).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        act.onBackPressed();
        assertEquals(act.getString(R.string.ShowMsg_DClickExit), ShadowToast.getTextOfLatestToast());
        act.lastBackPress -= 2500; // too long ago: counts as a first press again
        act.onBackPressed();
        assertFalse(act.isFinishing());
        // A second press within two seconds of the previous one finishes the activity and kills
        // the process.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void calibrateStores32OnlyWhileConnected() {
        start();
        View cal = act.findViewById(R.id.act_main_calibrate);
        String[] keys = {"UserDataELEVTun", "UserDataAILETun", "UserDataRUDDTun"};
        // While the SDK is unlinked the click stores nothing, so the default of 1 comes back.
        UAVSDK.getInstance().setLinked(false);
        cal.performClick();
        assertEquals(1f, PrefsStore.get(act, keys[0], 1f));
        UAVSDK.getInstance().setLinked(true);
        cal.performClick();
        // Once linked, a click writes 32 to all three trim keys.
        for (String k : keys) assertEquals(32f, PrefsStore.get(act, k, 1f));
    }

    @Test
    public void logFileAndPromptResults() throws Exception {
        MyApplication.currentLogName = null; // as at a fresh app start
        start();
        LogUtil.debug("T", "n=%d", 1);
        LogUtil.info("T", "f=%.1f", 2.5f);
        File log = new File(MyApplication.logPath);
        assertEquals(new File(act.getExternalFilesDir(null), "log"), log.getParentFile());
        // The name is a timestamp to the millisecond: eight digits, a dash, six digits, a dot and
        // three digits.
        assertTrue(log.getName().matches("\\d{8}-\\d{6}\\.\\d{3}\\.log"));
        List<String> lines = Files.readAllLines(log.toPath());
        // Only the two lines written above are present, because currentLogName was cleared and a
        // new file was started.
        assertEquals(2, lines.size());
        // Each line is a timestamp to the millisecond, then the tag, a colon and the formatted
        // message.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} T: n=1"));
        assertTrue(lines.get(1).endsWith(" T: f=2.5"));

        lxPromitView p = act.promptView;
        assertEquals(View.GONE, p.getVisibility());
        // Result code 201 with OK brings up the prompt.
        act.onActivityResult(201, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals("提示", p.titleView.getText().toString());
        p.btn1View.performClick(); // 保留
        assertTrue(log.exists());
        p.btn2View.performClick(); // 删除
        assertFalse(log.exists());
        assertEquals(View.GONE, p.getVisibility());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());

        act.onActivityResult(201, Activity.RESULT_OK, null);
        // Code 202 with cancel leaves the prompt up, and only 202 with OK hides it.
        act.onActivityResult(202, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, p.getVisibility());
        act.onActivityResult(202, Activity.RESULT_OK, null);
        assertEquals(View.GONE, p.getVisibility());

        // a timeout dismisses the prompt and reports Timeout
        lxPromitView.Result[] got = {null};
        // The timeout is 500 ms, so advancing the looper exactly that long fires it.
        p.show("t", "m", "a", "b", 500, new lxPromitView.Listener() {
            public void onBindMessage(lxPromitView vw, TextView msg) {
            }

            public void onResult(lxPromitView vw, lxPromitView.Result code) {
                got[0] = code;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(lxPromitView.Result.Timeout, got[0]);
        assertEquals(View.GONE, p.getVisibility());
    }

    @Test
    public void firmwareCopyWaitsForStoragePermission() throws Exception {
        // Enables the copy and clears the update flag for this test only. The finally block
        // restores both statics for the other tests.
        MainActivity.fileCopyEnabled = true;
        MainActivity.hasUpdate = false;
        try {
            start();
            File dst = new File(act.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
            // Without storage permission, nothing is copied within 200 ms.
            Thread.sleep(200);
            assertFalse(dst.exists());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Once the permission is granted, the test joins the refresh thread for up to five
            // seconds before checking the copy.
            act.refreshThread.join(5000);
            byte[] asset = act.getAssets().open("JL_ACSFC_pk.bfu").readAllBytes();
            // The copied file must match the asset byte for byte.
            assertArrayEquals(asset, Files.readAllBytes(dst.toPath()));
            assertTrue(MainActivity.hasUpdate); // for the settings screen's upgrade
        } finally {
            MainActivity.fileCopyEnabled = false;
            MainActivity.hasUpdate = false;
        }
    }

    @Test
    public void savedLanguageAppliesOverTheSystemOne() {
        // The language is English before any saved choice exists.
        assertEquals("en", AppLanguage.getLanguage(app));
        // The choice is saved before start, so MainActivity applies it when it is created.
        AppLanguage.saveLanguage(app, AppLanguage.CHINESE);
        start();
        assertTrue(((TextView) act.findViewById(R.id.act_main_start)).getText().toString().endsWith("开始"));
        assertEquals("帮助", act.getString(R.string.act_help_title));
    }
}
