// Stand-in for the PhotoView library (uk.co.senab.photoview), written for this project.
// Takes an ImageView's touches: one-finger pan, pinch zoom, optional two-finger rotation, kept in
// the image matrix on top of a base matrix from the scale type; reports photo taps and long press.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Pan, pinch and rotation build up in a supplementary matrix with no minimum or maximum scale and
 * no edge clamping, and there is no double-tap zoom or fling, unlike the library, which limits
 * zoom, keeps the image in bounds and zooms on double tap.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView mView;
    private final GestureDetector mGestures;
    private final float mSlop;
    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    private final Matrix mDraw = new Matrix();
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean mRotatable;
    private boolean mDragging;
    private OnPhotoTapListener mTapListener;
    private View.OnLongClickListener mLongClickListener;
    // Last touch state: focus x, focus y, span, angle (degrees), pointer count.
    private float[] mLast = new float[5];
    private int mDw = -1;
    private int mDh = -1;

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mGestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX() - mView.getPaddingLeft(), e.getY() - mView.getPaddingTop());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mView);
                }
            }
        });
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        update();
    }

    public void setRotatable(boolean rotatable) {
        mRotatable = rotatable;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Null and MATRIX are silently ignored here, whereas the library rejects MATRIX with an
        // IllegalArgumentException.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
            mScaleType = scaleType;
            update();
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        mGestures.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                update();
                mDragging = false;
                mLast = state(e, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDragging = true;
                mLast = state(e, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mLast = state(e, e.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                move(state(e, -1));
                break;
            default:
                break;
        }
        return true;
    }

    private void move(float[] s) {
        if (s[4] != mLast[4]) {
            mLast = s;
            return;
        }
        float dx = s[0] - mLast[0], dy = s[1] - mLast[1];
        if (!mDragging && Math.hypot(dx, dy) < mSlop) {
            return;
        }
        mDragging = true;
        mSupp.postTranslate(dx, dy);
        if (s[4] > 1) {
            if (mLast[2] > 0 && s[2] > 0) {
                mSupp.postScale(s[2] / mLast[2], s[2] / mLast[2], s[0], s[1]);
            }
            if (mRotatable) {
                mSupp.postRotate(s[3] - mLast[3], s[0], s[1]);
            }
        }
        mLast = s;
        apply();
    }

    // Focus, span and angle of the first two pointers other than skip, in content coordinates.
    private float[] state(MotionEvent e, int skip) {
        float[] p = new float[4];
        int n = 0;
        for (int i = 0; i < e.getPointerCount() && n < 2; i++) {
            if (i != skip) {
                p[2 * n] = e.getX(i) - mView.getPaddingLeft();
                p[2 * n++ + 1] = e.getY(i) - mView.getPaddingTop();
            }
        }
        if (n < 2) {
            return new float[]{p[0], p[1], 0, 0, n};
        }
        float dx = p[2] - p[0], dy = p[3] - p[1];
        return new float[]{(p[0] + p[2]) / 2, (p[1] + p[3]) / 2, (float) Math.hypot(dx, dy),
                (float) Math.toDegrees(Math.atan2(dy, dx)), n};
    }

    private void onTap(float x, float y) {
        if (mTapListener == null) {
            return;
        }
        Drawable d = mView.getDrawable();
        RectF r = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDraw.mapRect(r);
        if (r.width() > 0 && r.height() > 0 && r.contains(x, y)) {
            mTapListener.onPhotoTap(mView, (x - r.left) / r.width(), (y - r.top) / r.height());
        } else {
            mTapListener.onOutsidePhotoTap();
        }
    }

    // Recomputes the base matrix; a drawable of new size also drops the user's pan/zoom/turn.
    private void update() {
        Drawable d = mView.getDrawable();
        int dw = d == null ? 0 : d.getIntrinsicWidth(), dh = d == null ? 0 : d.getIntrinsicHeight();
        if (dw != mDw || dh != mDh) {
            mSupp.reset();
            mDw = dw;
            mDh = dh;
        }
        float vw = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        float vh = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();
        mBase.reset();
        if (dw > 0 && dh > 0 && vw > 0 && vh > 0) {
            float sx = vw / dw, sy = vh / dh, fit = Math.min(sx, sy);
            ImageView.ScaleType t = mScaleType;
            if (t == ImageView.ScaleType.FIT_XY) {
                mBase.setScale(sx, sy);
            } else {
                float s = t == ImageView.ScaleType.CENTER ? 1 : t == ImageView.ScaleType.CENTER_CROP
                        ? Math.max(sx, sy) : t == ImageView.ScaleType.CENTER_INSIDE ? Math.min(1, fit) : fit;
                float at = t == ImageView.ScaleType.FIT_START ? 0 : t == ImageView.ScaleType.FIT_END ? 1 : 0.5f;
                mBase.setScale(s, s);
                mBase.postTranslate((vw - dw * s) * at, (vh - dh * s) * at);
            }
        }
        apply();
    }

    private void apply() {
        mDraw.set(mBase);
        mDraw.postConcat(mSupp);
        mView.setImageMatrix(mDraw);
    }
}
