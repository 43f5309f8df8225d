/*
 * Static wrapper around the Umeng analytics SDK that holds a fixed channel name and app key. init
 * pushes both values into AnalyticsConfig. start sets a flag that gates onResume and onPause:
 * until start runs, those two calls do nothing, so activities can call them unconditionally.
 */
package com.welrinia.cpicprivatedoctor.channel;

import android.content.Context;

import com.welrinia.cpicprivatedoctor.utils.DeviceUtil;
import com.welrinia.cpicprivatedoctor.utils.LogUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class UmengChannel

{
    /**
     * Written only by start. Because the field is static, one call enables forwarding for every
     * activity.
     */
    private static boolean isRun=false;
    private static final String chanel="cpic_android";
    private static final String appKey="YOUR_UMENG_APP_KEY";
    public static String getAppKey(){
        return appKey;
    }

    public static String getChanel(){
        return chanel;
    }

    public static void start(){
        setRunStatu(true);
    }

    public  static void init(Context context){
        setAppkey(context,appKey);
        setChannel(chanel);
    }
    //可选 若要开启日志进行测试，则可打开此开关。
    public static void startDebugMode(){

        MobclickAgent.setDebugMode(true);
    }
    //获取友盟设备id
    public  static String getDeviceID(Context context){
        // The device info comes from DeviceUtil and is written to the debug log under the tag ddd
        // before it is returned.
        String deviceID = DeviceUtil.getDeviceInfo(context);
        LogUtil.d("ddd",deviceID);
        return deviceID;
    }
    private static void setRunStatu(Boolean isRun){
        UmengChannel.isRun = isRun;
    }
    public static void setAppkey(Context context, String appkey){
        AnalyticsConfig.setAppkey(context, appkey);
    }
    public static void setChannel(String channel){
        AnalyticsConfig.setChannel(channel);
    }
    public static void onResume(Context context){

        if (isRun) {
            MobclickAgent.onResume(context); //友盟统计
        }
    }

    public static void onPause(Context context){

        if (isRun) {
            MobclickAgent.onPause(context); //友盟统计
        }
    }

}
