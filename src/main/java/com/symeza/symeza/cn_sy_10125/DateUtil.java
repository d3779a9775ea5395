package com.symeza.symeza.cn_sy_10125;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	
	private static final int HOUR_SECONDS = 60 * 60;
	public static final long WEEK_TIME = 1000 * 60 * 60 * 24 * 7L;


	/**
	 * 获得当前时区(以时区当前的时为基准)
	 */
	public static String getTimezoneWithGMT() {
		
		TimeZone tz = TimeZone.getDefault();	
		// The raw offset is in milliseconds, so dividing by 3600 and then by 1000 gives whole
		// hours. For example, 28,800,000 becomes 8000, then 8, giving GMT+8. The minutes of an
		// offset such as +5:30 are dropped.
		int hours = tz.getRawOffset() / HOUR_SECONDS / 1000;
		// A negative value already carries its minus sign, so -5 gives GMT-5.
		if (hours < 0) {
			return "GMT" + hours;
		}
		return "GMT+" + hours;
	}
	
	/**
	 * 获取当前本地时间
	 */
	public static String getGMTTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result = "";
		try {
			result = dateFormat.format(new Date());
		} catch (Exception e) {
			
		}
		return result;
	}

}
