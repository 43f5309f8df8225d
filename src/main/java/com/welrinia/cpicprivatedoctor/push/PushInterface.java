/*
 * Describes the push layer the app talks to, which wraps JPush: starting and stopping, alias and
 * tag registration, notification styling and clearing, and three listener hooks. The ACTION_ and
 * EXTRA_ constants re-export JPush's names, so PushBroadcastReceiver can read intents through this
 * interface. The receive and open methods are driven by the broadcast receiver, and the matching
 * set...Listener methods decide who hears about each event.
 */
package com.welrinia.cpicprivatedoctor.push;

import cn.jpush.android.api.JPushInterface;

public interface PushInterface {
    /**
     * 震动模式
     */
    int MODE_VIBRATE = 2;
    /**
     * 静音模式
     */
    int MODE_MUTE = 0;
    /**
     * 响铃模式
     */
    int MODE_RING = 1;
    /**
     * 震动+响铃模式
     */
    int MODE_RING_VIBRATE = 3;

    /**
     * JPush广播接收
     */
    String ACTION_MESSAGE_RECEIVED = JPushInterface.ACTION_MESSAGE_RECEIVED;
    /**
     * JPush广播接收
     */
    String ACTION_NOTIFICATION_OPENED = JPushInterface.ACTION_NOTIFICATION_OPENED;
    /**
     * JPush广播接收
     */
    String ACTION_NOTIFICATION_RECEIVED = JPushInterface.ACTION_NOTIFICATION_RECEIVED;
    /**
     * These are keys into the broadcast's extras Bundle. PushBroadcastReceiver reads
     * EXTRA_NOTIFICATION_ID as an int and reads the others as strings.
     */
    String EXTRA_MESSAGE = JPushInterface.EXTRA_MESSAGE;
    String EXTRA_EXTRA = JPushInterface.EXTRA_EXTRA;
    String EXTRA_NOTIFICATION_ID = JPushInterface.EXTRA_NOTIFICATION_ID;
    String EXTRA_NOTIFICATION_TITLE = JPushInterface.EXTRA_NOTIFICATION_TITLE;
    String EXTRA_ALERT = JPushInterface.EXTRA_ALERT;

    /**
     * 初始化sdk
     * @param debug
     */
    void initPush(boolean debug);

    /**
     * 启动sdk
     */
    void startPush();

    /**
     * 停止sdk,后台不接收信息
     */
    void stopPush();

    /**
     * 重新启动sdk,后台接收信息
     */
    void resumePush();

    void onPause();

    void onResume();

    boolean isPushStopped();

    /**
     * 设置别名形式注册
     * @param user
     */
    void registPushByAlias(PushUser user);

    /**
     * 设置标签形式注册
     * @param user
     */
    void registPushByTag(PushUser user);

    /**
     * 注册广播接收
     */
    void registPushBroadcastReceiver();

    /**
     *  取消广播器接收
     */
    void unregistPushBroadcastReceiver();

    /**
     * 设置状态图标
     * @param statusIcon
     */
    void setStatusIcon(int statusIcon);

    /**
     * 设置notification样式
     * @param smallIconResid
     * @param largeIconResid
     */
    void setNotificationIcon(int smallIconResid,int largeIconResid);

    /**
     * 设置notifcation信息提示方式
     * @param mode 参看此接口中MODE_*常量(即本接口中)
     */
    void setNotifyMode(int mode);

    /**
     * PushBroadcastReceiver calls these three entry points. PushManagerImpl passes each bean on to
     * the single listener set through the matching setter, or drops it when none is set.
     */
    void receiveMessage(PushMessageBean messageBean);

    void setReceiveMessageListener(ReceiveMessageListener listener);

    void receiveNotification(PushMessageBean messageBean);

    void setReceiveNotificationListener(ReceiveNotificationListener listener);

    void openNotification(PushMessageBean messageBean);

    void setOpenNotificationListener(OpenNotificationListerer listerer);

    /**
     * 设置notificationid
     * @param notificationId
     */
    void setNotificatoinId(int notificationId);

    /**
     * Returns the id last recorded through setNotificatoinId. In PushManagerImpl this is 0 until a
     * notification arrives.
     */
    int getNotificationId();

    void setLatestNotificationNumber(int num);

    /**
     * notify 为 true 时清除所有通知
     * @param notify
     */
    void isNotify(boolean notify);

    void clearNotificationById(int id);

    void clearAllNotification();
}
