/*
 * Turns JPush broadcasts into a PushMessageBean and hands it to the push manager, which then calls
 * whatever listener the app has registered. The intent's action picks the route. A custom message
 * goes to receiveMessage. A received notification first records its id on the manager and then
 * goes to receiveNotification. An opened notification goes to openNotification. Intents with any
 * other action are ignored.
 */
package com.welrinia.cpicprivatedoctor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PushBroadcastReceiver extends BroadcastReceiver {
    private PushInterface mPushInterface;
    /**
     * One bean serves every broadcast this receiver instance handles, so any field a branch does
     * not set keeps the value the bean already held. For example, the opened branch never sets the
     * notification id.
     */
    private PushMessageBean messageBean = PushMessageBean.newInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is fetched lazily because a Context is first available here. Calling
        // newInstance also replaces the manager's stored context with this one.
        if (mPushInterface == null) mPushInterface = PushManagerImpl.newInstance(context);
        Bundle bundle = intent.getExtras();
        // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
        if (PushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            messageBean.setMessage(bundle.getString(PushInterface.EXTRA_MESSAGE));
            messageBean.setExtras(bundle.getString(PushInterface.EXTRA_EXTRA));
            messageBean.setTitle(bundle.getString(PushInterface.EXTRA_NOTIFICATION_TITLE));
            messageBean.setContent(bundle.getString(PushInterface.EXTRA_ALERT));
            Log.e("推送自定义消息：\t\t\t ",messageBean.toString());
            mPushInterface.receiveMessage(messageBean);
        } else if (PushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The id is stored on the manager before the listener runs, so getNotificationId
            // already returns it inside receiveNotification.
            int notifactionId = bundle.getInt(PushInterface.EXTRA_NOTIFICATION_ID);
            mPushInterface.setNotificatoinId(notifactionId);
            messageBean.setNotifactionId(notifactionId);
            messageBean.setMessage(bundle.getString(PushInterface.EXTRA_MESSAGE));
            messageBean.setExtras(bundle.getString(PushInterface.EXTRA_EXTRA));
            messageBean.setTitle(bundle.getString(PushInterface.EXTRA_NOTIFICATION_TITLE));
            messageBean.setContent(bundle.getString(PushInterface.EXTRA_ALERT));
            Log.e("推送通知：\t\t\t ",messageBean.toString());
            mPushInterface.receiveNotification(messageBean);
        } else if (PushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            messageBean.setTitle(bundle.getString(PushInterface.EXTRA_NOTIFICATION_TITLE));
            messageBean.setContent(bundle.getString(PushInterface.EXTRA_ALERT));
            messageBean.setMessage(bundle.getString(PushInterface.EXTRA_MESSAGE));
            messageBean.setExtras(bundle.getString(PushInterface.EXTRA_EXTRA));
            Log.e("推送通知：\t\t\t ",messageBean.toString());
            mPushInterface.openNotification(messageBean);
        }
    }
}
