/*
 * Exercises the app's JPush handling by sending the push actions as broadcasts, draining the main
 * looper, and then checking which screen was started and what state changed. It covers the
 * forced-logout message, opening and receiving notifications, alias registration with stop and
 * resume through PushManagerImpl, resuming push on a later login, and clearing shown
 * notifications. push() returns the next activity the application started, so null means the
 * broadcast opened nothing.
 */
package com.welrinia.cpicprivatedoctor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.activity.AboutusActivity;
import com.welrinia.cpicprivatedoctor.activity.LoginActivity;
import com.welrinia.cpicprivatedoctor.activity.MessageActivity;
import com.welrinia.cpicprivatedoctor.activity.smallCase.SmallCaseActivity;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.common.CommApplication;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** Pushes arrive as the push service sends them: a broadcast to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String action, String extraKey, String json) {
        Intent intent = new Intent(action);
        // The package name is added as a category so the broadcast matches a manifest filter
        // declared with that category.
        intent.addCategory(app.getPackageName());
        intent.putExtra(extraKey, json);
        app.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, so it must be idled before anything
        // below can observe the receiver's work.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each push sees only what it started
        // itself.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void logoutMessageClearsSessionFinishesScreensAndOpensLogin() {
        LoginInfo info = new LoginInfo();
        info.setID("1");
        GlobalVarManage.saveLoginInfo(app, info);
        GlobalVarManage.setIsAutoLogin(app, true);
        // An open screen that the logout message must finish.
        Activity open = Robolectric.buildActivity(AboutusActivity.class).setup().get();

        // other message codes are not acted on
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"code\":\"1\"}"));
        assertEquals("1", GlobalVarManage.getLoginInfo(app).getID());

        // Code "4" is acted on: the session is cleared, auto-login is turned off, open activities
        // finish and the login screen is started.
        Intent started = push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"code\":\"4\"}");
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertNull(GlobalVarManage.getLoginInfo(app).getID());
        assertFalse(GlobalVarManage.isAutoLogin(app));
        assertTrue(open.isFinishing());
        // The login screen built from that intent shows the other-device message in a dialog.
        Robolectric.buildActivity(LoginActivity.class, started).setup();
        assertEquals("您的账号已在别处登录", TestSupport.dialogText());
    }

    @Test
    public void openedNotificationOpensItsScreen() {
        // An empty messageType opens the message list, and "1" opens the small-case list.
        assertEquals(MessageActivity.class.getName(), push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"\"}").getComponent().getClassName());
        assertEquals(SmallCaseActivity.class.getName(), push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"1\"}").getComponent().getClassName());
        // a type with no screen opens none
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"2\"}"));
    }

    @Test
    public void receivedNotificationReachesTheListener() {
        // An array holder lets the anonymous listener hand the bean back to the test.
        final PushMessageBean[] got = new PushMessageBean[1];
        ((CommApplication) app).setReceiveNotificationListener(new CommApplication.ReceiveNotifyListener() {
            @Override
            public void receiveNotification(PushMessageBean notificationMessage) {
                got[0] = notificationMessage;
            }
        });
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"1\"}");
        // The listener receives the raw extra JSON, unchanged, through getExtras.
        assertEquals("{\"messageType\":\"1\"}", got[0].getExtras());
    }

    @Test
    public void badAliasIsRefusedAndStoppingRemovesTheAliasAndIsKept() {
        PushManagerImpl push = PushManagerImpl.newInstance(app);
        PushUser user = new PushUser();
        // An alias containing a space is refused before registration: a toast shows the resource
        // error and nothing is logged under PUSH.
        user.setAlias("a b");
        push.registPushByAlias(user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_tag_gs_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("PUSH").isEmpty());

        // After stopping, isPushStopped reports it, and the PUSH log records the
        // alias-registration success message.
        push.stopPush();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(push.isPushStopped());
        assertTrue(ShadowLog.getLogsForTag("PUSH").stream().anyMatch(l -> l.msg.equals("通过别名注册成功")));
        // resumePush clears the stopped flag.
        push.resumePush();
        assertFalse(push.isPushStopped());
    }

    @Test
    public void loginThroughTheScreenResumesPushStoppedByAnOfflineLogout() throws Exception {
        BackendServer server = TestSupport.server();
        PushManagerImpl.newInstance(app).stopPush(); // what exitLogin does when log_out fails
        shadowOf(Looper.getMainLooper()).idle();
        // Logs are cleared so the later check sees only registration done during this login.
        ShadowLog.clear();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tv_phone)).setText("13800000001");
        // The code button asks the backend for an SMS code, which the test reads from the server
        // instead of from an SMS.
        login.findViewById(R.id.bt_vcode_icon).performClick();
        TestSupport.waitFor(() -> server.lastSmsCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.tv_vcode)).setText(server.lastSmsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts the next screen; peek leaves that intent in place.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Lets the push work queued by the login run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PushManagerImpl.newInstance(app).isPushStopped());
        assertTrue(ShadowLog.getLogsForTag("PUSH").stream().anyMatch(l -> l.msg.equals("通过别名注册成功")));
    }

    @Test
    public void clearAllNotificationClearsShownOnes() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts one notification directly; clearAllNotification must cancel it, leaving the
        // shadow's count at 0.
        nm.notify(7, new Notification());
        PushManagerImpl.newInstance(app).clearAllNotification();
        assertEquals(0, shadowOf(nm).size());
    }
}
