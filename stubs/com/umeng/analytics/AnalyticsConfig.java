/*
 * Plain stand-in for the analytics SDK's configuration (no served version has these members):
 * it only keeps the key and channel it is given.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    static String appkey;
    static String channel;

    public static void setAppkey(Context context, String key) {
        appkey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }
}
