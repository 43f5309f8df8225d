/* Plain stand-in for the analytics SDK's configuration (no served version has these members): statistics are an outside service, nothing is kept. */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    /**
     * The SDK uses this key to identify the app in reports.
     */
    public static void setAppkey(Context context, String key) {
    }

    public static void setChannel(String ch) {
    }
}
