/*
 * Keeps the app's persisted client state in Android shared preferences through static methods:
 * login and push flags, the push alias, the token, cached login, doctor and patient objects,
 * per-phone message lists and named timestamps. Simple values and the login and doctor objects go
 * through SharePreAction under the ASK_PATIENT name. First-start, patient, message and time data
 * are written directly to preference files whose names add a suffix to that name. Single objects
 * are stored by Java serialization as hex text via saveObject and getObject, and lists as Base64
 * text via list2String and String2List. A static patientID mirrors the last login ID saved or
 * read.
 */
package com.welrinia.cpicprivatedoctor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.welrinia.common.util.SharePreAction;
import com.welrinia.cpicprivatedoctor.bean.Doctor;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.bean.Message;
import com.welrinia.cpicprivatedoctor.bean.Patient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.List;

public class GlobalVarManage {
    private static final String AUTOLOGIN = "autologin";

    private static final String NEED_AUTO_LOGIN = "need_auto_login";

    private static final String FIRSTSTART = "firststart";
    /**
     * Cache of the login ID, filled only by saveLoginInfo and getPatientID(Context); null until
     * one of them runs in this process.
     */
    private static String patientID = null;

    private static final String SP_NAME = "ASK_PATIENT";
    private static final String JPUSHALIAS = "jalias";
    private static final String ISPUSH = "ispush";
    private static final String LOGININFO = "logininfo";
    private static final String DOCTORINFO = "doctorinfo";
    private static final String PATIENTINFO = "patientinfo";

    private static final String MSGLIST = "msgList";
    private static final String HELP_TYPE_LIST = "help_type_list";
    private static final String TOKEN = "token";
    
    
    public static void setCallHelpTypeList(Context context,String CallHelpTypeList){
    	SharePreAction.newInstance(context, SP_NAME).saveString(HELP_TYPE_LIST, CallHelpTypeList);
    }
    
    public static String getCallHelpTypeList(Context context){
    	return SharePreAction.newInstance(context, SP_NAME).getString(HELP_TYPE_LIST, "");
    }
    
    /**
     * Stored under need_auto_login and read back by isLogin, not by isAutoLogin, which uses the
     * separate autologin key.
     */
    public static void setLoginStatus(Context context, boolean needAutoLogin) {
        SharePreAction.newInstance(context, SP_NAME).saveBoolean(NEED_AUTO_LOGIN,
                needAutoLogin);
    }

    public static boolean isLogin(Context context) {
        return SharePreAction.newInstance(context, SP_NAME).getBoolean(
                NEED_AUTO_LOGIN, false);
    }

    public static void setIsAutoLogin(Context context, boolean autoLogin) {
        SharePreAction.newInstance(context, SP_NAME).saveBoolean(AUTOLOGIN,
                autoLogin);
    }

    public static boolean isAutoLogin(Context context) {
        return SharePreAction.newInstance(context, SP_NAME).getBoolean(
                AUTOLOGIN, false);
    }

    public static void setIsFirstStart(Context context, boolean firstStart) {
        // Written directly to the ASK_PATIENTautoclear file rather than through SharePreAction, so
        // it lives apart from the store clearVars hands to SharePreAction; commit writes
        // synchronously.
        context.getSharedPreferences(SP_NAME + "autoclear",
                Context.MODE_PRIVATE).edit().putBoolean(FIRSTSTART, firstStart)
                .commit();
    }

    public static boolean isFirstStart(Context context) {
        // Defaults to true, so a fresh install reads as a first start until false has been stored.
        return context.getSharedPreferences(SP_NAME + "autoclear",
                Context.MODE_PRIVATE).getBoolean(FIRSTSTART, true);
    }

    public static void setIsPush(Context context, boolean push) {
        SharePreAction.newInstance(context, SP_NAME).saveBoolean(ISPUSH, push);
    }

    public static boolean isPush(Context context) {
        // Push counts as on when the flag was never set.
        return SharePreAction.newInstance(context, SP_NAME).getBoolean(ISPUSH,
                true);
    }

    public static void setJAlias(Context context, String jalias) {
        SharePreAction.newInstance(context, SP_NAME)
                .saveString(JPUSHALIAS, jalias);
    }

