/*
 * Builds the collage editor from two sticky EventBus events. A TemplateBean inflates the template
 * layout into flTemplate and fills each photo cell with a downsampled photo. A FilterEvent names
 * the cell whose bitmap the filter buttons repaint. findCells collects the cells' image views in
 * layout order, so photo order follows cell order. save draws flTemplate into a bitmap and writes
 * it as a JPEG that the media scanner then indexes.
 */
package com.dorvedor.pintu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvedor.pintu.bean.TemplateBean;
import com.dorvedor.pintu.event.FilterEvent;
import com.dorvedor.pintu.widget.AutoPhotoView;
import com.dorvedor.pintu.widget.CircleFilterImageView;
import com.dorvedor.pintu.widget.DragFrameLayout;
import com.dorvedor.pintu.widget.ModelPhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills the chosen template with the chosen photos, applies colour filters to a tapped photo and
 * saves the collage as a JPEG in the public Pictures folder.
 */
public class EditActivity extends CZBaseActivity {

    /**
     * Longest side, in pixels, that a decoded photo may keep; decode doubles its sample size until
     * the longer side divided by it is at most this.
     */
    static final int MAX_PHOTO_SIZE = 1080;

    FrameLayout flTemplate;
    View llFilter;
    /**
     * Image views of the current template's cells, in depth-first layout order; photo path i goes
     * to cell i. Cleared whenever a new template arrives.
     */
    List<ImageView> mCells = new ArrayList<>();
    ImageView mFilterView;
    /**
     * Unfiltered bitmap of the selected cell. Every filter is drawn from it, so filters replace
     * one another instead of stacking.
     */
    Bitmap mOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        flTemplate = (FrameLayout) findViewById(R.id.fl_template);
        llFilter = findViewById(R.id.ll_filter);
        // A cell tapped in an earlier editor belongs to a template that is gone.
        EventBus.getDefault().removeStickyEvent(FilterEvent.class);
        // register at once delivers any sticky TemplateBean or FilterEvent, so flTemplate and
        // llFilter must be found before this line.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTemplateBean(TemplateBean bean) {
        flTemplate.removeAllViews();
        mCells.clear();
        // attachToRoot is true, so the inflated template becomes a child of flTemplate, which
        // findCells then walks.
        LayoutInflater.from(this).inflate(bean.getLayoutID(), flTemplate, true);
        findCells(flTemplate);
        // No cell of the new template is selected yet, so its cells can be dragged.
        DragFrameLayout.isDisableDrag = false;
        List<String> paths = bean.getPaths();
        for (int i = 0; i < mCells.size(); i++) {
            // Paths are reused cyclically when there are more cells than photos: with 3 cells and
            // 2 paths, the cells get paths 0, 1, 0. paths must not be empty, because i % 0 throws
            // ArithmeticException.
            mCells.get(i).setImageBitmap(decode(paths.get(i % paths.size())));
        }
    }

    /**
     * Depth-first. A recognised photo widget contributes its inner image view and is not searched
     * further; any other ViewGroup is searched child by child in index order.
     */
    void findCells(View view) {
        if (view instanceof AutoPhotoView) {
            mCells.add(((AutoPhotoView) view).mPhotoView);
        } else if (view instanceof ModelPhotoView) {
            mCells.add(((ModelPhotoView) view).mPhotoView);
        } else if (view instanceof CircleFilterImageView) {
            mCells.add(((CircleFilterImageView) view).mCircleImageView);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findCells(group.getChildAt(i));
            }
        }
    }

    /**
     * Decodes a photo at a size no larger than a screen needs.
     */
    static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Integer division. A 4000×3000 photo gives 4000/1 and 4000/2 above 1080, then 4000/4 =
        // 1000, which stops the loop at inSampleSize 4 (about 1000×750). Because outWidth and
        // outHeight are -1 when the bounds can't be read, the loop stops at 1 for an unreadable
        // file, and the second decodeFile returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFilterEvent(FilterEvent event) {
        // Both fields are kept until the next FilterEvent. onFilterClick reads both, so it relies
        // on a FilterEvent having arrived first.
        mFilterView = event.getView();
        mOriginal = event.getOriginal();
        // The filter bar appears only once a cell has been reported. onCreate removed any sticky
        // FilterEvent left by an earlier editor, so that stale event can't open it.
        llFilter.setVisibility(View.VISIBLE);
    }

    public void onFilterClick(View view) {
        // A new ColorMatrix is the identity, so a button id not matched below redraws the original
        // unchanged.
        ColorMatrix matrix = new ColorMatrix();
        switch (view.getId()) {
            case R.id.btn_gray:
                // Saturation 0 maps each pixel to a weighted grey, so R, G and B come out equal.
                matrix.setSaturation(0);
                break;
            case R.id.btn_sepia:
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                // postConcat applies this scale after the greying: a grey value g becomes (g,
                // 0.9g, 0.7g), with alpha unchanged.
                tint.setScale(1f, 0.9f, 0.7f, 1f);
                matrix.postConcat(tint);
                break;
            case R.id.btn_invert:
                // Each colour channel becomes 255 minus itself and alpha is kept, so red (255, 0,
                // 0) turns into (0, 255, 255).
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
        }
        // Drawing into a new bitmap leaves mOriginal untouched, so the next filter again starts
        // from the unfiltered photo.
        Bitmap bitmap = Bitmap.createBitmap(mOriginal.getWidth(), mOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(bitmap).drawBitmap(mOriginal, 0, 0, paint);
        mFilterView.setImageBitmap(bitmap);
    }

    public void onEditClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    void save() {
        // Each cell's selected state is cleared before drawing, so selection styling is not drawn
        // into the saved collage.
        for (ImageView cell : mCells) {
            ((View) cell.getParent()).setSelected(false);
        }
        // Uses flTemplate's laid-out size, so it must already be measured; createBitmap throws on
        // a zero width or height.
        Bitmap collage = Bitmap.createBitmap(flTemplate.getWidth(), flTemplate.getHeight(), Bitmap.Config.ARGB_8888);
        flTemplate.draw(new Canvas(collage));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pintu");
        // mkdirs's result is not checked. If the folder can't be made, opening the stream throws
        // FileNotFoundException, an IOException, which shows the failure toast.
        dir.mkdirs();
        File file = new File(dir, "pintu_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 out of 100. Try-with-resources closes the stream whether compress
            // succeeds or throws.
            collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            showToast("保存失败", Toast.LENGTH_SHORT);
            return;
        }
        // Adds the new file to the media store, so gallery queries, including the picker's image
        // loader, can list it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        showToast("已保存到" + file.getAbsolutePath(), Toast.LENGTH_LONG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so a destroyed editor receives no more template or
        // filter events.
        EventBus.getDefault().unregister(this);
    }
}
