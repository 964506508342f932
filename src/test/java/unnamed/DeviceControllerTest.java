/*
 * Checks DeviceController's firmware upgrade and Wi-Fi name calls against the in-process UAVSDK,
 * reading the results from the SDK's public fields (installed, ssid). Each upgrade runs on the
 * thread of the controller's task. The tests record every listener call as "code:fraction" and
 * join that thread before asserting. The SDK object is shared by all tests, so a test that unlinks
 * it with nativeDestroy relies on relink to restore it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.sdk.UAVSDK;
import com.lxProLib.lxPro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Firmware upgrade and Wi-Fi name through DeviceController to the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    final DeviceController dc = DeviceController.getInstance();
    /**
     * getInstance creates the UAVSDK once and hands back that same object afterwards, so
     * installed, ssid and the link state carry over from one test to the next.
     */
    final UAVSDK sdk = UAVSDK.getInstance();
    final List<String> progress = new ArrayList<>();

    @After
    public void relink() {
        dc.upgradeListener = null;
        // nativeCreate links again unless the system property uavsdk.nolink is true, which undoes
        // the nativeDestroy calls in the tests.
        sdk.nativeCreate();
    }

    // The shipped package, copied out of the assets as the main screen does
    String shippedFile() {
        Context c = RuntimeEnvironment.getApplication();
        String path = c.getExternalFilesDir(null) + "/JL_ACSFC_pk.bfu";
        FileUtil.copyAsset(c, "JL_ACSFC_pk.bfu", path);
        return path;
    }

    /**
     * join with a timeout returns even if the upgrade thread hangs, so the status assertions after
     * it are what catch a run that never ends.
     */
    UpgradeTask upgrade(String path) throws InterruptedException {
        dc.upgradeListener = (t, err, p) -> progress.add(err + ":" + p);
        assertEquals(0, dc.startUpgrade(path));
        UpgradeTask t = dc.task;
        t.thread.join(5000);
        return t;
    }

    @Test
    public void shippedPackageIsSentInChunksToTheEnd() throws Exception {
        String path = shippedFile();
        UpgradeTask t = upgrade(path);
        assertEquals(UpgradeTask.Status.DONE, t.status);
        assertTrue(progress.size() > 2);
        // The fraction is a float joined into a string, so it must equal the listener's float
        // exactly, not just nearly.
        assertEquals("1:" + DeviceController.CHUNK / (float) t.size, progress.get(0));
        assertEquals("2:1.0", progress.get(progress.size() - 1));
        // The SDK sets installed only when upgradeEnd accepts the whole image, so equal bytes show
        // that every chunk arrived in order.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), sdk.installed);
        assertTrue(dc.isUpgradeReady());
    }

    @Test
    public void upgradeErrors() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(lxPro.E_NO_FILE, dc.startUpgrade(c.getExternalFilesDir(null) + "/none.bfu"));
        assertEquals("Firmware file not found", dc.getErrorText(lxPro.E_NO_FILE));

        // A file without the header is sent whole and then refused by the drone
        File bad = new File(c.getExternalFilesDir(null), "bad.bfu");
        Files.write(bad.toPath(), new byte[1000]);
        UpgradeTask t = upgrade(bad.getPath());
        assertEquals(UpgradeTask.Status.FAILED, t.status);
        // The refusal code takes the first slot, and 1.0 shows that every byte had been sent
        // before the drone refused it.
        assertEquals(lxPro.E_BAD_IMAGE + ":1.0", progress.get(progress.size() - 1));

        sdk.nativeDestroy();
        // shippedFile copies a real file, so this result comes from the link check and not from a
        // missing file.
        assertEquals(lxPro.E_NO_LINK, dc.startUpgrade(shippedFile()));
    }

    @Test
    public void stopEndsTheUpgradeWithoutFinishing() throws Exception {
        // The field is cleared because an earlier test may have left an image installed, and the
        // assertNull below must prove this run never completed.
        sdk.installed = null;
        dc.upgradeListener = (t, err, p) -> progress.add(err + ":" + p);
        assertEquals(0, dc.startUpgrade(shippedFile()));
        assertEquals(lxPro.E_BUSY, dc.startUpgrade(shippedFile()));
        dc.stopUpgrade();
        UpgradeTask t = dc.task;
        t.thread.join(5000);
        assertEquals(UpgradeTask.Status.STOPPED, t.status);
        // sent below size shows the stop landed before the last chunk.
        assertTrue(t.sent < t.size);
        assertTrue(progress.stream().noneMatch(s -> s.startsWith("2:")));
        assertNull(sdk.installed);
        assertTrue(dc.isUpgradeReady());
    }

    @Test
    public void wifiNameIsStoredUpTo32Bytes() {
        // 4 + 28 ASCII characters make exactly 32 bytes, the largest name setSsid accepts.
        String name = "FLY-" + "1234567".repeat(4);
        assertEquals(0, dc.setWifiSsid(name));
        assertEquals(name, sdk.ssid);
        // 11 three-byte characters are 33 bytes
        assertEquals(lxPro.E_SSID, dc.setWifiSsid("飞飞飞飞飞飞飞飞飞飞飞"));
        // setSsid returns before assigning, so a rejected name leaves the old one in place.
        assertEquals(name, sdk.ssid);
        assertTrue(dc.getErrorText(lxPro.E_SSID).contains("32"));
        sdk.nativeDestroy();
        // The link check comes first in setSsid, so even a one-byte name fails once unlinked.
        assertEquals(lxPro.E_NO_LINK, dc.setWifiSsid("X"));
    }
}
