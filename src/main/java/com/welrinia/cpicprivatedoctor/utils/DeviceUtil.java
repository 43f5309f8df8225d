/*
 * Reads the platform's ANDROID_ID setting; the value can be empty, which UniAlias checks for.
 */
package com.welrinia.cpicprivatedoctor.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
