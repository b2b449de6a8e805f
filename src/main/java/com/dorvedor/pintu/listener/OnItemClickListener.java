/*
 * Reports a clicked view together with its item's path.
 */
package com.dorvedor.pintu.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, String path);
}
