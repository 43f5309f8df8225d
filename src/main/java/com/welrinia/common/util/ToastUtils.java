/*
 * Static shortcuts for showing toast-style messages through NiftyDialogBuilder. Every overload
 * resolves its text, from a string resource id or as given, and passes it to commHandle.
 * commHandle builds the dialog with the dialog_untran style and calls advShowToast. Text toasts
 * pass -1 for the image, error toasts the fail drawable and success toasts the success drawable.
 * Each family has variants with and without an OnToastClosed callback.
 */
package com.welrinia.common.util;

import android.content.Context;

import com.welrinia.R;
import com.welrinia.common.dialog.NiftyDialogBuilder;
import com.welrinia.common.dialog.NiftyDialogBuilder.OnToastClosed;

/**
 * Toast 提示
 */
public class ToastUtils {
    /**
     * A null context skips the toast entirely; the two boolean arguments are fixed at true and
     * false for every toast here.
     */
    private static void commHandle(
            Context mContext,
            String infoStr,
            int imgResId,
            OnToastClosed onclose) {
        if (mContext != null) {
            NiftyDialogBuilder dialog = new NiftyDialogBuilder(mContext, R.style.dialog_untran);
            dialog.advShowToast(infoStr, imgResId, true, false, onclose);
        }
    }

    /**
     * 提示框
     *
     * @param strId
     */
    public static void showTextToast(Context context, int strId) {
        // context.getString runs before commHandle's null check, so every int overload needs a
        // non-null context.
        commHandle(context, context.getString(strId), -1, null);
    }

    /**
     * 提示框
     *
     * @param txtStr
     */
    public static void showTextToast(Context context, String txtStr) {
        // The String overloads pass txtStr through unchanged, so a null context is only skipped,
        // not an error.
        commHandle(context, txtStr, -1, null);
    }

    /**
     * 提示框
     *
     * @param strId
     * @param onClose
     */
    public static void showTextToast(Context context, int strId, OnToastClosed onClose) {
        // onClose is handed to the builder, while the overloads without it pass null.
        commHandle(context, context.getString(strId), -1, onClose);
    }

    /**
     * 提示框
     *
     * @param txtStr
     * @param onClose
     */
    public static void showTextToast(Context context, String txtStr, OnToastClosed onClose) {
        commHandle(context, txtStr, -1, onClose);
    }




    /**
     * 错误提示
     *
     * @param strId
     */

    public static void showErrorToast(Context context, int strId) {
        // All error toasts share the wallet_base_result_fail icon, whichever overload is used.
        commHandle(context, context.getString(strId), R.drawable.wallet_base_result_fail, null);
    }

    /**
     * 错误提示
     *
     * @param txtStr
     */

    public static void showErrorToast(Context context, String txtStr) {
        commHandle(context, txtStr, R.drawable.wallet_base_result_fail, null);
    }

    /**
     * 错误提示
     *
     * @param strId
     */

    public static void showErrorToast(Context context, int strId, OnToastClosed onClose) {
        commHandle(context, context.getString(strId), R.drawable.wallet_base_result_fail, onClose);
    }

    /**
     * 错误提示
     *
     * @param txtStr
     */

    public static void showErrorToast(Context context, String txtStr, OnToastClosed onClose) {
        commHandle(context, txtStr, R.drawable.wallet_base_result_fail, onClose);
    }

    /**
     * 成功提示
     *
     * @param strId
     */

    public static void showSuccessToast(Context context, int strId) {
        // All success toasts share the wallet_base_result_success icon; only the text source and
        // callback vary.
        commHandle(context, context.getString(strId), R.drawable.wallet_base_result_success, null);
    }

    /**
     * 成功提示
     *
     * @param strId
     * @param onClose
     */

    public static void showSuccessToast(Context context, int strId, OnToastClosed onClose) {
        commHandle(context, context.getString(strId), R.drawable.wallet_base_result_success, onClose);
    }

    /**
     * 成功提示
     *
     */

    public static void showSuccessToast(Context context, String txtStr) {
        commHandle(context, txtStr, R.drawable.wallet_base_result_success, null);
    }

    /**
     * 成功提示
     *
     */

    public static void showSuccessToast(Context context, String txtStr, OnToastClosed onClose) {
        commHandle(context, txtStr, R.drawable.wallet_base_result_success, onClose);
    }
}
