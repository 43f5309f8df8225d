/*
 * Our stand-in for the push client (cn.jpush.android.api), which no registry serves. Only the
 * members the app calls. It keeps whether push is stopped and clears shown notifications through
 * NotificationManager. The push service itself is outside: it would show notifications with the
 * builders and take the alias, so these are accepted and not kept; delivering a push is the host's
 * part: a broadcast of the ACTION_* intents below, as the push service sends it.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /**
     * The debug flag is ignored in this stub, while the real client turns its own debug logging on
     * or off with it.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * Nothing is set up in this stub, while the real client's init starts its push service and
     * registers the device.
     */
    public static void init(Context context) {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("push_client", Context.MODE_PRIVATE);
    }

    public static void stopPush(Context context) {
        sp(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        sp(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return sp(context).getBoolean("stopped", false);
    }

    /** 统计页面时长：本替代品不做统计 */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    /**
     * The number is ignored in this stub, while the real client keeps only that many of its newest
     * notifications shown.
     */
    public static void setLatestNotificationNumber(Context context, int num) {
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotificationById(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** 结果在主线程通过回调返回：0 成功 */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        // This stub always reports 0 and sends the alias and tags nowhere, while the real client
        // reports the server's result, which can be a nonzero error code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
