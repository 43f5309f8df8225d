/*
 * Robolectric tests for chat message rows and the big-image screen they open. ChatActivity is a
 * minimal BaseImActivity holding only a ListView. ChatModel leaves every server call empty except
 * two that answer at once: sendMsgFirst gives the chat id g-new, and getIMUserInfoByName gives an
 * empty user. Each test sets up IMManage directly and builds an IMMessageAdapter on the chat list.
 * It then calls show to lay out rows and run pending main-thread work before asserting on child
 * views.
 */
package com.welrinia.common.activity;

import static com.welrinia.cpicprivatedoctor.TestSupport.server;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.common.base.JsonObject;
import com.welrinia.common.im.BaseImActivity;
import com.welrinia.common.im.IMHttpModel;
import com.welrinia.common.im.IMManage;
import com.welrinia.common.im.IMMessageAdapter;
import com.welrinia.common.im.IMMessageItem;
import com.welrinia.common.im.IMUserInfo;
import com.welrinia.common.im.TextMessage;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShowBigImageTest {

    /** The library's caller: a chat screen with a list. */
    public static class ChatActivity extends BaseImActivity {
        /**
         * Created in onCreate; the tests read it to attach the adapter and find row views.
         */
        ListView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            list = new ListView(this);
            setContentView(list);
        }

        /**
         * Left empty; these tests do not check them.
         */
        public void getChatInfo(IMHttpModel.IMHttpRequestCallBack requestCallBack) { }
        public void toLightCaseActivity(String chartId) { }
        public void toMemberInfoActivity(String userName) { }
        public void toMemberListActivity(String chartId) { }
        public void toPayActivity(int userId) { }
    }

    static class ChatModel extends IMHttpModel<String> {
        public JsonObject<String> resultToObject(String result) { return null; }
        public JsonObject<List<String>> resultToObjList(String result) { return null; }
        public void initFee(String hxId, IMHttpRequestCallBack callBack) { }
        public void createChart(String userName, IMHttpRequestCallBack callBack) { }
        public void getPayState(String hxId, String loginName, IMHttpRequestCallBack callBack) { }
        public void pay(String hxId, IMHttpRequestCallBack callBack) { }
        public void inviteMembers(String newHxId, String[] userNames, IMHttpRequestCallBack callBack) { }
        public void sendMsgFirst(String userName, IMHttpRequestCallBack callBack) {
            // Answers synchronously with g-new, the id that the third test then reads history
            // from.
            callBack.onSuccess("g-new");
        }
        public void endChart(String userName, IMHttpRequestCallBack callBack) { }
        public void getMsgHistory(String hxId, String UserId, int size, RequestCallBack<String> callBack) { }
        public void getUserInfoByName(String userId, IMHttpRequestCallBack callBack) { }
        public void getIMUserInfoByName(String userId, IMHttpRequestCallBack callBack) {
            // Answers synchronously with an empty user info.
            callBack.onSuccess(new IMUserInfo());
        }
    }

    @Test
    public void tappingASentPictureInTheChatShowsItBigFromItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "xray.png");
        // A real 60×40 PNG on disk, so the final size check shows the viewer loaded this file
        // unscaled.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        IMManage im = IMManage.newInstance();
        im.initIM(app);
        im.loginIM("patient01", "pw", null);
        im.sendMessageText(new TextMessage(TextMessage.PUB_MSG, "请看片子"), "patient01", "g-rows", null);
        // A text followed by an image in g-rows gives exactly the two history rows asserted below,
        // in that order.
        im.sendMessageImg("patient01", "g-rows", png.getAbsolutePath(), null);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        IMMessageAdapter adapter = new IMMessageAdapter(chat, new ChatModel(), "patient01", "g-rows",
                IMMessageAdapter.PAY_HAS, IMMessageAdapter.ROLE_PATIENT);
        // History is loaded before the adapter is attached, so the first layout already has both
        // rows.
        adapter.loadHistoryMsgs("g-rows", null);
        chat.list.setAdapter(adapter);
        show(chat);

        assertEquals(2, chat.list.getChildCount());
        TextView text = (TextView) chat.list.getChildAt(0).findViewById(R.id.tv_chatcontent);
        assertEquals("请看片子", text.getText().toString());
        // Clicking the picture in the second row is expected to start ShowBigImage with an intent
        // pointing at the file.
        chat.list.getChildAt(1).findViewById(R.id.iv_sendPicture).performClick();

        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowBigImage.class.getName(), started.getComponent().getClassName());
        ShowBigImage big = Robolectric.buildActivity(ShowBigImage.class, started).setup().get();
        ImageView image = (ImageView) big.findViewById(R.id.bigimage);
        // Loading is asynchronous, so the test polls until a bitmap drawable appears.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aPictureAnswering404ShowsTheCallersDefaultImage() {
        // Points at the local test server with a path expected to answer 404, plus a default_image
        // extra naming the fallback resource.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBigImage.class)
                .putExtra("uri", "http://127.0.0.1:" + server().port() + "/privatedoctor/img/gone.png")
                .putExtra("default_image", R.drawable.wallet_base_result_fail);
        ShowBigImage big = Robolectric.buildActivity(ShowBigImage.class, intent).setup().get();
        ImageView image = (ImageView) big.findViewById(R.id.bigimage);
        waitFor(() -> image.getDrawable() != null);
        // The drawable shown must come from that resource id, not from any downloaded bytes.
        assertEquals(R.drawable.wallet_base_result_fail, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aChatWithIdZeroIsCreatedOnTheFirstSendAndAFailedSendShowsItsMark() {
        IMManage im = IMManage.newInstance();
        im.initIM(RuntimeEnvironment.getApplication());
        im.loginIM("patient01", "pw", null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Chat id "0" marks a chat not yet created, so the first send is expected to call
        // sendMsgFirst and file the message under g-new.
        IMMessageAdapter adapter = new IMMessageAdapter(chat, new ChatModel(), "patient01", "0",
                IMMessageAdapter.PAY_HAS, IMMessageAdapter.ROLE_PATIENT);
        chat.list.setAdapter(adapter);
        adapter.sendIMMessage(unsent("第一句"), null);
        show(chat);
        // Exactly one message, the first sentence, is stored under the new id.
        assertEquals(1, im.getAllHistoryMsgs("patient01", "g-new").size());

        // Logging out with empty callbacks is expected to make the next send fail.
        im.exit("patient01", new IMManage.IMRequestCallBack() {
            public void onSuccess(int code, Object... objs) { }
            public void onOther(int code, Object... objs) { }
            public void onFaild(int code, Object... objs) { }
        });
        adapter.sendIMMessage(unsent("没发出去"), null);
        show(chat);
        // Row 1 is the second, failed message: its failure mark shows and its sending spinner is
        // hidden.
        View row = chat.list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pb_sending).getVisibility());
    }

    /**
     * Builds an outgoing text item from patient01, stamped with the current time and not yet sent.
     */
    private static IMMessageItem unsent(String text) {
        IMMessageItem item = new IMMessageItem();
        item.setType(IMMessageItem.TEXT);
        item.setSend(true);
        item.setFromUserName("patient01");
        item.setMsgTime("" + System.currentTimeMillis());
        item.setMessage(new TextMessage(TextMessage.PUB_MSG, text));
        return item;
    }

    private static void show(ChatActivity chat) {
        // A fixed 480×800 size makes the ListView create its child rows, which it does not do in a
        // test without measure and layout.
        chat.list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chat.list.layout(0, 0, 480, 800);
        // Runs everything posted to the main looper, such as callbacks from a send, before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
