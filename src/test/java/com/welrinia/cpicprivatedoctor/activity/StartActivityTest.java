/*
 * Checks which screen the app opens at launch: the guide on a first start and login afterwards,
 * and that the splash screen starts the next screen only once. AppStart.launch returns the
 * activity that launching leads to; the guide's timer and its skip button both lead on to
 * LoginActivity.
 */
package com.welrinia.cpicprivatedoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welrinia.cpicprivatedoctor.AppStart;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstStartOpensGuideAndSkipOpensLogin() throws Exception {
        Activity guide = AppStart.launch();
        assertEquals(GuideActivity.class, guide.getClass());

        guide.findViewById(R.id.iv_guide_skip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideTicksToLoginAndALaterStartOpensLoginAlsoAfterLogout() throws Exception {
        Activity guide = AppStart.launch();
        // Three seconds of main-looper time let the guide's delayed move to login run without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // logout clears the session's preferences, not the first-start mark
        GlobalVarManage.clearVars(guide);
        assertEquals(LoginActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void aSplashPausedAndResumedOpensTheNextScreenOnce() throws Exception {
        // Marked as not the first start, so the splash leads to login and not to the guide.
        GlobalVarManage.setIsFirstStart(RuntimeEnvironment.getApplication(), false);
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        splash.pause().resume().pause().resume(); // e.g. a system dialog over it, twice
        // Real time passes as well as looper time, and the idle then runs whatever has become due.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started: pausing and resuming twice did not schedule a second move.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
