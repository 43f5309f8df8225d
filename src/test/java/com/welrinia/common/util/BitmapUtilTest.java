package com.welrinia.common.util;

import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sun.net.httpserver.HttpServer;
import com.welrinia.common.view.ProgressImageVIew;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.utils.PictureUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
    private Application app;
    private HttpServer server;
    private final AtomicInteger served = new AtomicInteger();

    /** Records what the loader hands back. */
    static class Result extends BitmapLoadCallBack {
        Bitmap bitmap;
        boolean failed;

        @Override
        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            this.bitmap = bitmap;
        }

        @Override
        public void onLoadFailed(View container, String uri, Drawable drawable) {
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", ex -> {
            boolean found = ex.getRequestURI().getPath().endsWith("/head.png");
            ex.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
            if (found) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
            served.incrementAndGet();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + name;
    }

    private int defaultWidth() {
        return app.getResources().getDrawable(R.drawable.default_medical).getIntrinsicWidth();
    }

    @Test
    public void imageFromTheServerIsShownThenHandedOnAndFailuresShowTheDefault() {
        ImageView iv = new ImageView(app);
        ProgressImageVIew progress = new ProgressImageVIew(app);
        Result result = new Result();
        BitmapUtil.loadImageView(app, url("head.png"), iv, progress, R.drawable.default_medical, result);
        waitFor(() -> result.bitmap != null);
        assertSame(result.bitmap, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertEquals(30, result.bitmap.getWidth());
        assertEquals(20, result.bitmap.getHeight());
        assertEquals(View.GONE, progress.getVisibility());

        for (String missing : new String[]{url("gone.png"), null}) {
            ImageView other = new ImageView(app);
            Result failure = new Result();
            BitmapUtil.loadImageView(app, missing, other, null, R.drawable.default_medical, failure);
            waitFor(() -> failure.failed);
            assertEquals(defaultWidth(), other.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void reusedRowKeepsOnlyItsLatestImage() throws Exception {
        ImageView row = new ImageView(app);
        BitmapUtil.loadImageView(app, url("head.png"), row, R.drawable.default_medical);
        BitmapUtil.loadImageView(app, null, row, R.drawable.default_medical);
        waitFor(() -> served.get() == 1);
        // time for the dropped answer to reach the main thread
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(defaultWidth(), row.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void sidewaysCameraPhotoIsUploadedUpright() throws Exception {
        File photo = new File(app.getFilesDir(), "capture.jpg");
        OutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        // as MedicalActivity does with the camera's result
        String path = photo.getPath();
        int degree = BitmapUtil.getBitmapDegree(path);
        assertEquals(90, degree);
        path = FileUtils.saveBitmap(BitmapUtil.rotateBitmapByDegree(PictureUtil.getLocalBitmap(path, app), degree), "" + System.currentTimeMillis());
        String text = PictureUtil.bitmapToStringByFile(path);

        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
        assertEquals(20, sent.getWidth());
        assertEquals(40, sent.getHeight());
        assertEquals(0, BitmapUtil.getBitmapDegree(path));
    }
}
