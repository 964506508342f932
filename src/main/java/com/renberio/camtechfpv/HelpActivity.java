/*
 * Help screen that pages through help images in a ViewPager, under a header with a back button, a
 * title and a version label. onCreate builds one page per image id from loadHelpImages. When there
 * is more than one image it also adds a row of indicator dots along the bottom, and onPageSelected
 * recolors them to follow the current page. All sizes come from the screen size and the app design
 * height. A long press on the version label flips the bShowFpsText preference.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lcfld.zxfly.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLanguage;
import unnamed.PrefsStore;
import unnamed.ViewUtils;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener {

    public FrameLayout mainView = null;
    public ViewPager viewPager;
    public List<View> pageViews = null;
    public List<View> dotViews = null;
    public TextView versionText = null;
    /**
     * Drawable ids of the help pages, filled by loadHelpImages; its size sets the page count and
     * whether dots are made.
     */
    public final List<Integer> imgList = new ArrayList<>();
    public boolean isChinese = false;
    public ImageView backbtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLanguage.applyLanguage(this);
        setContentView(R.layout.activity_help);

        pageViews = new ArrayList<>();
        dotViews = new ArrayList<>();
        mainView = findViewById(R.id.act_help_main_view);
        viewPager = findViewById(R.id.viewPager);

        versionText = findViewById(R.id.versionText);
        TextView title = findViewById(R.id.helptitle);

        isChinese = AppLanguage.isChinese(this);
        String langKey = AppLanguage.getLanguage(this);
        loadHelpImages(imgList, langKey);
        for (int imgId : imgList) {
            // Each image gets its own inflated page view; with a null parent, the layout params
            // are left for the pager to set.
            View imgItem = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            final ImageView imageView = imgItem.findViewById(R.id.helpImg);
            imageView.setImageResource(imgId);
            pageViews.add(imgItem );
            // page indicator dot
            if (imgList.size() > 1) {
                View dotItem = new View(this);
                mainView.addView(dotItem);
                dotViews.add(dotItem);
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float lScreenW = dm.widthPixels;
        float lScreenH = dm.heightPixels;
        // Header height scales 78 design units to the real screen height using
        // MyApplication.designHeight.
        int lTopViewH = (int) (lScreenH * (78.0 / MyApplication.designHeight));
        backbtn = findViewById(R.id.helpback);
        // The back button is a square of header height, inset by 1% of it. The title spans the
        // width, the version label takes the right third, and the pager fills the rest below.
        ViewUtils.setFrame(lTopViewH * 0.01, 0, lTopViewH, lTopViewH, backbtn);
        ViewUtils.setFrame(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, lTopViewH, title);
        ViewUtils.setFrame(lScreenW / 3.0f * 2.0f, 0, lScreenW / 3.0f, lTopViewH, versionText);
        ViewUtils.setFrame(0, lTopViewH, FrameLayout.LayoutParams.MATCH_PARENT, lScreenH - lTopViewH, viewPager);

        versionText.setText("v1.0.2(6)  ");
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTopViewH * 0.25f);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTopViewH * 0.4f);
        if (dotViews.size() > 0) {
            int lDotSize = 8;
            int lDotSep = 10;
            int lDotSepH = 15;
            // Dots are 8 px squares 10 px apart, centered as a row 15 px above the bottom edge.
            // For 3 dots on width 1080 they start at (1080 - 24 - 20) / 2 = 518, then 536 and 554.
            float lFL = (lScreenW - lDotSize * dotViews.size() - (dotViews.size() - 1) * lDotSep) / 2;
            for (View dotV : dotViews) {
                float lFT = lScreenH - lDotSize - lDotSepH;
                ViewUtils.setFrame(lFL, lFT, lDotSize, lDotSize, dotV);
                lFL += (lDotSize + lDotSep);
            }
            // The first page starts selected, as the pager opens at position 0.
            selectDot(0);
        }
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // a long press toggles the FPS display
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the stored flag with false as the default and writes its negation;
                // returning true consumes the long press so no click follows.
                Boolean chkV = (Boolean)PrefsStore.get(HelpActivity.this, "bShowFpsText", false);
                PrefsStore.put(HelpActivity.this, "bShowFpsText", !chkV);
                return true;
            }
        });
    }

    /**
     * Clears the given list and refills it with one drawable for every language key, so the pager
     * gets one page and no dots are made. A null list is ignored.
     */
    public final void loadHelpImages(List<Integer> aHIL, String aLangKey) {
        if (aHIL == null) return;
        aHIL.clear();
        aHIL.add(R.drawable.help_fld_en);
    }

    /**
     * Colors the dot at aIdx red and all others grey; an index outside the list leaves every dot
     * grey.
     */
    public final void selectDot(int aIdx) {
        for (int i = 0; i < dotViews.size(); i++) {
            View dotV = dotViews.get(i);
            int lSelColor = 0xFFFF0000;
            int lNorColor = 0xFF999999;
            dotV.setBackgroundColor(aIdx == i ? lSelColor : lNorColor);
        }
    }

    //--------------------------------------------------------------

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPageScrolled(int aPos, float aProg, int aPixs) {
    }

    @Override
    public void onPageScrollStateChanged(int aPos) {
    }

    @Override
    public void onPageSelected(int aPos) {
        // Keeps the dots in step with swipes.
        selectDot(aPos);
    }

    /**
     * Adapter over a fixed list of prebuilt page views. The pager adds a page's view when it needs
     * it and removes it when the page leaves its range, so each view is reused and never
     * recreated.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public List<View> list;

        public ImagePagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position), 0);
            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the views themselves, so a match is identity.
            return view == o;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
