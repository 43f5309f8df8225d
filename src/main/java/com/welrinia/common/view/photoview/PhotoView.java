/*
 * Image view that fits its drawable, centered, inside the padded area, then lets the user
 * pinch-zoom between 1x and 3x and drag the zoomed image. The fit lives in mBaseMatrix and is
 * rebuilt on each new drawable or layout change. Gestures only edit mSuppMatrix. applyMatrix
 * combines the two, corrects the offset so the image stays centered or fills the edges, and pushes
 * the result to the view.
 */
package com.welrinia.common.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView：图片先居中适应显示，双指缩放（1到3倍），放大后可拖动。
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;

    /** 居中适应控件的基础矩阵 */
    private final Matrix mBaseMatrix = new Matrix();
    /** 用户缩放、拖动叠加的矩阵 */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The target zoom is clamped to 1..3 and the matrix is scaled by target/scale
                // around the focus; e.g. at 2.5 with a factor of 1.5, the target 3.75 becomes 3,
                // so it scales by 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored while a pinch is active, so the two gestures never both move
                // the image.
                if (!mScaleDetector.isInProgress()) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drawable the event goes to ImageView as usual; otherwise every event is
        // consumed.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    /** 当前相对适应大小的缩放倍数 */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // mSuppMatrix only ever gets uniform scales and translations, so its X scale is the zoom
        // relative to the fitted size.
        return mValues[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        // 父类构造中设置图片时矩阵还未创建
        if (mSuppMatrix == null) return;
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Any zoom and drag is dropped whenever the base is recomputed.
        mSuppMatrix.reset();
        if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            mBaseMatrix.reset();
        } else {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 限制拖动范围：图片比控件小时居中，比控件大时不留空白 */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            // The first pass measures the drawable's bounds on screen to find the correcting
            // shift; the combined matrix is rebuilt below so the shift takes effect.
            mSuppMatrix.postTranslate(fitOffset(rect.left, rect.right, w), fitOffset(rect.top, rect.bottom, h));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float fitOffset(float start, float end, int size) {
        if (end - start <= size) {
            // The image fits, so it is shifted to center: e.g. size 1000 with bounds -100..700
            // gives 200, moving it to 100..900.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // The image is larger but leaves a gap at the start, so it is pulled back to 0: e.g.
            // bounds 50..1550 in 1000 give -50.
            return -start;
        }
        if (end < size) {
            // There is a gap at the end, so the image is pushed to meet the edge: e.g. -600..900
            // in 1000 gives 100.
            return size - end;
        }
        return 0;
    }
}