    public static String getJAlias(Context context) {
        return SharePreAction.newInstance(context, SP_NAME).getString(
                JPUSHALIAS, "");
    }

    public static void setToken(Context context, String token) {
        SharePreAction.newInstance(context, SP_NAME).saveString(TOKEN, token);
    }

    /**
     * True only for a stored non-empty token; an absent token falls back to the empty string and
     * gives false.
     */
    public static boolean hasToken(Context context) {
        String token = SharePreAction.newInstance(context, SP_NAME).getString(
                TOKEN, "");
        return !TextUtils.isEmpty(token);
    }

    public static void saveLoginInfo(Context context, LoginInfo loginInfo) {
        SharePreAction.newInstance(context, SP_NAME).saveObject(LOGININFO,
                loginInfo);
        // loginInfo must be non-null, because its ID is read after saving to refresh the static
        // patientID cache.
        patientID = loginInfo.getID();
    }

    public static LoginInfo getLoginInfo(Context context) {
        Object obj = SharePreAction.newInstance(context, SP_NAME).getObject(
                LOGININFO);
        // Never returns null: with nothing stored, an empty LoginInfo is returned.
        return obj == null ? new LoginInfo() : (LoginInfo) obj;
    }

    public static String getPatientID(Context context) {
        // Re-reads the stored login on each call and refreshes the cache, so the ID is available
        // after a process restart, unlike with getPatientID().
        patientID = getLoginInfo(context).getID();
        return patientID;
    }
    
    public static String getPatientID() {
        // Reads the cache only, with no storage access; null if neither saveLoginInfo nor
        // getPatientID(Context) has run since the process started.
        return patientID;
    }
    
    public static void saveDoctorInfo(Context context, Doctor docInfo) {
        SharePreAction.newInstance(context, SP_NAME).saveObject(DOCTORINFO,
                docInfo);
    }

    public static Doctor getDoctorInfo(Context context) {
        Object obj = SharePreAction.newInstance(context, SP_NAME).getObject(
                DOCTORINFO);
        return obj == null ? new Doctor() : (Doctor) obj;
    }

    public static void savePatientInfo(Context context, Patient patientInfo) {
        // Patient data goes to its own ASK_PATIENTpatient file in the hex object format.
        saveObject(
                context.getSharedPreferences(SP_NAME + "patient",
                        Context.MODE_PRIVATE), PATIENTINFO, patientInfo);
    }

    public static Patient getPatientInfo(Context context) {
        Object obj = getObject(
                context.getSharedPreferences(SP_NAME + "patient",
                        Context.MODE_PRIVATE), PATIENTINFO);
        return obj == null ? new Patient() : (Patient) obj;
    }

    public static void saveMsgs(Context context, String phoneNum,
            List<Message> msgs) {
        // One file per phone number, e.g. "12" gives "ASK_PATIENTmsg_cache12"; a null one becomes
        // the text "null".
        saveObjectList(
                context.getSharedPreferences(SP_NAME + "msg_cache" + phoneNum,
                        Context.MODE_PRIVATE), MSGLIST, msgs);
    }

    /**
     * Returns null, not an empty list, when nothing is cached for the number or decoding fails,
     * because getObjectList swallows the error.
     */
    public static List<Message> getMsgs(Context context, String phoneNum) {
        return getObjectList(
                context.getSharedPreferences(SP_NAME + "msg_cache" + phoneNum,
                        Context.MODE_PRIVATE), MSGLIST);
    }

    public static void clearVars(Context context) {
        // The suffixed files used for first start, patient info, messages and times are opened
        // directly elsewhere in this class, not through this SharePreAction instance.
        SharePreAction.newInstance(context, SP_NAME).clear();
    }

    public static void saveTime(Context context, String key, Long time) {
        // time must be non-null, since putLong unboxes it.
        context.getSharedPreferences(SP_NAME + "time", Context.MODE_PRIVATE)
                .edit().putLong(key, time).commit();
    }

    public static Long getTime(Context context, String key) {

        // A key that was never saved reads as 0.
        return context.getSharedPreferences(SP_NAME + "time",
                Context.MODE_PRIVATE).getLong(key, (long) 0);
    }

