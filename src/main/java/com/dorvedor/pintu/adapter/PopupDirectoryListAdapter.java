/*
 * BaseAdapter over a list of Directory objects, with one plain text row per directory showing its
 * name and photo count. The list is held as passed, so changes to it appear only after
 * notifyDataSetChanged.
 */
package com.dorvedor.pintu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvedor.pintu.model.photo.Directory;

import java.util.List;

/**
 * Rows of the folder popup: a folder's name and how many photos it holds.
 */
public class PopupDirectoryListAdapter extends BaseAdapter {

    Context mContext;
    List<Directory> directories;

    public PopupDirectoryListAdapter(Context context, List<Directory> directories) {
        mContext = context;
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Directory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses recycled rows. The root of simple_list_item_1 is a TextView, and the cast
            // below depends on that.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The count is read at bind time; a folder named Camera holding 12 photos shows "Camera
        // (12)".
        Directory directory = getItem(position);
        ((TextView) convertView).setText(directory.getName() + " (" + directory.getPhotos().size() + ")");
        return convertView;
    }
}
