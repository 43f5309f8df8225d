/*
 * Opens CropImageActivity on a 200x100 PNG whose left half is red and right half blue. It presses
 * the title-bar right button, decodes the file named in the result intent, and judges what was
 * cropped by pixel colour. Native graphics mode makes drawing, compressing and decoding real, so
 * the colours survive. Drags go straight to the CropImageView to move the box or pull a corner.
 * Expected sizes are converted from view pixels to bitmap pixels with the image's fit scale.
 */
package com.welrinia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welrinia.R;
import com.welrinia.common.activity.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    /** 200x100 picture, left half red, right half blue, opened the way PatientInfoActivity opens it */
    private CropImageActivity open() throws Exception {
        // clipRect limits the second fill to columns 100..200, so only the right half turns blue.
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.RED);
        c.clipRect(100, 0, 200, 100);
        c.drawColor(Color.BLUE);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.png");
        FileOutputStream out = new FileOutputStream(src);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("data", src.getPath());
        // Idling the main looper runs posted work, so the view has its size and crop box before
        // the test reads them.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Bitmap okAndDecode(Activity activity) throws Exception {
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        ShadowActivity sa = shadowOf(activity);
        // Expects RESULT_OK, with a "data" extra holding the path of the cropped file.
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        FileInputStream in = new FileInputStream(sa.getResultIntent().getStringExtra("data"));
        Bitmap out = BitmapFactory.decodeStream(in);
        in.close();
        return out;
    }

    private static boolean blue(int pixel) {
        // Thresholds rather than exact equality, so blending near the red/blue edge and any
        // scaling do not matter.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    private static void drag(CropImageView v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart; move and up use the same point offset by (dx, dy).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void okWritesTheCenteredSquareBoxAsAFile() throws Exception {
        Bitmap out = okAndDecode(open());
        // default box: the largest centred square, bitmap columns 50..150
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        assertTrue(!blue(out.getPixel(10, 50)));
        assertTrue(blue(out.getPixel(90, 50)));
    }

    @Test
    public void boxMovesInsideTheImageAndCornersStopAtMinCrop() throws Exception {
        CropImageActivity activity = open();
        CropImageView v = (CropImageView) activity.findViewById(R.id.cropImg);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // View pixels per bitmap pixel when the 200x100 image is fitted in the view: the smaller
        // of the two axis ratios.
        float scale = Math.min(v.getWidth() / 200f, v.getHeight() / 100f);
        // Pressing at the centre grabs the box body; 5000 px overshoots, so the box stops at
        // columns 100..200, all blue even at x = 2.
        drag(v, cx, cy, 5000, 0); // dragged far right: stops at the image edge
        Bitmap out = okAndDecode(activity);
        assertEquals(100, out.getWidth());
        assertTrue(blue(out.getPixel(2, 50)));

        activity = open();
        v = (CropImageView) activity.findViewById(R.id.cropImg);
        // bottom-right corner of the box dragged far up-left: box shrinks to setMinCrop(100, 100) view px
        drag(v, cx + 50 * scale, cy + 50 * scale, -5000, -5000);
        out = okAndDecode(activity);
        // A minimum of 100 view pixels is 100 / scale bitmap pixels, with a tolerance of 1 for
        // rounding; for example, a scale of 2 gives 50.
        assertEquals(Math.round(100 / scale), out.getWidth(), 1);
        assertEquals(Math.round(100 / scale), out.getHeight(), 1);
    }
}
