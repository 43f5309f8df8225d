/*
 * The test makes sure the local backend server is running, then calls launch twice in one run, so
 * the later start sees what the first stored. launch builds the launcher activity, pumps the main
 * looper until that activity starts another one, and builds the next screen. print lists the
 * screen's class and the visible non-empty texts, found by a depth-first walk of the decor view.
 * launch and print are public and static, so other tests can reuse them.
 */
package com.welrinia.cpicprivatedoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The host's part of starting the app: Robolectric stands in for the device. It resolves the
 * launcher activity from the manifest (CommApplication.onCreate runs first), runs the main looper
 * through the 3 s splash and prints the screen that then shows. It starts the app twice, as a first
 * start and as a later one, since the device's storage lives only as long as this run. The backend
 * stand-in starts first, on 127.0.0.1.
 * Run: see README ("Start").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in on 127.0.0.1:" + BackendServer.ensureStarted().port());
        System.out.println("== first start ==");
        print(launch());
        System.out.println("== later start ==");
        print(launch());
    }

    /** Starts the launcher activity and returns the screen shown after the splash. */
    public static Activity launch() throws Exception {
        // setPackage limits resolution to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The resolved name is loaded and narrowed to Activity so Robolectric can build it.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        Intent next = null;
        // Polls for up to 10 s in 100 ms steps; each pass runs main-looper work and checks whether
        // the splash has started an activity, and if none starts in time the loop ends with next
        // still null.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The next screen is built from the exact intent the splash sent, so it gets the same
        // extras.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    public static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are collected, in depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
