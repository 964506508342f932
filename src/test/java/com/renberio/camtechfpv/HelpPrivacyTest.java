/*
 * Builds HelpActivity and ActivityPrivacy straight from intents and checks what each one shows and
 * stores. The help test checks the single pager page and that each long press on the version text
 * flips the bShowFpsText preference. The privacy tests switch between the terms and privacy tabs
 * and check the WebView URLs and tab colours. They also check that agree, reject, the back icon
 * and the back key set the stored choice and the activity result.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lcfld.zxfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import unnamed.PrefsStore;

/** The help and privacy screens, each run from its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HelpPrivacyTest {
    static final String PRIVACY_URL = "file:///android_asset/WiFi_UAV_Privacy.txt";
    static final String TERMS_URL = "file:///android_asset/Terms_zh.htm";

    @Test
    public void helpShowsItsPageTogglesFpsTextAndClosesOnBack() {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // one page: shown by the pager, and no indicator dots
        assertEquals(1, h.viewPager.getChildCount());
        ImageView img = h.viewPager.getChildAt(0).findViewById(R.id.helpImg);
        assertEquals(R.drawable.help_fld_en, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertTrue(h.dotViews.isEmpty());
        assertEquals(4, h.mainView.getChildCount());

        h.versionText.performLongClick();
        // The default passed to get is always the opposite of the expected value, so a missing key
        // cannot make the check pass.
        assertEquals(true, PrefsStore.get(h, "bShowFpsText", false));
        h.versionText.performLongClick();
        assertEquals(false, PrefsStore.get(h, "bShowFpsText", true));
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    static ActivityController<ActivityPrivacy> privacy(boolean terms) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPrivacy.class);
        // eIsTemsKey picks the opening tab: true opens on terms and false opens on privacy.
        return Robolectric.buildActivity(ActivityPrivacy.class, i.putExtra("eIsTemsKey", terms)).setup();
    }

    @Test
    public void privacyTabsLoadTheAssetsAndTheBackIconCancels() throws Exception {
        ActivityController<ActivityPrivacy> c = privacy(true);
        ActivityPrivacy p = c.get();
        WebView web = p.mWebView;
        assertEquals(TERMS_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(p.mTermsBtn.sel);
        assertFalse(p.mPrivacyBtn.sel);
        // The selected tab is drawn in opaque white and the other in opaque grey.
        assertEquals(0xFFFFFFFF, p.mTermsBtn.getCurrentTextColor());
        assertEquals(0xFF999999, p.mPrivacyBtn.getCurrentTextColor());

        p.mPrivacyBtn.performClick();
        assertEquals(PRIVACY_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(p.mPrivacyBtn.sel);
        assertFalse(p.mTermsBtn.sel);
        assertEquals(0xFFFFFFFF, p.mPrivacyBtn.getCurrentTextColor());
        // Both assets must be packaged and readable as UTF-8 text.
        for (String asset : new String[]{"WiFi_UAV_Privacy.txt", "Terms_zh.htm"}) {
            try (InputStream in = p.getAssets().open(asset)) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("phone"));
            }
        }

        assertEquals(p.getString(R.string.PrivacyText), p.mTopView.titleView.getText().toString());
        // The title bar must be attached directly to the main view.
        assertEquals(p.mMainView, p.mTopView.getParent());
        p.mTopView.getLeftView().performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        c.pause().stop().destroy();
        // Destroying the screen detaches the WebView from its parent.
        assertNull(web.getParent());
    }

    @Test
    public void agreeRejectAndBackStoreTheChoiceAndAnswer() {
        ActivityPrivacy p = privacy(false).get();
        assertEquals(PRIVACY_URL, shadowOf(p.mWebView).getLastLoadedUrl());
        p.mAgreeBtn.performClick();
        // Agreeing stores true and answers OK, and the screen closes itself.
        assertEquals(true, PrefsStore.get(p, "PrivacyKey", false));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());

        p = privacy(false).get();
        p.mRejectBtn.performClick();
        assertEquals(false, PrefsStore.get(p, "PrivacyKey", true));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());

        // With agreement already stored, backing out still answers cancel and leaves the stored
        // choice as it was.
        PrefsStore.put(p, "PrivacyKey", true);
        p = privacy(false).get();
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertEquals(true, PrefsStore.get(p, "PrivacyKey", false));
    }
}
