/*
 * Builds a loading dialog with a fixed style and layout. createDialog is the only way to get one,
 * since the constructor is private. setMessage finds the text view inside that layout and returns
 * the dialog so calls can be chained.
 */
package com.welrinia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welrinia.R;

/**
 * 居中显示的加载中对话框：转圈加一行提示文字。
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        // The content must be set before setMessage is called, or the text view lookup finds
        // nothing.
        dialog.setContentView(R.layout.customview_progressdialog_customprogressdialog);
        return dialog;
    }

    public CustomProgressDialog setMessage(String strMessage) {
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
        return this;
    }
}