    // Stores the serialized object as an upper-case hex string.
    public static void saveObject(SharedPreferences sp, String key,
            Serializable obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Each byte becomes two upper-case hex digits, so the stored text is twice the
            // serialized length.
            String objStr = bytesToHexString(baos.toByteArray());
            sp.edit().putString(key, objStr).commit();
        } catch (IOException e) {
            // On a serialization failure nothing is written and the previous value stays.
            e.printStackTrace();
        }
    }

    public static Object getObject(SharedPreferences sp, String key) {
        Object obj = null;
        try {
            String objStr = sp.getString(key, "");
            // An absent or empty entry skips decoding and returns null.
            if (!TextUtils.isEmpty(objStr)) {
                byte[] objBytes = StringToBytes(objStr);
                ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // null also results from a read or class-loading error, which is only printed.
        return obj;
    }

    // Decodes a hex string; returns null for odd length or non-hex characters.
    public static byte[] StringToBytes(String s) {
        byte[] retData = null;
        // Upper-casing first lets lower-case input decode, e.g. 0a is read as 0A.
        final String data = s.toUpperCase().trim();
        if (data.length() % 2 != 0) {
            return retData;
        } else {
            retData = new byte[data.length() / 2];
            // Each pass consumes two characters because i is advanced once more inside the body,
            // so i/2 then names the pair, e.g. i=1 stores into retData[0].
            for (int i = 0; i < data.length(); i++) {
                int int_ch;
                char hex_char1 = data.charAt(i);
                int int_ch1;
                // The first digit is the high nibble: '0' to '9' subtract 48 and 'A' to 'F'
                // subtract 55, so 'F' gives 15*16=240.
                if (hex_char1 >= '0' && hex_char1 <= '9')
                    int_ch1 = (hex_char1 - 48) * 16;
                else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                    int_ch1 = (hex_char1 - 55) * 16;
                else
                    return null;
                i++;
                char hex_char2 = data.charAt(i);
                int int_ch2;
                if (hex_char2 >= '0' && hex_char2 <= '9')
                    int_ch2 = (hex_char2 - 48);
                else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                    int_ch2 = hex_char2 - 55;
                else
                    return null;
                // E.g. FF gives 240+15=255, which the byte cast stores as -1.
                int_ch = int_ch1 + int_ch2;
                retData[i / 2] = (byte) int_ch;
            }
            return retData;
        }
    }

    public static String bytesToHexString(byte[] bArray) {
        // null input gives null and an empty array gives the empty string.
        if (bArray == null) {
            return null;
        }
        if (bArray.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, e.g. -1 gives ff; values below
            // 16 give a single digit, so a leading 0 is added, e.g. 10 gives 0A.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
	public static void saveObjectList(SharedPreferences sp, String key,
            List objLists) {
        try {
            // If serialization fails, the exception is dropped and the stored list is left
            // unchanged.
            sp.edit().putString(key, list2String(objLists))
                    .commit();
        } catch (IOException e) {
        }

    }

    @SuppressWarnings("rawtypes")
	public static List getObjectList(SharedPreferences sp, String key) {
        String objStr = sp.getString(key, "");
        List obj = null;
        try {
            // An absent key yields the empty string, whose decoded bytes have no stream header, so
            // the exception is swallowed and null is returned.
            obj = String2List(objStr);
        } catch (Exception e) {
        }
        return obj;
    }

    @SuppressWarnings("rawtypes")
	public static String list2String(List list) throws IOException {
        String listString;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);
        objectOutputStream.writeObject(list);
        // String2List decodes with the same Base64.DEFAULT flag, so the two must change together.
        listString = new String(Base64.encode(byteArrayOutputStream
                .toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return listString;
    }

    @SuppressWarnings("rawtypes")
	public static List String2List(String listString)
            throws StreamCorruptedException, IOException,
            ClassNotFoundException {
        List list;
        byte[] listBytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                listBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        // The element type is not checked, so callers rely on the list having been saved with the
        // type they expect.
        list = (List) objectInputStream.readObject();
        objectInputStream.close();
        return list;
    }
}
