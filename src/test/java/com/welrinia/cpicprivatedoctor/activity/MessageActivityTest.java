/*
 * Tests the message list against the local backend. It covers page order and pull-to-load of older
 * pages, the empty hint, and the head tap that opens a detail dialog only for doctors and nurses.
 * It also covers the cached first page shown offline and then replaced once fetched, and the
 * relative time text. ids reads messages from the XListView adapter in order, skipping header and
 * footer views. row scrolls a row into view before its views are used, and pull drives the list
 * with touch events like a finger. dateDiff is reached by reflection and fed fixed clock values.
 */
package com.welrinia.cpicprivatedoctor.activity;

import static com.welrinia.cpicprivatedoctor.TestSupport.dialogText;
import static com.welrinia.cpicprivatedoctor.TestSupport.login;
import static com.welrinia.cpicprivatedoctor.TestSupport.proxyAll;
import static com.welrinia.cpicprivatedoctor.TestSupport.server;
import static com.welrinia.cpicprivatedoctor.TestSupport.text;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.welrinia.common.view.XListView;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.Message;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private static final String PHONE = "13800000001";
    private Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
        login(PHONE);
    }

    @Test
    public void showsNewestLastAndEachPullPutsTheOlderPageInFront() {
        XListView lv = list(Robolectric.buildActivity(MessageActivity.class).setup().get());
        // The first page holds the ten newest messages with the oldest on top: 5016 first, 5025
        // last.
        waitFor(() -> ids(lv).size() == 10);
        assertEquals("5016", ids(lv).get(0));
        assertEquals("5025", ids(lv).get(9));
        View newest = row(lv, 9);
        assertTrue(text(newest, R.id.tv_msg_content).contains("今天的血压记录看起来很平稳"));
        // The newest message's time must read as some prefix, a space, then hh:mm.
        assertTrue(text(newest, R.id.tv_msg_time).matches(".+ \\d\\d:\\d\\d")); // 25 h ago: yesterday or the weekday

        pull(lv);
        waitFor(() -> ids(lv).size() == 20);
        // The older page 5006 to 5015 goes in front of the first one, so 5016 moves from index 0
        // to index 10.
        assertEquals(Arrays.asList("5006", "5015", "5016", "5025"),
                Arrays.asList(ids(lv).get(0), ids(lv).get(9), ids(lv).get(10), ids(lv).get(19)));
        // the row that was on top before the pull stays in view
        waitFor(() -> lv.getLastVisiblePosition() > 0);
        // With one header before the rows, adapter position 11 is index 10, message 5016, which
        // was on top before the pull.
        assertTrue(lv.getFirstVisiblePosition() <= 11 && 11 <= lv.getLastVisiblePosition());

        pull(lv);
        // Only five older messages remain, so the second pull brings the total to 25 with 5001 on
        // top.
        waitFor(() -> ids(lv).size() == 25);
        assertEquals("5001", ids(lv).get(0));
        pull(lv); // nothing older: the list stays
        // A finished pull returns the header to zero height; waiting for that makes sure the empty
        // answer was handled before the count is checked.
        waitFor(() -> lv.mHeaderView.getVisiableHeight() == 0);
        assertEquals(25, ids(lv).size());
    }

    @Test
    public void anEmptyFirstPageShowsTheHint() {
        // This patient has no messages, so the first page comes back empty and the hint shows
        // instead.
        login("13800000002");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.tv_msg_hint).getVisibility() == View.VISIBLE);
        assertEquals(0, ids(list(activity)).size());
    }

    @Test
    public void doctorAndNurseHeadsOpenTheDetailSystemHeadDoesNot() {
        XListView lv = list(Robolectric.buildActivity(MessageActivity.class).setup().get());
        waitFor(() -> ids(lv).size() == 10);
        // Indices 9 and 8 are the newest two, a doctor and a nurse; their heads open the detail
        // dialog with name and id.
        row(lv, 9).findViewById(R.id.iv_msg_head).performClick(); // 5025, doctor
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("李医生", text(detail.getWindow().getDecorView(), R.id.tv_call));
        assertEquals("2001", text(detail.getWindow().getDecorView(), R.id.tv_id));
        ImageView big = (ImageView) detail.findViewById(R.id.iv_head_big);
        // The big head image loads asynchronously, so the test waits for a bitmap of the backend's
        // width; width gives -1 while any other drawable is set.
        waitFor(() -> width(big.getDrawable()) == 120); // the doctor's head served by the backend
        detail.dismiss();

        row(lv, 8).findViewById(R.id.iv_msg_head).performClick(); // 5024, nurse
        // The same dialog object is shown again for the nurse, so one dialog is reused across head
        // taps.
        assertTrue(detail.isShowing());
        assertEquals("刘医嘱", text(detail.getWindow().getDecorView(), R.id.tv_call));
        assertEquals("3001", text(detail.getWindow().getDecorView(), R.id.tv_id));
        detail.dismiss();

        // For system rows the latest dialog must stay the one just dismissed and stay hidden, so
        // no new dialog opens.
        for (int system : new int[] {4, 0}) { // 5020, 5016: the second reuses the rows of 5023-5025
            row(lv, system).findViewById(R.id.iv_msg_head).performClick();
            assertSame(detail, ShadowDialog.getLatestDialog());
            assertFalse(detail.isShowing());
        }
    }

    @Test
    public void afterOneLoadTheCachedPageShowsAtOnceAndOffline() {
        // The first activity loads the first page and is destroyed, leaving that page in the
        // cache.
        ActivityController<MessageActivity> first = Robolectric.buildActivity(MessageActivity.class).setup();
        waitFor(() -> ids(list(first.get())).size() == 10);
        first.pause().stop().destroy();

        // proxyAll routes every connection to a port where nothing listens and returns the
        // previous selector, which finally restores for the tests that follow.
        ProxySelector online = proxyAll(new InetSocketAddress("127.0.0.1", 1)); // network off: nothing answers
        try {
            MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
            XListView lv = list(activity);
            // The cached page is asserted without waiting, so it must be on screen as soon as
            // setup returns.
            assertEquals(10, ids(lv).size());
            assertEquals("5025", ids(lv).get(9));
            // The failed fetch shows the net_anomaly message but leaves the ten cached rows in
            // place.
            waitFor(() -> dialogText().contains(app.getString(R.string.net_anomaly)));
            assertEquals(10, ids(lv).size());
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    @Test
    public void theFetchedFirstPageReplacesAnOlderCachedOne() {
        // Ten stale rows with ids 4990 to 4999 and content old; matching the page size means the
        // replacement shows up by id alone at index 9.
        List<Message> cached = new ArrayList<Message>(); // as many rows as the fetched page
        for (int i = 0; i < 10; i++) {
            Message stale = new Message();
            stale.setID("499" + i);
            stale.setPUSHTYPE("3");
            stale.setPUSHCONTENT("old");
            stale.setPUSHTIME("2020-01-01 08:00:00");
            cached.add(stale);
        }
        GlobalVarManage.saveMsgs(app, PHONE, cached);

        XListView lv;
        synchronized (BackendServer.get()) { // a slow network: the backend answers once the cached page is on screen
            // Inside the synchronized block the screen can only show the cache; the fetch
            // completes only after the lock is released.
            lv = list(Robolectric.buildActivity(MessageActivity.class).setup().get());
            assertEquals("4999", ids(lv).get(9));
            assertTrue(text(row(lv, 9), R.id.tv_msg_content).startsWith("old"));
        }
        // Once released, the fetched page takes row 9 and is also written back to the cache under
        // the phone.
        waitFor(() -> ids(lv).get(9).equals("5025"));
        assertEquals("5025", GlobalVarManage.getMsgs(app, PHONE).get(9).getID());
        assertTrue(text(row(lv, 9), R.id.tv_msg_content).contains("今天的血压记录看起来很平稳"));
    }

    @Test
    public void timesReadAsTodayYesterdayWeekdayOrTheDate() throws Exception {
        // Built without setup, since only an instance is needed to call the private dateDiff.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).get();
        // dateDiff takes the sent time text, the message time in ms and the current time in ms.
        Method dateDiff = MessageActivity.class.getDeclaredMethod("dateDiff", String.class, long.class, long.class);
        dateDiff.setAccessible(true);
        String time = "2024-03-15 23:00:00";
        long start = at(2024, 3, 15, 23);
        // One minute later on the same day gives the time alone.
        assertEquals("23:00:00", dateDiff.invoke(activity, time, start, at(2024, 3, 15, 23) + 60000));
        // under 24 h but past midnight, and over 24 h but still the next day
        assertEquals("昨天 23:00:00", dateDiff.invoke(activity, time, start, at(2024, 3, 16, 1)));
        assertEquals("昨天 23:00:00", dateDiff.invoke(activity, time, start, at(2024, 3, 16, 23) + 60000));
        // The weekday name comes from the default locale, as dateDiff's output is compared against
        // it.
        String weekday = new SimpleDateFormat("EEEE").format(start);
        // 26 h later is two calendar days on, so the weekday is shown; this holds up to 21 March
        // 22:00, one hour short of seven days.
        assertEquals(weekday + " 23:00:00", dateDiff.invoke(activity, time, start, at(2024, 3, 17, 1))); // 26 h
        assertEquals(weekday + " 23:00:00", dateDiff.invoke(activity, time, start, at(2024, 3, 18, 1)));
        assertEquals(weekday + " 23:00:00", dateDiff.invoke(activity, time, start, at(2024, 3, 21, 22)));
        // a week or more: the date as sent
        assertEquals(time, dateDiff.invoke(activity, time, start, at(2024, 3, 22, 23)));
    }

    /**
     * clear zeroes minutes, seconds and milliseconds, so each value is an exact hour; the 1-based
     * month is converted for Calendar.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static XListView list(MessageActivity activity) {
        return (XListView) activity.findViewById(R.id.xlv_message);
    }

    /** ids of the rows between the pull header and the footer, top to bottom */
    private static List<String> ids(XListView lv) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = lv.getAdapter();
        // Returns an empty list when the adapter is null; adapter positions include header and
        // footer views, so only the range between them is read.
        for (int i = lv.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((Message) adapter.getItem(i)).getID());
        }
        return out;
    }

    /** scrolls the row of the given message into view and returns it as shown */
    private static View row(XListView lv, int index) {
        // position counts the header views, as the adapter does.
        int position = lv.getHeaderViewsCount() + index;
        lv.setSelection(position);
        // setSelection takes effect on a later layout, so the test waits until the position is
        // visible; getChildAt needs the offset from the first visible position, since children
        // exist only for rows on screen.
        waitFor(() -> lv.getFirstVisiblePosition() <= position && position <= lv.getLastVisiblePosition());
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** the finger drags down from the top of the list and lets go */
    private static void pull(XListView lv) {
        lv.setSelection(0); // scrolled up to the oldest message shown
        waitFor(() -> lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount());
        long t = SystemClock.uptimeMillis();
        // Down at y 50, a move every 50 from 100 to 500, then up at 500: a 450-pixel drag with
        // every event stamped at the same time t.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 500; y += 50) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    private static int width(Drawable d) {
        // Returns -1 for anything but a BitmapDrawable, so a placeholder never matches a real
        // width.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }
}
