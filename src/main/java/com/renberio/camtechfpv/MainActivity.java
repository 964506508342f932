/*
 * Builds the launch screen. onCreate finds the views, sizes them from the display through
 * initLayout and layoutWifiViews, routes clicks to onClick, registers with the shared
 * DeviceController and starts a UiRefreshThread that writes the current Wi-Fi name into the Wi-Fi
 * button about once a second. Storage and location permissions are checked on each resume. Their
 * outcome is kept in two tri-state fields, which onRequestPermissionsResult later raises to
 * granted. When fileCopyEnabled is set, a background thread waits for storage permission, copies a
 * bundled asset into the app's external files directory and then sets the static hasUpdate flag.
 * onPause and onResume toggle the refresh thread, and onDestroy signals both threads to stop and
 * releases the controller and the native SDK.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.sdk.UAVSDK;
import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.io.File;
import java.util.Timer;

import unnamed.AppLanguage;
import unnamed.ConfigHolder;
import unnamed.DeviceController;
import unnamed.FileUtil;
import unnamed.LogUtil;
import unnamed.PrefsStore;
import unnamed.UpgradeTask;
import unnamed.ViewUtils;

@SuppressWarnings({ "SameParameterValue", "JavaReflectionMemberAccess", "NonConstantResourceId", "SpellCheckingInspection" })
public class MainActivity extends Activity implements View.OnClickListener, DeviceController.Listener {
    // Loop guard for the asset-copy thread. That thread sets it true when it starts, and onDestroy
    // sets it false so the thread's wait loop exits.
    public boolean activityRunning = true;

    public FrameLayout rootView;

    public ImageView logoView;
    public FrameLayout wifiView;
    public TextView wifiButton;
    public ImageView helpView;
    public TextView settingView;
    public TextView calibrateView;
    public TextView startView;
    public TextView privacyView;
    public Thread refreshThread = null;
    // Raw display size in pixels, captured once in onCreate. Unlike screenLong and screenShort,
    // these are not ordered by long and short side.
    public static int displayWidth;
    public static int displayHeight;

    // Process-wide singleton shared by every instance of this activity. onCreate adds this
    // activity as a listener, and onDestroy releases the controller.
    @SuppressLint("StaticFieldLeak")
    public static DeviceController deviceController = DeviceController.getInstance();

    // Size of the Wi-Fi pill, set by initLayout to 10% of the short side and five times that wide.
    // It stays zero until then, and layoutWifiViews depends on it.
    public float wifiWidth = 0;
    public float wifiHeight = 0;



    // Only polls the current grant state and never asks the user. The copy thread uses it to wait
    // for storage access.
    public final boolean hasPermission(String perm)
    { return (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);
    }


    // Location is what setupWifiButton needs before it opens Wi-Fi settings, and external storage
    // is what the asset copy waits for.
    public final static String []requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public lxPromitView promptView = null;

    // Set by requestLocationPermission, and raised to 1 by onRequestPermissionsResult for request
    // code 2.
    public int locationPermState = -1;    // 1=已授权, 0=等待授权, -1=被拒绝
    // Set by requestStoragePermission, and raised to 1 by onRequestPermissionsResult for request
    // code 1.
    public int storagePermState = -1;     // 1=已授权, 0=等待授权, -1=被拒绝

    // Above Android 9 (API 28) the storage permission counts as granted and no request is made, so
    // the result is 1 at once. Otherwise it delegates to requestPermission with request code 1 and
    // stores the state. On -1 it shows a dialog: the "yes" label sits on the negative button,
    // which opens the app's settings page, and the "no" label on the positive button only closes
    // the dialog.
    public int requestStoragePermission(boolean answers) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return (storagePermState = 1);
        }
        storagePermState = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, answers);
        if (storagePermState == -1) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.rwPermissionRqTip));
            dlg.setNegativeButton(getString(R.string.tip_YesBtn),
                    (dialog, which) -> ViewUtils.openAppSettings(MainActivity.this));
            dlg.setPositiveButton(getString(R.string.tip_NoBtn), null);
            dlg.create().show();
        }
        return storagePermState;
    }

    // Returns 1 when the permission is held, or always below Android 6, where permissions are
    // granted at install. It returns 0 when a system prompt has been launched or when answers is
    // false. It returns -1 when a prompt is not attempted. With answers true, it reads a
    // per-permission "first ask" flag from PrefsStore, defaulting to true, and combines it with
    // Android's rationale check to choose between -1 and launching the request.
    public final int requestPermission(String perm, int requestCode, boolean answers) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {

                boolean isFirstAsk = false; // 是否第一次请求
                if (answers) {
                    // The preference key is the permission string itself. A stored value that is
                    // not a Boolean leaves isFirstAsk false.
                    Object obj = PrefsStore.get(this, perm, true);
                    if (obj instanceof Boolean) {
                        isFirstAsk = (Boolean) obj;
                    }

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                    LogUtil.debug("MainActivity",
                            "RequestPower[%s]: 没有权限，向用户申请权限  解释:%d  首次:%d",
                            Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm) ? "WR"
                                    : Manifest.permission.ACCESS_FINE_LOCATION.equals(perm) ? "FL"
                                    : "OT"
                            , showRationale ? 1 : 0
                            , isFirstAsk ? 1 : 0
                    );
                    // Example: on a later ask after the user has blocked further prompts,
                    // showRationale is false and isFirstAsk is false. No prompt is launched, and
                    // the caller shows its settings dialog instead.
                    if (!showRationale && !isFirstAsk) {
                        return -1;
                    }
                    // Cleared before the request so that every later call counts as a repeat ask.
                    if (isFirstAsk) {
                        PrefsStore.put(this, perm, false);
                    }
                    ActivityCompat.requestPermissions(this, new String[]{perm}, requestCode);
                    return 0; // 等待请求的回调
                }
            } else {
                return 1; // 有权限
            }
        } else {
            return 1; // 低于6.0本体权限就是申请通过的
        }

        // Reached only when the permission is missing and answers is false. It reports pending
        // without prompting, so the passive checks in onResume never open a system dialog or the
        // settings dialog.
        return 0;
    }


    // Same flow as the storage request, using request code 2 and no API-level shortcut, so on
    // Android 6 and above it follows the real grant state.
    public int requestLocationPermission(boolean answers) {

        locationPermState = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, answers);
        if (locationPermState == -1) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lcPermissionRqTip));
            dlg.setNegativeButton(getString(R.string.tip_YesBtn),
                    (dialog, which) -> ViewUtils.openAppSettings(MainActivity.this));
            dlg.setPositiveButton(getString(R.string.tip_NoBtn), null);
            dlg.create().show();
        }
        return locationPermState;
    }

    // Layout metrics filled in by initLayout. refreshLabels skips placing the privacy link while
    // screenLong, screenShort or buttonSize is still zero.
    public float iconSize = 0;
    public float sideMargin = 0;
    public float screenLong = 0;
    public float screenShort = 0;
    public float buttonSize = 0;
    public float iconBitmapSize = 0;

    public boolean calibrating = false;

    public final boolean isWifiConnected(boolean force) {
        return true;
    }

    // A click on the Wi-Fi button opens the system Wi-Fi settings only if location is already
    // granted. Otherwise the request call either launches the system prompt or shows the settings
    // dialog, and the user has to click again after granting. The empty text set here is filled in
    // later by UiRefreshThread.
    public final void setupWifiButton() {
        final TextView text = wifiButton;

        text.setOnClickListener(view -> {
            if (isWifiConnected(true)) {
                if (requestLocationPermission(true) == 1) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        text.setText("");
    }

    public final void openNewControl()
    { ViewUtils.openActivity(this, NewControlActivity.class, null);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Dispatches by view id. The mainSet button opens HelpActivity, which matches the help
        // label refreshLabels puts on it. Clicks on helpView match no case and do nothing.
        // calibrateView is hidden by initLayout, and its trim reset applies only while the
        // controller reports a connection.
        switch (v.getId())
        { case R.id.act_main_start:
            { if (isWifiConnected(true))
                openNewControl();
            }
            break;
            case R.id.mainSet:
                ViewUtils.openActivity(this, HelpActivity.class, null);
                break;
            case R.id.act_main_calibrate:
            {
                calibrating = true;
                if (deviceController.isConnected()) {
                    // 32 is the centre of each of the three trims.
                    PrefsStore.put(this, "UserDataELEVTun", 32.0f);
                    PrefsStore.put(this, "UserDataAILETun", 32.0f);
                    PrefsStore.put(this, "UserDataRUDDTun", 32.0f);
                }
            }
            break;
            case R.id.act_main_Privacy:
                ViewUtils.openActivity(this, ActivityPrivacy.class, null);
                break;
        }
    }

    public long lastBackPress = 0;
    // Handles double-back-to-exit. The first press, or any press more than 2000 ms after the last
    // recorded one, stores the time and shows a hint. A press within that window exits the app.
    // Example: presses at t=0 and t=1500 exit; presses at t=0 and t=2500 only show the hint again.
    public final void handleExit() {
        long now = System.currentTimeMillis();
        if (now - lastBackPress > 2000) { // 两次点击间隔不能太长
            lastBackPress = now;
            ViewUtils.showToast(MainActivity.this, getString(R.string.ShowMsg_DClickExit));
        } else {
            ViewUtils.exitApp();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app language before the framework handles the new configuration.
        AppLanguage.applyLanguage(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        AppLanguage.applyLanguage(this);
        super.onStart();
    }

    // Static switch for the asset copy in onCreate. While it is false, no copy thread is created
    // and hasUpdate stays as it is.
    public static boolean fileCopyEnabled = false;
    public static boolean hasUpdate = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.applyLanguage(this);

        // Keeps the display on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        
        rootView = findViewById(R.id.ActMainView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;

        logoView = findViewById(R.id.logoimgView); // 左上角logo


        wifiView = findViewById(R.id.ActMainWiFiView); // WiFi名称框框
        wifiButton = findViewById(R.id.ActMainWiFiBtn);
        
        helpView = findViewById(R.id.mainHelp); // 右上角帮助按钮
        helpView.setVisibility(View.GONE); // 没有帮助
        privacyView = findViewById(R.id.act_main_Privacy);

        settingView = findViewById(R.id.mainSet); 
        calibrateView = findViewById(R.id.act_main_calibrate);
        startView = findViewById(R.id.act_main_start);

        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        privacyView.getPaint().setAntiAlias(true);

        // Full-screen prompt overlay. Because it is added after the inflated children of rootView,
        // it draws above them.
        promptView = new lxPromitView(this);
        rootView.addView(promptView);

        setupWifiButton();

        // Must run after every view is found and promptView is attached, because it sizes them. It
        // also sets iconBitmapSize, which setIconText needs.
        initLayout();

        calibrateView.setOnClickListener(this);
        startView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        // The privacy link is hidden right after its listener is attached, so it receives no
        // clicks until it is made visible.
        privacyView.setVisibility(View.GONE);

        // Subscribes to device and upgrade callbacks. Both handlers in this class have empty
        // bodies.
        deviceController.addListener(this);

        if (fileCopyEnabled) {
            // 等到有存储权限后，把升级包从资源复制到外部目录
            refreshThread = new Thread(() -> {
                // Polls every 20 ms until storage permission is granted. An interrupt or
                // activityRunning turning false also ends the wait, and any of these exits leads
                // on to the copy below.
                activityRunning = true;
                while (activityRunning) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                        break;
                    }

                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        break;
                    }
                }
                final String[] toCopy = new String[]{
                        "JL_ACSFC_pk.bfu"
                };
                // If external storage is unavailable, this returns without copying or setting
                // hasUpdate.
                File sdkRoot = getExternalFilesDir(null);
                if (sdkRoot == null) {
                    return;
                }
                String[] dstPaths = new String[toCopy.length];
                for (int i = 0; i < toCopy.length; i++) {
                    String asset = toCopy[i];
                    dstPaths[i] = sdkRoot.getAbsolutePath() + "/" + asset;
                    // The old copy is deleted first, so the destination is replaced rather than
                    // kept from an earlier run.
                    FileUtil.delete(dstPaths[i]);
                    FileUtil.copyAsset(this, asset, dstPaths[i]);
                }
                // The settings screen's upgrade reads this flag
                hasUpdate = true;
            });
            refreshThread.start();
        }

        // The refresh thread starts unpaused; onPause and onResume toggle it after that.
        startUiThread();
        // getExternalFilesDir creates the app's Pictures directory if it does not exist yet.
        getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        isWifiConnected(false);
    }

    // Places the logo at the top left and the Wi-Fi pill at the top right, both vertically centred
    // in an iconSize-tall band that starts at sideMargin. It reads sideMargin, iconSize, wifiWidth
    // and wifiHeight, so initLayout must set them first.
    public final void layoutWifiViews(boolean isPortrait) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;
        float W = Math.max(screenWidth, screenHeight);
        float H = Math.min(screenWidth, screenHeight);
        float xc = sideMargin;

        float hv = wifiHeight;
        // The border inset is 5% of the pill height and the horizontal text padding is 10%. With
        // H=1080: hv=108, bdw=5.4 and bv=10.8.
        float bdw = hv * 0.05f;
        float bv = hv * 0.1f;

        float imgH = hv;
        // The logo is as tall as the pill and uses a fixed width-to-height ratio, so hv=108 gives
        // about 414.5 px of width.
        float imgW = imgH * 3.838384f;

        // Centres a pill-tall item in the icon band. With H=1080, iconSize is 129.6, so fit =
        // (129.6-108)/2 = 10.8.
        float fit = (iconSize - hv) / 2;
        ViewUtils.setFrame(xc, fit + xc, imgW, imgH, logoView);

        float wv = wifiWidth;
        // Right-aligned at x = W - pill width - margin. With a 1920x1080 display: wv=540, xc=86.4,
        // x=1293.6.
        ViewUtils.setFrame(W - wv - xc, xc + fit, wv, hv, wifiView);

        // The button box is offset by bdw and shrunk by bdw on each side of the pill's size.
        ViewUtils.setFrame(bdw, bdw, wv - bdw * 2, hv - bdw * 2, wifiButton);

        {
            // In pixels, so 108 / 2.5 = 43.2 px.
            wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hv / 2.5f);
            ViewUtils.setRoundBg(0, 2, 0xFFFFFFFF, hv * 0.15f, wifiButton);
            ViewUtils.setRoundBg(0, 0, 0, hv / 2, wifiView);
        }

        wifiButton.setPadding((int) bv, 0, (int) bv, 0);
    }

    @Override
    public void onPause() {
        // Only pauses the Wi-Fi name refresh; the thread keeps looping every 10 ms.
        uiThread.paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks the state as granted on the first granted entry and returns. A denial leaves the
        // state at 0, and only a later request call can set -1. Code 1 is storage and code 2 is
        // location, matching the codes passed to requestPermission.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 1) {
                    storagePermState = 1;
                } else if (requestCode == 2) {
                    locationPermState = 1;
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiThread.paused = false;
        // Rebuilds labels from string resources, so they follow the language applied in onStart.
        refreshLabels();
        // Passive checks with answers false. They only record 1 or 0 and never open a prompt or
        // dialog.
        requestStoragePermission(false); // 请求存储权限
        requestLocationPermission(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Ends the copy thread's wait loop and interrupts its sleep before the controller and the
        // native SDK are torn down.
        activityRunning = false;
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }

        deviceController.release();
        stopUiThread();

        // Pairs with the nativeCreate call in MyApplication.onCreate.
        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 201 shows a keep/delete prompt about the log file. Code 202 closes the prompt only
        // when the result is RESULT_OK.
        switch (requestCode)
        { case 201:
            {
                promptView.show("提示",
                        "日志文件不删除删话，会越来越占用内存，可以在不需要时或者分享成功后删除日志！需要再次记录日志时重新启动APP才会新开始一个记录！",
                        "保留", "删除",
                        -1L, new lxPromitView.Listener() {
                            @Override
                            public void onBindMessage(lxPromitView vw, TextView msg) {
                            }

                            @Override
                            public void onResult(lxPromitView vw, lxPromitView.Result code) {
                                // Only an Ok result deletes the log at MyApplication.logPath and
                                // closes the prompt; any other result leaves both as they are.
                                if (code == lxPromitView.Result.Ok) {
                                    // Delete
                                    FileUtil.delete(MyApplication.logPath);
                                    ViewUtils.showToast(MainActivity.this, "已删除");
                                    vw.dismiss();
                                }
                            }
                        }
                );
            }
            break;
            case 202:
            {
                if (promptView != null && resultCode == RESULT_OK) {
                    promptView.dismiss();
                }
            }
            break;
        }
	}
    @Override
    public void onUpgradeEvent(UpgradeTask task, UpgradeTask.Status ev) {
    }

    // Recreates the icon-and-text labels and recentres the privacy link, whose width follows the
    // translated text. It must run after initLayout, because setIconText scales icons to
    // iconBitmapSize, and a zero size is rejected by Bitmap.createScaledBitmap.
    public final void refreshLabels() {
        setIconText(settingView, R.drawable.main_helpbtn_nor, R.string.act_help_title);
        setIconText(startView, R.drawable.main_startbtn_nor, R.string.start_btn);
        privacyView.setText(getString(R.string.act_setting_Privacy));

        if (screenLong > 0 && screenShort > 0 && buttonSize > 0) {
            float ve = ViewUtils.getTextWidth(privacyView) + (sideMargin * 2);
            // Example: W=1920, a text width of 200 and a margin of 86.4 give ve=372.8 and
            // xe=773.6. ye puts the link in the bottom strip, one button height tall.
            float xe = (screenLong - ve) / 2;
            float ye = screenShort - buttonSize;

            ViewUtils.setFrame(xe, ye, ve, buttonSize, privacyView);
        }
    }

    // Builds "1 " + text and covers the placeholder "1" with an ImageSpan. The span holds the icon
    // scaled to an iconBitmapSize square and aligned centre, so the icon comes before the label
    // with a space between them. The resource is decoded and scaled again on every call.
    public final void setIconText(TextView view, int iconId, int textId) {
        String txt = getString(textId);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), iconId);
        int size = (int) iconBitmapSize;
        bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
        ImageSpan span = new ImageSpan(this, bmp, DynamicDrawableSpan.ALIGN_CENTER);
        // 第一个字符由图标替换
        String text = "1 " + txt;
        SpannableString string = new SpannableString(text);
        string.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(string);
    }

    public UiRefreshThread uiThread = null;
    public Timer timer = null;

    public long lastTickTime = 0;
    public long frameTime = 0;

    public ConfigHolder configHolder = new ConfigHolder();

    @Override
    public void onDeviceEvent(DeviceController.Event ev) {

    }

    // Ticks every 10 ms. When not paused, it posts the current Wi-Fi name to wifiButton on the UI
    // thread, at most once per second.
    public class UiRefreshThread extends Thread {
        public boolean running = true;
        public boolean paused = false;

        public long lastUiUpdate = 0;
        public long lastFrameTime = 0;

        @Override
        public void run() {
            while (running) {
                try {
                    // An interrupt from stopUiThread ends the loop here, even if running is still
                    // seen as true.
                    sleep(10);
                } catch (Exception ex) {
                    break;
                }
                long now = System.currentTimeMillis();
                // While paused, the timestamps do not advance. The first unpaused tick therefore
                // refreshes at once if more than 1 s has passed.
                if (paused) continue;
                if (now - lastUiUpdate > 1000) {
                    lastUiUpdate = now;
                    runOnUiThread(() ->
                            wifiButton.setText(ViewUtils.getWifiName(MainActivity.this)));

                }
                if (now - lastFrameTime > 40) {
                    lastFrameTime = now;
                }
            }
        }
    }

    // Stops any existing thread first, so at most one refresh thread per activity is left running.
    // After that, the null check always passes.
    public final void startUiThread() {
        stopUiThread();
        if (uiThread == null) {
            uiThread = new UiRefreshThread();
            uiThread.start();
        }
    }

    // Clears the flag, interrupts, and drops the reference without joining, so the old thread may
    // finish its current tick after this returns.
    public final void stopUiThread() {
        if (uiThread != null) {
            uiThread.running = false;
            uiThread.interrupt();
            uiThread = null;
        }
    }

    // Derives every size from the long side W and the short side H, so the layout is the same in
    // either orientation. Example: 1920x1080 gives iconSize=129.6, sideMargin=86.4,
    // buttonSize=140, wifiHeight=108 and wifiWidth=540.
    public final void initLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;
        float W = this.screenLong = Math.max(screenWidth, screenHeight);
        float H = this.screenShort = Math.min(screenWidth, screenHeight);
        iconSize = Math.min(W, H) * 0.12f;

        ViewUtils.setFrame(0, 0, W, H, promptView);

        wifiHeight = 0.1f * H;
        wifiWidth = wifiHeight * 5;

        sideMargin = H * 0.08f;

        ViewUtils.setFrame(W - (iconSize * 2), sideMargin, iconSize, iconSize, helpView);

        calibrateView.setVisibility(View.GONE);

        // Button height is 140 px for every 1080 px of the short side.
        buttonSize = H * 140f / 1080;
        // The start and settings buttons share width v, a fixed ratio of their height; a height of
        // 140 gives about 494.5.
        float v = buttonSize * 3.5318182f;
        // Start sits left of centre and settings right of it, with 2*sideMargin between them. At
        // 1920x1080, start x is about 379.1 and settings x is 960+86.4 = 1046.4.
        float startX = W / 2 - (sideMargin + v);
        // The buttons sit one button height above the bottom strip, which is kept for the privacy
        // link.
        float startY = H - buttonSize * 2;

        ViewUtils.setFrame(startX, startY, v, buttonSize, startView);
        startX += (sideMargin + v + sideMargin);
        ViewUtils.setFrame(startX, startY, v, buttonSize, settingView);

        // The text size must be set before measuring, because the width comes from the rendered
        // text plus a margin on each side.
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.3f);
        v = ViewUtils.getTextWidth(privacyView) + (sideMargin * 2);
        ViewUtils.setFrame(((W - v) / 2), H - buttonSize, v, buttonSize, privacyView);

        settingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.5f);
        calibrateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.5f);
        startView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.5f);

        // The stroke is 6% of the button height, truncated to an int: 140 gives 8.4, which becomes
        // 8.
        int strokeW = (int) (buttonSize * 0.06f);

        ViewUtils.setRoundBg(0x22000000, strokeW, 0x50FFFFFF, buttonSize / 2, settingView);
        ViewUtils.setRoundBg(0x22000000, strokeW, 0x50FFFFFF, buttonSize / 2, startView);

        // Set before setIconText, which scales icons to this size: 0.8*140 = 112 px.
        iconBitmapSize = buttonSize * 0.8f;

        setIconText(settingView, R.drawable.main_helpbtn_nor, R.string.act_help_title);
        setIconText(startView, R.drawable.main_startbtn_nor, R.string.start_btn);

        // Runs last because it reads sideMargin, iconSize, wifiHeight and wifiWidth set above.
        layoutWifiViews(false);
    }
}
