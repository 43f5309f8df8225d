/*
 * NetBroadcastReceiver calls this back whenever it receives any broadcast.
 */
package com.welrinia.cpicprivatedoctor.net;

public interface NetChangedListener {
    void onNetChanged();
}
