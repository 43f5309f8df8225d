/*
 * Declares a single callback that receives a Bitmap once loading finishes.
 */
package com.welrinia.common.interfaces;

import android.graphics.Bitmap;

public interface ILoadBitmapComplete {
    public void onLoadComplete(Bitmap bitmap);
}
