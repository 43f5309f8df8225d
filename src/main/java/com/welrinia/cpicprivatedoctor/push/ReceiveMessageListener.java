/*
 * PushManagerImpl calls this back with each custom push message that PushBroadcastReceiver parses.
 */
package com.welrinia.cpicprivatedoctor.push;

public interface ReceiveMessageListener {
    void receiveMessageListener(PushMessageBean messageBean);
}
