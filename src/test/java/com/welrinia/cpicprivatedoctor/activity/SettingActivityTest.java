/*
 * Drives the settings screen and the patient-info screen under Robolectric against the local
 * backend that setUp starts. The tests check that the patient's name and head picture show, that a
 * new head can come from the camera or the album and be cropped and uploaded, and that logout ends
 * the session. Each flow builds every activity by hand and passes results back with receiveResult,
 * so openMyInfo must run before cropUploadAndGoBack: it stores the intent that settings later gets
 * its result for. The camera is replaced by PhotoCamera, and pictures are told apart by the colour
 * at the centre of an image view, compared loosely by near.
 */
package com.welrinia.cpicprivatedoctor.activity;

import static com.welrinia.cpicprivatedoctor.TestSupport.dialogText;
import static com.welrinia.cpicprivatedoctor.TestSupport.login;
import static com.welrinia.cpicprivatedoctor.TestSupport.request;
import static com.welrinia.cpicprivatedoctor.TestSupport.server;
import static com.welrinia.cpicprivatedoctor.TestSupport.text;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils_2;
import com.welrinia.common.activity.CropImageActivity;
import com.welrinia.cpicprivatedoctor.AppStart;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.bean.RequestCode;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.DoctorModel;
import com.welrinia.gallery.MediaChoseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.PhotoCamera.class)
public class SettingActivityTest {

    /**
     * Fill colours that mark where a shown picture came from: the head seeded at the server, the
     * fake camera's shot and the album file. Each test checks which of them an image view's centre
     * pixel matches.
     */
    private static final int SEEDED_HEAD = 0xFFE0A040, CAMERA = 0xFFCC3333, ALBUM = 0xFF33AA55;
    private static File albumPicture;
    private Application app;
    /**
     * Set by openMyInfo and used in cropUploadAndGoBack to hand the info screen's result back to
     * settings, so it is null or stale until openMyInfo has run in the same test.
     */
    private Intent infoIntent;

