/*
 * Drives DialogUtils' dialogs on a bare Activity by showing each one and clicking views by id. The
 * sex sheet writes its choice into a TextView and closes. The photo sheet starts the camera or the
 * media chooser for a result. The progress dialog can be shown again after a back press. Started
 * activities are read from the Activity's shadow instead of being run, and the chooser is built
 * separately from the recorded intent.
 */
package com.welrinia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.activity.CameraActivity;
import com.welrinia.gallery.MediaChoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * A field initialiser, so each test gets its own Activity, because JUnit creates a new
     * instance per test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows the dialog and taps the view with this id. */
    private Dialog tap(Dialog dialog, int id) {
        dialog.show();
        // performClick runs the listener synchronously, so isShowing, checked right after, already
        // reflects any dismiss.
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void theSexSheetWritesTheChoiceAndCloses() {
        TextView sex = new TextView(activity);
        assertFalse(tap(DialogUtils.roleDialog(activity, sex), R.id.dialog_man).isShowing());
        assertEquals("男", sex.getText().toString());
        assertFalse(tap(DialogUtils.roleDialog(activity, sex), R.id.dialog_woman).isShowing());
        assertEquals("女", sex.getText().toString());
        // Cancel closes the sheet without writing, so the text keeps the earlier choice "女".
        assertFalse(tap(DialogUtils.roleDialog(activity, sex), R.id.tv_sex_cancel).isShowing());
        assertEquals("女", sex.getText().toString());
    }

    @Test
    public void theShortPhotoSheetOpensTheCameraAndTheChooser() {
        // The media store then returns this single picture, which becomes the chooser's only item.
        TestSupport.album("/sdcard/DCIM/b.jpg");
        tap(DialogUtils.selectPhotoDialog(activity, CameraActivity.class, false), R.id.dialog_text_first);
        // The first item starts CameraActivity for a result; the shadow only records the start.
        IntentForResult cam = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), cam.intent.getComponent().getClassName());
        tap(DialogUtils.selectPhotoDialog(activity, CameraActivity.class, false), R.id.dialog_text_second);
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is built from the recorded album intent; clicking grid item 0 picks the only
        // picture, returned as the "data" string list.
        MediaChoseActivity chooser = Robolectric.buildActivity(MediaChoseActivity.class, album.intent).setup().get();
        ((GridView) chooser.findViewById(R.id.my_recycler_view)).performItemClick(null, 0, 0);
        assertEquals("[/sdcard/DCIM/b.jpg]", shadowOf(chooser).getResultIntent().getStringArrayListExtra("data").toString());
        // A second chooser built from the same intent; its left title-bar button finishes without
        // a pick.
        chooser = Robolectric.buildActivity(MediaChoseActivity.class, album.intent).setup().get();
        chooser.findViewById(R.id.tv_titlebar_left).performClick();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theProgressDialogShowsAgainAfterBack() {
        DialogUtils.showProgressDialog(activity);
        // A back press on the shown dialog, then close; the next showProgressDialog must still
        // leave the static progressDialog showing.
        DialogUtils.progressDialog.onBackPressed();
        DialogUtils.closeProgressDialog();
        DialogUtils.showProgressDialog(activity);
        assertTrue(DialogUtils.progressDialog.isShowing());
    }
}
