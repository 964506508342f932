/*
 * Settings screen whose whole layout is sized in code from the display's pixel dimensions. It
 * reads and writes preference keys for control hand, UDRL mode, Wi-Fi row visibility and language,
 * and repaints the selected option of each group in red. Changing the language saves it, applies
 * it and rewrites the screen's texts without recreating the activity. A firmware upgrade is
 * started on the shared DeviceController, which reports back through onUpgradeProgress while a
 * full-screen progress overlay is shown. The activity registers itself as that controller's
 * upgrade listener and clears it on back press and on destroy.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcfld.zxfly.R;
import com.lxProLib.lxPro;
import com.renberio.camtechfpv.myview.lgInputView;
import com.renberio.camtechfpv.myview.lxUpgradeView;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import java.io.File;
import java.util.Locale;

import unnamed.AppLanguage;
import unnamed.DeviceController;
import unnamed.PrefsStore;
import unnamed.UpgradeTask;
import unnamed.ViewUtils;

public class SetActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, lxVTextBtn.ButtonListener, DeviceController.UpgradeListener {


    public ImageView returnBtn;
    public TextView titleText;
    public TextView ctrlModeText;
    public TextView udrlText;
    public TextView helpText;
    public TextView upgradeText;
    public TextView wifiText;
    public TextView languageText;
    public TextView ctrlModeLeft;
    public TextView ctrlModeRight;
    public TextView helpBtn;
    public TextView upgradeBtn;
    public TextView wifiBtn;
    public FrameLayout titleView;
    public FrameLayout languageView;
    public FrameLayout helpView;
    public FrameLayout ctrlView;
    public FrameLayout udrlView;
    public FrameLayout wifiView;
    public FrameLayout upgradeContainer;
    public ScrollView scrollView;
    public lxVTextBtn udrlShowBtn;
    public lxVTextBtn udrlHideBtn;
    public lgInputView wifiInput;
    /**
     * Full-screen overlay; while it is VISIBLE, onBackPressed treats an upgrade as running.
     */
    public lxUpgradeView upgradeProgress = null;

    public TextView languageZh, languageEn, languageJa, languageDe, languageFr, languageIt, languageEs, languageKo, languageRu, languageTr;

    /**
     * Shared controller instance; this activity sets itself as its upgradeListener when an upgrade
     * starts.
     */
    public DeviceController device = DeviceController.getInstance();
    /**
     * Counts title taps since the last long press on the title; exactly ten unlocks the Wi-Fi
     * toggle.
     */
    public int tapCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set);
        AppLanguage.applyLanguage(this);
        bindViews();
        initWifiSection();
        // layoutViews sizes the Wi-Fi views as well, so it must run after both bindViews and
        // initWifiSection have found every view.
        layoutViews();
        // Both stored flags default to false when never saved.
        boolean isRLMode = (boolean) PrefsStore.get(this, "UserDataRLHand", false);
        highlightCtrlMode(isRLMode);
        highlightLanguage(AppLanguage.getLanguage(this));
        boolean isUdrlHidden = (boolean) PrefsStore.get(this, "UserDataUdrlMode", false);
        setUdrlMode(isUdrlHidden);

    }

    /**
     * Finds each view and registers this activity as the click listener. The two UDRL buttons
     * report through their own btnListener field instead.
     */
    private void bindViews() {
        titleView = findViewById(R.id.act_set_title_view);
        returnBtn = findViewById(R.id.act_set_return_btn);
        returnBtn.setOnClickListener(this);
        titleText = findViewById(R.id.act_set_title);
        titleText.setOnClickListener(this);
        titleText.setOnLongClickListener(this);
        scrollView = findViewById(R.id.act_set_scrollview);
        ctrlView = findViewById(R.id.act_set_ctrlView);
        ctrlModeText = findViewById(R.id.act_set_ctrlModeText);
        ctrlModeLeft = findViewById(R.id.act_set_ctrlMode_l);
        ctrlModeLeft.setOnClickListener(this);
        ctrlModeRight = findViewById(R.id.act_set_ctrlMode_r);
        ctrlModeRight.setOnClickListener(this);
        helpView = findViewById(R.id.act_set_htlp_view);
        helpText = findViewById(R.id.act_set_help_text);
        helpBtn = findViewById(R.id.act_set_help);
        helpBtn.setOnClickListener(this);
        upgradeContainer = findViewById(R.id.act_set_upgrade_view);
        upgradeText = findViewById(R.id.act_set_upgrade_text);
        upgradeBtn = findViewById(R.id.act_set_upgrade);
        upgradeBtn.setOnClickListener(this);

        languageView = findViewById(R.id.act_set_language_view);
        languageText = findViewById(R.id.act_set_language);
        languageZh = findViewById(R.id.act_set_language_zh);
        languageZh.setOnClickListener(this);
        languageEn = findViewById(R.id.act_set_language_en);
        languageEn.setOnClickListener(this);
        languageDe = findViewById(R.id.act_set_language_de);
        languageDe.setOnClickListener(this);
        languageFr = findViewById(R.id.act_set_language_fr);
        languageFr.setOnClickListener(this);
        languageIt = findViewById(R.id.act_set_language_it);
        languageIt.setOnClickListener(this);
        languageEs = findViewById(R.id.act_set_language_es);
        languageEs.setOnClickListener(this);
        languageJa = findViewById(R.id.act_set_language_ja);
        languageJa.setOnClickListener(this);
        languageKo = findViewById(R.id.act_set_language_ko);
        languageKo.setOnClickListener(this);
        languageRu = findViewById(R.id.act_set_language_ru);
        languageRu.setOnClickListener(this);
        languageTr = findViewById(R.id.act_set_language_tr);
        languageTr.setOnClickListener(this);
        // The Turkish button is bound and listens for clicks but is hidden, so no layout frame is
        // set for it.
        languageTr.setVisibility(View.GONE);

        udrlView = findViewById(R.id.act_set_UdrlView);
        udrlText = findViewById(R.id.act_set_UdrlText);
        udrlShowBtn = findViewById(R.id.act_set_UdrlShow);
        udrlShowBtn.btnListener = this;
        udrlHideBtn = findViewById(R.id.act_set_UdrlHidn);
        udrlHideBtn.btnListener = this;

        upgradeProgress = findViewById(R.id.upgradeView);

        // The Color.WHITE and 0xFFFF6B6B arguments match the white and red used by the other buttons on
        // this screen.
        udrlShowBtn.setContent(R.drawable.udrl_mode_show,
                R.drawable.udrl_mode_show,
                getString(R.string.ctrl_mode_udrl_show),
                Color.WHITE, 0xFFFF6B6B);
        udrlHideBtn.setContent(R.drawable.udrl_mode_hidn,
                R.drawable.udrl_mode_hidn,
                getString(R.string.ctrl_mode_udrl_hidn),
                Color.WHITE, 0xFFFF6B6B);
        udrlShowBtn.setImgSel(0.67f);
        udrlHideBtn.setImgSel(0.67f);
    }

    /**
     * Binds the Wi-Fi SSID row and restores its visibility from "UserDataSetWiFi", hidden by
     * default. The row is toggled later only through the title long press.
     */
    private void initWifiSection() {
        wifiView = findViewById(R.id.act_set_wifi_view);
        wifiText = findViewById(R.id.act_set_wifi_text);
        wifiBtn = findViewById(R.id.act_set_wifi_btn);
        wifiBtn.setOnClickListener(this);
        wifiInput = findViewById(R.id.act_set_wifi_ipt);
        wifiInput.setup(lgInputView.InputType.TEXT, "", "WiFi SSID");

        boolean isShowWiFi = (boolean) PrefsStore.get(this, "UserDataSetWiFi", false);
        showWifiView(isShowWiFi);
    }

    /**
     * Every size is a fraction of the screen. Example at 2340x1080: rowH 162, gap 27, viewH 113.4,
     * btnW 2124, btnx 1062, btnh 170.1, btnh2 136.08, viewX 108, viewY 28.35, viewH2 141.75,
     * viewH3 453.6, viewW 327, viewW2 504.
     */
    private void layoutViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        float rowH = height * 0.15f;
        float gap = height * 0.025f;
        float viewH = rowH * 0.7f;
        float btnW = width - 8 * gap;
        // Each row puts its label in the left half (btnx wide) and its controls in the right half.
        // btnx3 equals btnx here.
        float btnx = btnW / 2;
        float btnh = viewH * 1.5f;
        float btnh2 = viewH * 1.5f * 0.8f;
        float viewX = (width - btnW) / 2.0f;
        float viewY = (btnh - viewH) / 2f;
        float viewH2 = viewH + viewY;
        // viewH3 is the language row's height: three grid lines spaced viewH2 apart plus a top
        // margin of viewY.
        float viewH3 = viewH2 * 3 + viewY;
        float btnx3 = btnW - btnx;
        float viewW = btnx3 / 3 - gap;
        float viewW2 = btnx3 / 2 - gap;

        ViewUtils.setFrame(0, 0, width, height * 0.11f, titleView);
        ViewUtils.setFrame(gap, 0, height * 0.11f, height * 0.11f, returnBtn);
        ViewUtils.setFrame(0, 0, width, height * 0.11f, titleText);
        ViewUtils.setFrame(0, 0, width, height, upgradeProgress);
        // The scroll view fills the screen below the title bar, which takes 11% of the height.
        ViewUtils.setFrame(0, height * 0.11f, width, height - height * 0.11f, scrollView);

        // Setting rows stacked vertically inside the scroll view
        float cy = gap;
        ViewUtils.setFrame(viewX, cy, btnW, btnh, ctrlView);
        cy += btnh + gap;
        ViewUtils.setFrame(viewX, cy, btnW, btnh, udrlView);
        cy += btnh + gap;
        ViewUtils.setFrame(viewX, cy, btnW, viewH3, languageView);
        cy += viewH3 + gap;
        ViewUtils.setFrame(viewX, cy, btnW, btnh, upgradeContainer);
        cy += btnh + gap;
        ViewUtils.setFrame(viewX, cy, btnW, btnh, helpView);
        cy += btnh + gap;
        ViewUtils.setFrame(viewX, cy, btnW, btnh, wifiView);


        {
            ViewUtils.setFrame(0, 0, btnx, btnh, ctrlModeText);
            // Both control-hand buttons are 1.3 * viewW wide, which is 425.1 in the 2340x1080
            // example, and are centred vertically by viewY.
            ViewUtils.setFrame(btnx, viewY, viewW * 1.3f, viewH, ctrlModeLeft);
            ViewUtils.setFrame(btnx + viewW * 1.3f + gap, viewY, viewW * 1.3f, viewH, ctrlModeRight);

            ViewUtils.setFrame(0, 0, btnx, btnh, udrlText);
            // (btnh - btnh2) / 2 centres the shorter UDRL buttons vertically, for example (170.1 -
            // 136.08) / 2 = 17.01.
            ViewUtils.setFrame(btnx, (btnh - btnh2) / 2, viewW2, btnh2, udrlShowBtn);
            ViewUtils.setFrame(btnx + viewW2 + gap, (btnh - btnh2) / 2, viewW2, btnh2, udrlHideBtn);

            ViewUtils.setFrame(0, 0, btnx, btnh, helpText);
            ViewUtils.setFrame(btnx, viewY, viewW * 1.3f, viewH, helpBtn);
            ViewUtils.setFrame(0, 0, btnx, btnh, upgradeText);
            ViewUtils.setFrame(btnx, viewY, viewW * 1.3f, viewH, upgradeBtn);

            // Language buttons in a 3x3 grid
            ViewUtils.setFrame(0, (viewH3 - btnh) / 2.0f, btnx, btnh, languageText);
            // Column x is btnx + col * (viewW + gap) and row y is viewY + row * viewH2. This gives
            // Zh En De / Fr It Es / Ja Ko Ru.
            ViewUtils.setFrame(btnx, viewY, viewW, viewH, languageZh);
            ViewUtils.setFrame(btnx + viewW + gap, viewY, viewW, viewH, languageEn);
            ViewUtils.setFrame(btnx + (viewW + gap) * 2, viewY, viewW, viewH, languageDe);
            ViewUtils.setFrame(btnx, viewY + viewH2, viewW, viewH, languageFr);
            ViewUtils.setFrame(btnx + viewW + gap, viewY + viewH2, viewW, viewH, languageIt);
            ViewUtils.setFrame(btnx + (viewW + gap) * 2, viewY + viewH2, viewW, viewH, languageEs);
            ViewUtils.setFrame(btnx, viewY + viewH2 * 2, viewW, viewH, languageJa);
            ViewUtils.setFrame(btnx + viewW + gap, viewY + viewH2 * 2, viewW, viewH, languageKo);
            ViewUtils.setFrame(btnx + (viewW + gap) * 2, viewY + viewH2 * 2, viewW, viewH, languageRu);

            ViewUtils.setFrame(0, 0, btnx, btnh, wifiText);
            // The SSID input starts at btnx / 2 + gap, inside the label half, and is 3 * viewW
            // wide. In the example it runs from 558 to 1539, and the button sits at 1566 to 1893,
            // inside btnW 2124.
            ViewUtils.setFrame(btnx / 2.0f + gap, viewY, viewW * 3, viewH, wifiInput);
            ViewUtils.setFrame(btnx / 2.0f + viewW * 3 + gap * 2, viewY, viewW, viewH, wifiBtn);

        }

        // The horizontal padding for the rounded buttons is the gap truncated to whole pixels.
        int p = (int) gap;
        // Title text is 55% of the title bar height. Row labels are 55% of viewH and button texts
        // 35%.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height * 0.11f) * 0.55f);
        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.55f);
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.55f);

        udrlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.55f);


        wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.55f);
        wifiBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);

        ctrlModeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        ctrlModeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        upgradeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);

        languageZh.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageEn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageJa.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageDe.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageFr.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageIt.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageEs.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageKo.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageTr.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);
        languageRu.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewH * 0.35f);

        // Row panels get a grey rounded background with corner radius viewH / 4.
        ViewUtils.setRoundBg(0xFF444444, 0, 0, viewH / 4, ctrlView);
        ViewUtils.setRoundBg(0xFF444444, 0, 0, viewH / 4, udrlView);
        ViewUtils.setRoundBg(0xFF444444, 0, 0, viewH / 4, languageView);
        ViewUtils.setRoundBg(0xFF444444, 0, 0, viewH / 4, helpView);
        ViewUtils.setRoundBg(0xFF444444, 0, 0, viewH / 4, upgradeContainer);

        // Buttons use a darker rounded background. Only the control-hand, help and upgrade buttons
        // get side padding.
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, ctrlModeLeft);
        ctrlModeLeft.setPadding(p, 0, p, 0);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, ctrlModeRight);
        ctrlModeRight.setPadding(p, 0, p, 0);

        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, helpBtn);
        helpBtn.setPadding(p, 0, p, 0);

        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, wifiBtn);

        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, upgradeBtn);
        upgradeBtn.setPadding(p, 0, p, 0);

        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageZh);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageEn);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageJa);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageDe);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageFr);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageIt);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageEs);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageKo);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageTr);
        ViewUtils.setRoundBg(0xFF2B2B2B, 0, 0, viewH / 4, languageRu);
    }

    /**
     * true shows the row and false sets it to GONE.
     */
    private void showWifiView(boolean show) {
        wifiView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Red marks the chosen option and white the other. true (right-hand mode) makes ctrlModeRight
     * red and ctrlModeLeft white.
     */
    private void highlightCtrlMode(boolean isRLMode) {
        ctrlModeLeft.setTextColor(isRLMode ? 0xFFFFFFFF : 0xFFFF6B6B);
        ctrlModeRight.setTextColor(!isRLMode ? 0xFFFFFFFF : 0xFFFF6B6B);
    }

    /**
     * A button matches when its language code starts with lang, for example "ko" matches Korean.
     * If no button other than English matches, English is painted red as the fallback. Turkish is
     * always white.
     */
    private void highlightLanguage(String lang) {
        boolean zh = Locale.CHINESE.getLanguage().startsWith(lang);
        boolean en = Locale.ENGLISH.getLanguage().startsWith(lang);
        boolean ja = Locale.JAPANESE.getLanguage().startsWith(lang);
        boolean de = Locale.GERMAN.getLanguage().startsWith(lang);
        boolean fr = Locale.FRENCH.getLanguage().startsWith(lang);
        boolean it = Locale.ITALIAN.getLanguage().startsWith(lang);
        boolean es = AppLanguage.SPANISH.startsWith(lang);
        boolean ko = Locale.KOREAN.getLanguage().startsWith(lang);
        boolean ru = AppLanguage.RUSSIAN.startsWith(lang);
        // Any language without its own button falls back to English
        boolean none = !(zh || ja || de || fr || it || es || ko || ru);
        languageZh.setTextColor(zh ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageEn.setTextColor(en || none ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageJa.setTextColor(ja ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageDe.setTextColor(de ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageFr.setTextColor(fr ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageIt.setTextColor(it ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageEs.setTextColor(es ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageKo.setTextColor(ko ? 0xFFFF6B6B : 0xFFFFFFFF);
        languageTr.setTextColor(0xFFFFFFFF);
        languageRu.setTextColor(ru ? 0xFFFF6B6B : 0xFFFFFFFF);
    }

    /**
     * Exactly one of the two UDRL buttons is checked; true checks the hide button.
     */
    private void setUdrlMode(boolean hidden) {
        udrlShowBtn.setChecked(!hidden);
        udrlHideBtn.setChecked(hidden);
    }

    /**
     * Empty codes and the current language are ignored. Otherwise the code is stored, applied to
     * this activity, and the labels are rewritten in place.
     */
    public void changeLanguage(String lang) {
        if (TextUtils.isEmpty(lang) || lang.equals(AppLanguage.getLanguage(this))) return;
        AppLanguage.saveLanguage(this, lang);
        AppLanguage.applyLanguage(this);
        refreshTexts();
    }

    /**
     * Reads the labels again from resources, so it must follow applyLanguage or the old language
     * would be shown. Only the labels listed here change.
     */
    private void refreshTexts() {
        titleText.setText(getString(R.string.act_setting_title));
        ctrlModeText.setText(getString(R.string.ctrl_mode_text));
        ctrlModeLeft.setText(getString(R.string.ctrl_mode_l));
        ctrlModeRight.setText(getString(R.string.ctrl_mode_r));
        helpText.setText(getString(R.string.set_help_text));
        helpBtn.setText(getString(R.string.set_help_btn));
        upgradeText.setText(getString(R.string.set_upgrade_text));
        upgradeBtn.setText(getString(R.string.set_upgrade_btn));
        languageText.setText(getString(R.string.set_language_text));
        udrlText.setText(getString(R.string.ctrl_mode_udrl_text));
        udrlShowBtn.setText(getString(R.string.ctrl_mode_udrl_show));
        udrlHideBtn.setText(getString(R.string.ctrl_mode_udrl_hidn));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The listener is cleared only if it still points at this instance, so one set by another
     * screen is kept.
     */
    @Override
    public void onDestroy() {
        // A closed screen takes no more upgrade progress
        if (device.upgradeListener == this) {
            device.upgradeListener = null;
        }
        super.onDestroy();
    }

    /**
     * While the overlay shows, back cancels the upgrade instead of leaving. The listener is
     * cleared before stopping, so later progress no longer reaches this screen.
     */
    @Override
    public void onBackPressed() {
        if (upgradeProgress.getVisibility() != View.VISIBLE) {
            finish();
            return;
        }
        device.upgradeListener = null;
        device.stopUpgrade();
        upgradeProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the title always resets the tap count and consumes the event. Long
        // presses on other views return false.
        if (v.getId() == R.id.act_set_title) {
            // After ten taps on the title a long press toggles the Wi-Fi setting
            if (tapCount == 10) {
                boolean curState = (boolean) PrefsStore.get(this, "UserDataSetWiFi", false);
                curState = !curState;
                showWifiView(curState);
                PrefsStore.put(this, "UserDataSetWiFi", curState);
            }
            tapCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_set_ctrlMode_l:
                highlightCtrlMode(false);
                PrefsStore.put(this, "UserDataRLHand", false);
                break;
            case R.id.act_set_ctrlMode_r:
                highlightCtrlMode(true);
                PrefsStore.put(this, "UserDataRLHand", true);
                break;
            case R.id.act_set_return_btn:
                finish();
                break;
            case R.id.act_set_title:
                // Taps are not capped. Eleven taps followed by a long press only resets the count
                // and does not toggle.
                tapCount++;
                break;
            case R.id.act_set_upgrade:
                device.isUpgradeReady();
                // MainActivity.hasUpdate gates the whole flow. Without it, only the "no update"
                // toast is shown.
                if (!MainActivity.hasUpdate) {
                    ViewUtils.showToast(SetActivity.this, getString(R.string.NoUpdate));
                    break;
                }
                File extFilesDir = getExternalFilesDir(null);
                // If the app has no external files directory, nothing happens and no message is
                // shown.
                if (extFilesDir != null) {
                    if (device.isConnected()) {
                        if (device.isUpgradeReady()) {
                            // The firmware image is read from a fixed file name inside the app's
                            // external files directory.
                            String filePath = extFilesDir.getAbsolutePath() + "/JL_ACSFC_pk.bfu";
                            int ret = device.startUpgrade(filePath);
                            device.upgradeListener = this;
                            upgradeProgress.setProgress(0);
                            // The overlay opens at 0% only when startUpgrade returns a
                            // non-negative value. A negative code stops the upgrade and is shown
                            // as eight hex digits, so -1 appears as error:0xffffffff.
                            upgradeProgress.setVisibility(ret >= 0 ? View.VISIBLE : View.GONE);
                            if (ret < 0) {
                                device.stopUpgrade();
                                ViewUtils.showToast(this, String.format(Locale.ENGLISH, "error:0x%08x", ret));
                            }

                            lxPro.GetEidInFo(ret);

                        } else {
                            // A device that is connected but not ready gets the same message as a
                            // disconnected one.
                            ViewUtils.showToast(this, getString(R.string.plsConnect));
                        }
                    } else {
                        ViewUtils.showToast(this, getString(R.string.plsConnect));
                    }
                }
                break;
            case R.id.act_set_help:
                Intent intent = new Intent(SetActivity.this, HelpActivity.class);
                SetActivity.this.startActivity(intent);
                break;
            case R.id.act_set_wifi_btn: {
                // An empty SSID or a missing connection only shows a toast and sends nothing.
                // Otherwise a negative result from setWifiSsid is shown as the device's error
                // text.
                String ssid = wifiInput.getText();
                if (TextUtils.isEmpty(ssid)) {
                    ViewUtils.showToast(this, "请输入WiFi SSID.");
                    break;
                }
                if (!device.isConnected()) {
                    ViewUtils.showToast(this, getString(R.string.plsConnect));
                    break;
                }
                int ret = device.setWifiSsid(ssid);
                ViewUtils.showToast(this, "设置:" + (ret < 0 ? device.getErrorText(ret) : "成功"));
            }
            break;
            case R.id.act_set_language_zh: {
                // Each language case repaints the highlight before calling changeLanguage, so the
                // tap is marked even when the language is already active and nothing else changes.
                // Locale.CHINA contributes only its "zh" language code.
                Locale locale = Locale.CHINA;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            case R.id.act_set_language_en: {
                Locale locale = Locale.ENGLISH;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            case R.id.act_set_language_ja: {
                Locale locale = Locale.JAPANESE;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            case R.id.act_set_language_de: {
                Locale locale = Locale.GERMAN;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            case R.id.act_set_language_fr: {
                Locale locale = Locale.FRENCH;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            case R.id.act_set_language_it: {
                Locale locale = Locale.ITALIAN;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            // This case runs only for a visible Turkish button, which bindViews hides.
            case R.id.act_set_language_tr:
                highlightLanguage(AppLanguage.TURKISH);
                changeLanguage(AppLanguage.TURKISH);
                break;
            case R.id.act_set_language_es:
                highlightLanguage(AppLanguage.SPANISH);
                changeLanguage(AppLanguage.SPANISH);
                break;
            case R.id.act_set_language_ko: {
                Locale locale = Locale.KOREAN;
                highlightLanguage(locale.getLanguage());
                changeLanguage(locale.getLanguage());
            }
            break;
            case R.id.act_set_language_ru:
                highlightLanguage(AppLanguage.RUSSIAN);
                changeLanguage(AppLanguage.RUSSIAN);
                break;
        }
    }

    /**
     * Works like the control-hand buttons, storing "UserDataUdrlMode" with true meaning hidden.
     */
    @Override
    public void onButtonClick(lxVTextBtn btn) {
        if (btn == udrlShowBtn) {
            setUdrlMode(false);
            PrefsStore.put(this, "UserDataUdrlMode", false);
        } else if (btn == udrlHideBtn) {
            setUdrlMode(true);
            PrefsStore.put(this, "UserDataUdrlMode", true);
        }
    }

    @Override
    public void onUpgradeProgress(UpgradeTask task, int error, float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error < 0) {
                    ViewUtils.showToast(SetActivity.this, String.format(Locale.ENGLISH, "error:0x%08x", error));
                    return;
                }
                upgradeProgress.setProgress((int) (progress * 100));
                // State 2 means the upgrade has finished
                if (error == 2) {
                    ViewUtils.showToast(SetActivity.this, getString(R.string.Update_UpEd));
                    upgradeProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
