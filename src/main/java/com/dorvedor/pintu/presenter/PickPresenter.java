/*
 * Loads images through DirectoryLoader and groups the cursor rows into directories keyed by bucket
 * id. A directory holding every photo is put first. view.loading runs before the loader starts.
 * Each time the loader delivers a cursor, the view then gets either error or a fresh showData
 * list. The view is cast to FragmentActivity to reach its loader manager, so only an activity can
 * serve as the view.
 */
package com.dorvedor.pintu.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dorvedor.pintu.model.photo.Directory;
import com.dorvedor.pintu.model.photo.Photo;
import com.dorvedor.pintu.utils.DirectoryLoader;
import com.dorvedor.pintu.view.IPickView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the images through DirectoryLoader and groups them into directories for the pick screen.
 * The view must be a FragmentActivity.
 */
public class PickPresenter {

    private IPickView view;

    public PickPresenter(IPickView view) {
        this.view = view;
    }

    public void start() {
        view.loading();
        // Throws ClassCastException when the IPickView is not a FragmentActivity.
        final FragmentActivity activity = (FragmentActivity) view;
        // initLoader with id 0 reuses an existing loader with that id, such as one kept across a
        // configuration change, and delivers its last cursor again.
        activity.getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new DirectoryLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // A null cursor reports an error, and showData is not called for that delivery.
                if (data == null) {
                    view.error("加载图片失败");
                    return;
                }
                // The loader owns the cursor, so it is read but not closed.
                Directory all = new Directory("所有图片");
                Map<String, Directory> dirs = new LinkedHashMap<>();
                int pathColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int bucketIdColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int nameColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                // Rewinds first, because a cursor delivered again may already sit past its last
                // row.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String path = data.getString(pathColumn);
                    String bucketId = data.getString(bucketIdColumn);
                    String name = data.getString(nameColumn);
                    // Grouping uses the bucket id, not the display name, so two folders with the
                    // same name stay separate.
                    Directory dir = dirs.get(bucketId);
                    if (dir == null) {
                        dir = new Directory(name);
                        dirs.put(bucketId, dir);
                    }
                    Photo photo = new Photo(path);
                    // The same Photo object goes into its folder and into the all-photos
                    // directory.
                    dir.getPhotos().add(photo);
                    all.getPhotos().add(photo);
                }
                ArrayList<Directory> list = new ArrayList<>();
                // All-photos comes first, then the folders in the order their first photo
                // appeared. Rows in buckets A, B, A give [all (3), A (2), B (1)].
                list.add(all);
                list.addAll(dirs.values());
                view.showData(list);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }
}
