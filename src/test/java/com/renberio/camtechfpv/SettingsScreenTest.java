/*
 * Robolectric tests of SetActivity. They check that the choice buttons highlight the selection and
 * store it through PrefsStore, that the language buttons relabel the screen, and that the help and
 * return rows navigate. They also check how a firmware upgrade reports its outcome and how a
 * hidden Wi-Fi row is revealed and used. The tests drive the UAVSDK instance through its linked,
 * installed and ssid fields and set static flags on MainActivity, so reset() restores that state
 * after each test. Stored preferences carry over between open() calls, which is how the tests
 * prove that a choice is kept.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import unnamed.DeviceController;
import unnamed.PrefsStore;
import unnamed.UpgradeTask;

/** The settings screen's jobs, each run from SetActivity's own start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The text colour of the chosen option and of the options not chosen.
     */
    static final int RED = 0xFFFF6B6B, WHITE = 0xFFFFFFFF;
    /**
     * The instance from getInstance. Setting linked here changes what the screen sees, and
     * installed and ssid show what it received.
     */
    final UAVSDK drone = UAVSDK.getInstance();

    @After
    public void reset() {
        MainActivity.hasUpdate = false;
        MainActivity.fileCopyEnabled = false;
        DeviceController.getInstance().stopUpgrade();
        drone.linked = true;
    }

    /**
     * Builds a new SetActivity through its full start, so it reads the stored preferences again.
     */
    static SetActivity open() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The label is the button's second child, and its colour shows whether the option is selected.
     */
    static int textColor(lxVTextBtn b) {
        return ((TextView) b.getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void controlHandIsHighlightedAndStored() {
        SetActivity a = open();
        assertEquals(RED, a.ctrlModeLeft.getCurrentTextColor());
        a.ctrlModeRight.performClick();
        assertEquals(RED, a.ctrlModeRight.getCurrentTextColor());
        assertEquals(WHITE, a.ctrlModeLeft.getCurrentTextColor());
        // The right hand is stored as true under UserDataRLHand. The default passed is the
        // opposite value, so the check fails if nothing was written.
        assertEquals(true, PrefsStore.get(a, "UserDataRLHand", false));
        assertEquals(RED, open().ctrlModeRight.getCurrentTextColor());
        a.ctrlModeLeft.performClick();
        assertEquals(false, PrefsStore.get(a, "UserDataRLHand", true));
    }

    @Test
    public void stickMarksChoiceIsCheckedAndStored() {
        SetActivity a = open();
        assertEquals(RED, textColor(a.udrlShowBtn));
        a.udrlHideBtn.performClick();
        assertEquals(RED, textColor(a.udrlHideBtn));
        assertEquals(WHITE, textColor(a.udrlShowBtn));
        // Hiding the marks stores true under UserDataUdrlMode. Again the default is the opposite
        // value, so a missing key fails the check.
        assertEquals(true, PrefsStore.get(a, "UserDataUdrlMode", false));
        SetActivity again = open();
        assertEquals(RED, textColor(again.udrlHideBtn));
        again.udrlShowBtn.performClick();
        assertEquals(false, PrefsStore.get(a, "UserDataUdrlMode", true));
    }

    @Test
    public void languageButtonsRelabelInPlaceAndAreKept() {
        SetActivity a = open();
        a.languageZh.performClick();
        // The title and labels change in the screen that is already open, with no restart.
        assertEquals("设置", a.titleText.getText().toString());
        assertEquals("显示", ((TextView) a.udrlShowBtn.getChildAt(1)).getText().toString());
        assertEquals(RED, a.languageZh.getCurrentTextColor());
        assertEquals(WHITE, a.languageEn.getCurrentTextColor());
        SetActivity later = open();
        assertEquals("摇杆标记", later.udrlText.getText().toString());
        assertEquals(RED, later.languageZh.getCurrentTextColor());
        later.languageEn.performClick();
        assertEquals("Settings", later.titleText.getText().toString());
        // The languageTr button stays hidden after switching back to English.
        assertEquals(View.GONE, later.languageTr.getVisibility());
    }

    @Test
    public void helpRowOpensHelpAndReturnCloses() {
        SetActivity a = open();
        a.helpBtn.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Help starts HelpActivity without closing settings, and return then finishes the screen.
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        a.returnBtn.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void upgradeWithoutUpdateOrLinkOnlyToasts() {
        SetActivity a = open();
        // With hasUpdate false, the button only shows the no-update tip.
        a.upgradeBtn.performClick();
        assertEquals(a.getString(R.string.NoUpdate), toast());
        MainActivity.hasUpdate = true;
        drone.linked = false;
        // With an update but no link, the button asks the user to connect and never shows the
        // progress panel.
        a.upgradeBtn.performClick();
        assertEquals(a.getString(R.string.plsConnect), toast());
        assertEquals(View.GONE, a.upgradeProgress.getVisibility());
    }

    @Test
    public void upgradeSendsCopiedPackageAndShowsProgress() throws Exception {
        // The permission and fileCopyEnabled let MainActivity copy the bundled package into
        // external files when it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.fileCopyEnabled = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File pkg = new File(main.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        byte[] asset;
        try (InputStream in = main.getAssets().open("JL_ACSFC_pk.bfu")) {
            asset = in.readAllBytes();
        }
        // The main screen's copy thread copies the package, then flags the update
        for (int i = 0; i < 300 && !MainActivity.hasUpdate; i++) Thread.sleep(10);
        // The polling above waits up to 300 × 10 ms = 3 s, and the copy must then have the same
        // length as the asset.
        assertEquals(asset.length, pkg.length());
        SetActivity a = open();
        a.upgradeBtn.performClick();
        assertEquals(View.VISIBLE, a.upgradeProgress.getVisibility());
        // The percent label is the first child of the progress panel's first child.
        TextView percent = (TextView) ((ViewGroup) a.upgradeProgress.getChildAt(0)).getChildAt(0);
        // Waits up to 500 × 10 ms = 5 s of real time, idling after each sleep so that posted
        // progress reaches the panel.
        for (int i = 0; i < 500 && a.upgradeProgress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, a.upgradeProgress.getVisibility());
        assertEquals("100%", percent.getText().toString());
        assertEquals(a.getString(R.string.Update_UpEd), toast());
        // The drone must hold exactly the asset's bytes.
        assertArrayEquals(asset, drone.installed);
    }

    @Test
    public void upgradeWithMissingFileToastsCodeAndBackStopsRun() throws Exception {
        MainActivity.hasUpdate = true;
        SetActivity a = open();
        File pkg = new File(a.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        // With the package deleted, the next tap fails before any progress is shown.
        pkg.delete();
        a.upgradeBtn.performClick();
        // The failure code is shown as hex text after "error:".
        assertEquals("error:0xfffffffe", toast());
        assertEquals(View.GONE, a.upgradeProgress.getVisibility());

        // Builds a 64 KiB image: four marker bytes, then a big-endian int of the remaining length
        // (65536 - 8 = 65528), then zeros.
        byte[] img = new byte[64 * 1024];
        System.arraycopy("BFU1".getBytes(), 0, img, 0, 4);
        java.nio.ByteBuffer.wrap(img, 4, 4).putInt(img.length - 8);
        java.nio.file.Files.write(pkg.toPath(), img);
        a.upgradeBtn.performClick();
        assertEquals(View.VISIBLE, a.upgradeProgress.getVisibility());
        // Pressing back during an upgrade stops it and hides the panel instead of closing the
        // screen.
        a.onBackPressed();
        assertEquals(View.GONE, a.upgradeProgress.getVisibility());
        assertFalse(a.isFinishing());
        assertEquals(UpgradeTask.Status.STOPPED, DeviceController.getInstance().task.status);
    }

    @Test
    public void wifiRowTogglesAfterTenTapsAndLongPress() {
        SetActivity a = open();
        assertEquals(View.GONE, a.wifiView.getVisibility());
        // Nine taps and a long press are one tap short, so the row stays hidden.
        for (int i = 0; i < 9; i++) a.titleText.performClick();
        a.titleText.performLongClick();
        assertEquals(View.GONE, a.wifiView.getVisibility());
        // Ten taps and a long press toggle the row: round 0 shows it and stores true, round 1
        // hides it and stores false.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 10; i++) a.titleText.performClick();
            a.titleText.performLongClick();
            assertEquals(round == 0 ? View.VISIBLE : View.GONE, a.wifiView.getVisibility());
            assertEquals(round == 0, PrefsStore.get(a, "UserDataSetWiFi", false));
        }
        PrefsStore.put(a, "UserDataSetWiFi", true);
        // A stored true shows the row as soon as the screen opens.
        assertEquals(View.VISIBLE, open().wifiView.getVisibility());
    }

    @Test
    public void wifiNameIsSentOrRefused() {
        SetActivity a = open();
        a.wifiBtn.performClick();
        // An empty name is refused with a toast asking for an SSID.
        assertEquals("请输入WiFi SSID.", toast());
        a.wifiInput.edit.setText("MyDrone");
        drone.linked = false;
        a.wifiBtn.performClick();
        assertEquals(a.getString(R.string.plsConnect), toast());
        drone.linked = true;
        a.wifiBtn.performClick();
        // Once linked, the name reaches the drone and a success toast is shown.
        assertEquals("设置:成功", toast());
        assertEquals("MyDrone", drone.ssid);
        a.wifiInput.edit.setText("飞机飞机飞机飞机飞机飞机"); // 36 bytes
        a.wifiBtn.performClick();
        // The 36-byte name is refused with the text for error -6, and the drone keeps the name it
        // had.
        assertEquals("设置:" + DeviceController.getInstance().getErrorText(-6), toast());
        assertEquals("MyDrone", drone.ssid);
    }
}
