/*
 * Checks SLog's writing, on/off switch, export and file change, using real files in the app's
 * files directory. Each test first calls config, writes entries built by LogUtil.getLogInfo, sets
 * a network type through the shadow ConnectivityManager, and then exports. The export helper
 * collects pages behind a latch. It then reads SLog's private static config by reflection and
 * waits until logSwitch is true before returning. setUp fills LogUtil's static context and userId,
 * which every entry carries.
 */
package com.welrinia.common.log;

import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SLogTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LogUtil.context = app;
        LogUtil.userId = "patient01";
    }

    /**
     * Replaces the active network with a connected one of the given type; export acts only when
     * the type is TYPE_WIFI.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts an export and waits (bounded) for the given number of pages, then for logging to be back on. */
    private List<List<LogInfo>> export(int pages, long waitMs) throws Exception {
        // Pages may arrive on another thread, so the list is guarded by its own lock both when
        // adding and when copying.
        final List<List<LogInfo>> got = new ArrayList<List<LogInfo>>();
        final CountDownLatch latch = new CountDownLatch(pages);
        SLog.exportLog(app, new SLog.ExportLogCallBack() {
            public void pageLog(List<LogInfo> page) {
                synchronized (got) { got.add(page); }
                latch.countDown();
            }
        });
        // The wait's result is ignored: a timeout just yields fewer pages, which lets the
        // off-Wi-Fi test expect an empty list after 500 ms.
        latch.await(waitMs, TimeUnit.MILLISECONDS);
        // config is private and static, so it is read by reflection; waitFor then runs the main
        // looper until logSwitch is true, failing after about a minute.
        Field field = SLog.class.getDeclaredField("config");
        field.setAccessible(true);
        LogConfig config = (LogConfig) field.get(null);
        waitFor(() -> config.logSwitch);
        // A copy made under the lock, so a late callback cannot change the list the test is
        // checking.
        synchronized (got) { return new ArrayList<List<LogInfo>>(got); }
    }

    @Test
    public void logWritesOneJsonLinePerEntryAndExportReadsThemBackInPagesOf21() throws Exception {
        File file = new File(app.getFilesDir(), "pages.log");
        SLog.config(app, true, file.getAbsolutePath(), 1024 * 1024);
        // Types cycle 1, 2, 3 through 1 + i % 3; for i = 2 the type is 3, which is checked below
        // as the third entry of the first page.
        for (int i = 0; i < 22; i++) {
            SLog.log(LogUtil.getLogInfo(1 + i % 3, "Cls" + i, "err" + i));
        }
        // Type 4 is not written, so the file still holds 22 lines.
        SLog.log(LogUtil.getLogInfo(4, "Ignored", "type 4 is not logged"));

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(22, lines.size());
        // Each line is one entry as JSON and carries the userId set in setUp.
        assertTrue(lines.get(0), lines.get(0).contains("\"className\":\"Cls0\"") && lines.get(0).contains("\"userId\":\"patient01\""));

        network(ConnectivityManager.TYPE_WIFI);
        // 22 entries come back as a page of 21 and a page of 1; the second page holds i = 21, so
        // its message is "err21".
        List<List<LogInfo>> pages = export(2, 5000);
        assertEquals(2, pages.size());
        assertEquals(21, pages.get(0).size());
        assertEquals(1, pages.get(1).size());
        assertEquals(3, pages.get(0).get(2).getType());
        assertTrue(pages.get(1).get(0).toJson().contains("\"errorMsg\":\"err21\""));
    }

    @Test
    public void nothingIsWrittenWhileSwitchedOffAndNothingExportedOffWifi() throws Exception {
        File file = new File(app.getFilesDir(), "switch.log");
        // With the switch off, the first entry is dropped; setSwitch(true) lets the second one
        // through.
        SLog.config(app, false, file.getAbsolutePath(), 1024 * 1024);
        SLog.log(LogUtil.getLogInfo(1, "Off", "dropped"));
        SLog.setSwitch(true);
        SLog.log(LogUtil.getLogInfo(2, "On", "kept"));

        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data nothing is exported; the short 500 ms wait keeps this check fast.
        assertTrue(export(1, 500).isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        // The same file exported on Wi-Fi gives only the "On" entry.
        List<List<LogInfo>> pages = export(1, 5000);
        assertEquals(1, pages.size());
        assertEquals(1, pages.get(0).size());
        assertTrue(pages.get(0).get(0).toJson().contains("\"className\":\"On\""));
        assertFalse(pages.get(0).get(0).toJson().contains("dropped"));
    }

    @Test
    public void anExportDeletesWhatItGaveSoTheNextGivesOnlyLaterEntries() throws Exception {
        SLog.config(app, true, new File(app.getFilesDir(), "twice.log").getAbsolutePath(), 1024 * 1024);
        SLog.log(LogUtil.getLogInfo(1, "Before", "exported once"));
        network(ConnectivityManager.TYPE_WIFI);
        // The first export returns the one entry written before it and removes it from the file.
        assertEquals(1, export(1, 5000).get(0).size());
        SLog.log(LogUtil.getLogInfo(1, "After", "written since"));

        // The second export returns only the entry written after the first export.
        List<List<LogInfo>> pages = export(1, 5000);
        assertEquals(1, pages.get(0).size());
        assertTrue(pages.get(0).get(0).toJson().contains("\"className\":\"After\""));
    }

    @Test
    public void afterSetLogFileEntriesGoToTheNewFileAndAreExportedFromIt() throws Exception {
        SLog.config(app, true, new File(app.getFilesDir(), "a.log").getAbsolutePath(), 1024 * 1024);
        // After config, setLogFile moves writing to b.log; the three entries land there and are
        // exported as one page of 3.
        SLog.setLogFile(new File(app.getFilesDir(), "b.log").getAbsolutePath(), 1024 * 1024);
        for (int i = 0; i < 3; i++) {
            SLog.log(LogUtil.getLogInfo(1, "Moved" + i, "to b.log"));
        }

        network(ConnectivityManager.TYPE_WIFI);
        List<List<LogInfo>> pages = export(1, 5000);
        assertEquals(1, pages.size());
        assertEquals(3, pages.get(0).size());
    }
}
