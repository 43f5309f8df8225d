/*
 * Checks how CachManager stores MedicalCaseVO rows. setUp saves a login with ID 1001 and empties
 * the table, since the cache database outlives each test. The test then writes rows for two
 * patients and two modules. Module reads and module removals must touch only the logged-in
 * patient's rows in that module.
 */
package com.welrinia.cpicprivatedoctor.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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

/** The cache rows the medical lists write and read back: per patient and per module. */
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
    }

    /**
     * Builds a row for the given patient and module; the id is reused in the text fields, so rows
     * differ only by it.
     */
    private static MedicalCaseVO caseOf(String patient, String module, int id) {
        MedicalCaseVO vo = new MedicalCaseVO();
        vo.setData("2016-03-01 10:20:30", id, "small" + id, "big" + id);
        vo.userID = patient;
        vo.belongModule = module;
        return vo;
    }

    @Test
    public void caseListCacheIsPerPatientAndModuleAndRemovedOnlyThere() {
        cache.addAll(Arrays.asList(caseOf("1001", "10", 1), caseOf("1001", "11", 2), caseOf("1002", "10", 3)));

        // Of the three rows only case 1 is patient 1001's in module 10: case 2 is in module 11 and
        // case 3 belongs to 1002.
        List<MedicalCaseVO> rows = cache.findAllCacheBelongModule(MedicalCaseVO.class, "10");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getID());

        cache.removeAllCacheForModule(MedicalCaseVO.class, "10");
        assertEquals(0, cache.findAllCacheBelongModule(MedicalCaseVO.class, "10").size());
        // Two rows remain, case 2 and patient 1002's case 3, so the removal kept other patients'
        // module-10 rows and findAllCache reads across patients and modules.
        assertEquals(2, cache.findAllCache(MedicalCaseVO.class).size());
    }
}
