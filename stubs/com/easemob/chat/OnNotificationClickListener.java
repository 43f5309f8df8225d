// Stand-in for the IM client library (2.x): gives the Intent a tapped notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
