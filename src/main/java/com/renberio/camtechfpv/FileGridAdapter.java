/*
 * Backs a four-column GridView of files. setItems wraps each path in a FileItem that carries its
 * selected flag and a thumbnail, which is decoded on first display and then cached. setItemSize
 * sets the cell size that both the layout and the decode subsampling use. In select mode each cell
 * shows a mark that reflects FileItem.selected. deleteSelected removes the marked files from disk
 * and from the list, and removeDeleted drops items whose files were deleted elsewhere, such as the
 * "DelPaths" result of ActPhoto. Every change ends in notifyDataSetChanged so the grid redraws.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.lcfld.zxfly.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.FileUtil;

/** Grid of photo or recording thumbnails with a multi-select mode; deleting removes the files. */
public class FileGridAdapter extends BaseAdapter {

    public static final int COLUMNS = 4;

    public static class FileItem {
        public boolean selected;
        public String path;
        public Bitmap thumb;

        public FileItem(String path) {
            this.path = path;
        }
    }

    public Context context;
    public GridView grid;
    public List<FileItem> items = new ArrayList<>();
    public boolean selectMode = false;
    /**
     * Defaults until setItemSize runs; decode divides by both, so they must stay above zero.
     */
    public int itemW = 200, itemH = 150;

    public FileGridAdapter(Context context, GridView grid) {
        this.context = context;
        this.grid = grid;
        grid.setNumColumns(COLUMNS);
    }

    public void setItems(List<String> paths) {
        items.clear();
        if (paths != null) {
            for (String p : paths) items.add(new FileItem(p));
        }
        notifyDataSetChanged();
    }

    /** Cells share the grid width (less the spacing set before) in 4:3 cells. */
    public void setItemSize(float gridWidth) {
        // For example a 1000 px grid with 8 px spacing gives (1000 - 8 * 3) / 4 = 244 px wide and
        // 244 * 3 / 4 = 183 px high cells.
        itemW = (int) ((gridWidth - grid.getHorizontalSpacing() * (COLUMNS - 1)) / COLUMNS);
        itemH = itemW * 3 / 4;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode clears the selection. */
    public void setSelectMode(boolean on) {
        selectMode = on;
        if (!on) {
            for (FileItem it : items) it.selected = false;
        }
        notifyDataSetChanged();
    }

    /** The caller has already flipped item.selected; this redraws its mark. */
    public void toggleItem(FileItem item) {
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        for (FileItem it : items) {
            if (it.selected) return true;
        }
        return false;
    }

    /** The paths of all the items, in grid order. */
    public ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (FileItem it : items) {
            paths.add(it.path);
        }
        return paths;
    }

    /** Drops the items whose files the viewer deleted. */
    public void removeDeleted(String[] paths) {
        if (paths == null) return;
        // Each returned path drops every item whose path equals it; paths that are not in the grid
        // are ignored.
        List<String> gone = Arrays.asList(paths);
        items.removeIf(it -> gone.contains(it.path));
        notifyDataSetChanged();
    }

    /** Deletes the selected files, and a recording's "<path>.pic" preview, and drops their items. */
    public void deleteSelected() {
        // Removing through the iterator keeps the loop valid while items shrinks; the preview
        // delete runs for every selected item, photos included.
        for (Iterator<FileItem> i = items.iterator(); i.hasNext(); ) {
            FileItem it = i.next();
            if (!it.selected) continue;
            FileUtil.delete(it.path);
            FileUtil.delete(it.path + ".pic");
            i.remove();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is assumed to be one built below, with the image as child 0 and the
        // selection mark as child 1.
        FrameLayout cell = (FrameLayout) view;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setBackgroundColor(0xFF333333);
            cell.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The mark's size comes from itemH when the cell is first built; recycled cells keep
            // that size even if setItemSize later changes itemH.
            cell.addView(new ImageView(context), new FrameLayout.LayoutParams(itemH / 3, itemH / 3, Gravity.TOP | Gravity.END));
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemH));
        FileItem item = items.get(position);
        // The thumbnail is decoded once per FileItem; setItems creates fresh items, so a new list
        // decodes again.
        if (item.thumb == null) {
            // A recording shows its first-frame preview, a photo itself.
            String pic = item.path + ".pic";
            item.thumb = decode(FileUtil.exists(pic) ? pic : item.path);
        }
        ((ImageView) cell.getChildAt(0)).setImageBitmap(item.thumb);
        ImageView mark = (ImageView) cell.getChildAt(1);
        mark.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        mark.setImageResource(item.selected ? R.drawable.selbtn_sel : R.drawable.selbtn_nor);
        return cell;
    }

    /** Decodes the file subsampled to about the cell size. */
    public Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // For a 4000x3000 photo in 244x183 cells this gives min(16, 16) = 16; the decoder rounds a
        // value that is not a power of two down, so 10 would act as 8. If the bounds pass fails,
        // outWidth and outHeight are -1, the quotients drop to 0 and the floor of 1 applies.
        o.inSampleSize = Math.max(1, Math.min(o.outWidth / itemW, o.outHeight / itemH));
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
