/*
 * Drives the medical-record screens against the local backend: the library of record types, each
 * type's paged image list, the detail with its big image, and the pending tab. In the pending tab,
 * pictures are added from the album or camera, selected after a long press and deleted. The image
 * lists are XListViews with a header at position 0 and a footer at the end, so rows strips both
 * and data starts at position 1. State carries between tests through CachManager, which setUp
 * clears for the pending list and type 10, and through the server, whose pending rows
 * pendingIdsAtServer reads back. Screens fill in asynchronously, so most checks poll with waitFor.
 */
package com.welrinia.cpicprivatedoctor.activity.medical;

import static com.welrinia.cpicprivatedoctor.TestSupport.dialogText;
import static com.welrinia.cpicprivatedoctor.TestSupport.login;
import static com.welrinia.cpicprivatedoctor.TestSupport.proxyAll;
import static com.welrinia.cpicprivatedoctor.TestSupport.request;
import static com.welrinia.cpicprivatedoctor.TestSupport.text;
import static com.welrinia.cpicprivatedoctor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.TestSupport;
import com.welrinia.cpicprivatedoctor.activity.CameraActivity;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.bean.MedicalLibTypeVO;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.CaseModel;
import com.welrinia.gallery.MediaChoseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MedicalActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        login("13800000001");
        // Pending rows cached by an earlier test would otherwise show before the server answers
        // and upset the row counts.
        CachManager.getInstance(app).removeAllCacheForModule(MedicalCaseVO.class, CachManager.Module_UnClassify_List);
        // the cache outlives a test: cached rows of type 10 would let a page be asked for before page one is in
        CachManager.getInstance(app).removeAllCacheForModule(MedicalCaseVO.class, "10");
    }

    @Test
    public void libraryListsTypesThenPagesOfATypeThenTheBigImage() {
        MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        // The server's three types; the first, 血常规, counts 13 pictures, which matches the 10 + 3
        // pages loaded below.
        ListView types = waitForList(medical, R.id.medicalList, 3);
        View row = types.getAdapter().getView(0, null, types);
        assertEquals("血常规", text(row, R.id.tv_type));
        assertEquals("13张", text(row, R.id.tv_num));
        assertEquals("心电图", text(types.getAdapter().getView(1, null, types), R.id.tv_type));
        // The types are also written to the user's cache, and the error test later shows them from
        // there.
        assertEquals(3, CachManager.getInstance(app).findAllUserCache(MedicalLibTypeVO.class).size());

        // A click on row 0 opens that type's image list, with the type's name as its title.
        types.performItemClick(row, 0, 0);
        Intent typeIntent = shadowOf(medical).getNextStartedActivity();
        MedicalTypeInfoListActivity typeList = Robolectric.buildActivity(
                MedicalTypeInfoListActivity.class, typeIntent).setup().get();
        assertEquals("血常规", text(typeList, R.id.tv_titlebar_title));
        // The first page holds 10 of the type's 13 images.
        ListView images = waitForList(typeList, R.id.listRecord, 10);
        // 点底部加载下一页
        images.getAdapter().getView(images.getCount() - 1, null, images).performClick();
        // The second page adds the remaining 3 rows, making 13.
        waitForList(typeList, R.id.listRecord, 13);

        // Position 1 is the first data row, because the list header sits at position 0.
        images.performItemClick(null, 1, 0);
        MedicalCaseVO first = (MedicalCaseVO) images.getItemAtPosition(1);
        Intent detailIntent = shadowOf(typeList).getNextStartedActivity();
        MedicalDetailActivity detail = Robolectric.buildActivity(MedicalDetailActivity.class, detailIntent).setup().get();
        ImageView big = (ImageView) detail.findViewById(R.id.vp_treat_image_detal);
        // The detail is ready once the big image is 640 pixels wide; a placeholder reports 0.
        waitFor(() -> width(big) == 640);
        assertEquals(first.getFullTimeStr(), text(detail, R.id.medical_time));
    }

    @Test
    public void anErrorAnswerAfterTheCachedTypesEmptiesTheListAndShowsTheTip() throws Exception {
        // A first screen fills the type cache, which the second screen shows before its own
        // request is answered.
        waitForList(Robolectric.buildActivity(MedicalActivity.class).setup().get(), R.id.medicalList, 3);
        CountDownLatch shown = new CountDownLatch(1);
        // Port 0 takes any free port. The handler holds every request until the latch opens, or
        // for at most 10 seconds, then answers with an error code.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            try {
                shown.await(10, TimeUnit.SECONDS); // answers once the cached types are on screen
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] b = "{\"code\":\"105\",\"msg\":\"参数异常执行失败\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        refusing.start();
        // Returns the former selector, which finally restores so that later tests reach the normal
        // backend again.
        ProxySelector direct = proxyAll(refusing.getAddress()); // every request reaches the refusing server
        try {
            MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class).setup().get();
            ListView types = (ListView) medical.findViewById(R.id.medicalList);
            waitForList(medical, R.id.medicalList, 3); // from the cache
            // Releasing the handler only now fixes the order: the cached types are on screen
            // before the error answer arrives.
            shown.countDown();
            View tip = ((View) types.getParent()).findViewById(R.id.defautNoDataTip);
            waitFor(() -> tip.getVisibility() == View.VISIBLE);
            // The error answer removed the cached rows, leaving only the no-data tip.
            assertEquals(0, rows(types));
        } finally {
            ProxySelector.setDefault(direct);
            refusing.stop(0);
        }
    }

    @Test
    public void detailCachesOnlyImagesOfTheFirstPage() {
        // Opens the type list for type 10 directly through its intent extras, without the library
        // screen.
        Intent intent = new Intent(app, MedicalTypeInfoListActivity.class)
                .putExtra("com.welrinia.privatedoctor.medical.type", 10)
                .putExtra("com.welrinia.privatedoctor.medical.typeName", "血常规");
        MedicalTypeInfoListActivity typeList = Robolectric.buildActivity(MedicalTypeInfoListActivity.class, intent).setup().get();
        ListView images = waitForList(typeList, R.id.listRecord, 10);
        images.getAdapter().getView(images.getCount() - 1, null, images).performClick();
        waitForList(typeList, R.id.listRecord, 13);

        // With the header at 0, positions 1 to 10 are page one and 11 to 13 are page two. Position
        // 11 opens the first image of page two, whose big image is not cached, and position 10
        // opens the last of page one, whose big image is.
        assertFalse(openDetailCached(typeList, images, 11));
        assertTrue(openDetailCached(typeList, images, 10));
        // the later page left the cached first page in place
        assertEquals(10, CachManager.getInstance(app).findAllCacheBelongModule(MedicalCaseVO.class, "10").size());
    }

    @Test
    public void pendingTabSelectsByLongPressAndDeletesAtTheServerAndInTheCache() {
        MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        ListView pending = openPendingTab(medical);
        // Positions 1 and 2 are the rows this test selects and deletes.
        MedicalCaseVO firstDeleted = (MedicalCaseVO) pending.getItemAtPosition(1);
        MedicalCaseVO secondDeleted = (MedicalCaseVO) pending.getItemAtPosition(2);

        // A long press only enters edit mode: it shows the delete button and the marks but selects
        // nothing, as the no-selection test shows.
        longPress(pending, 1);
        assertEquals(View.VISIBLE, medical.findViewById(R.id.dltBtn).getVisibility());
        assertEquals(View.VISIBLE, pending.getAdapter().getView(1, null, pending).findViewById(R.id.selectedMark).getVisibility());
        // Each click toggles a row: 1 and 2 end up selected, while 3 is selected and then
        // unselected, which leaves 2.
        pending.performItemClick(null, 1, 0);
        pending.performItemClick(null, 2, 0);
        pending.performItemClick(null, 3, 0);
        pending.performItemClick(null, 3, 0);
        assertEquals("已选择2个", text(medical, R.id.tv_titlebar_title));

        medical.findViewById(R.id.dltBtn).performClick();
        // Four rows less the two deleted leave 2, and the screen leaves edit mode.
        waitFor(() -> rows(pending) == 2);
        assertEquals(View.VISIBLE, medical.findViewById(R.id.addBtn).getVisibility());
        assertEquals("病历图片", text(medical, R.id.tv_titlebar_title));
        List<Integer> left = pendingIdsAtServer();
        assertEquals(2, left.size());
        assertFalse(left.contains(firstDeleted.getID()));
        assertFalse(left.contains(secondDeleted.getID()));

        // Offline, a new screen can fill the pending tab only from its cache, so 2 rows there show
        // that the delete also removed the rows from the cache.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MedicalActivity offline = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        offline.findViewById(R.id.unCmdBtn).performClick();
        ListView cached = (ListView) offline.findViewById(R.id.unClassfyListRecord);
        assertEquals(2, rows(cached));
        assertEquals(View.GONE, ((View) cached.getParent()).findViewById(R.id.defautNoDataTip).getVisibility());
    }

    @Test
    public void addRecordFromAlbumAndCameraLandsInPendingTab() throws Exception {
        MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        waitForList(medical, R.id.medicalList, 3);
        ShadowActivity sa = shadowOf(medical);

        medical.findViewById(R.id.addBtn).performClick();
        assertEquals(View.VISIBLE, medical.findViewById(R.id.camAlbumBtns).getVisibility());
        medical.findViewById(R.id.albumBtn).performClick();
        ShadowActivity.IntentForResult album = sa.getNextStartedActivityForResult();
        assertEquals(MediaChoseActivity.class.getName(), album.intent.getComponent().getClassName());
        // Registered after the chooser was asked for but before it is built, so the chooser lists
        // this picture first.
        TestSupport.album(picture("album.jpg", Color.RED, false));
        MediaChoseActivity chooser = Robolectric.buildActivity(MediaChoseActivity.class, album.intent).setup().get();
        ((GridView) chooser.findViewById(R.id.my_recycler_view)).performItemClick(null, 0, 0);
        sa.receiveResult(album.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The four pending rows plus the upload make 5, and the pager moves to the pending page,
        // index 1.
        ListView pending = waitForList(medical, R.id.unClassfyListRecord, 5);
        assertEquals(1, ((ViewPager) medical.findViewById(R.id.viewpager)).getCurrentItem());
        Dialog progress = null;
        // The last shown dialog that holds imgProgress is the upload's progress dialog, and it
        // must be closed once the upload is in.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d.findViewById(R.id.imgProgress) != null ? d : progress;
        }
        assertFalse(progress.isShowing());

        medical.findViewById(R.id.addBtn).performClick();
        medical.findViewById(R.id.takePic).performClick();
        ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), cam.intent.getComponent().getClassName());
        assertEquals(4, cam.requestCode);
        // The sideways 80x60 photo is handed straight back under capturePath, as a camera result
        // would carry it.
        sa.receiveResult(cam.intent, 4, new Intent().putExtra("capturePath", picture("cam.jpg", Color.BLUE, true)));
        waitFor(() -> rows(pending) == 6);
        // Position 1, the first data row, holds the newest upload.
        ImageView newest = (ImageView) pending.getAdapter().getView(1, null, pending).findViewById(R.id.recordImg);
        waitFor(() -> width(newest) == 60); // the sideways 80x60 photo went up upright
    }

    @Test
    public void leavingEditModeByCancelKeepsThePageAndClearsMarks() {
        MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        ListView pending = openPendingTab(medical);
        longPress(pending, 1);
        // Selects row 1, so the cancel has a mark to clear.
        pending.performItemClick(null, 1, 0);

        // 取消编辑只走 tabEditStatu(false) -> cancelEditState 一次，不回调父页面
        medical.findViewById(R.id.iv_titlebar_left).performClick();
        assertFalse(medical.isFinishing());
        assertEquals(View.GONE, medical.findViewById(R.id.dltBtn).getVisibility());
        assertEquals(View.GONE, pending.getAdapter().getView(1, null, pending).findViewById(R.id.selectedMark).getVisibility());
        // The selected flag on the data item is cleared as well, not only the mark on screen.
        assertFalse(((MedicalCaseVO) pending.getItemAtPosition(1)).selected);

        // 再进编辑状态：之前的选择不再计数
        longPress(pending, 1);
        pending.performItemClick(null, 2, 0);
        // Only the new click counts, giving 1 and not 2.
        assertEquals("已选择1个", text(medical, R.id.tv_titlebar_title));
    }

    @Test
    public void deleteWithNoneSelectedOnlyTips() {
        MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        ListView pending = openPendingTab(medical);
        longPress(pending, 1);
        // Nothing was selected after the long press, so delete only shows the tip and stays in
        // edit mode, and the server still holds 4 rows.
        medical.findViewById(R.id.dltBtn).performClick();
        assertEquals(app.getString(R.string.tip_dlt_no_img), dialogText());
        assertEquals(View.VISIBLE, medical.findViewById(R.id.dltBtn).getVisibility());
        assertEquals(4, pendingIdsAtServer().size());
    }

    /** The tab is tapped offline: only the screen's own first load fills it, and no later one overwrites a change. */
    private ListView openPendingTab(MedicalActivity medical) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that it can be restored after the tap and later requests in the test still see a
        // network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        medical.findViewById(R.id.unCmdBtn).performClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        // The 4 pending rows seeded at the server.
        return waitForList(medical, R.id.unClassfyListRecord, 4);
    }

    private List<Integer> pendingIdsAtServer() {
        CaseModel model = new CaseModel(app);
        List<Integer> ids = new ArrayList<Integer>();
        // Page 1 at 10 per page, which covers every pending row these tests leave.
        for (MedicalCaseVO vo : model.resultToObjList(request(cb -> model.getUnSplitImageList("1001", 1, 10, cb))).getData()) {
            ids.add(vo.getID());
        }
        return ids;
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly, with no view and id 0, as a long press at that position
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    /** Data rows of a list, without the XListView header and footer. */
    private static int rows(ListView list) {
        // For example, 6 entries with one header and one footer give 4 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView waitForList(Activity activity, int id, int rows) {
        // Looks the list up again on every poll, since it may not exist yet. The count must match
        // exactly, so a list that overshoots never passes.
        waitFor(() -> activity.findViewById(id) != null && rows((ListView) activity.findViewById(id)) == rows);
        return (ListView) activity.findViewById(id);
    }

    /** Opens the detail of a list position and tells whether its big image was cached. */
    private boolean openDetailCached(Activity typeList, ListView images, int position) {
        images.performItemClick(null, position, 0);
        Intent intent = shadowOf(typeList).getNextStartedActivity();
        MedicalDetailActivity detail = Robolectric.buildActivity(MedicalDetailActivity.class, intent).setup().get();
        ImageView big = (ImageView) detail.findViewById(R.id.vp_treat_image_detal);
        // The cache is read only after the big image has loaded.
        waitFor(() -> width(big) == 640);
        return CachManager.getImageCache(app, ((MedicalCaseVO) images.getItemAtPosition(position)).getBigImgUrl()) != null;
    }

    /** Width of the bitmap an image view shows, to tell a loaded image from the placeholder. */
    private static int width(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** An 80x60 JPEG; sideways: its EXIF says it must be turned 90 degrees to stand upright. */
    private String picture(String name, int color, boolean sideways) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The orientation tag is written into the finished JPEG, leaving its pixels 80x60; only a
        // reader that honours the tag turns it upright, to 60 wide.
        if (sideways) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
            exif.saveAttributes();
        }
        return file.getPath();
    }
}
