// Stand-in for the IM client library (2.x): the time shown beside a chat message.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * "HH:mm" for today, "yyyy-MM-dd HH:mm" for any other day.
	 */
	public static String getTimestampString(Date date) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		if (day.format(date).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
