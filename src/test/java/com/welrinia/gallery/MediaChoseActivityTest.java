package com.welrinia.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.welrinia.cpicprivatedoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaChoseActivityTest {

    /** The device's media store: two pictures, newest first. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            c.addRow(new Object[] { "/sdcard/DCIM/new.jpg" });
            c.addRow(new Object[] { "/sdcard/DCIM/old.jpg" });
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Started as MedicalActivity and PatientInfoActivity start it */
    private MediaChoseActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaChoseActivity.class);
        intent.putExtra("chose_mode", mode);
        intent.putExtra("layoutId", R.layout.activity_media_chose);
        intent.putExtra("id_tv_left", R.id.iv_titlebar_left);
        intent.putExtra("id_tv_title", R.id.tv_titlebar_title);
        intent.putExtra("id_tv_right", R.id.tv_titlebar_right);
        MediaChoseActivity activity = Robolectric.buildActivity(MediaChoseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.my_recycler_view);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void singleModeReturnsTheTappedPicture() {
        MediaChoseActivity activity = open(0);
        tap(activity, 1);
        ShadowActivity sa = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/old.jpg"), sa.getResultIntent().getStringArrayListExtra("data"));
    }

    @Test
    public void multiModeReturnsTheTickedPicturesOnOkAndBackCancels() {
        MediaChoseActivity activity = open(1);
        activity.findViewById(R.id.tv_titlebar_right).performClick(); // nothing ticked yet
        assertEquals(false, activity.isFinishing());
        tap(activity, 1);
        tap(activity, 0);
        tap(activity, 1); // untick
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        ShadowActivity sa = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/new.jpg"), sa.getResultIntent().getStringArrayListExtra("data"));

        activity = open(1);
        activity.findViewById(R.id.iv_titlebar_left).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