    /** The device's camera: what it takes is a real JPEG picture. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Answers at once on the calling thread. Only the JPEG callback is called, with a solid
         * 160x120 picture at quality 95; the shutter and raw callbacks are never invoked, and the
         * Camera argument is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            solid(CAMERA).compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void setUp() throws Exception {
        server();
        app = RuntimeEnvironment.getApplication();
        login("13800000001");
        CachManager.getInstance(app).clearAll(ImageCacheVo.class); // the cache outlives the test's app: start empty
        // Registers camera 0, because without camera info the shadow reports no cameras for
        // CameraActivity to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A solid 160x120 PNG in the app's cache directory, handed to TestSupport.album; the album
        // test picks the chooser's first item and expects this colour as the new head.
        albumPicture = new File(app.getCacheDir(), "album.png");
        FileOutputStream out = new FileOutputStream(albumPicture);
        solid(ALBUM).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        TestSupport.album(albumPicture.getPath());
    }

    @Test
    public void showsTheSeededPatientThenFromTheCacheAtOnceAndMyInfo() {
        SettingActivity settings = openSettings();
        assertEquals("13800000001", text(settings, R.id.tv_set_phnumber));
        String head = GlobalVarManage.getPatientInfo(app).getHEADURL();
        assertNotNull(CachManager.getImageCache(app, head));

        // The second screen is built and checked while the server's monitor is held, so its name
        // and head can only come from the cache the first screen filled.
        synchronized (BackendServer.get()) { // a slow network: only the cache can answer now
            SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("张伟", text(again, R.id.tv_set_name));
            assertTrue(near(SEEDED_HEAD, centre(again, R.id.riv_head)));
        }

        // The info screen shows the same patient, with the emergency contact joined as name, space
        // and phone.
        PatientInfoActivity info = openMyInfo(settings);
        assertEquals("张伟", text(info, R.id.tv_name));
        assertEquals("13800000001", text(info, R.id.tv_phonenb));
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("李娜 13900000011", text(info, R.id.tv_urgentph));
        assertTrue(near(SEEDED_HEAD, centre(info, R.id.iv_head)));
    }

    @Test
    public void aPhotoFromTheCameraCroppedAndUploadedBecomesTheHead() {
        SettingActivity settings = openSettings();
        PatientInfoActivity info = openMyInfo(settings);
        // Choice one of the head dialog starts CameraActivity with request code 4; capture then
        // save finishes it, and its result is handed back to the info screen, which then starts
        // the cropper.
        IntentForResult cam = choose(info, R.id.dialog_text_first);
        assertEquals(4, cam.requestCode);
        // Built from the very intent the info screen started, so it gets whatever extras that
        // screen passed.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cam.intent).setup().get();
        camera.findViewById(R.id.cam_capture).performClick();
        camera.findViewById(R.id.cam_save).performClick();
        shadowOf(info).receiveResult(cam.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        cropUploadAndGoBack(settings, info, CAMERA);
    }

    @Test
    public void aPictureFromTheAlbumCroppedAndUploadedBecomesTheHead() {
        SettingActivity settings = openSettings();
        PatientInfoActivity info = openMyInfo(settings);
        // Choice two starts the chooser with request code 2; clicking position 0 of its grid picks
        // the picture that setUp registered.
        IntentForResult album = choose(info, R.id.dialog_text_second);
        assertEquals(2, album.requestCode);
        MediaChoseActivity chooser = Robolectric.buildActivity(MediaChoseActivity.class, album.intent).setup().get();
        ((GridView) chooser.findViewById(R.id.my_recycler_view)).performItemClick(null, 0, 0);
        shadowOf(info).receiveResult(album.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        cropUploadAndGoBack(settings, info, ALBUM);
    }

    @Test
    public void theCameraRetakesAndQuits() {
        // Started without extras and without a caller: only the camera screen's own buttons are
        // exercised here.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.cam_capture).performClick();
        camera.findViewById(R.id.cam_back).performClick();
        // Back after a capture returns to shooting: capture is shown again and save is hidden.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.cam_capture).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.cam_save).getVisibility());
        camera.findViewById(R.id.cam_capture).performClick();
        new File(app.getExternalCacheDir(), "camera_temp.jpg").delete(); // the photo is gone before it is saved
        camera.findViewById(R.id.cam_save).performClick();
        assertEquals("照片保存失败", dialogText());
        // A failed save keeps the screen open so the user can shoot again.
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.cam_back).performClick();
        camera.findViewById(R.id.cam_quit).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void aSidewaysPhotoIsTurnedUprightBeforeCropping() throws Exception {
        PatientInfoActivity info = openMyInfo(openSettings());
        IntentForResult cam = choose(info, R.id.dialog_text_first);
        // Written by the test rather than taken, so that its EXIF can say the photo lies sideways.
        File photo = new File(app.getCacheDir(), "sideways.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        solid(CAMERA).compress(Bitmap.CompressFormat.JPEG, 95, out); // 160x120
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // The info screen reads the path from capturePath, turns the picture upright and starts
        // the cropper with the new file's path in the data extra.
        shadowOf(info).receiveResult(cam.intent, 4, new Intent().putExtra("capturePath", photo.getPath()));
        Bitmap upright = BitmapFactory.decodeFile(shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra("data"));
        // Turned by 90 degrees, the 160x120 picture becomes 120 wide and 160 high; an unturned
        // file would fail both checks.
        assertEquals(120, upright.getWidth());
        assertEquals(160, upright.getHeight());
    }

    @Test
    public void offlineTheHeadOffersNoPhotoButTellsWhy() {
        PatientInfoActivity info = openMyInfo(openSettings());
        // The connectivity manager now reports no active network, which the screen takes as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        info.findViewById(R.id.iv_head).performClick();
        assertEquals(app.getString(R.string.err_net_not_up_head), dialogText());
        assertNull(shadowOf(info).getNextStartedActivityForResult());
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_aboutus).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class, about).setup().get();
        assertEquals("1.0版", text(activity, R.id.tv_ver));
    }

    @Test
    public void logoutClearsTheCachesAndReturnsToLoginAlsoOnTheNextStart() throws Exception {
        GlobalVarManage.setIsFirstStart(app, false); // the app has been started before
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.bt_logout).performClick();
        // Logout does not finish at once, so the screen is polled until it is finishing before the
        // rest is checked.
        waitFor(settings::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        List<ImageCacheVo> heads = CachManager.getInstance(app).findAllCache(ImageCacheVo.class);
        // Either no rows or an empty list counts as a cleared head cache.
        assertTrue(heads == null || heads.isEmpty());
        assertNull(GlobalVarManage.getLoginInfo(app).getID());
        // the server has ended the session: the old uuid is unknown there now
        HttpUtils_2.errorCodeCallBack = null;
        assertEquals("408", ErrorCodeManage.resultToJson(request(cb -> new DoctorModel(app).getDoctorInfo("1001", cb))).getCode());

        // Because first start was marked done above, launching again skips the guide and lands on
        // login.
        assertEquals(LoginActivity.class, AppStart.launch().getClass());
    }

    /** crop, upload, see the new head, go back: settings refresh to the same head */
    private void cropUploadAndGoBack(SettingActivity settings, PatientInfoActivity info, int colour) {
        // Read before cropping, so that afterwards the old URL can be checked for having left the
        // cache.
        String oldHead = GlobalVarManage.getPatientInfo(app).getHEADURL();
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The confirm button is pressed only once the crop view has been laid out; until then its
        // width is 0.
        waitFor(() -> cropper.findViewById(R.id.cropImg).getWidth() > 0);
        cropper.findViewById(R.id.tv_titlebar_right).performClick();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Polls until the info screen's head shows the source colour, meaning the uploaded picture
        // came back and replaced the seeded one.
        waitFor(() -> near(colour, centre(info, R.id.iv_head)));
        // the cached head row moved to the new picture
        assertNull(CachManager.getImageCache(app, oldHead));

        info.findViewById(R.id.iv_titlebar_left).performClick();
        // Back from the info screen, its result is handed to settings for the intent openMyInfo
        // kept, and settings then shows the new head.
        shadowOf(settings).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        waitFor(() -> near(colour, centre(settings, R.id.riv_head)));
        String newHead = GlobalVarManage.getPatientInfo(app).getHEADURL();
        // The new URL points at the local backend, so the head went up to the server and is not a
        // local file path.
        assertTrue(newHead.startsWith("http://127.0.0.1:"));
        assertTrue(!newHead.equals(oldHead) && CachManager.getImageCache(app, newHead) != null);
    }

