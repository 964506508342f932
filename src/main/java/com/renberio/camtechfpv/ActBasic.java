/*
 * Base activity that keeps the screen on, applies the app language, records whether storage and
 * location permissions are granted, and tracks the screen size including any navigation bar.
 * updateScreenMetrics runs at creation, on every resume and on each configuration change. It
 * refreshes the size fields, then switches the rotation listener on in landscape and off in
 * portrait. onPause switches the listener off again, so rotation is logged only while the activity
 * is in the foreground. The permission flags are filled silently at creation and later set to true
 * by onRequestPermissionsResult when a request is granted.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.AppLanguage;
import unnamed.LogUtil;
import unnamed.ViewUtils;

public class ActBasic extends Activity {

    /**
     * Full screen size in pixels, set by updateScreenMetrics; in portrait the height includes the
     * navigation bar height, and in landscape the width does.
     */
    public float mScreenWidth = 0;
    public float mScreenHeight = 0;
    /**
     * Two percent of the shorter screen side; for example 1080x2340 gives 1080 * 0.02 = 21.6.
     */
    public float mMargin = 0;

    /**
     * Last display rotation seen by the listener, as a Surface.ROTATION_ constant. Its start value
     * 0 equals ROTATION_0, so a first event in ROTATION_0 logs nothing.
     */
    public int mLastRotation = 0;
    public OrientationEventListener mOrientationListener = null;


    /**
     * Cached permission results; each becomes true only after a check or a callback reports the
     * grant.
     */
    public boolean mLocationGranted = false;
    public boolean mStorageGranted = false;

    /**
     * Fixed English locale keeps the digits ASCII whatever the device language is.
     */
    public static SimpleDateFormat mYYYYMMDDFormat =
            new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    public static SimpleDateFormat mHHMMSSMIFormat =
            new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    public static SimpleDateFormat mDHMSMIFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);


    // side nav bar
    public boolean mHasNavBar = false;
    /**
     * Navigation bar size in pixels from ViewUtils, added to the screen size only when mHasNavBar
     * is true.
     */
    public float mNavBarH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language is applied at the start of creation, ahead of the metrics pass below.
        AppLanguage.applyLanguage(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Acts on the display rotation, not the raw sensor angle, and only when it differs from
        // the last one seen. The listener runs only while updateScreenMetrics keeps it enabled,
        // which happens only in landscape, and not while the screen is paused.
        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int orientationNew = display.getRotation();
                if (mLastRotation != orientationNew) {
                    mLastRotation = orientationNew;
                    // ROTATION_90 is logged without the bar height and ROTATION_270 with it; the
                    // portrait rotations update mLastRotation but log nothing.
                    switch (orientationNew) {
                        case Surface.ROTATION_90: {
                            logBarInfo(false);
                            break;
                        }
                        case Surface.ROTATION_270: {
                            logBarInfo(true);
                            break;
                        }
                        case Surface.ROTATION_0:
                        case Surface.ROTATION_180:
                        default:
                    }
                }
            }
        };
        // Starts disabled; updateScreenMetrics below enables it only in landscape.
        mOrientationListener.disable();
        // Passing false only checks the current grant and never shows the system dialog.
        requestStoragePermission(false);
        requestLocationPermission(false);
        updateScreenMetrics();
        LogUtil.debug("ActBasic", "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches rotation again, as in onCreate
        updateScreenMetrics();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor events while the activity is not visible; onResume re-enables the listener
        // through updateScreenMetrics.
        mOrientationListener.disable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //---------------------- myLocationPermission ------------------------------
    public final boolean requestPermission(String aPerm, int aPermCode, boolean aAsk) {
        int lPermState = ContextCompat.checkSelfPermission(this, aPerm);
        if (lPermState == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (aAsk) {
            ActivityCompat.requestPermissions(this, new String[]{aPerm}, aPermCode);
        }
        return false;
    }

    public boolean requestLocationPermission(boolean aAsk) {
        // Request code 2 marks location in onRequestPermissionsResult; code 1 marks storage.
        mLocationGranted = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, aAsk);
        return mLocationGranted;
    }

    public boolean requestStoragePermission(boolean aAsk) {
        mStorageGranted = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, aAsk);
        return mStorageGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant sets a flag, and a denial leaves the earlier value. The loop stops at the
        // first granted entry, which is enough because requestPermission asks for one permission
        // at a time.
        for (int i = 0; i < permissions.length; i++) {
            int lRet = grantResults[i];
            if (lRet == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 1) {
                    mStorageGranted = true;
                } else if (requestCode == 2) {
                    mLocationGranted = true;
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //---------------------- myLocationPermission ------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Language and metrics are refreshed before the superclass handles the new configuration.
        AppLanguage.applyLanguage(this);
        updateScreenMetrics();
        super.onConfigurationChanged(newConfig);
    }

    public final void updateScreenMetrics() {
        mHasNavBar = ViewUtils.hasNavigationBar(this);
        mNavBarH = ViewUtils.getNavigationBarHeight(this);
        // Any orientation other than portrait, including undefined, is handled as landscape.
        int lOri = getResources().getConfiguration().orientation;
        boolean lPortFlag = lOri == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics lDM = getResources().getDisplayMetrics();
        mMargin = Math.min(lDM.widthPixels, lDM.heightPixels) * 0.02f;

        // the navigation bar adds to the long side of the screen
        if (lPortFlag) {
            mScreenWidth = lDM.widthPixels;
            mScreenHeight = lDM.heightPixels + (mHasNavBar ? mNavBarH : 0);
            logPortraitSize(mScreenWidth, mScreenHeight);
        } else {
            mScreenWidth = lDM.widthPixels + (mHasNavBar ? mNavBarH : 0);
            mScreenHeight = lDM.heightPixels;
            logLandscapeSize(mScreenWidth, mScreenHeight);
        }
        if (lPortFlag) {
            mOrientationListener.disable();
        } else {
            // The listener is enabled only when the device can report orientation.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }
    }

    public final void logLandscapeSize(final float aW, final float aH) {
        LogUtil.debug("ActBasic", "横屏 WxH:%.0fx%.0f", aW, aH);
    }

    public final void logPortraitSize(final float aW, final float aH) {
        LogUtil.debug("ActBasic", "竖屏 WxH:%.0fx%.0f", aW, aH);
    }

    /**
     * aLandleftRight is true for ROTATION_270. Only then, and only when a bar is present, is the
     * bar height logged; otherwise 0 is logged.
     */
    public void logBarInfo(boolean aLandleftRight) {
        float lBH = 0;
        if (mHasNavBar) {
            if (aLandleftRight) {
                lBH = mNavBarH;
            }
        }
        LogUtil.info("ActBasic", "横屏[%d] WxH:%.0fx%.0f  barH:%.0f", aLandleftRight ? 1 : 0, mScreenWidth, mScreenHeight, lBH);
    }

}
