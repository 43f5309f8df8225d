/*
 * Uses the device's ANDROID_ID as push alias. If that is empty, a dashless UUID is generated once,
 * saved in the uni_alias preferences and reused afterwards.
 */
package com.welrinia.cpicprivatedoctor.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 推送别名：设备标识，没有时生成一个并保存；只含字母和数字
 */
public class UniAlias {

    public static String getAlias(Context context) {
        String alias = DeviceUtil.getDeviceInfo(context);
        if (TextUtils.isEmpty(alias)) {
            alias = context.getSharedPreferences("uni_alias", Context.MODE_PRIVATE).getString("alias", null);
            if (alias == null) {
                alias = UUID.randomUUID().toString().replace("-", "");
                // commit writes before returning, so an immediate second call reads the same
                // alias.
                context.getSharedPreferences("uni_alias", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
            }
        }
        return alias;
    }
}
