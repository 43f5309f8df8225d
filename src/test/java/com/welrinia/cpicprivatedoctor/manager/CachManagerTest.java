package com.welrinia.cpicprivatedoctor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The cache rows the screens write and read back through DbUtils. */
@RunWith(RobolectricTestRunner.class)
public class CachManagerTest {
    private Application app;
    private CachManager cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LoginInfo info = new LoginInfo();
        info.setID("1001");
        GlobalVarManage.saveLoginInfo(app, info);
        cache = CachManager.getInstance(app);
        // the cache is one database for the whole run
        cache.clearAll(MedicalCaseVO.class);
        cache.clearAll(ImageCacheVo.class);
    }

    private static MedicalCaseVO caseOf(String patient, String module, int id) {
        MedicalCaseVO vo = new MedicalCaseVO();
        vo.setData("2016-03-01 10:20:30", id, "small" + id, "big" + id);
        vo.userID = patient;
        vo.belongModule = module;
        return vo;
    }

    @Test
    public void caseListCacheIsPerPatientAndModuleAndClearedOnlyThere() {
        cache.addAll(Arrays.asList(caseOf("1001", "10", 1), caseOf("1001", "11", 2), caseOf("1002", "10", 3)));

        List<MedicalCaseVO> rows = cache.findAllCacheBelongModule(MedicalCaseVO.class, "10");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getID());
        assertEquals("big1", rows.get(0).getBigImgUrl());
        assertEquals("10:20:30", rows.get(0).getTimeStr());

        cache.removeAllCacheForModule(MedicalCaseVO.class, "10");
        assertEquals(0, cache.findAllCacheBelongModule(MedicalCaseVO.class, "10").size());
        assertEquals(2, cache.findAllCache(MedicalCaseVO.class).size());

        cache.clearAll(MedicalCaseVO.class);
        assertEquals(0, cache.findAllCache(MedicalCaseVO.class).size());
    }

    @Test
    public void newHeadReplacesTheCachedRowOfTheOldUrl() {
        ImageCacheVo head = new ImageCacheVo();
        head.url = "http://127.0.0.1/old.png";
        head.introduce = "userHead：张伟";
        head.imgBlog = CachManager.getBytesFromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        cache.addCache(head);

        // what PatientInfoActivity does after a new head is loaded
        ImageCacheVo row = CachManager.getImageCache(app, "http://127.0.0.1/old.png");
        row.url = "http://127.0.0.1/new.png";
        row.imgBlog = CachManager.getBytesFromBitmap(Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        cache.update(row, WhereBuilder.b("id", "=", row.getId()), "url", "imgBlog");

        assertNull(CachManager.getImageCache(app, "http://127.0.0.1/old.png"));
        ImageCacheVo moved = CachManager.getImageCache(app, "http://127.0.0.1/new.png");
        assertEquals(row.getId(), moved.getId());
        assertEquals("userHead：张伟", moved.introduce);
        assertEquals(1, cache.findAllCache(ImageCacheVo.class).size());

        ImageView iv = new ImageView(app);
        CachManager.setHeadCacheImage(app, iv, "http://127.0.0.1/new.png");
        assertEquals(16, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        ImageView untouched = new ImageView(app);
        CachManager.setHeadCacheImage(app, untouched, "http://127.0.0.1/old.png");
        assertNull(untouched.getDrawable());
    }
}
