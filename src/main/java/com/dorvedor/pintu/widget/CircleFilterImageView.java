/*
 * A circular image cell that takes part in the same drag-and-drop photo swap and filter events as
 * the other cells, with an optional border read from XML attributes. A click toggles its selection
 * and posts a sticky FilterEvent carrying the cached unfiltered bitmap. A long press starts a
 * plain-text drag with the CircleImageView as local state. onDrag swaps bitmaps on drop and clears
 * the cache on both cells when their photo changed. Unlike AutoPhotoView, a click does not
 * deselect other cells.
 */
package com.dorvedor.pintu.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvedor.pintu.R;
import com.dorvedor.pintu.event.FilterEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class CircleFilterImageView extends FrameLayout implements View.OnDragListener {
    private Context mContext;
    /**
     * Null until the first click; cleared whenever a drag leaves a different photo in this cell.
     */
    private Bitmap firstBitmap;
    /** The photo this cell showed when a drag of it began. */
    private Bitmap dragStartBitmap;
    public CircleImageView mCircleImageView;

    public CircleFilterImageView(@NonNull Context context) {
        this(context, null);
    }

    public CircleFilterImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFilterImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before the attributes are read, because the border is applied to
        // mCircleImageView, which init creates.
        init(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFilterImageView);
        float borderSize = typedArray.getDimension(R.styleable.CircleFilterImageView_border_size, 0);
        // A size of 0, the default when the attribute is absent, skips both border width and
        // colour and leaves the view's own settings. The float is truncated, so 2.75px becomes a
        // 2px border.
        if (borderSize != 0) {
            mCircleImageView.setBorderWidth((int) borderSize);
            int defaultColor = getResources().getColor(R.color.default_circle_indicator_stroke_color);
            // The colour attribute is only read when a nonzero size is given.
            int color = typedArray.getColor(R.styleable.CircleFilterImageView_border_stroke_color, defaultColor);
            mCircleImageView.setBorderColor(color);
        }
        // Recycling hands the TypedArray back; it must not be used afterwards.
        typedArray.recycle();
    }

    void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.circle_filter_image_view, this);
        mCircleImageView = (CircleImageView) view.findViewById(R.id.civ_content);
        mCircleImageView.setOnDragListener(this);
        mCircleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles rather than always selecting, so a second click deselects; other cells
                // keep their state.
                setSelected(!isSelected());
                // The original bitmap is captured on the first click after the cell gets its photo,
                // so later filter events still start from the unfiltered image.
                if (firstBitmap == null) {
                    firstBitmap = getImage();
                }
                EventBus.getDefault().postSticky(new FilterEvent(mCircleImageView, firstBitmap));
            }
        });
        mCircleImageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipData.Item item = new ClipData.Item("drag_item_two");
                ClipData mClipData = new ClipData("drag_data_template_two", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                ImageView imageView = (ImageView) view;
                // Passing the CircleImageView as local state lets ACTION_DRAG_STARTED recognise
                // the source and ACTION_DROP read its drawable.
                imageView.startDrag(mClipData, new View.DragShadowBuilder(imageView), imageView, 0);
                imageView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                return true;
            }
        });
    }

    /**
     * Requires a BitmapDrawable in the CircleImageView: any other drawable fails the cast, and an
     * empty view throws on getBitmap.
     */
    public Bitmap getImage() {
        return ((BitmapDrawable) mCircleImageView.getDrawable()).getBitmap();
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
                // The local state may be a PhotoView from another cell class, since all cells use
                // text/plain clips; both are ImageViews, so the cast holds. Example: dragged pA
                // onto this cell's pB gives the source pB and this cell pA.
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
            // Also reaches the source cell, which gets no ACTION_DROP when the drop lands
            // elsewhere; if it now shows a different bitmap than it recorded, its cache is reset.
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
        return result;
    }
}
