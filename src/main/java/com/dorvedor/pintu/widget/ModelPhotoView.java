/*
 * A cell that holds a zoomable, rotatable photo and a second image, model_view, from the
 * super_view layout; the model image can be set from the model_src XML attribute. Tapping the
 * photo selects the cell and posts a sticky FilterEvent carrying the cached unfiltered bitmap. A
 * long press starts a plain-text drag of the PhotoView. onDrag swaps photos with other cells on
 * drop and clears the cache on both cells when their photo changed. Only the photo layer takes
 * part in drags.
 */
package com.dorvedor.pintu.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvedor.pintu.R;
import com.dorvedor.pintu.event.FilterEvent;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ModelPhotoView extends FrameLayout implements View.OnDragListener {
    /**
     * Text of the drag clip's item; nothing in this class reads it back.
     */
    public static final String DRAG_ITEM_TAG = "drag_item";
    private static final String TAG = "ModelPhotoView";
    public PhotoView mPhotoView;
    public ImageView mModelView;
    public PhotoViewAttacher attacher;
    /**
     * Unfiltered photo sent with filter events; null until the first tap and reset when a drag
     * brings in a different photo.
     */
    public Bitmap firstBitmap;
    /** The photo this cell showed when a drag of it began. */
    public Bitmap dragStartBitmap;

    public ModelPhotoView(@NonNull Context context) {
        this(context, null);
    }

    public ModelPhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModelPhotoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run first, since the model_src drawable is set on mModelView, which init
        // creates.
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ModelPhotoView);
        //设置图片
        try {
            Drawable drawable = typedArray.getDrawable(R.styleable.ModelPhotoView_model_src);
            // A missing model_src gives null, leaving whatever image the layout set.
            if (drawable != null) {
                mModelView.setImageDrawable(drawable);
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached after success or after a caught OutOfMemoryError.
        typedArray.recycle();
    }

    void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.super_view, this);
        mPhotoView = (PhotoView) view.findViewById(R.id.photo_view);
        mModelView = (ImageView) view.findViewById(R.id.model_view);
        // Only the photo layer listens for drags, so the model image is never a drop target and
        // never swapped.
        mPhotoView.setOnDragListener(this);
        attacher = new PhotoViewAttacher(mPhotoView);
        attacher.setRotatable(true);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Only ever selects: unlike AutoPhotoView it neither toggles nor clears other
                // cells. Drag exit and end events deselect the cell again.
                setSelected(true);
                if (firstBitmap == null) {
                    firstBitmap = getImage();
                }
                EventBus.getDefault().postSticky(new FilterEvent(mPhotoView, firstBitmap));
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
        attacher.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                ClipData.Item item = new ClipData.Item(DRAG_ITEM_TAG);
                ClipData mClipData = new ClipData("drag_data", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                ImageView imageView = (ImageView) view;
                // The shadow is built from view, the same object as imageView, which also travels
                // as local state.
                imageView.startDrag(mClipData, new DragShadowBuilder(view), imageView, 0);
                imageView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                return true;
            }
        });
    }

    /**
     * Loads a resource into the photo layer; setModelImage sets the model layer separately.
     */
    public void setImage(int resId) {
        if (mPhotoView != null) {
            mPhotoView.setImageResource(resId);
        }
    }

    public void setModelImage(int resId) {
        if (mModelView != null) {
            mModelView.setImageResource(resId);
        }
    }

    public Bitmap getImage() {
        return ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
    }

    /**
     * Same BitmapDrawable requirement as getImage, applied to the model layer.
     */
    public Bitmap getModelImage() {
        return ((BitmapDrawable) mModelView.getDrawable()).getBitmap();
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {
                // Only the drag source records its photo, for the comparison in ACTION_DRAG_ENDED.
                if (event.getLocalState() == v) {
                    dragStartBitmap = getImage();
                }
                // Accepting here is what makes the later events of this drag reach the view.
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    result = true;
                } else {
                    result = false;
                }
            }
            break;
            case DragEvent.ACTION_DRAG_ENTERED: {
                setSelected(true);
                result = true;
            }
            break;
            case DragEvent.ACTION_DRAG_EXITED: {
                setSelected(false);
                result = true;
            }
            break;
            case DragEvent.ACTION_DRAG_LOCATION:
                result = true;
                break;
            case DragEvent.ACTION_DROP: {
                // Swap the bitmaps of the dragged view and the drop target
                ImageView view = (ImageView) event.getLocalState();
                // Example: the source shows pA and this cell pB. After the swap the source shows
                // pB and this cell pA; a drop on the source itself changes nothing.
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                view.setImageBitmap(getImage());
                ((ImageView) v).setImageBitmap(bitmap);
                // A photo from another cell no longer matches the cached original.
                if (view != v) {
                    firstBitmap = null;
                }
                result = true;
            }
            break;
            // Also reaches the source cell, which gets no ACTION_DROP when the drop lands on
            // another cell; it resets its cache if its bitmap differs from the one it recorded.
            case DragEvent.ACTION_DRAG_ENDED: {
                setSelected(false);
                // A drop on another cell gave the dragged cell that cell's photo.
                if (event.getLocalState() == v && getImage() != dragStartBitmap) {
                    firstBitmap = null;
                }
                result = true;
            }
            break;
            default:
                break;
        }
        // False only for unlisted actions or a clip without text/plain at start.
        return result;
    }
}
