/*
 * Checks that GlobalVarManage.clearVars removes only the saved login info and the auto-login flag.
 * The patient info, the per-phone message cache and the per-user call time, all written before the
 * clear, must read back unchanged.
 */
package com.welrinia.cpicprivatedoctor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.bean.Message;
import com.welrinia.cpicprivatedoctor.bean.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GlobalVarManageTest {

    /** Logout (clearVars) ends the session; the patient, message and call-time files stay. */
    @Test
    public void clearVarsDropsTheSessionAndKeepsTheOtherFiles() {
        Application app = RuntimeEnvironment.getApplication();
        LoginInfo info = new LoginInfo();
        info.setID("1001");
        GlobalVarManage.saveLoginInfo(app, info);
        GlobalVarManage.setIsAutoLogin(app, true);
        Patient patient = new Patient();
        patient.setPATIENTNAME("张伟");
        GlobalVarManage.savePatientInfo(app, patient);
        Message msg = new Message();
        msg.setID("5001");
        ArrayList<Message> msgs = new ArrayList<Message>();
        msgs.add(msg);
        GlobalVarManage.saveMsgs(app, "13800000001", msgs);
        GlobalVarManage.saveTime(app, "1001", 42L);

        GlobalVarManage.clearVars(app);

        // After the clear, getLoginInfo still returns an object, only with no ID, so this chained
        // call does not throw.
        assertNull(GlobalVarManage.getLoginInfo(app).getID());
        assertFalse(GlobalVarManage.isAutoLogin(app));
        assertEquals("张伟", GlobalVarManage.getPatientInfo(app).getPATIENTNAME());
        assertEquals("5001", GlobalVarManage.getMsgs(app, "13800000001").get(0).getID());
        assertNull(GlobalVarManage.getMsgs(app, "13800000002")); // one cache per phone
        // getTime returns a boxed Long, hence the cast to pick the long overload of assertEquals.
        assertEquals(42L, (long) GlobalVarManage.getTime(app, "1001"));
    }
}
