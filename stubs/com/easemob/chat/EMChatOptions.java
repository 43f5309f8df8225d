// Stand-in for the IM client library (2.x): the notification settings of the chat manager. With
// no chat server no message arrives to notify of, so the settings are taken and not kept.
package com.easemob.chat;

public class EMChatOptions {
	public void setNotificationEnable(boolean enable) {
	}

	public void setShowNotificationInBackgroud(boolean show) {
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
	}
}
