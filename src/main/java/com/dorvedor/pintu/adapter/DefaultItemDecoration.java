/*
 * Gives every RecyclerView item half the space on each side, so two neighbours end up a full space
 * apart.
 */
package com.dorvedor.pintu.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every grid item.
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public DefaultItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: a space of 9 gives 4 per side, so neighbours sit 8 apart and the outer
        // edge gets 4.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
