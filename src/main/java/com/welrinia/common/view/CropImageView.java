/*
 * Shows a picture scaled to fit and centred, with a movable, resizable crop box on top.
 * setImageUri decodes a downsampled bitmap; layoutCrop, run whenever the bitmap or view size
 * changes, computes the image rectangle and resets the box. Touch events drag either the whole box
 * or one corner, always clamped to the image. getCropImageStrPath maps the box back to bitmap
 * pixels and writes them out. Those are pixels of the loaded, possibly downsampled bitmap, and all
 * rectangles are in view coordinates.
 */
package com.welrinia.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片控件：图片居中适应显示，上面一个裁剪框，拖框内移动、拖四角缩放（不小于最小尺寸、不出图片）。
 * getCropImageStrPath 把框内的原图像素写成 JPEG 文件并返回路径。
 */
public class CropImageView extends View {
    private static final int MAX_SIDE = 1280; // 载入图片的最长边，防止内存过大

    private Bitmap mBitmap;
    /** 图片在控件中的显示区域 */
    private final RectF mImageRect = new RectF();
    /** 裁剪框（控件坐标） */
    private final RectF mCropRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The minimum crop size is in view pixels, and it is 0 until setMinCrop is called.
     */
    private int mMinCropWidth, mMinCropHeight;
    private int mTouchSlop;
    /** 0 移动整个框，1~4 左上、右上、左下、右下角，-1 无 */
    private int mDragMode = -1;
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner hit radius is 24 dp; at density 3 that is 72 px.
        mTouchSlop = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setMinCrop(int width, int height) {
        mMinCropWidth = width;
        mMinCropHeight = height;
    }

    public void setImagePath(String path) {
        setImageUri(Uri.fromFile(new File(path)));
    }

    public void setImageUri(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size can be chosen before
            // any pixels are allocated.
            opts.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = sampleSize(opts);
            opts.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            // A fresh stream is needed because the first one was consumed. If decoding returns
            // null, the view ends up with no image.
            setBitmap(BitmapFactory.decodeStream(in, null, opts));
            in.close();
        } catch (Exception e) {
            // On failure the earlier bitmap, if any, is kept.
            e.printStackTrace();
        }
    }

    private static int sampleSize(BitmapFactory.Options opts) {
        int sample = 1;
        // The factor doubles until the longer side fits. For a 4000x3000 image: 4000 > 1280, 2000
        // > 1280, 1000 fits, so the sample size is 4 and the result is 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutCrop();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change recomputes the layout, which also resets any crop box the user had
        // adjusted.
        layoutCrop();
    }

    /** 图片居中适应控件，裁剪框为居中的最大正方形 */
    private void layoutCrop() {
        // Both inputs are needed. setBitmap can run before the first layout and onSizeChanged
        // before any image, and whichever comes second does the work.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // Example: a 1080x1920 view showing a 1000x750 bitmap gives scale min(1.08, 2.56) = 1.08,
        // so the image is drawn at 1080x810 with its top at 555. The box side is 810, centred at
        // (540, 960).
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale, h = mBitmap.getHeight() * scale;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float side = Math.min(w, h) / 2;
        mCropRect.set(mImageRect.centerX() - side, mImageRect.centerY() - side,
                mImageRect.centerX() + side, mImageRect.centerY() + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) return;
        // A null source rectangle draws the whole bitmap scaled into mImageRect.
        canvas.drawBitmap(mBitmap, null, mImageRect, null);
        // 框外变暗，框线白色
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // The top and bottom bands span the full image width, while the side bands span only the
        // box height, so the four shaded areas never overlap.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mPaint);
        canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mPaint);
        canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mCropRect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Corners are checked first, so a touch near a corner resizes instead of moving the
            // box.
            mDragMode = hitCorner(x, y);
            if (mDragMode == -1 && mCropRect.contains(x, y)) {
                mDragMode = 0;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The delta is taken from the previous event, because mLastX and mLastY are updated
            // after every event below.
            float dx = x - mLastX, dy = y - mLastY;
            RectF r = mCropRect;
            if (mDragMode == 0) {
                // The move is clamped so the box stays inside the image. For example, with 10 px
                // left before the right edge, dragging +30 moves the box only 10.
                dx = Math.max(mImageRect.left - r.left, Math.min(mImageRect.right - r.right, dx));
                dy = Math.max(mImageRect.top - r.top, Math.min(mImageRect.bottom - r.bottom, dy));
                r.offset(dx, dy);
            } else if (mDragMode > 0) {
                // The minimum is capped at the image size so that each clamp range below stays
                // valid even for a small image.
                float minW = Math.min(mMinCropWidth, mImageRect.width());
                float minH = Math.min(mMinCropHeight, mImageRect.height());
                // Modes 1 and 3 move the left edge and modes 2 and 4 the right edge. Each edge
                // stops at the image border and at minW from the opposite edge.
                if (mDragMode == 1 || mDragMode == 3) {
                    r.left = Math.max(mImageRect.left, Math.min(r.right - minW, r.left + dx));
                } else {
                    r.right = Math.min(mImageRect.right, Math.max(r.left + minW, r.right + dx));
                }
                if (mDragMode == 1 || mDragMode == 2) {
                    r.top = Math.max(mImageRect.top, Math.min(r.bottom - minH, r.top + dy));
                } else {
                    r.bottom = Math.min(mImageRect.bottom, Math.max(r.top + minH, r.bottom + dy));
                }
            }
            invalidate();
            break;
        default:
            // Up, cancel and any other action end the drag.
            mDragMode = -1;
            break;
        }
        mLastX = x;
        mLastY = y;
        // Returning true for every event, including touches outside the box, keeps the move events
        // coming for this gesture.
        return true;
    }

    private int hitCorner(float x, float y) {
        // If the box is narrower than twice the slop, a touch can be near both sides; the checks
        // below then prefer top over bottom and left over right.
        boolean left = Math.abs(x - mCropRect.left) < mTouchSlop, right = Math.abs(x - mCropRect.right) < mTouchSlop;
        boolean top = Math.abs(y - mCropRect.top) < mTouchSlop, bottom = Math.abs(y - mCropRect.bottom) < mTouchSlop;
        if (top && left) return 1;
        if (top && right) return 2;
        if (bottom && left) return 3;
        if (bottom && right) return 4;
        return -1;
    }

    /**
     * 把裁剪框内的图片写入缓存目录的 JPEG 文件。
     * @return 文件路径；没有图片或写入失败返回 null
     */
    public String getCropImageStrPath() {
        if (mBitmap == null) return null;
        // The view-to-bitmap factor: a 1000-pixel-wide bitmap drawn 1080 wide gives about 0.926,
        // so view offsets are multiplied by it to get bitmap pixels.
        float scale = mBitmap.getWidth() / mImageRect.width();
        Rect src = new Rect(Math.round((mCropRect.left - mImageRect.left) * scale),
                Math.round((mCropRect.top - mImageRect.top) * scale),
                Math.round((mCropRect.right - mImageRect.left) * scale),
                Math.round((mCropRect.bottom - mImageRect.top) * scale));
        // Clips any rounding overshoot past the bitmap edges before the copy.
        src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
        // The timestamp makes each crop a new file in the app cache directory.
        File file = new File(getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
