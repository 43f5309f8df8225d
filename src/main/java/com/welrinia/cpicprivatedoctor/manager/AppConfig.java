/*
 * Holds the process-wide build mode and the settings that request code reads for that mode: a
 * string resource id for the base URL, a key string and an ask code loaded from resources, and the
 * LogUtil level. setVersionMode must run before any model sends a request or reads the getters,
 * because until then baseURL is 0 and both strings are null.
 */
package com.welrinia.cpicprivatedoctor.manager;

import android.util.Log;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.CommApplication;
import com.welrinia.cpicprivatedoctor.utils.LogUtil;

public class AppConfig {
	public static final int VERSION_DEV = 1;
	public static final int VERSION_TEST = 2;
	public static final int VERSION_RELEASE  = 3;
	//当前版本
	private static int currentVesionMode;
	private static String privateKeyValue;
	private static String unifiedAskCode;
	/**
	 * Holds an R.string id, not URL text; each model passes it to getUrl together with an endpoint
	 * resource id.
	 */
	public static int baseURL;
	
	public static boolean isDebugMode(){
		return currentVesionMode == VERSION_DEV;
	}
	
	public static String getPrivateKeyValue() {
		return privateKeyValue;
	}
	
	public static String getUnifiedAskCode() {
		return unifiedAskCode;
	}
	
	public static boolean isReleaseMode(){
		return currentVesionMode == VERSION_RELEASE;
	}

	//设置版本模式
	public static void setVersionMode(int nVersionMode) {
		// An argument other than the three constants matches no case, so every field keeps its
		// previous value.
		switch(nVersionMode){
		
		case VERSION_DEV:
			Log.d("debug", "=======================开启了debug模式======================");
			currentVesionMode = VERSION_DEV;
			baseURL = R.string.dev_url;
			// Resources are read through CommApplication's context, so that context must already
			// exist when a mode is set.
			unifiedAskCode = CommApplication.getAppContext().getString(R.string.dev_unified_ask_code);
			LogUtil.LEVEL = LogUtil.DEBUG;
			privateKeyValue=CommApplication.getAppContext().getString(R.string.dev_privateKeyValue);
			break;
		case VERSION_TEST:
			currentVesionMode = VERSION_TEST;
			baseURL = R.string.test_url;
			privateKeyValue=CommApplication.getAppContext().getString(R.string.test_privateKeyValue);
			unifiedAskCode = CommApplication.getAppContext().getString(R.string.test_unified_ask_code);
			break;
		case VERSION_RELEASE:
			Log.d("debug", "=======================关闭了debug模式======================");
			currentVesionMode = VERSION_RELEASE;
			baseURL = R.string.release_url;
			privateKeyValue=CommApplication.getAppContext().getString(R.string.release_privateKeyValue);
			unifiedAskCode = CommApplication.getAppContext().getString(R.string.release_unified_ask_code);
			LogUtil.LEVEL = 6;
			break;
		}
	}
}
