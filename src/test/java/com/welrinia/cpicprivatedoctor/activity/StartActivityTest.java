package com.welrinia.cpicprivatedoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welrinia.cpicprivatedoctor.AppStart;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // logout clears the session's preferences, not the first-start mark
        GlobalVarManage.clearVars(guide);
        assertEquals(LoginActivity.class, AppStart.launch().getClass());
    }
}
