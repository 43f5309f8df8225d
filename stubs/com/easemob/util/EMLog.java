// Stand-in for the IM client library (2.x): its log, with debug lines only in debug mode.
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static boolean debugMode = false;

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
