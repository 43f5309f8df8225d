/*
 * Switches AppConfig through its dev, test and release modes and checks, for each, the debug and
 * release flags, the string resource chosen as baseURL and the level LogUtil.LEVEL is left at.
 */
package com.welrinia.cpicprivatedoctor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void eachModeSelectsItsServerAndLogLevel() {
        AppConfig.setVersionMode(AppConfig.VERSION_DEV);
        assertTrue(AppConfig.isDebugMode());
        assertEquals(R.string.dev_url, AppConfig.baseURL);
        assertEquals(LogUtil.DEBUG, LogUtil.LEVEL);

        // A level no mode sets is planted first, so a test mode that leaves the level alone can be
        // told apart from one that sets it.
        LogUtil.LEVEL = 4;
        AppConfig.setVersionMode(AppConfig.VERSION_TEST); // keeps the log level it finds
        assertFalse(AppConfig.isDebugMode() || AppConfig.isReleaseMode());
        assertEquals(R.string.test_url, AppConfig.baseURL);
        assertEquals(4, LogUtil.LEVEL);

        AppConfig.setVersionMode(AppConfig.VERSION_RELEASE);
        assertTrue(AppConfig.isReleaseMode());
        assertEquals(R.string.release_url, AppConfig.baseURL);
        // Release forces LEVEL to 6 whatever it was before.
        assertEquals(6, LogUtil.LEVEL);
    }
}
