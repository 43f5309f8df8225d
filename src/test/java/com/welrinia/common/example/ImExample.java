/*
 * Exercises the IM wrapper and the log file end to end inside Robolectric, printing what a caller
 * would see instead of asserting on it. The single test logs in, sends a group text and prints the
 * group's history. It then configures SLog, writes one entry, fakes a Wi-Fi connection and waits
 * for the exported page. main runs the class through JUnitCore so it can be started as a plain
 * program, and the exit status reports whether the test passed.
 */
package com.welrinia.common.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrinia.common.im.IMManage;
import com.welrinia.common.im.IMMessageItem;
import com.welrinia.common.im.TextMessage;
import com.welrinia.common.log.LogInfo;
import com.welrinia.common.log.LogUtil;
import com.welrinia.common.log.SLog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The library's IM wrapper and log file, used the way a caller would, hosted in Robolectric.
 * Run: java -cp ... com.welrinia.common.example.ImExample
 */
@RunWith(RobolectricTestRunner.class)
public class ImExample {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so the Robolectric Android environment exists even when the
        // class is started from main.
        Result result = JUnitCore.runClasses(ImExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when every test passed, so a calling script can tell a failed run
        // apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each callback only prints its code and asserts nothing, so a refused login or failed
        // send still lets the run continue.
        IMManage.IMRequestCallBack print = new IMManage.IMRequestCallBack() {
            public void onSuccess(int code, Object... objs) { System.out.println("IM success " + code); }
            public void onOther(int code, Object... objs) { System.out.println("IM other " + code); }
            public void onFaild(int code, Object... objs) { System.out.println("IM failed " + code); }
        };

        // IM: init, login, send a text into a group, read the group's history back
        IMManage im = IMManage.newInstance();
        // The order is init, then start, then login; the test classes use the same order in their
        // setUp.
        im.initIM(context);
        im.startIM();
        im.loginIM("patient01", "secret", print);
        im.sendMessageText(new TextMessage(TextMessage.PUB_MSG, "医生您好，我头痛三天了"), "patient01", "group-1001", print);
        // History is read for the same user and group used in the send, so it includes the text
        // just sent.
        for (IMMessageItem item : im.getAllHistoryMsgs("patient01", "group-1001")) {
            System.out.println("history: [" + item.getMsgTime() + "] " + item.getFromUserName() + ": "
                    + item.getTextMessage().getContent());
        }

        // log file: one entry, exported back (export runs on Wi-Fi only)
        LogUtil.context = context;
        // getLogInfo reads LogUtil's static context and userId, so set them before building
        // entries; SLogTest checks that userId appears in each written line.
        LogUtil.userId = "patient01";
        // Turns logging on and points it at app.log with a size limit of 1024 * 1024 bytes.
        SLog.config(context, true, new File(context.getFilesDir(), "app.log").getAbsolutePath(), 1024 * 1024);
        // Type 1 is one of the types the log keeps; SLogTest shows that a type 4 entry is not
        // written.
        SLog.log(LogUtil.getLogInfo(1, "ImExample", "message sent to group-1001"));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Export acts only on Wi-Fi, so the shadow connectivity manager must report a connected
        // Wi-Fi network before exportLog is called.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pages arrive through a callback after exportLog returns; a latch of one lets the test
        // block until the first page.
        final CountDownLatch exported = new CountDownLatch(1);
        SLog.exportLog(context, new SLog.ExportLogCallBack() {
            public void pageLog(List<LogInfo> page) {
                for (LogInfo log : page) {
                    System.out.println("exported log: " + log.toJson());
                }
                exported.countDown();
            }
        });
        // Bounded wait: if no page arrives within ten seconds, the run fails instead of hanging.
        if (!exported.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("no log page exported");
        }
    }
}
