package com.dorvedor.pintu.event;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A photo cell was tapped: the view that filters apply to and its unfiltered bitmap.
 */
public class FilterEvent {

    private final ImageView view;
    private final Bitmap original;

    public FilterEvent(ImageView view, Bitmap original) {
        this.view = view;
        this.original = original;
    }

    public ImageView getView() {
        return view;
    }

    public Bitmap getOriginal() {
        return original;
    }
}
