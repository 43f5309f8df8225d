/*
 * Saves a 30x20 bitmap through FileCachUtil, checks that it becomes the only file in the external
 * cache's picCach folder, then decodes it by path and checks its width is 30.
 */
package com.welrinia.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileCachUtilTest {

    @Test
    public void aSavedBitmapLandsInThePicCachFolderAndReadsBack() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalCacheDir(), "picCach");
        // Created up front so listFiles returns an array rather than null; in a fresh test sandbox
        // it starts empty, so exactly one file is expected.
        dir.mkdirs();
        FileCachUtil.newInstance().saveFile(app, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertEquals(30, FileCachUtil.newInstance().getFileByName(saved[0].getPath()).getWidth());
    }
}
