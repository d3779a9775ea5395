/*
 * Static fields used as process-wide flags. The alarm test nulls all four managers after each test
 * so the next boot schedules its alarms again.
 */
package com.symeza.symeza.cn_sy_10125.util;

import android.app.AlarmManager;

/**
 * Process-wide state: the alarm managers that mark each alarm as set, and the location error sound.
 */
public class StaticUtil {
	public static AlarmManager amForTaxi = null;
	public static AlarmManager amForRider = null;
	public static AlarmManager amForDriver = null;
	public static AlarmManager killProcess = null;

	/**
	 * A millisecond timestamp and a play counter, both starting at 0; the dispatch test expects
	 * the counter to stay 0.
	 */
	public static long lastTimeForUpdateLocationError = 0;
	public static int update_location_error_sound_played_count = 0;
}
