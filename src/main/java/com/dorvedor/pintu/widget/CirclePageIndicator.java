/*
 * Draws a centred row of circles, one per page of the attached ViewPager, with the current page's
 * circle filled. setViewPager must be called; until then, or while the pager has no adapter,
 * nothing is drawn. The page count is read on every draw, and onPageSelected records the new page
 * and redraws.
 */
package com.dorvedor.pintu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorvedor.pintu.R;

/**
 * One circle per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 4 dp and the stroke is 1 dp wide. Both outlined and filled circles use the
        // same colour resource.
        mRadius = 4 * density;
        int color = getResources().getColor(R.color.default_circle_indicator_stroke_color);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(color);
        mPaintFill.setColor(color);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // addOnPageChangeListener leaves other listeners on the pager in place.
        viewPager.addOnPageChangeListener(this);
        // Taken from the pager now, because onPageSelected reports only later changes.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float spacing = mRadius * 4;
        // Centres the row, with circle centres 4 radii apart. At density 2 (radius 8) with 3 pages
        // on a 200 px view, the spacing is 32, so x = (200 − 64) / 2 = 68 and the centres sit at
        // 68, 100 and 132.
        float x = (getWidth() - (count - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    /**
     * Scroll progress is ignored; the filled circle moves only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
