/*
 * Wraps View.postOnAnimation, which runs the runnable on the next animation frame, in a class
 * marked for API 16.
 */
package com.welrinia.common.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
         view.postOnAnimation(r);
    }
}
