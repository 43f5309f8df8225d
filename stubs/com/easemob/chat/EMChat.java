// Stand-in for the IM client library (2.x): the entry point that is initialised once with the
// application context.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context appContext;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		PathUtil.getInstance().initDirs(appContext);
	}

	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}

	public void setAppInited() {
	}

	Context getAppContext() {
		return appContext;
	}
}
