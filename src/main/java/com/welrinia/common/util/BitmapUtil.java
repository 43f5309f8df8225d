/*
 * Loads network images through the BitmapUtils image loader and handles photo rotation. The
 * loadImageView overloads all funnel into the six-argument version. It shows the placeholder
 * first, drives an optional percent indicator from the byte progress, and sets the final bitmap or
 * failure drawable on the view before forwarding the event to the caller. getBitmapDegree and
 * rotateBitmapByDegree are used together: read the EXIF angle, then rotate by it.
 */
package com.welrinia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.welrinia.common.view.ProgressImageVIew;

import java.io.IOException;

/**
 * 图片加载与旋转
 */
public class BitmapUtil {

    /**
     * 加载网络图片，加载中和加载失败（包括 url 为空）都显示 defaultRes
     */
    public static void loadImageView(Context context, String url, ImageView imageView, int defaultRes) {
        loadImageView(context, url, imageView, null, defaultRes, null);
    }

    public static void loadImageView(Context context, String url, ImageView imageView,
            ProgressImageVIew progress, int defaultRes) {
        loadImageView(context, url, imageView, progress, defaultRes, null);
    }

    /**
     * 图片由这里设置到 imageView 上，之后再通知 callBack；progress 在加载中显示进度，结束后隐藏。
     * progress、callBack 可为 null
     */
    public static void loadImageView(Context context, String url, final ImageView imageView,
            final ProgressImageVIew progress, int defaultRes, final BitmapLoadCallBack callBack) {
        // The placeholder is set synchronously, so the view never keeps showing its previous
        // picture while the request runs.
        imageView.setImageResource(defaultRes);
        if (progress != null) {
            // The indicator is reset to 0 because the same indicator may still show the percent
            // from an earlier load.
            progress.setCurrentProgress(0);
            progress.setVisibility(View.VISIBLE);
        }
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        // The failure drawable is the same resource as the placeholder, so a failed load leaves
        // the view looking as it did while loading.
        config.setLoadFailedDrawable(context.getResources().getDrawable(defaultRes));
        new BitmapUtils(context).display(imageView, url, config, new BitmapLoadCallBack() {
            @Override
            public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
                if (progress != null) {
                    // The multiplication comes before the division so integer arithmetic keeps
                    // precision. For example, 512 of 2048 bytes gives 100 * 512 / 2048 = 25.
                    progress.setCurrentProgress((int) (100 * current / total));
                }
            }

            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                imageView.setImageBitmap(bitmap);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // The caller is notified only after the view and indicator are updated, so
                // callBack sees the final state.
                if (callBack != null) {
                    callBack.onLoadCompleted(container, uri, bitmap, config, from);
                }
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                imageView.setImageDrawable(drawable);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (callBack != null) {
                    callBack.onLoadFailed(container, uri, drawable);
                }
            }
        });
    }

    /**
     * 只加载，不改 imageView：结果交给 callBack，由调用方设置图片
     */
    public static void loadImage(Context context, ImageView imageView, String url, BitmapLoadCallBack callBack) {
        // A null config leaves every display option at the loader's defaults.
        new BitmapUtils(context).display(imageView, url, null, callBack);
    }

    /**
     * 读取照片 EXIF 里的旋转角度（0、90、180、270），读不到时为 0
     */
    public static int getBitmapDegree(String path) {
        try {
            // A file without the tag yields ORIENTATION_NORMAL. Mirrored or transposed
            // orientations also fall to the default branch and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable or missing file gives 0, so callers simply skip rotation.
            return 0;
        }
    }

    /**
     * 顺时针旋转 degree 度，返回新图
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // A positive angle rotates clockwise on screen. Turning a 400x300 bitmap by 90 produces a
        // 300x400 result.
        matrix.postRotate(degree);
        // filter true smooths the resampled pixels. The input bitmap is not recycled here, so the
        // caller still owns both bitmaps.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
