// Stand-in for the IM client library (2.x): the notification settings of the chat manager.
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;
	private boolean showNotificationInBackgroud = true;
	private OnMessageNotifyListener notifyListener;
	private OnNotificationClickListener notificationClickListener;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setShowNotificationInBackgroud(boolean show) {
		showNotificationInBackgroud = show;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}
}
