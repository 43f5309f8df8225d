/*
 * Wraps one private SharedPreferences file chosen by name. Each newInstance call creates a new
 * wrapper around that file, and every save or clear uses commit, so the call blocks until the
 * write has finished.
 */
package com.welrinia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;

import java.io.Serializable;

/**
 * SharedPreferences 的简单封装，对象以 GlobalVarManage.saveObject 的十六进制序列化保存
 */
public class SharePreAction {
    private SharedPreferences sp;

    private SharePreAction(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SharePreAction newInstance(Context context, String spName) {
        return new SharePreAction(context, spName);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveObject(String key, Object obj) {
        // The cast throws ClassCastException for a non-Serializable object before anything is
        // stored.
        GlobalVarManage.saveObject(sp, key, (Serializable) obj);
    }

    /**
     * 没有保存过时返回 null
     */
    public Object getObject(String key) {
        return GlobalVarManage.getObject(sp, key);
    }

    public void clear() {
        // Removes every key in this named file only; files opened with other spName values are
        // untouched.
        sp.edit().clear().commit();
    }
}
