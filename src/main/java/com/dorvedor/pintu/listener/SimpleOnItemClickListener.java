package com.dorvedor.pintu.listener;

import android.view.View;

/**
 * An OnItemClickListener that does nothing, for callers to override.
 */
public class SimpleOnItemClickListener implements OnItemClickListener {
    @Override
    public void onItemClick(View v, String path) {
    }
}
