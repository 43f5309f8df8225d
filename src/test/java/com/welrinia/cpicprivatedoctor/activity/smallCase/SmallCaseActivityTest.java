/*
 * Drives the small-case screens under Robolectric against the local backend: the case list, its
 * empty hint, opening a case in the detail screen, a detail the server refuses, and
 * pull-to-refresh. Each test logs a patient in by phone through TestSupport.login and builds the
 * activity with its full lifecycle. It then polls with waitFor, since rows and flags only change
 * once the backend has answered. Rows are read through rows(), so counts never include the list's
 * header or footer views. The read-flag test goes from home to list to detail and back, pausing
 * and resuming each controller in the order real navigation would, so the state each screen shows
 * on return can be checked.
 */
package com.welrinia.cpicprivatedoctor.activity.smallCase;

import static com.welrinia.cpicprivatedoctor.TestSupport.dialogText;
import static com.welrinia.cpicprivatedoctor.TestSupport.login;
import static com.welrinia.cpicprivatedoctor.TestSupport.text;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.activity.HomeActivity;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.common.CommApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmallCaseActivityTest {

    private BackendServer server;
    private CommApplication app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = (CommApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsSentCasesWithUnreadMarksAndReplies() throws Exception {
        login("13800000001");
        SmallCaseActivity list = Robolectric.buildActivity(SmallCaseActivity.class).setup().get();
        ListAdapter cases = rows(list);
        // Polls until the first page is bound; asserting on the adapter before the answer arrives
        // would race the request.
        waitFor(() -> cases.getCount() == 2);
        // 新的在前；未发送的第 3 份不出现
        View first = cases.getView(0, null, null);
        assertEquals("张伟的微病历", text(first, R.id.tv_title));
        assertEquals("头晕需要换药吗？", text(first, R.id.tv_case));
        // The first case is still unread, so its mark shows; the second case's mark is checked as
        // GONE below.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_mark).getVisibility());
        // itemCon gets one child view per reply, so its child count is the reply count.
        ViewGroup replies = (ViewGroup) first.findViewById(R.id.itemCon);
        assertEquals(1, replies.getChildCount());
        assertEquals("李明", text(replies.getChildAt(0), R.id.tv_docName));
        assertTrue(text(replies.getChildAt(0), R.id.tv_content).startsWith("暂不需要换药"));
        View second = cases.getView(1, first, null); // the row reused: its replies are this case's only
        assertEquals("血脂高要吃药吗？", text(second, R.id.tv_case));
        assertEquals(View.GONE, second.findViewById(R.id.iv_mark).getVisibility());
        // Reusing the first row must rebuild its replies: if the old reply were kept, this would
        // be 1 + 2 = 3 children instead of 2.
        assertEquals(2, ((ViewGroup) second.findViewById(R.id.itemCon)).getChildCount());
        Field children = second.getTag().getClass().getDeclaredField("children"); // and so are the rows it holds
        // The holder's children field is not public, so reflection is needed to check its size
        // against the two reply views.
        children.setAccessible(true);
        assertEquals(2, ((List<?>) children.get(second.getTag())).size());
        // With rows present, the no-data hint stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.defautNoDataTip).getVisibility());
    }

    @Test
    public void patientWithoutCasesSeesTheHint() {
        login("13800000002");
        SmallCaseActivity list = Robolectric.buildActivity(SmallCaseActivity.class).setup().get();
        TextView hint = (TextView) list.findViewById(R.id.defautNoDataTip);
        // Polls on the hint rather than on the count, because the count is 0 both before and after
        // the empty page arrives.
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("暂无微病历", hint.getText().toString());
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void openingCaseShowsSectionsAndCountsAsReadOnListAndHome() {
        login("13800000001");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = (TextView) home.get().findViewById(R.id.tv_unRead_smallCase);
        // The home badge carries the unread small-case count; one of the two sent cases starts
        // unread.
        waitFor(() -> "1".equals(badge.getText().toString()));
        home.get().findViewById(R.id.rl_small_case).performClick();
        // Robolectric does not launch activities, so the intent the click recorded is taken from
        // the shadow and used to build the list; the list then gets exactly the extras home
        // passed.
        Intent toList = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused as it would be when covered, so resuming it later replays the return to
        // home.
        home.pause();
        ActivityController<SmallCaseActivity> list = Robolectric.buildActivity(SmallCaseActivity.class, toList).setup();
        ListAdapter cases = rows(list.get());
        waitFor(() -> cases.getCount() == 2);

        cases.getView(0, null, null).findViewById(R.id.rl_read).performClick();
        Intent toDetail = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(SmallCaseDetailScroll.class.getName(), toDetail.getComponent().getClassName());
        // The list is paused while the detail is in front, so the later resume runs its normal
        // return path.
        list.pause();
        ActivityController<SmallCaseDetailScroll> detail = Robolectric.buildActivity(SmallCaseDetailScroll.class, toDetail).setup();
        ListView sections = (ListView) detail.get().findViewById(R.id.lv_smallCase);
        // Six sections are there right after setup, before any waiting, so they come from the case
        // the list handed over rather than from the detail answer.
        assertEquals(6, sections.getAdapter().getCount());
        // The list's own item turns read only after the backend accepts the detail request, which
        // sets ISREAD, hence the poll.
        waitFor(() -> ((SmallCaseItemVO) cases.getItem(0)).getIsReaded());

        // Only section 0 carries the header block with doctor, time and whose case it is.
        View head = sections.getAdapter().getView(0, null, sections);
        assertEquals(View.VISIBLE, head.findViewById(R.id.infoCon).getVisibility());
        assertEquals("李明", text(head, R.id.tv_name));
        assertEquals("医生", text(head, R.id.tv_zhicheng));
        // The backend sends "yyyy-MM-dd HH:mm:ss"; a length of 16 rather than 19 shows the seconds
        // were cut, without depending on the clock.
        assertEquals("yyyy-MM-dd HH:mm".length(), text(head, R.id.tv_upTime).length()); // without seconds
        assertEquals("张伟的微病历", text(head, R.id.whosWbl));
        assertEquals("基本信息", text(head, R.id.case_title));
        assertEquals("男，58岁，高血压病史8年。", text(head, R.id.tv_content));
        View report = sections.getAdapter().getView(4, head, sections); // the first row reused: no header
        assertEquals(View.GONE, report.findViewById(R.id.infoCon).getVisibility());
        assertEquals("检查报告", text(report, R.id.case_title));
        ViewGroup images = (ViewGroup) report.findViewById(R.id.imgCon);
        // The report section adds one ImageView per image to imgCon.
        assertEquals(2, images.getChildCount());
        ImageView image = (ImageView) images.getChildAt(0);
        // Images load asynchronously from the backend's image URL; a bitmap 640 wide shows the
        // server's bytes were decoded rather than a placeholder being shown.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 640);

        // 返回列表和首页
        detail.get().findViewById(R.id.iv_titlebar_left).performClick();
        // The title bar's left button finishes the detail; its remaining lifecycle is then run by
        // hand, since the controller does not advance on its own.
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        list.resume();
        // On resume the list redraws the first case without its unread mark.
        assertEquals(View.GONE, cases.getView(0, null, null).findViewById(R.id.iv_mark).getVisibility());
        list.pause();
        home.resume();
        // Back on home, the unread container hides once the count has dropped to zero.
        waitFor(() -> home.get().findViewById(R.id.fl_unread_case).getVisibility() == View.GONE);
    }

    @Test
    public void detailThatServerRefusesKeepsCaseUnread() {
        login("13800000001");
        // 未发送的病历（ID 3）服务器不给看
        SmallCaseItemVO unsent = new Gson().fromJson("{\"ID\":3,\"ISREAD\":0,\"UPDATETIME\":\"2024-01-01 10:00:00\","
                + "\"SMALLCASECONTENT\":[{\"ID\":301,\"TYPE\":83,\"CONTENT\":\"男，58岁。\"}]}", SmallCaseItemVO.class);
        // The case reaches the detail screen through a static setter, so the activity is built
        // with no intent extras.
        SmallCaseDetailScroll.setCaseVO(unsent);
        SmallCaseDetailScroll detail = Robolectric.buildActivity(SmallCaseDetailScroll.class).setup().get();
        // The backend answers code 105 for a case that is not sent, not the patient's, or unknown,
        // and the screen shows that message in a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("参数异常执行失败", dialogText());
        // A refused request must leave the passed object unread; only an accepted answer marks it
        // read.
        assertFalse(unsent.getIsReaded());
        // The JSON holds one content section, so one row shows even though the request failed.
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_smallCase)).getAdapter().getCount());
    }

    @Test
    public void refreshReplacesTheFirstPage() {
        login("13800000001");
        SmallCaseActivity list = Robolectric.buildActivity(SmallCaseActivity.class).setup().get();
        ListAdapter cases = rows(list);
        waitFor(() -> cases.getCount() == 2);
        // A one-element array lets the anonymous observer change the counter that the lambda in
        // waitFor reads.
        final int[] changes = {0};
        cases.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        list.onRefresh();
        waitFor(() -> changes[0] > 0);
        // Refresh reloads page 1; a count of 2 rather than 4 shows the new page replaced the old
        // rows instead of being appended.
        assertEquals(2, cases.getCount());
    }

    /**
     * The ListView wraps the case adapter in a HeaderViewListAdapter; the wrapped adapter holds
     * only case rows.
     */
    private static ListAdapter rows(SmallCaseActivity list) {
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.xlv_smallCase)).getAdapter()).getWrappedAdapter();
    }

}
