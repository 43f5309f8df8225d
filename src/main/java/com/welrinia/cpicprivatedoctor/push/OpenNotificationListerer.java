/*
 * PushManagerImpl calls this back with the message bean when a push notification is opened.
 */
package com.welrinia.cpicprivatedoctor.push;

/**
 * 点击notifiction回调接口
 */
public interface OpenNotificationListerer {
    void openNotification(PushMessageBean messageBean);
}
