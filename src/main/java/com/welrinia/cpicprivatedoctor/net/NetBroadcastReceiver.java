/*
 * Forwards every broadcast it receives to the one NetChangedListener set on it, without looking at
 * the intent. When no listener is set, broadcasts are dropped.
 */
package com.welrinia.cpicprivatedoctor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播时通知网络监听类
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    //网络监听类
    private NetChangedListener myListener;

    public void setNetChangedListener(NetChangedListener l) {
        this.myListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (myListener != null) myListener.onNetChanged();
    }
}
