/*
 * Static shortcuts for showing confirm-style alerts through NiftyDialogBuilder. Each public
 * overload resolves its text and button labels, from resources where given ids, and passes them to
 * commHandle. commHandle builds the dialog with the dialog_untran style, applies an optional
 * effect and shows it. The overloads differ only in the labels and callbacks they pass: confirm
 * and cancel, a lone OK or I-know button, or an OK label chosen by the caller.
 */
package com.welrinia.common.util;

import android.content.Context;

import com.welrinia.R;
import com.welrinia.common.dialog.NiftyDialogBuilder;
import com.welrinia.common.dialog.NiftyDialogBuilder.OnToastBtnClicked;
import com.welrinia.common.effects.Effectstype;

/**
 * Alert Toast弹出层
 */
public class AlertUtils {

    /**
     * Does nothing when context is null; every caller here passes -1 for imgResId, and a null
     * effType skips setEffectType.
     */
    private static void commHandle(
            Context context,
            String txtStr,
            int imgResId,
            String okBtnLableTxt,
            String cancelLableTxt,
            OnToastBtnClicked okFun,
            OnToastBtnClicked cancelFun,
            Effectstype effType) {
        if (null != context) {
            NiftyDialogBuilder dialog = new NiftyDialogBuilder(context, R.style.dialog_untran);
            if (null != effType) {
                dialog.setEffectType(effType);
            }
            dialog.advShowAlert(
                    txtStr, imgResId,
                    okBtnLableTxt,
                    cancelLableTxt,
                    okFun, cancelFun);
        }
    }

    /**
     * alert框 确认/取消
     *
     * @param context
     * @param strId
     * @param done
     */
    public static void alert(Context context, int strId, OnToastBtnClicked done) {
        // context is used for string lookups before commHandle's null check, so it must not be
        // null in this and every other public overload.
        commHandle(context, context.getString(strId), -1, context.getString(R.string.confirm), context.getString(R.string.cancel), done, null, null);
    }

    /**
     * alert框 确认/取消,可以传参效果类型
     *
     * @param context
     * @param strId
     * @param done
     * @param effType
     */
    public static void alert(Context context, int strId, OnToastBtnClicked done, Effectstype effType) {
        // Same labels as the plain alert, with the chosen effect applied to the builder before the
        // dialog is shown.
        commHandle(context, context.getString(strId), -1, context.getString(R.string.confirm), context.getString(R.string.cancel), done, null, effType);
    }

    /**
     * alert框 确认 无取消
     *
     * @param context
     * @param info
     * @param done
     */
    public static void alertConfirm(Context context, String info, OnToastBtnClicked done) {
        // The null cancel label is what separates these single-button variants from alert, which
        // always passes the cancel string.
        commHandle(context, info, -1, context.getString(R.string.ok), null, done, null, null);
    }

    /**
     * alert框 确认 无取消
     *
     */
    public static void alertConfirm(Context context, int strId, OnToastBtnClicked done) {
        commHandle(context, context.getString(strId), -1, context.getString(R.string.ok), null, done, null, null);
    }

    /**
     * alert框 确认/取消
     *
     */
    public static void alert(Context context, int strId, OnToastBtnClicked done, OnToastBtnClicked cancel) {
        // The only overload that wires a cancel callback; all the others pass null for it.
        commHandle(context, context.getString(strId), -1, context.getString(R.string.confirm), context.getString(R.string.cancel), done, cancel, null);
    }

    /**
     * alert框 我知道了
     *
     * @param context
     * @param info
     * @param done
     */
    public static void alertIKnow(Context context, String info, OnToastBtnClicked done) {
        // Uses the ikonwn string as the lone button label, with no cancel label.
        commHandle(context, info, -1, context.getString(R.string.ikonwn), null, done, null, null);
    }

    /**
     * alert框 确认/取消
     *
     * @param context
     * @param alertInfo
     * @param done
     */
    public static void alert(Context context, String alertInfo, OnToastBtnClicked done) {
        commHandle(context, alertInfo, -1, context.getString(R.string.confirm), context.getString(R.string.cancel), done, null, null);
    }

    /**
     * alert框 确认/取消
     *
     * @param context
     * @param alertInfo
     * @param done
     */
    public static void alert(Context context, String alertInfo, String okButton, OnToastBtnClicked done) {
        // okButton is used as given, while the cancel label still comes from resources.
        commHandle(context, alertInfo, -1, okButton, context.getString(R.string.cancel), done, null, null);
    }

    public static void alert(Context context, String alertInfo, int okButton, OnToastBtnClicked done) {
        // Same as the overload above, but okButton is a string resource id resolved here.
        commHandle(context, alertInfo, -1, context.getString(okButton), context.getString(R.string.cancel), done, null, null);
    }
}
