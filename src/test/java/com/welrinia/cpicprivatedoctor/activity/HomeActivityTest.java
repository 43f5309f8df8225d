/*
 * Drives the home screen in Robolectric against the local backend from TestSupport, one behaviour
 * per test. It covers the seeded doctor with both unread badges, the four entry tiles, the help
 * call with its repeat interval, a patient without a doctor, the badge hiding, the offline banner,
 * and a cold start through AppStart. Each test logs in a seeded phone through TestSupport before
 * building HomeActivity. Answers arrive asynchronously, so results are awaited with waitFor before
 * the synchronous asserts. Side effects are read back from GlobalVarManage, the static HttpUtils_2
 * session and the backend's own records.
 */
package com.welrinia.cpicprivatedoctor.activity;

import static com.welrinia.cpicprivatedoctor.TestSupport.dialogText;
import static com.welrinia.cpicprivatedoctor.TestSupport.login;
import static com.welrinia.cpicprivatedoctor.TestSupport.request;
import static com.welrinia.cpicprivatedoctor.TestSupport.text;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils_2;
import com.welrinia.cpicprivatedoctor.AppStart;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.activity.medical.MedicalActivity;
import com.welrinia.cpicprivatedoctor.activity.smallCase.SmallCaseActivity;
import com.welrinia.cpicprivatedoctor.common.CommApplication;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.model.MessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Handle to the backend, used to read back what the app sent, such as help calls.
     */
    private BackendServer server;
    /**
     * The Robolectric application cast to CommApplication, so tests can read isLogined and hand it
     * to GlobalVarManage.
     */
    private CommApplication app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = (CommApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsSeededDoctorAndBothUnreadCounts() {
        login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for both badge counts and the doctor name together, since any of them may still be
        // empty when setup returns; once the name is shown, the other doctor fields are asserted
        // without waiting.
        waitFor(() -> "1".equals(text(home, R.id.tv_unRead_smallCase)) && "5".equals(text(home, R.id.tv_unread))
                && "李明".equals(text(home, R.id.tv_doctor_name)));
        assertEquals("主任医师", text(home, R.id.tv_doctor_title));
        assertEquals("心血管内科", text(home, R.id.tv_department));
        assertEquals("滨江市第一人民医院", text(home, R.id.tv_doctor_hospital));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_unread).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_unread_case).getVisibility());
        // Besides filling the views, the loaded doctor must also be stored through
        // GlobalVarManage.
        assertEquals("李明", GlobalVarManage.getDoctorInfo(app).getDOCTORNAME());
    }

    @Test
    public void entriesOpenTheirScreens() {
        login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Entries and screens are parallel arrays: a click on entries[i] must start screens[i].
        int[] entries = {R.id.rl_home_center, R.id.rl_message, R.id.rl_small_case, R.id.rl_upCase};
        Class<?>[] screens = {SettingActivity.class, MessageActivity.class, SmallCaseActivity.class, MedicalActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpCallSendsPickedTypeAndRepeatsOnlyAfterTheInterval() {
        login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_call).performClick();
        // The type list is not there at once, so the test waits until a dialog holding lv_helps
        // exists before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_helps) != null);
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_helps);
        assertEquals(4, lv.getAdapter().getCount());
        // Position 1 is the second of the four types; its row is built straight from the adapter
        // and clicked, so the confirm dialog names the picked type and the call carries its label
        // id.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("用药咨询", ((TextView) row.findViewById(R.id.tv_help_type)).getText().toString());
        lv.performItemClick(row, 1, 1);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_help_confirm1)).getText().toString().contains("用药咨询"));
        confirm.findViewById(R.id.tv_help_ok).performClick();
        // The call counts as done only when the server has recorded it and a send time above zero
        // is saved for patient 1001; that saved time starts the repeat interval.
        waitFor(() -> server.helpCalls().size() == 1 && GlobalVarManage.getTime(app, "1001") > 0);
        Map<String, String> call = server.helpCalls().get(0);
        assertEquals("1001", call.get("patientId"));
        assertEquals("42", call.get("dicLabelId"));

        // 间隔内再次呼叫：只提示剩余分钟，不弹类型框
        int shown = ShadowDialog.getShownDialogs().size();
        // The count taken above lets the test prove this click opens exactly one new dialog, the
        // reminder, and not the type list as well.
        home.findViewById(R.id.rl_call).performClick();
        // Drains the main looper so the reminder dialog posted by the click is shown before
        // dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Right after a call the full 30 minutes remain, so the text must contain the resource
        // prefix directly followed by 30.
        assertTrue(dialogText().contains(app.getString(R.string.text_help_time1) + "30"));

        // 间隔过后可以再呼叫，类型来自缓存
        GlobalVarManage.saveTime(app, "1001", System.currentTimeMillis() - 31 * 60 * 1000L);
        home.findViewById(R.id.rl_call).performClick();
        // Asserted with no waitFor, so the list dialog must open during the click itself, without
        // waiting for a new answer.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lv_helps) != null);
    }

    @Test
    public void patientWithoutDoctorSeesTheMessage() {
        // This phone's patient has no doctor: the screen shows the server's message in a dialog
        // and leaves the name empty.
        login("13800000002");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("还未为您添加医生，请稍后", dialogText());
        assertEquals("", text(home, R.id.tv_doctor_name));
        // ...408 at the end of this code is not the session's 408
        assertFalse(home.isFinishing());
        // An error answer must neither close the home screen nor start another activity, such as
        // login.
        assertNull(shadowOf(home).getNextStartedActivity());
        // a code shorter than three digits shows its message too
        ErrorCodeManage.showErrMsg(home, ErrorCodeManage.resultToJson("{\"code\":\"0\",\"msg\":\"失败\"}"));
        assertEquals("失败", dialogText());
    }

    @Test
    public void badgeHidesWhenTheCountDropsToZero() {
        login("13800000001");
        // The controller is kept so that the same activity can later be paused and resumed.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The badge view is looked up once; that same view must turn GONE after the resume, so the
        // activity is never rebuilt.
        View badge = controller.get().findViewById(R.id.fl_unread);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // 看过消息后回到首页
        request(cb -> new MessageModel(app).getMessages("1001", 1, 10, cb));
        // The test relies on resume reloading the count; without the pause and resume the badge
        // would keep its old state.
        controller.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void offlineBannerFollowsTheNetwork() {
        login("13800000001");
        GlobalVarManage.setIsAutoLogin(app, false); // only the banner, no new login when the network is back
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View banner = home.findViewById(R.id.rl_net_error);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back for the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network and a CONNECTIVITY_ACTION broadcast, the app sees the device as
        // offline; idling the looper delivers the broadcast before the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void coldStartWithAutoLoginRestoresSessionOnHome() throws Exception {
        login("13800000001");
        GlobalVarManage.setIsFirstStart(app, false);
        // 进程重启：内存里的会话没有了，只剩保存的 LoginInfo
        HttpUtils_2.TOKEN = null;
        HttpUtils_2.UUID = null;
        app.isLogined = false;
        // AppStart.launch returns the activity the start screen ends on; with the first-start flag
        // cleared and only the saved login info left, that must be HomeActivity.
        Activity home = AppStart.launch();
        assertEquals(HomeActivity.class, home.getClass());
        waitFor(() -> "李明".equals(text(home, R.id.tv_doctor_name)) && "5".equals(text(home, R.id.tv_unread)));
        assertTrue(app.isLogined);
        // Neither the home screen nor the application may start another activity, so restoring the
        // session never bounces to login.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
