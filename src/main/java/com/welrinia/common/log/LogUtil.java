/*
 * Builds the LogInfo records that SLog writes. A base record is stamped with the time, user, HTTP
 * UUID and token, device model, local IP, SDK level and app memory. The two overloads fill that
 * base and then add either request details or class and error text.
 */
package com.welrinia.common.log;

import android.content.Context;
import android.os.Build;

import com.welrinia.common.util.ActivityUtil;
import com.lidroid.xutils.HttpUtils_2;

import java.util.Date;

/**
 * 日志工具类
 */
public class LogUtil {
    /**
     * Must be assigned before getLogInfo runs, because it is passed to the memory lookup for every
     * record.
     */
    public static Context context;
    /**
     * Copied into every record as it stands, so records built before it is assigned carry null.
     */
    public static String userId;

    /**
     * 日志生成,normal 默认为info类型
     *
     * @param type      日志类型
     * @param backCode  后台返回的code
     * @param url       后台请求的url
     * @param params    请求的参数
     * @return
     */
    public static LogInfo getLogInfo(int type, String url, String backCode, String params) {
        LogInfo log = getLogInfo();
        log.setType(type);
        log.setUrl(url);
        log.setBackCode(backCode);
        log.setParams(params);
        return log;
    }

    /**
     * 日志生成,normal 默认为info类型
     *
     * @param type      日志类型
     * @param className 类名
     * @param errorMsg  异常日志
     * @return
     */
    public static LogInfo getLogInfo(int type, String className, String errorMsg) {
        LogInfo log = getLogInfo();
        log.setType(type);
        log.setClassName(className);
        log.setErrorMsg(errorMsg);
        return log;
    }

    /**
     * 日志基础对象信息
     *
     * @return
     */
    public static LogInfo getLogInfo() {
        LogInfo log = new LogInfo();
        // Milliseconds since the epoch, turned into text by concatenation.
        log.setTime(new Date().getTime() + "");
        log.setUserId(userId);
        log.setUUID(HttpUtils_2.UUID);
        log.setToken(HttpUtils_2.TOKEN);
        log.setDriver(Build.MODEL);
        log.setClientIp(ActivityUtil.getLocalIpAddress());
        log.setOsVersion(Build.VERSION.SDK_INT + "");
        // The memory figure gets a kb suffix, so 2048 becomes "2048kb".
        log.setMemoryInfo(ActivityUtil.getRunningAppProcessMemory(context) + "kb");
        return log;
    }
}
