/*
 * Screen that shows the privacy policy or the terms of service in a WebView and records the user's
 * choice. bindViews binds a header with a back button, two tab buttons, the web view and agree and
 * disagree buttons. layoutViews places them by pixel math and runs again on each configuration
 * change. The intent extra eIsTemsKey picks the first tab, and showTab marks that tab and loads
 * the matching bundled asset. Agree stores true under PrivacyKey and returns RESULT_OK; disagree
 * stores false, and back or the header's left item return RESULT_CANCELED without storing
 * anything.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.myview.lxLineBtn;
import com.renberio.camtechfpv.myview.lxTopView;

import unnamed.AppLanguage;
import unnamed.PrefsStore;
import unnamed.ViewUtils;

public class ActivityPrivacy extends Activity implements lxTopView.OnItemClickListener {

    public FrameLayout mMainView = null;
    public lxTopView mTopView = null;

    public lxLineBtn mPrivacyBtn = null;
    public lxLineBtn mTermsBtn = null;

    public WebView mWebView = null;
    public TextView mAgreeBtn = null;
    public TextView mRejectBtn = null;

    /**
     * Set from the intent extra in onCreate; true opens the terms tab first.
     */
    public boolean mIsTemsMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy);
        AppLanguage.applyLanguage(this);

        // bindViews must run first: layoutViews sizes the header it creates, and showTab uses the
        // tab buttons and the web view.
        bindViews();
        layoutViews();

        mIsTemsMode = getIntent().getBooleanExtra("eIsTemsKey", false);
        int lTabIdx = 0;
        if (mIsTemsMode)
            lTabIdx = 1;
        showTab(lTabIdx);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onItemClick(lxTopView aObject, lxTopView.ItemId aViewID) {
        switch (aViewID) {
            // Left is the back arrow set up in bindViews and cancels like the back key; every
            // other item is ignored.
            case Left: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The web view is detached and destroyed before the superclass teardown.
        ViewUtils.release();
        destroyWebView(mWebView);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLanguage.applyLanguage(this);
        layoutViews();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Index 0 selects the privacy tab and any other value selects the terms tab; both buttons are
     * refreshed so only one shows as selected. For example, showTab(1) loads Terms_zh.htm and
     * showTab(0) loads the privacy text.
     */
    public final void showTab(int aTabIdx) {
        mPrivacyBtn.setSel(0 == aTabIdx);
        mTermsBtn.setSel(0 != aTabIdx);
        mPrivacyBtn.refresh();
        mTermsBtn.refresh();
        String lFileUrl = "file:///android_asset/Terms_zh.htm";
        if (0 == aTabIdx) {
            lFileUrl = "file:///android_asset/WiFi_UAV_Privacy.txt";
        }
        // A failure while loading is only printed, and the web view keeps whatever it showed
        // before.
        try {
            ViewUtils.loadUrl(mWebView, lFileUrl, new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                }
            });
        } catch (Exception aE) {
            aE.printStackTrace();
        }
    }

    // Destroy a webview
    public final void destroyWebView(WebView aWebView) {
        // Returns without removing or destroying anything when either the web view or the
        // container is null.
        if (aWebView == null) {
            return;
        }
        if (mMainView == null) {
            return;
        }
        // Removed from its parent first, so no view holds it once destroy is called; the clear
        // calls drop the cache, history, form data and SSL choices before that.
        mMainView.removeView(aWebView);
        aWebView.removeAllViews();
        aWebView.clearCache(true);
        aWebView.clearHistory();
        aWebView.clearFormData();
        aWebView.clearSslPreferences();
        aWebView.destroy();
    }

    public final void bindViews() {
        mMainView = findViewById(R.id.ActPrivacyMainView);
        mWebView = findViewById(R.id.ActPrivacyWebView);
        mAgreeBtn = findViewById(R.id.acptbtn);
        mRejectBtn = findViewById(R.id.caclbtn);
        mPrivacyBtn = findViewById(R.id.privacybtn);
        mTermsBtn = findViewById(R.id.termsbtn);
        mRejectBtn.setText(getString(R.string.privacyDisagree));
        mAgreeBtn.setText(getString(R.string.privacyAgree));
        mPrivacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        mTermsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        // Title colors are grey when not selected and white when selected; the second pair below
        // colors the underline in the same order.
        int lNormalColor = 0xFF999999;
        int lSelColor = 0xFFFFFFFF;
        mPrivacyBtn.setTitle(getString(R.string.privacyPolicyTxt), lNormalColor, lSelColor);
        mTermsBtn.setTitle(getString(R.string.privacyTermsServicesTxt), lNormalColor, lSelColor);
        lNormalColor = 0xFF4136F1;
        lSelColor = 0xFF8743FF;
        mPrivacyBtn.setLineColors(lNormalColor, lSelColor);
        mPrivacyBtn.widthRatio = 0.33f;
        mTermsBtn.setLineColors(lNormalColor, lSelColor);
        mTermsBtn.widthRatio = 0.33f;
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer stored under PrivacyKey is the lasting record of the choice; the
                // result code only tells the caller.
                PrefsStore.put(ActivityPrivacy.this, "PrivacyKey", true);
                setResult(RESULT_OK);
                finish();
            }
        });
        mRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsStore.put(ActivityPrivacy.this, "PrivacyKey", false);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The header is built in code and added last, so it draws above the views from the layout
        // file.
        mTopView = new lxTopView(this);
        mTopView.setTitle(getString(R.string.PrivacyText));
        mTopView.getLeftView().setBackgroundResource(R.drawable.top_icon_return);
        mTopView.getLeftView().setVisibility(View.VISIBLE);
        mTopView.getRightView().setVisibility(View.GONE);
        // Header clicks come back to onItemClick.
        mTopView.listener = this;
        mMainView.addView(mTopView);
        // keep the parent from taking over scroll gestures inside the web view
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Down and move keep the parent from intercepting, and up releases that request.
                // Returning false leaves the event for the web view's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        int lTextColorN = Color.WHITE;
        int lTextColor = 0xFF999999;
        ViewUtils.setTextColors(this, mAgreeBtn, lTextColorN, lTextColor);
        ViewUtils.setTextColors(this, mRejectBtn, lTextColorN, lTextColor);
    }

    /**
     * Places every view in screen pixels. For 1080x2340: lML is 58.5, lBtnW is 510.75, and lBtnH
     * is 171.9, capped to 110. The header sits at y 29.25, the tabs at 139.25, the web view runs
     * from 266.8 to 2230, and the bottom buttons sit at 2230.
     */
    public final void layoutViews() {
        DisplayMetrics lDM = getResources().getDisplayMetrics();
        float lScreenW = lDM.widthPixels;
        float lScreenH = lDM.heightPixels;
        float lML = lScreenH * 0.025f;
        float lBtnW = (lScreenW - lML) / 2;
        float lBtnH = lScreenH * 49.0f / 667;
        // Button height follows 49 of a 667-unit tall design, capped at 110 pixels.
        lBtnH = Math.min(lBtnH, 110);
        ViewUtils.setFrame(0, lML / 2, lScreenW, lBtnH, mTopView);
        ViewUtils.setFrame(lML / 2, lML / 2 + lBtnH, lBtnW, lBtnH, mPrivacyBtn);
        ViewUtils.setFrame(lML / 2 + lBtnW, lML / 2 + lBtnH, lBtnW, lBtnH, mTermsBtn);
        // The web view top leaves room under the tabs plus a gap of 0.3 margin, and its height
        // ends exactly where the bottom buttons start.
        float lWebT = lML / 2 + lBtnH + (lML * 0.3f + lBtnH);
        ViewUtils.setFrame(lML / 2, lWebT, lScreenW - lML, lScreenH - lWebT - lBtnH, mWebView);
        ViewUtils.setFrame(lML / 2, lScreenH - lBtnH, lBtnW, lBtnH, mRejectBtn);
        ViewUtils.setFrame(lML / 2 + lBtnW, lScreenH - lBtnH, lBtnW, lBtnH, mAgreeBtn);
        // Text is 40% of the button height in raw pixels, so it scales with the layout and not
        // with the font size setting.
        mAgreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, lBtnH * 0.4f);
        mRejectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, lBtnH * 0.4f);
    }

}
