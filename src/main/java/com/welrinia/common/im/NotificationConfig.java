/*
 * Read-only holder with no setters. Unless it is filled reflectively, the title, content and
 * intent are null and icon is 0.
 */
package com.welrinia.common.im;

import android.content.Intent;

/**
 * 新消息通知的设置：标题、内容、小图标、点击后打开的Intent
 */
public class NotificationConfig {
	private String title;
	private String content;
	private int icon;
	private Intent intent;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}
}
