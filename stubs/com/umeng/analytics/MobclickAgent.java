/* Plain stand-in for the analytics SDK's agent: page statistics are an outside service, nothing is sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setDebugMode(boolean debug) {
    }

    /**
     * In the SDK, onResume and onPause pair to time sessions.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
