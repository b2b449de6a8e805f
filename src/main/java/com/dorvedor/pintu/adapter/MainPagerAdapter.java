/*
 * PagerAdapter that makes one centre-cropped ImageView per drawable id in the array. It uses that
 * view itself as the page key, so the pager adds and removes exactly the views created here.
 */
package com.dorvedor.pintu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One banner page per drawable id.
 */
public class MainPagerAdapter extends PagerAdapter {

    Context mContext;
    /**
     * Held as passed; its length is the page count, and index i is page i's drawable.
     */
    int[] mContents;

    public MainPagerAdapter(Context context, int[] contents) {
        mContext = context;
        mContents = contents;
    }

    @Override
    public int getCount() {
        return mContents.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the very view it added to the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(mContents[position]);
        // Added here and removed in destroyItem, which receives the same object back from the
        // pager.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
