package com.welrinia.cpicprivatedoctor.activity.smallCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.activity.HomeActivity;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.common.CommApplication;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.welrinia.cpicprivatedoctor.model.LoginModel;
import com.welrinia.cpicprivatedoctor.utils.UniAlias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmallCaseActivityTest {

    private BackendServer server;
    private CommApplication app;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        server.reset();
        app = (CommApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsSentCasesWithUnreadMarksAndReplies() {
        login("13800000001");
        SmallCaseActivity list = Robolectric.buildActivity(SmallCaseActivity.class).setup().get();
        ListAdapter cases = rows(list);
        waitFor(() -> cases.getCount() == 2);
        // 新的在前；未发送的第 3 份不出现
        View first = cases.getView(0, null, null);
        assertEquals("张伟的微病历", text(first, R.id.tv_title));
        assertEquals("头晕需要换药吗？", text(first, R.id.tv_case));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_mark).getVisibility());
        ViewGroup replies = (ViewGroup) first.findViewById(R.id.itemCon);
        assertEquals(1, replies.getChildCount());
        assertEquals("李明", text(replies.getChildAt(0), R.id.tv_docName));
        assertTrue(text(replies.getChildAt(0), R.id.tv_content).startsWith("暂不需要换药"));
        View second = cases.getView(1, null, null);
        assertEquals("血脂高要吃药吗？", text(second, R.id.tv_case));
        assertEquals(View.GONE, second.findViewById(R.id.iv_mark).getVisibility());
        assertEquals(2, ((ViewGroup) second.findViewById(R.id.itemCon)).getChildCount());
        assertEquals(View.GONE, list.findViewById(R.id.defautNoDataTip).getVisibility());
    }

    @Test
    public void patientWithoutCasesSeesTheHint() {
        login("13800000002");
        SmallCaseActivity list = Robolectric.buildActivity(SmallCaseActivity.class).setup().get();
        TextView hint = (TextView) list.findViewById(R.id.defautNoDataTip);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("暂无微病历", hint.getText().toString());
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void openingCaseShowsSectionsAndCountsAsReadOnListAndHome() {
        login("13800000001");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = (TextView) home.get().findViewById(R.id.tv_unRead_smallCase);
        waitFor(() -> "1".equals(badge.getText().toString()));
        home.get().findViewById(R.id.rl_small_case).performClick();
        Intent toList = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        ActivityController<SmallCaseActivity> list = Robolectric.buildActivity(SmallCaseActivity.class, toList).setup();
        ListAdapter cases = rows(list.get());
        waitFor(() -> cases.getCount() == 2);

        cases.getView(0, null, null).findViewById(R.id.rl_read).performClick();
        Intent toDetail = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(SmallCaseDetailScroll.class.getName(), toDetail.getComponent().getClassName());
        list.pause();
        ActivityController<SmallCaseDetailScroll> detail = Robolectric.buildActivity(SmallCaseDetailScroll.class, toDetail).setup();
        ListView sections = (ListView) detail.get().findViewById(R.id.lv_smallCase);
        assertEquals(6, sections.getAdapter().getCount());
        waitFor(() -> ((SmallCaseItemVO) cases.getItem(0)).getIsReaded());

        View head = sections.getAdapter().getView(0, null, sections);
        assertEquals(View.VISIBLE, head.findViewById(R.id.infoCon).getVisibility());
        assertEquals("李明", text(head, R.id.tv_name));
        assertEquals("医生", text(head, R.id.tv_zhicheng));
        assertEquals("张伟的微病历", text(head, R.id.whosWbl));
        assertEquals("基本信息", text(head, R.id.case_title));
        assertEquals("男，58岁，高血压病史8年。", text(head, R.id.tv_content));
        View report = sections.getAdapter().getView(4, null, sections);
        assertEquals(View.GONE, report.findViewById(R.id.infoCon).getVisibility());
        assertEquals("检查报告", text(report, R.id.case_title));
        ViewGroup images = (ViewGroup) report.findViewById(R.id.imgCon);
        assertEquals(2, images.getChildCount());
        ImageView image = (ImageView) images.getChildAt(0);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 640);

        // 返回列表和首页
        detail.get().findViewById(R.id.iv_titlebar_left).performClick();
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        list.resume();
        assertEquals(View.GONE, cases.getView(0, null, null).findViewById(R.id.iv_mark).getVisibility());
        list.pause();
        home.resume();
        waitFor(() -> home.get().findViewById(R.id.fl_unread_case).getVisibility() == View.GONE);
    }

    @Test
    public void detailThatServerRefusesKeepsCaseUnread() {
        login("13800000001");
        // 未发送的病历（ID 3）服务器不给看
        SmallCaseItemVO unsent = new Gson().fromJson("{\"ID\":3,\"ISREAD\":0,\"UPDATETIME\":\"2024-01-01 10:00:00\","
                + "\"SMALLCASECONTENT\":[{\"ID\":301,\"TYPE\":83,\"CONTENT\":\"男，58岁。\"}]}", SmallCaseItemVO.class);
        SmallCaseDetailScroll.setCaseVO(unsent);
        SmallCaseDetailScroll detail = Robolectric.buildActivity(SmallCaseDetailScroll.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("参数异常执行失败", dialogText(ShadowDialog.getLatestDialog()));
        assertFalse(unsent.getIsReaded());
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_smallCase)).getAdapter().getCount());
    }

    @Test
    public void refreshReplacesTheFirstPage() {
        login("13800000001");
        SmallCaseActivity list = Robolectric.buildActivity(SmallCaseActivity.class).setup().get();
        ListAdapter cases = rows(list);
        waitFor(() -> cases.getCount() == 2);
        final int[] changes = {0};
        cases.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        list.onRefresh();
        waitFor(() -> changes[0] > 0);
        assertEquals(2, cases.getCount());
    }

    private static ListAdapter rows(SmallCaseActivity list) {
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.xlv_smallCase)).getAdapter()).getWrappedAdapter();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 与 LoginActivity 相同的请求和保存：token、短信码、验证码登录、uuid */
    private void login(String phone) {
        LoginModel m = new LoginModel(app);
        HttpUtils_2.UUID = null;
        HttpUtils_2.TOKEN = m.resultToObject(request(cb -> m.getToken(AppConfig.getUnifiedAskCode(), cb))).getData().getTOKEN();
        request(cb -> m.getCode(phone, cb));
        LoginInfo info = m.resultToObject(request(cb -> m.loginCode(phone, server.lastSmsCode(phone), UniAlias.getAlias(app), cb))).getData();
        info.setPhoneNum(phone);
        info.setUUID(m.resultToObject(request(cb -> m.getUuid(phone, info.getPASSWORD(), cb))).getData().getUUID());
        HttpUtils_2.UUID = info.getUUID();
        GlobalVarManage.saveLoginInfo(app, info);
        app.isLogined = true;
    }

    private String request(Consumer<RequestCallBack<String>> send) {
        final String[] out = new String[1];
        send.accept(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                out[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
