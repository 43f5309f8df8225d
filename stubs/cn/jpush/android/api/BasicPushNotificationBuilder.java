/* Our stand-in for the push client's notification builder (see JPushInterface): holds the settings. */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;
    protected Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
