// FrameLayout whose children can be dragged around with one finger while isDisableDrag is false
// (a tapped photo sets it, so its own pan/zoom keep the finger); a tap on empty space clears
// every child's selection and re-enables dragging.
package com.dorvedor.pintu.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragFrameLayout extends FrameLayout {

    public static boolean isDisableDrag;
    private final Rect mRect = new Rect();
    private final int mSlop;
    private View mHit;
    private View mTarget;
    private boolean mDragging;
    private float mDownX, mDownY, mLastX, mLastY;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            down(e);
        } else if (action == MotionEvent.ACTION_MOVE && mTarget != null && !mDragging
                && Math.hypot(e.getX() - mDownX, e.getY() - mDownY) > mSlop) {
            // Taken only past the touch slop, so a plain tap still reaches the child.
            mDragging = true;
            drag(e);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            down(e);
        } else if (action == MotionEvent.ACTION_MOVE && mTarget != null) {
            mDragging = true;
            drag(e);
        } else if (action == MotionEvent.ACTION_UP && mHit == null) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            isDisableDrag = false;
        }
        return true;
    }

    private void down(MotionEvent e) {
        mDownX = mLastX = e.getX();
        mDownY = mLastY = e.getY();
        mHit = childAt(mDownX, mDownY);
        mTarget = isDisableDrag ? null : mHit;
        mDragging = false;
    }

    private void drag(MotionEvent e) {
        mTarget.setTranslationX(mTarget.getTranslationX() + e.getX() - mLastX);
        mTarget.setTranslationY(mTarget.getTranslationY() + e.getY() - mLastY);
        mLastX = e.getX();
        mLastY = e.getY();
    }

    // Topmost visible child whose hit rect (translation included) contains the point.
    private View childAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(mRect);
            if (child.getVisibility() == VISIBLE && mRect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }
}
