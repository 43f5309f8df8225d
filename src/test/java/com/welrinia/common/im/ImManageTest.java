/*
 * Checks IMManage's callback codes and history. A text send after login succeeds; refused logins
 * and failed sends are reported but kept in history; an incoming broadcast becomes an
 * IMMessageItem; and unread counts reset to zero. The record callback appends "ok/other/fail code"
 * strings to events, which the tests compare as a whole ordered list, and lastPayload keeps the
 * objects of the latest success. setUp builds a fresh IMManage for each test with init followed by
 * start. The last test POSTs through HttpUtils_2 to a local HttpServer and checks that a
 * plain-text body reaches onSuccess unchanged.
 */
package com.welrinia.common.im;

import static com.welrinia.cpicprivatedoctor.TestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImManageTest {
    /**
     * Compared as a whole list, so a duplicate, missing or reordered callback fails the test.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Overwritten by every onSuccess, so only the objects of the latest success remain.
     */
    private Object[] lastPayload;
    private final IMManage.IMRequestCallBack record = new IMManage.IMRequestCallBack() {
        public void onSuccess(int code, Object... objs) { events.add("ok " + code); lastPayload = objs; }
        public void onOther(int code, Object... objs) { events.add("other " + code); }
        public void onFaild(int code, Object... objs) { events.add("fail " + code); }
    };
    private Application app;
    private IMManage im;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        im = IMManage.newInstance();
        im.initIM(app);
        im.startIM();
    }

    @Test
    public void sentTextComesBackFromHistoryAndTheGroupThenExists() {
        // Before any send the group does not exist; the successful send below is what makes it
        // exist.
        assertFalse(im.isExistGroup("g-send"));
        im.loginIM("patient01", "pw", record);
        im.sendMessageText(new TextMessage(TextMessage.PUB_MSG, "头痛三天"), "patient01", "g-send", record);

        // Login reports 101 and the send reports 103, both as successes, in that order.
        assertEquals(Arrays.asList("ok 101", "ok 103"), events);
        List<IMMessageItem> history = im.getAllHistoryMsgs("patient01", "g-send");
        assertEquals(1, history.size());
        assertEquals("patient01", history.get(0).getFromUserName());
        assertEquals(IMMessageItem.TEXT, (int) history.get(0).getType());
        assertEquals("头痛三天", history.get(0).getTextMessage().getContent());
        assertTrue(im.isExistGroup("g-send"));
        // The user's own message counts as read, so the group's unread count stays 0.
        assertEquals(0, im.getUnReadMesCount("g-send"));
    }

    @Test
    public void refusedLoginAndFailedSendsAreReportedAndTheMessagesStayInHistory() {
        // An empty password is refused with 102. exit then reports 111, so the text send that
        // follows runs logged out and fails with 104.
        im.loginIM("patient01", "", record);
        im.exit("patient01", record);
        im.sendMessageText(new TextMessage(TextMessage.PUB_MSG, "没登录"), "patient01", "g-fail", record);
        im.loginIM("patient01", "pw", record);
        // The image path does not exist, so this send fails with 104 again, even after the
        // successful login (101).
        im.sendMessageImg("patient01", "g-fail", "/no/such/xray.png", record);

        assertEquals(Arrays.asList("fail 102", "ok 111", "fail 104", "ok 101", "fail 104"), events);
        List<IMMessageItem> history = im.getAllHistoryMsgs("patient01", "g-fail");
        // Both failed messages stay in history, the text first and the image at index 1.
        assertEquals(2, history.size());
        assertEquals(IMMessageItem.IMAGE, (int) history.get(1).getType());
        assertEquals("/no/such/xray.png", history.get(1).getImageMessage().getFilePath());
        // Failed sends do not create the group, unlike the successful send in the first test.
        assertFalse(im.isExistGroup("g-fail"));
    }

    @Test
    public void aMessageFromAnotherUserIsUnreadUntilResetAndReachesTheReceiver() {
        // The message is created while doctor01 is logged in; patient01 then logs in and registers
        // to receive it.
        im.loginIM("doctor01", "pw", record);
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // A PAY_MSG with content "50" is serialised to JSON as the body text; the receiver turns
        // it back into an item of type PAY.
        msg.addBody(new TextMessageBody(new TextMessage(TextMessage.PAY_MSG, "50").toJsonStr()));
        msg.setReceipt("g-recv");
        im.loginIM("patient01", "pw", record);
        // Registers the broadcast receiver that reports new messages through record; it is
        // unregistered once the broadcast has been handled.
        im.receiveMessage(app, record);
        // Adding the message to the conversation directly makes it count as unread (1) before any
        // broadcast is sent.
        EMChatManager.getInstance().getConversation("g-recv").addMessage(msg);
        assertEquals(1, im.getUnReadMesCount("g-recv"));

        // Ordered broadcast on the SDK's new-message action, carrying the message id and sender;
        // idling the main looper delivers it to the receiver.
        app.sendOrderedBroadcast(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction())
                .putExtra("msgid", msg.getMsgId()).putExtra("from", "doctor01"), null);
        shadowOf(Looper.getMainLooper()).idle();
        im.unRegisterBroadcast(app);

        // A received message is reported as success 113, with the IMMessageItem as the first
        // payload object.
        assertEquals("ok 113", events.get(events.size() - 1));
        IMMessageItem item = (IMMessageItem) lastPayload[0];
        assertEquals("g-recv", item.getHxGroupId());
        assertEquals("doctor01", item.getFromUserName());
        assertEquals(IMMessageItem.PAY, (int) item.getType());
        assertEquals("50", item.getTextMessage().getContent());
        // resetUnReadMesCount takes no group, and afterwards this group's count is back to 0.
        im.resetUnReadMesCount();
        assertEquals(0, im.getUnReadMesCount("g-recv"));
    }

    @Test
    public void aPlainTextAnswerReachesOnSuccessAsText() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = "chat ended".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the UTF-8 byte count, so the client reads exactly this
            // body.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/endChart";
            // request blocks, pumping the main looper, until onSuccess stores the text; onFailure
            // throws instead.
            assertEquals("chat ended", request(cb -> new HttpUtils_2().send(HttpRequest.HttpMethod.POST, url, cb)));
        } finally {
            // stop(0) closes at once and frees the port even when the assertion failed.
            server.stop(0);
        }
    }
}
