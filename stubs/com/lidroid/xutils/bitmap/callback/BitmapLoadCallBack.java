/*
 * Our stand-in for xUtils 2's BitmapLoadCallBack: when given to BitmapUtils.display, the view is left
 * alone and these methods get the result, on the main thread.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack {

    public abstract void onLoadCompleted(View container, String uri, Bitmap bitmap,
            BitmapDisplayConfig config, BitmapLoadFrom from);

    /** drawable is the config's load-failed drawable, null when there is none. */
    public abstract void onLoadFailed(View container, String uri, Drawable drawable);

    /** Bytes read so far of total, for a download whose size is known. */
    public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
    }
}
