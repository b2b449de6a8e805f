/*
 * A photo cell with zoom and rotation through PhotoViewAttacher and four border images, which
 * swaps photos with other cells by drag and drop. A tap deselects every cell in the shared static
 * list, selects this one and posts a sticky FilterEvent carrying the cell's cached unfiltered
 * bitmap. A long press starts a plain-text drag with the PhotoView as local state. onDrag swaps
 * bitmaps on drop and clears firstBitmap on both cells when their photo changed, so the next tap
 * caches the new photo.
 */
package com.dorvedor.pintu.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvedor.pintu.R;
import com.dorvedor.pintu.event.FilterEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AutoPhotoView extends FrameLayout implements View.OnDragListener {

    private static final String TAG = "AutoPhotoView";

    public ImageView leftBorder;
    public ImageView topBorder;
    public ImageView rightBorder;
    public ImageView bottomBorder;
    public PhotoView mPhotoView;
    public PhotoViewAttacher attacher;
    /**
     * Unfiltered photo sent with each filter event; null means the next tap reads it from the
     * drawable.
     */
    public Bitmap firstBitmap;
    /** The photo this cell showed when a drag of it began. */
    public Bitmap dragStartBitmap;
    /**
     * Shared by every instance; each constructor adds itself and each detach removes it again.
     */
    public static List<AutoPhotoView> mSelectedView = new ArrayList<>();
    public Context mContext;

    public AutoPhotoView(Context context) {
        this(context, null);
    }

    public AutoPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Registers first so clearAllSelected can reach this cell; only onDetachedFromWindow
        // removes it.
        mSelectedView.add(this);
        mContext = context;
        setClickable(true);
        // Inflating with this frame as root attaches the layout's children to it and returns the
        // frame, so the lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.my_photo_view, this);
        leftBorder = (ImageView) view.findViewById(R.id.iv_left);
        topBorder = (ImageView) view.findViewById(R.id.iv_top);
        rightBorder = (ImageView) view.findViewById(R.id.iv_right);
        bottomBorder = (ImageView) view.findViewById(R.id.iv_bottom);
        mPhotoView = (PhotoView) view.findViewById(R.id.iv_content);
        // The listener sits on the PhotoView, not the frame, so in onDrag the v argument is
        // mPhotoView, the same object a long press passes as local state.
        mPhotoView.setOnDragListener(this);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
        attacher = new PhotoViewAttacher(mPhotoView);
        attacher.setRotatable(true);
        attacher.setScaleType(ImageView.ScaleType.FIT_XY);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // While this cell is in the shared list, clearing leaves it unselected, so the
                // toggle on the next line selects it.
                clearAllSelected();
                setSelected(!isSelected());
                // Raises the static flag on DragFrameLayout; nothing in this class lowers it
                // again.
                DragFrameLayout.isDisableDrag = true;
                // The first bitmap seen is cached and kept for later taps until a drag swaps in
                // another photo, so the filter event keeps getting the unfiltered image even after
                // a filter has replaced the drawable.
                if (firstBitmap == null) {
                    firstBitmap = getImage();
                }
                // A sticky post keeps the latest event stored on the default EventBus, so a
                // subscriber registered later still receives it.
                EventBus.getDefault().postSticky(new FilterEvent(mPhotoView, firstBitmap));

            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
        attacher.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The clip is text/plain, which is what every onDrag checks on
                // ACTION_DRAG_STARTED, so this cell, the circle cell and the model cell all accept
                // each other's drags.
                ClipData.Item item = new ClipData.Item("drag_item_two");
                ClipData mClipData = new ClipData("drag_data_template_two", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                ImageView photoView = (ImageView) view;
                // The PhotoView itself is the local state, letting the drop target read its
                // drawable and the source recognise its own drag.
                photoView.startDrag(mClipData, new View.DragShadowBuilder(photoView), photoView, 0);
                // The flag plays the long-press haptic even when haptics are off in system
                // settings.
                photoView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                return true;
            }
        });

    }

    /**
     * Requires a BitmapDrawable in the PhotoView: any other drawable fails the cast, and an empty
     * view throws a NullPointerException on getBitmap.
     */
    public Bitmap getImage() {
        return ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
    }

    /**
     * Clears the selected state of all four borders together; showBorder sets it on all four.
     */
    public void hideBorder() {
        leftBorder.setSelected(false);
        topBorder.setSelected(false);
        rightBorder.setSelected(false);
        bottomBorder.setSelected(false);
    }

    public void showBorder() {
        leftBorder.setSelected(true);
        topBorder.setSelected(true);
        rightBorder.setSelected(true);
        bottomBorder.setSelected(true);
    }


    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Stays false for actions not listed below.
        boolean result = false;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {
                // Only the cell whose PhotoView started the drag records its current photo, so
                // ACTION_DRAG_ENDED can tell whether the drop replaced it.
                if (event.getLocalState() == v) {
                    dragStartBitmap = getImage();
                }
                // Returning true is what makes the system send this view the later events of the
                // drag; a clip without text/plain opts out.
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    result = true;
                } else {
                    result = false;
                }
            }
            break;
            case DragEvent.ACTION_DRAG_ENTERED: {
                // Highlights the frame, not the PhotoView, while the drag hovers over it.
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
                // Example: cell A shows pA and is dropped on cell B showing pB. Here view is A's
                // PhotoView, so A gets pB and B gets pA. A drop on the source itself sets the same
                // bitmap back.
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
            // Sent to every view that accepted ACTION_DRAG_STARTED, including the source, which
            // gets no ACTION_DROP when the drop lands on another cell.
            case DragEvent.ACTION_DRAG_ENDED: {
                setSelected(false);
                // A drop on another cell gave the dragged cell that cell's photo.
                if (event.getLocalState() == v && getImage() != dragStartBitmap) {
                    // Continuing the example, A recorded pA at start and now shows pB, so its
                    // cache is dropped and its next tap caches pB.
                    firstBitmap = null;
                }
                result = true;
            }
            break;
            default:
                break;
        }
        return result;
    }

    /**
     * Walks the shared static list, so it deselects every registered cell, wherever it sits, not
     * only this frame's siblings.
     */
    void clearAllSelected() {
        for (AutoPhotoView model : mSelectedView) {
            model.setSelected(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSelectedView != null) {
            mSelectedView.remove(this);
        }
    }
}
