/*
 * PushManagerImpl calls this back with each received notification that PushBroadcastReceiver
 * parses.
 */
package com.welrinia.cpicprivatedoctor.push;

public interface ReceiveNotificationListener {
    void receiveNotificationListener(PushMessageBean messageBean);
}
