/*
 * Implements the push layer on top of JPush as one shared instance. Every JPush call uses the
 * static context, and newInstance overwrites it on every call, so all callers use the context
 * passed most recently. Alias and tag registration do not call JPush directly: they post a message
 * to mHandler, whose handler calls setAliasAndTags with a result callback. On code 6002, if a
 * connection is present, that callback reposts the same request after 60 seconds. The
 * notification-style methods install JPush builders, and the receive and open methods relay beans
 * from PushBroadcastReceiver to the single listener set for each kind.
 */
package com.welrinia.cpicprivatedoctor.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welrinia.cpicprivatedoctor.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushManagerImpl implements PushInterface {
    /**
     * The constructor is private, so newInstance is the only way to obtain this shared instance.
     */
    private static PushManagerImpl pushManagerImpl;
    /**
     * This field is static so the handler and callbacks can reach it, and it is replaced on every
     * newInstance call, not just the first.
     */
    private static Context context;
    private BroadcastReceiver mReceiver;
    private int statusIcon;
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private ReceiveNotificationListener nListener;
    private OpenNotificationListerer oListener;
    private ReceiveMessageListener rListener;
    /**
     * Holds the last notification id reported by PushBroadcastReceiver, and stays 0 until a
     * notification arrives.
     */
    private int notifactionId;

    private PushManagerImpl() {
    }

    /**
     * The instance is created only on the first call. That call also builds mHandler, which binds
     * to the calling thread's Looper, so the first call must come from a thread that has a Looper.
     */
    public static PushManagerImpl newInstance(Context ctx) {
        context = ctx;
        if (pushManagerImpl == null) pushManagerImpl = new PushManagerImpl();
        return pushManagerImpl;
    }

    @Override
    public void initPush(boolean debug) {
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(context);
    }

    /**
     * 启动sdk
     */
    @Override
    public void startPush() {
        // Starting is the same as initializing with debug logging off.
        initPush(false);
    }

    /**
     * 停止sdk,后台不接收信息
     */
    @Override
    public void stopPush() {
        JPushInterface.stopPush(context);
        // Stopping also sends an empty alias to JPush through the handler, by the same path
        // registPushByAlias uses for a null user.
        registPushByAlias(null);
    }

    @Override
    public void resumePush() {
        JPushInterface.resumePush(context);
    }

    @Override
    public void onPause() {
        JPushInterface.onPause(context);
    }

    @Override
    public void onResume() {
        JPushInterface.onResume(context);
    }

    @Override
    public boolean isPushStopped() {
        return JPushInterface.isPushStopped(context);
    }

    @Override
    public void registPushByAlias(PushUser user) {
        // A null user means sending an empty alias. This path skips the validity check that a
        // supplied alias goes through.
        if (null == user) {
            user = new PushUser();
            user.setAlias("");
            Log.e("", "注销Push");
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, user.getAlias()));
        } else {
            // An invalid alias only shows a toast. Nothing is sent, and the caller gets no error.
            if (!PushUtils.isValidTagAndAlias(user.getAlias())) {
                Toast.makeText(context, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("PUSH", "开始设置注册");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, user.getAlias()));
            }
        }
    }

    @Override
    public void registPushByTag(PushUser user) {
        // Tags arrive as one comma-separated string. For example, "a,b,a" becomes the
        // insertion-ordered set {a, b}. String.split drops trailing empty pieces, so "a,b," yields
        // just a and b.
        String tag = user.getTag();
        if (!TextUtils.isEmpty(tag)) {
            String[] sArray = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                // One invalid piece ends the whole call after a toast, so no tag is sent even if
                // the other pieces were valid.
                if (!PushUtils.isValidTagAndAlias(sTagItme)) {
                    Toast.makeText(context, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                tagSet.add(sTagItme);
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
        } else {
            Toast.makeText(context, R.string.error_tag_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void registPushBroadcastReceiver() {
        // The receiver object is created once and reused, so unregistering removes the same
        // instance that was registered.
        if (mReceiver == null) mReceiver = new PushBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Through this registration, the receiver only gets broadcasts that carry this action.
        filter.addAction("com.welrinia.common");
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void unregistPushBroadcastReceiver() {
        // Exceptions from unregistering are swallowed, for instance when the receiver was never
        // registered, so the call can safely be repeated.
        try {
            if (mReceiver != null) context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void setStatusIcon(int iconRes) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = iconRes;
        // The icon is remembered because setNotifyMode builds a fresh builder and reuses it. If
        // this method is not called first, setNotifyMode uses 0 as the icon.
        statusIcon = iconRes;
        // This method and setNotifyMode both register under builder id 1, so whichever runs last
        // replaces the other.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    @Override
    public void setNotifyMode(int mode) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        // Auto-cancel removes the notification once the user taps it.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.statusBarDrawable = statusIcon;
        switch (mode) {
            case MODE_RING:
                builder.notificationDefaults = Notification.DEFAULT_SOUND;  // 设置为铃声，参考 Notification 里各种 defaults
                break;
            case MODE_VIBRATE:
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为震动
                break;
            case MODE_RING_VIBRATE:
                builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为铃声与震动都要
                break;
            case MODE_MUTE:
            // Unknown mode values fall back to the mute setting, which still turns on the default
            // lights.
            default:
                builder.notificationDefaults = Notification.DEFAULT_LIGHTS; // 设置为静音
                break;
        }
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * 当notification点击后
     *
     * @param messageBean
     */
    @Override
    public void openNotification(PushMessageBean messageBean) {
        if (oListener != null) oListener.openNotification(messageBean);
    }

    @Override
    public void setOpenNotificationListener(OpenNotificationListerer listerer) {
        this.oListener = listerer;
    }

    @Override
    public void receiveMessage(PushMessageBean messageBean) {
        if (rListener != null) rListener.receiveMessageListener(messageBean);
    }

    @Override
    public void setReceiveMessageListener(ReceiveMessageListener listener) {
        this.rListener = listener;
    }

    @Override
    public void receiveNotification(PushMessageBean messageBean) {
        if (nListener != null) nListener.receiveNotificationListener(messageBean);
    }

    @Override
    public void setReceiveNotificationListener(ReceiveNotificationListener listener) {
        this.nListener = listener;
    }

    @Override
    public void setNotificatoinId(int notificationId) {
        notifactionId = notificationId;
    }

    @Override
    public int getNotificationId() {
        return notifactionId;
    }

    @Override
    public void setLatestNotificationNumber(int num) {
        JPushInterface.setLatestNotificationNumber(context, num);
    }

    /**
     * notify 为 true 时清除所有通知
     *
     * @param notify
     */
    @Override
    public void isNotify(boolean notify) {
        // Only true has an effect; false leaves existing notifications in place.
        if (notify) JPushInterface.clearAllNotifications(context);
    }

    @Override
    public void clearNotificationById(int id) {
        JPushInterface.clearNotificationById(context, id);
    }

    @Override
    public void clearAllNotification() {
        JPushInterface.clearAllNotifications(context);
    }

    @Override
    public void setNotificationIcon(int smallIconResid, int largeIconResid) {
        // Unlike the methods that use builder id 1, this one replaces JPush's default builder. It
        // uses the custom layout whose icon, title and text views are given by these ids.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = smallIconResid;
        builder.layoutIconDrawable = largeIconResid;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    /**
     * The handler is built when the singleton is constructed, so it runs on the Looper of the
     * thread that first called newInstance. Alias and tag requests, and their 60-second retries,
     * all pass through it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.e("PUSH", "通过别名注册");
                    // This branch passes only an alias, and the tag branch passes only tags. Each
                    // branch has its own result callback.
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
    /**
     * Handles the result of alias registration. Code 0 is logged as success. Code 6002 re-posts
     * the same alias after 1000 * 60 = 60000 ms if PushUtils reports a connection. Each retry that
     * gets 6002 again schedules another one, while no connection or any other code ends the
     * retries.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.e("PUSH", "通过别名注册成功");
                    break;
                case 6002:
                    Log.e("", "60s后重新注册");
                    if (PushUtils.isConnected(context))
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    else Log.e("", "网络异常");
                    break;
                default:
                    Log.e("", "注册失败，失败的code：" + code);
            }
        }
    };
    /**
     * Follows the same retry rule as mAliasCallback, but re-sends the tag set that JPush passed
     * back in tags.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.e("", "设置Tag成功");
                    break;
                case 6002:
                    Log.e("", "60s后重新设置Tag");
                    if (PushUtils.isConnected(context))
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    else Log.e("", "网络异常");
                    break;
                default:
                    Log.e("", "设置Tag失败，失败的code：  " + code);
            }
        }
    };
}
