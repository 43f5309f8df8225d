/*
 * Only a whole-string match passes, so a leading +86, spaces or dashes make the result false, as
 * does null.
 */
package com.welrinia.common.util;

import java.util.regex.Pattern;

public class ValidateUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 11位手机号，1开头，第二位3-9
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
