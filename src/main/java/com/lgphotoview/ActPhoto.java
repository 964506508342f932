/*
 * Shows the file whose path arrives in the "eCurSelItem" extra. An image is decoded directly,
 * while a path ending in mp4, mov or avi shows its "<path>.pic" preview together with the play
 * control. Play hands the path to ImagePagerVideo. Delete, back and the system back key all end in
 * close, which always sets RESULT_OK with the deleted paths.
 */
package com.lgphotoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lcfld.zxfly.R;
import com.renberio.camtechfpv.ImagePagerVideo;

import java.util.ArrayList;

import unnamed.FileUtil;
import unnamed.ViewUtils;

/**
 * Full-screen view of one photo, or of a recording's first-frame preview with a play control that
 * opens ImagePagerVideo. Delete removes the file and returns its path in the String[] "DelPaths".
 */
public class ActPhoto extends Activity implements View.OnClickListener {

    public String path;
    public boolean isVideo;
    public ArrayList<String> delPaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo);
        path = getIntent().getStringExtra("eCurSelItem");
        // Decides both which file is decoded below and whether the play control is shown.
        isVideo = ViewUtils.hasExtension(path, "mp4", "mov", "avi");
        ImageView img = findViewById(R.id.act_photo_img);
        img.setImageBitmap(BitmapFactory.decodeFile(isVideo ? path + ".pic" : path));
        View play = findViewById(R.id.act_photo_play);
        play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        play.setOnClickListener(this);
        findViewById(R.id.act_photo_back).setOnClickListener(this);
        findViewById(R.id.act_photo_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.act_photo_play) {
            Intent it = new Intent(this, ImagePagerVideo.class);
            it.putExtra(ImagePagerVideo.EXTRA_VIDEO_URL, path);
            startActivity(it);
        } else if (id == R.id.act_photo_delete) {
            FileUtil.delete(path);
            FileUtil.delete(path + ".pic");
            // Recorded before close so that close returns it; the list holds at most this one
            // path, because the activity finishes right after.
            delPaths.add(path);
            close();
        } else if (id == R.id.act_photo_back) {
            close();
        }
    }

    /**
     * Routed through close instead of the default finish so that the result is also set when
     * leaving by the back key.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /** Returns the deleted paths (maybe none) to MyScanActivity. */
    public void close() {
        setResult(RESULT_OK, new Intent().putExtra("DelPaths", delPaths.toArray(new String[0])));
        finish();
    }
}
