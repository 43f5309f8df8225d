/*
 * Watches the system's close-dialogs broadcast and turns its reason extra into home-press or
 * recent-apps callbacks. setOnHomePressedListener must run before startWatch, because it creates
 * the receiver that startWatch registers. stopWatch then unregisters that same receiver after a
 * matching startWatch.
 */
package com.welrinia.cpicprivatedoctor.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：系统关闭对话框的广播，reason 为 homekey（按下）或 recentapps（长按）
 */
public class HomeListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mRecevier;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeListener(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mRecevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other reason, or none at all, gets no callback; calling equals on the
                // constant keeps a missing extra from throwing.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        mContext.registerReceiver(mRecevier, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mRecevier);
    }
}
