/*
 * Static helpers that gather device facts for reporting: the first non-loopback IPv4 address and
 * this process's memory use.
 */
package com.welrinia.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class ActivityUtil {

    /**
     * 本机第一个非回环 IPv4 地址，没有时返回 null
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no interface has a suitable address, or when any exception during
        // enumeration ended the search early.
        return null;
    }

    /**
     * 本进程占用的内存（kb）
     */
    public static int getRunningAppProcessMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // Exactly one pid is passed, so a non-null result has a single entry. getTotalPss reports
        // kilobytes.
        return infos != null ? infos[0].getTotalPss() : 0;
    }
}
