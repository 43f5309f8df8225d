package com.welrinia.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { refreshes++; }
            public void onLoadMore() { loads++; }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c" }));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 5 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerTakesRowZeroSoDataStartsAtPositionOne() {
        // MedicalTypeInfoListActivity subtracts 1 from the clicked position
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("a", list.getItemAtPosition(1));
        list.setPullRefreshEnable(false);
        assertEquals("c", list.getItemAtPosition(3));
    }

    @Test
    public void pullPastHeaderHeightRefreshesOnceShortPullDoesNot() {
        float density = list.getResources().getDisplayMetrics().density;
        drag(40 * density);
        assertEquals(0, refreshes);
        assertEquals(0, list.mHeaderView.getVisiableHeight());

        drag(300 * density);
        assertEquals(1, refreshes);
        drag(300 * density); // already refreshing
        assertEquals(1, refreshes);
        list.stopRefresh();
        assertEquals(0, list.mHeaderView.getVisiableHeight());
        drag(300 * density);
        assertEquals(2, refreshes);

        list.stopRefresh();
        list.setPullRefreshEnable(false);
        drag(300 * density);
        assertEquals(2, refreshes);
    }

    @Test
    public void footerTapLoadsMoreOnceUntilStoppedAndNotWhenDisabled() {
        ListAdapter adapter = list.getAdapter();
        int footer = adapter.getCount() - 1;
        adapter.getView(footer, null, list).performClick();
        adapter.getView(footer, null, list).performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        adapter.getView(footer, null, list).performClick();
        assertEquals(2, loads);

        list.stopLoadMore();
        list.setPullLoadEnable(false); // MessageActivity
        adapter.getView(footer, null, list).performClick();
        assertEquals(2, loads);
    }
}
