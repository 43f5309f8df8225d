/*
 * Tests the login screen and the session handling in CommApplication against the local backend. It
 * covers SMS code login reaching home, the input checks, server error messages, the demo phone,
 * clearing the phone, opening the agreement, automatic re-login, and the bounce back to login when
 * session answers are rejected. Each test gets a fresh LoginActivity from setUp and types into it
 * through the type helpers. Session state lives in the static HttpUtils_2 TOKEN and UUID, the
 * isLogined flag and the LoginInfo saved through GlobalVarManage. Tests change these directly to
 * stand for a lost or invalid session.
 */
package com.welrinia.cpicprivatedoctor.activity;

import static com.welrinia.cpicprivatedoctor.TestSupport.dialogText;
import static com.welrinia.cpicprivatedoctor.TestSupport.login;
import static com.welrinia.cpicprivatedoctor.TestSupport.text;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.common.CommApplication;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.model.DoctorModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Seeded phone whose saved login info carries ID 1001, as codeLoginReachesHome checks.
     */
    private static final String PHONE = "13800000001";
    private BackendServer server;
    private CommApplication app;
    /**
     * Built and set up before every test; assertBouncedWith also reads started activities from it.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = (CommApplication) RuntimeEnvironment.getApplication();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the text of an EditText on the given screen; the two-argument form targets the screen
     * from setUp.
     */
    private void type(LoginActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void type(int id, String text) {
        type(login, id, text);
    }

    @Test
    public void codeLoginReachesHome() throws Exception {
        type(R.id.tv_phone, PHONE);
        login.findViewById(R.id.bt_vcode_icon).performClick();
        // The sent code is taken from the server's record of the SMS, since the field is never
        // filled in this mode.
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        // Lets more than a second of real time pass, then drains the main looper, so the button
        // label updated after sending is applied before it is read.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(login, R.id.bt_vcode_icon).startsWith("已发送"));
        assertEquals("", text(login, R.id.tv_vcode)); // release mode: the code comes by SMS only

        type(R.id.tv_vcode, server.lastSmsCode(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity still sees it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        LoginInfo info = GlobalVarManage.getLoginInfo(app);
        assertEquals("1001", info.getID());
        // The UUID saved with the login info must equal the one HttpUtils_2 now holds.
        assertEquals(HttpUtils_2.UUID, info.getUUID());
        assertTrue(GlobalVarManage.isAutoLogin(app));
        // Drains the main looper so the push alias registration can finish and write its PUSH log
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("PUSH").stream().anyMatch(l -> l.msg.equals("通过别名注册成功")));
    }

    @Test
    public void checksShowTheirMessages() {
        // Each row holds phone, code and the expected dialog text, and each breaks a single rule
        // so only that rule's message can appear.
        String[][] cases = {
                {"", "1234", "手机号不能为空"},
                {PHONE, "", "短信验证码不能为空"},
                {"12345", "1234", "手机号格式不正确"},
                {PHONE, "12", "验证码不正确"},
        };
        for (String[] c : cases) {
            type(R.id.tv_phone, c[0]);
            type(R.id.tv_vcode, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(c[2], dialogText());
        }
        // The fields still hold the last case, PHONE and 12, yet the agreement message appears
        // after the tap on tv_xy_note, so the agreement check runs before the code check.
        login.findViewById(R.id.tv_xy_note).performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请确认已阅读用户协议", dialogText());
    }

    @Test
    public void wrongCodeAndUnknownPhoneShowTheServersMessage() {
        type(R.id.tv_phone, PHONE);
        login.findViewById(R.id.bt_vcode_icon).performClick();
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        // Types a code sure to differ from the sent one: 1111 if the server sent 0000, otherwise
        // 0000.
        type(R.id.tv_vcode, "0000".equals(server.lastSmsCode(PHONE)) ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> dialogText().equals("验证码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second screen is used for the unknown phone, so the first screen's dialogs and started
        // intents stay apart.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(other, R.id.tv_phone, "13900000000");
        other.findViewById(R.id.bt_vcode_icon).performClick();
        // The unknown phone already fails at the code request, and the server's message is shown.
        waitFor(() -> dialogText().equals("用户不存在"));
    }

    @Test
    public void theDemoPhoneGetsItsCodeFilledIn() {
        type(R.id.tv_phone, "13000000000");
        login.findViewById(R.id.bt_vcode_icon).performClick();
        // For this phone the sent code must appear in tv_vcode without typing; both sides are read
        // again on every wait pass.
        waitFor(() -> server.lastSmsCode("13000000000") != null
                && server.lastSmsCode("13000000000").equals(text(login, R.id.tv_vcode)));
    }

    @Test
    public void phoneClearsAndAgreementOpens() {
        type(R.id.tv_phone, PHONE);
        // The click handler is called directly with a null view, and the phone field must end up
        // empty.
        login.delPhoneCode(null);
        assertEquals("", text(login, R.id.tv_phone));

        login.findViewById(R.id.tv_xy).performClick();
        // The intent started by the link is handed to UserAgreementActivity, which must load the
        // bundled asset page in its WebView.
        Intent agreement = shadowOf(login).getNextStartedActivity();
        UserAgreementActivity screen = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertEquals("file:///android_asset/useragreement.html",
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.wv_useragreement)).getLastLoadedUrl());
    }

    @Test
    public void autoLoginRunsWhenTheNetworkComesBack() {
        LoginInfo info = login(PHONE);
        // Clearing the token, UUID and flag leaves only the saved LoginInfo, as after a lost
        // session.
        HttpUtils_2.TOKEN = null;
        HttpUtils_2.UUID = null;
        app.isLogined = false;
        // the first network callback only updates the banner; the next one logs in again
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> app.isLogined);
        // The re-login yields a UUID that is saved back, while the saved ID stays the one from the
        // first login.
        assertNotNull(HttpUtils_2.UUID);
        assertEquals(HttpUtils_2.UUID, GlobalVarManage.getLoginInfo(app).getUUID());
        assertEquals(info.getID(), GlobalVarManage.getLoginInfo(app).getID());
    }

    @Test
    public void autoLoginWithoutASavedPasswordOpensLogin() {
        // Login info holding only a phone number, with nothing else for autoLogin to use.
        LoginInfo info = new LoginInfo();
        info.setPhoneNum(PHONE);
        GlobalVarManage.saveLoginInfo(app, info);
        app.autoLogin();
        // The login screen is started from the application, so the application's started
        // activities are checked.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.isLogined);
    }

    @Test
    public void sessionAnswersSendTheUserBackToLoginWithTheirMessage() {
        // Each step logs in again before breaking the session another way, because every bounce
        // clears the saved ID.
        login(PHONE);
        server.loginElsewhere(PHONE); // ...204
        assertBouncedWith("该账户已经在其他地方登录");
        login(PHONE);
        HttpUtils_2.TOKEN = "unknown"; // ...202
        assertBouncedWith("授权过期，请重新登录");
        login(PHONE);
        HttpUtils_2.UUID = "unknown"; // 408
        assertBouncedWith("登录信息失效，请重新登录");
    }

    private void assertBouncedWith(String message) {
        // Any request will do: a bounced one must never reach onSuccess, and onFailure is ignored.
        new DoctorModel(app).getDoctorInfo("1001", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                throw new AssertionError("a bounced request must not reach its caller");
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
        // Waits for LoginActivity to start, then checks the toast and that the saved login info
        // has lost its ID.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(GlobalVarManage.getLoginInfo(app).getID());
    }
}
