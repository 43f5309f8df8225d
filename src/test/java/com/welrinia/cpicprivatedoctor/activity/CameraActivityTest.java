package com.welrinia.cpicprivatedoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.welrinia.cpicprivatedoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() {
        // the device has one back camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @Test
    public void captureWritesTheTempFileThenSaveReturnsItsNewPath() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.cam_capture).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cam_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cam_capture).getVisibility());

        activity.findViewById(R.id.cam_save).performClick();
        ShadowActivity sa = shadowOf(activity);
        assertEquals(4, sa.getResultCode());
        // the save button only moves the photo when takePicture has written it
        assertTrue(new File(sa.getResultIntent().getStringExtra("capturePath")).exists());
    }
}
