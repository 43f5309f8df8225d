/*
 * Validation and connectivity helpers for push registration; isConnected only delegates to
 * NetStatusUtils.
 */
package com.welrinia.cpicprivatedoctor.push;

import android.content.Context;
import android.text.TextUtils;

import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;

import java.util.regex.Pattern;

public class PushUtils {
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    /**
     * 别名、标签只允许汉字、字母、数字和 _@!#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String s) {
        // Null and empty fail before the regex runs; a space or comma anywhere fails the whole
        // string, since matches needs every character to be allowed.
        return !TextUtils.isEmpty(s) && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        return NetStatusUtils.isNetworkConnected(context);
    }
}
