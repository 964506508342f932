/*
 * Landing screen for saved media. Two icons open MyScanActivity for photos or for recordings, and
 * labels under them show how many files of each kind exist. Layout is computed once in onCreate
 * from the screen size, while the counts are recomputed on every resume. Counting also creates
 * missing folders, builds missing preview images for recordings and deletes stray files from the
 * recordings folder.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.zxfly.R;

import java.io.File;

import unnamed.FileUtil;
import unnamed.ViewUtils;

public class FilesActivity extends Activity {

    public TextView photo_file_count;
    public TextView record_file_count;

    public ImageView files_poto;
    public ImageView files_record;
    public ImageView files_back_btn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_files);
        photo_file_count = findViewById(R.id.poto_file_count);
        record_file_count = findViewById(R.id.record_file_count);
        files_poto = findViewById(R.id.files_poto);
        files_record = findViewById(R.id.files_record);
        files_back_btn = findViewById(R.id.files_back_btn);
        DisplayMetrics lDM = getResources().getDisplayMetrics();
        float lScreenW = lDM.widthPixels;
        float lScreenH = lDM.heightPixels;
        // The back button is a square of 12% of screen height near the right edge. For a 2340x1080
        // screen: side 129.6, left 2340 - 194.4 - 40 = 2105.6, top 64.8.
        float lBackBtnWH = lScreenH * 0.12f;
        float lBackBtnL = lScreenW - lBackBtnWH * 3 / 2 - 40.0f;
        float lBackBtnT = lBackBtnWH / 2;
        ViewUtils.setFrame(lBackBtnL, lBackBtnT, lBackBtnWH, lBackBtnWH, files_back_btn);
        // Icons are squares of 40% of the height, centered vertically, with a gap of 2/5 icon
        // width between them around the center line. For 2340x1080: side 432, top 324, left icon
        // at 1170 - 432 - 86.4 = 651.6, right icon at 1256.4.
        float lIconW = lScreenH * 0.4f;
        float lIconH = lIconW;
        float lIconT = (lScreenH - lIconW) / 2;
        float lIconImgL = lScreenW / 2 - lIconW - lIconW / 5;
        float lIconImgR1 = lScreenW / 2 + lIconW / 5;
        ViewUtils.setFrame(lIconImgL, lIconT, lIconW, lIconH, files_poto);
        ViewUtils.setFrame(lIconImgR1, lIconT, lIconW, lIconH, files_record);
        // Count labels overlap the lower part of each icon, starting 65% down. They are 14% of the
        // icon height tall, with text at 70% of that.
        float lTop = lIconT + lIconH * 0.65f;

        float lTextH = lIconH * 0.14f;
        ViewUtils.setFrame(lIconImgL, lTop, lIconW, lTextH, photo_file_count);
        ViewUtils.setFrame(lIconImgR1, lTop, lIconW, lTextH, record_file_count);
        photo_file_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTextH * 0.7f);
        record_file_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, lTextH * 0.7f);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are refreshed here and not in onCreate, so they are current after returning from
        // the scanner.
        photo_file_count.setText("" + countPhotos());
        record_file_count.setText("" + countRecordings());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dispatches by view id for the back button and the two icons; any other id does nothing.
     */
    public void onClick(View aSender) {
        switch (aSender.getId()) {
            case R.id.files_back_btn:
                finish();
                break;
            case R.id.files_poto:
                openScanner(true);
                break;
            case R.id.files_record:
                openScanner(false);
                break;
        }
    }

    public final void openScanner(boolean aCGPhoto) {
        Intent lIt = new Intent(this, MyScanActivity.class);
        // PHOTONAME true asks for photos, false for recordings.
        lIt.putExtra("PHOTONAME", aCGPhoto);
        startActivity(lIt);
    }

    public long countPhotos() {
        long lFilesCount = 0;
        try {
            // The folder is created if needed before listing. Only non-empty regular files with a
            // jpg, jpeg or png extension count. Any exception, such as a null listing, is printed,
            // and the count so far is returned.
            String lPName = FileUtil.getDirPath(this, "ZX-FLY PIC");
            FileUtil.makeDirs(lPName);
            File lPFiles = new File(lPName);
            File[] lTs = lPFiles.listFiles();
            for (File lTF : lTs) {
                if (!lTF.isFile()) {
                    continue;
                }
                if (lTF.length() <= 0) {
                    continue;
                }
                String lTFName = lTF.getName();
                if (!ViewUtils.hasExtension(lTFName, "jpg", "jpeg", "png")) {
                    continue;
                }
                lFilesCount += 1;
            }
        } catch (Exception aE) {
            aE.printStackTrace();
        }
        return lFilesCount;
    }

    public long countRecordings() {
        long lFilesCount = 0;
        try {
            String lPName = FileUtil.getDirPath(this, "ZX-FLY REC");
            FileUtil.makeDirs(lPName);
            File lPFiles = new File(lPName);
            File[] lTs = lPFiles.listFiles();
            // A video's preview name is its full path plus .pic, e.g. clip.mp4 gives clip.mp4.pic;
            // createThumbnail is called when that file is absent.
            final String lPhotoExt = ".pic";
            for (File lTF : lTs) {
                String lTFName = lTF.getName();
                if (lTF.isFile() && lTF.length() > 0 && ViewUtils.hasExtension(lTFName, "mov", "mp4", "avi")) {
                    lFilesCount += 1;
                    // create the preview image of a recording when it is missing
                    String lFPName = lTF.getAbsolutePath();
                    boolean lPhtMark = FileUtil.exists(lFPName + lPhotoExt);
                    if (!lPhtMark) {
                        FileUtil.createThumbnail(lFPName);
                    }
                    continue;
                } else if (ViewUtils.hasExtension(lTFName, "jpg", "png", "jpeg", "pic")) {
                    continue;
                }
                lTF.delete();
            }
        } catch (Exception aE) {
            aE.printStackTrace();
        }
        return lFilesCount;
    }

}