    private SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waits for all three at once: the name, the seeded head's colour and that head's cache
        // row. Every test therefore starts with the cache filled.
        waitFor(() -> "张伟".equals(text(settings, R.id.tv_set_name)) && near(SEEDED_HEAD, centre(settings, R.id.riv_head))
                && CachManager.getImageCache(app, GlobalVarManage.getPatientInfo(app).getHEADURL()) != null);
        return settings;
    }

    private PatientInfoActivity openMyInfo(SettingActivity settings) {
        settings.findViewById(R.id.rl_myinfor).performClick();
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // Settings must start the info screen for a result under RequestCode.SETTING_INFO.
        assertEquals(RequestCode.SETTING_INFO, started.requestCode);
        infoIntent = started.intent;
        return Robolectric.buildActivity(PatientInfoActivity.class, started.intent).setup().get();
    }

    /** taps the head, then a choice of the photo dialog; returns what that opened */
    private static IntentForResult choose(PatientInfoActivity info, int choice) {
        info.findViewById(R.id.iv_head).performClick();
        // Clicks inside the most recent dialog, which is the one the head tap just showed.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    private static Bitmap solid(int colour) {
        // Always 160x120, so the rotation check can rely on that shape.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    private static int centre(Activity activity, int id) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        // A placeholder or an empty view has no bitmap. 0 then keeps waits polling, unless the
        // expected colour itself is within 12 of 0 in all three channels.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Reads the middle pixel, for example (80, 60) in a 160x120 bitmap, away from the edges
        // that cropping or rounding might change.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare the three colour bytes and ignore alpha in the top byte. Each
        // byte may differ by at most 12, because JPEG and scaling move colours slightly:
        // 0xFF102030 and 0xFF1A2030 differ by 10 in one byte and pass, while a difference of 13
        // fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }
}
