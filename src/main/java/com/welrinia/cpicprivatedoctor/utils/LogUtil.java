/*
 * Level-gated logging: with LEVEL 1 or 2 both d and e print, with 3 to 5 only e prints, and with 6
 * neither does.
 */
package com.welrinia.cpicprivatedoctor.utils;

import android.util.Log;

/**
 * LEVEL 以上（含）的日志才输出：1 全部，6 关闭
 */
public class LogUtil {
    public static final int DEBUG = 2;
    public static final int ERROR = 5;
    public static int LEVEL = 1;

    public static void d(String tag, String msg) {
        if (LEVEL <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LEVEL <= ERROR) {
            Log.e(tag, msg);
        }
    }
}
