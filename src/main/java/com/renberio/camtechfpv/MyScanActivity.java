/*
 * Shows the saved pictures or recordings of one folder in a grid, and lets the user open a file in
 * a full-screen viewer or select several files and delete them after a confirmation. The launching
 * intent's "PHOTONAME" extra picks the folder and lister, and the resulting list goes to
 * FileGridAdapter, which holds the items and their selection state. setSelectMode and
 * setDeleteEnabled keep the select icon and the delete button in step with the adapter. Opening a
 * file uses request code 202 so that onActivityResult can drop files removed in the viewer.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lcfld.zxfly.R;
import com.lgphotoview.ActPhoto;

import java.util.List;

import unnamed.AppLanguage;
import unnamed.FileLister;
import unnamed.FileUtil;
import unnamed.ViewUtils;

public class MyScanActivity extends Activity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /* class fun:
     *** current activity has two modes: photo or video/rec
     * 1- show items in grid-style
     * 2- delete selected files if any selected
     * 3- back/exit current activity
     */


    public FileGridAdapter adapter; //grid(v) adapter
    public GridView   filesGridView;
    public ImageView  backButton, selectButton, deleteButton, photoIcon;
    /**
     * Set from the intent in onCreate. It also chooses which "nothing selected" toast the delete
     * button shows.
     */
    public boolean isPhotoMode = false;
    public Intent resultIntent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLanguage.applyLanguage(this);
        setContentView(R.layout.activity_scan_video);
        backButton   = findViewById(R.id.scanback);
        photoIcon    = findViewById(R.id.photoicon);
        deleteButton = findViewById(R.id.deletebtn);
        selectButton = findViewById(R.id.selectbtn);

        filesGridView = findViewById(R.id.filesGridView);
        adapter = new FileGridAdapter(this, filesGridView);
        filesGridView.setAdapter(adapter);

        // Must run after the adapter is created, because layoutButtons ends by passing the grid
        // width to adapter.setItemSize.
        layoutButtons();

        filesGridView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        Intent intent=getIntent();
        // A missing extra defaults to photo mode.
        isPhotoMode = intent.getBooleanExtra("PHOTONAME", true);
        List<String> list;
        if (isPhotoMode) {
            list=FileLister.listPictures(FileUtil.getDirPath(this, "ZX-FLY PIC"));
            photoIcon.setImageResource(R.drawable.folerimg_view_photo);
        } else {
            list=FileLister.listVideos(FileUtil.getDirPath(this, "ZX-FLY REC"));
            photoIcon.setImageResource(R.drawable.folerimg_view_video);
        }
        // An empty or null list only triggers a toast. The list, even null, is still handed to
        // setItems.
        if(list== null || list.size()==0)
            Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
        adapter.setItems(list);

        // Delete starts disabled unless the adapter already reports a selection. The select button
        // is dimmed to the same 0.3 alpha when there are no files.
        setDeleteEnabled(adapter.hasSelection());
        boolean hasFiles = adapter.getCount() > 0;
        selectButton.setEnabled(hasFiles);
        selectButton.setAlpha(hasFiles ? 1.0f : 0.3f);
    }

    @Override
    public void onStart() {
        AppLanguage.applyLanguage(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns to the front, for example after the viewer
        // closes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileGridAdapter.FileItem item = (FileGridAdapter.FileItem) adapter.getItem(position);
        if (adapter.isSelectMode()){
            // The item's flag is flipped here before toggleItem is called. Delete is re-evaluated
            // on every tap, so it enables with the first pick and disables when the last pick is
            // cleared.
            item.selected=!item.selected;
            adapter.toggleItem(item);
            setDeleteEnabled(adapter.hasSelection());
        } else {
            Bundle mBundle=null;
            try {
                mBundle = new Bundle();
                // The viewer receives the tapped path plus the adapter's full path list. Request
                // code 202 must match the check in onActivityResult.
                mBundle.putString("eCurSelItem", item.path);
                mBundle.putSerializable("ePathListKey", adapter.getPaths());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ViewUtils.openActivity(this, ActPhoto.class, mBundle, 202);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int retCode, Intent data) {
        super.onActivityResult(reqCode, retCode, data);
        if (reqCode == 202) {
            // "DelPaths" lists files the viewer deleted. A null result intent leaves paths null,
            // and null is still passed to removeDeleted.
            String[] paths = data!=null ? data.getStringArrayExtra("DelPaths") : null;
            adapter.removeDeleted(paths);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanback:
                finish();
                break;
            case R.id.deletebtn:
                // This check runs even though the button is dimmed without a selection, and the
                // toast wording depends on the mode.
                if (adapter.hasSelection())
                    showDeleteConfirm();
                else {
                    if (isPhotoMode)
                        Toast.makeText(this, getString(R.string.tip_noSelPic), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, getString(R.string.tip_noSelRec), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.selectbtn:
                // Select mode can only be toggled while the grid has files.
                if (adapter.getCount()>0){
                    setSelectMode(!adapter.isSelectMode());
                }else{
                    Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public final void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.tip_deletefile));
        // The "yes" label sits on the negative button and "no" on the positive, so deletion is
        // wired to the negative slot. Relabelling the buttons would change which one deletes.
        builder.setNegativeButton(getString(R.string.tip_YesBtn),
                (dialog, which) -> { //执行删除，并退出选择模式
                    adapter.deleteSelected();
                    setSelectMode(false);
                });
        // A null listener means "no" just dismisses the dialog.
        builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public final void layoutButtons() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        // Sizes derive from the display, e.g. W=2000, H=1000 gives margin 20, button 90, padX 130
        // and btnY 60. That places back at x 130, the icon at 240, select at 1780 and delete at
        // 1650.
        float margin = H * 0.02f;
        float btnSize = H * 0.09f;
        // Buttons never shrink below 40 pixels on short screens.
        if (btnSize < 40f) btnSize = 40f;

        float padX   = W * 0.065f;
        float rightX = W - padX;
        float btnY   = H * 0.06f;

        ViewUtils.setFrame(padX,                    btnY, btnSize, btnSize, backButton);
        ViewUtils.setFrame(padX + btnSize + margin, btnY, btnSize, btnSize, photoIcon);
        ViewUtils.setFrame(rightX - btnSize,        btnY, btnSize, btnSize, selectButton);
        ViewUtils.setFrame(rightX - btnSize * 2 - margin * 2,    btnY, btnSize, btnSize, deleteButton);

        float top = btnY + btnSize;
        // With the numbers above, top is 150, gridH is 1000-150-40=810 and gridW is 1800, so the
        // grid sits at x 100, y 170.
        float gridH = H - top - (margin * 2);
        float gridW = W * 0.9f;
        ViewUtils.setFrame((W - gridW) / 2, top + margin, gridW, gridH, filesGridView);
        // Spacing is 2% of the grid height, so 810*0.6/30 = 16.2, truncated to 16 pixels both
        // ways.
        int spacing = (int)(gridH * 0.6 / 30);
        filesGridView.setHorizontalSpacing(spacing);
        filesGridView.setVerticalSpacing(spacing);

        adapter.setItemSize(gridW);
    }

    public final void setSelectMode(boolean selectMode) {
        // The adapter is updated first so that hasSelection below reflects the new mode.
        adapter.setSelectMode(selectMode);
        selectButton.setImageResource(selectMode
                ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
        setDeleteEnabled(adapter.hasSelection());
    }

    public final void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        deleteButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only calls through. The layout is not recomputed here, so positions stay as computed in
        // onCreate.
        super.onConfigurationChanged(newConfig);
    }
}
