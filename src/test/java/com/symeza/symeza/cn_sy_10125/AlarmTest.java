/*
 * Robolectric tests for the boot and driver-order alarms. A boot broadcast must schedule four
 * repeating RTC_WAKEUP alarms exactly once. The driver-order alarm must start its service only in
 * the daytime and only while no login row is stored. The time of day is faked by moving the
 * default time zone; tearDown restores the zone and nulls the StaticUtil managers, which otherwise
 * persist between tests and would mark the alarms as already set.
 */
package com.symeza.symeza.cn_sy_10125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.symeza.symeza.cn_sy_10125.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_sy_10125.util.StaticUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private static final String DRIVER_ORDER = "com.symeza.symeza.cn_sy_10125.alarm.driverorder";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, before any test moves the zone, so tearDown can
	 * restore it.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
		StaticUtil.amForTaxi = null;
		StaticUtil.amForRider = null;
		StaticUtil.amForDriver = null;
		StaticUtil.killProcess = null;
	}

	/**
	 * sendBroadcast only queues the delivery; idling the main looper runs the receivers before
	 * this method returns.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keys each alarm by its intent action; the value is the interval plus the minutes until the
	 * first trigger, rounded, so a trigger 119,700 ms away gives "2 min". The TreeMap makes the
	 * comparison independent of order, but a second alarm with the same action would overwrite the
	 * first.
	 */
	private Map<String, String> alarms() {
		Map<String, String> intervals = new TreeMap<>();
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			// Every scheduled alarm must be RTC_WAKEUP, or the test fails while the alarms are
			// being collected.
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			intervals.put(shadowOf(alarm.operation).getSavedIntent().getAction(),
					alarm.getIntervalMs() + " ms from " + Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0) + " min");
		}
		return intervals;
	}

	@Test
	public void bootSetsFourRepeatingAlarmsOnce() {
		// Calling onReceive directly with an intent that has no action must schedule nothing.
		new BootReceiever().onReceive(app, new Intent());
		assertEquals(0, alarms().size());
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Booting a second time must not add alarms; the size check below catches duplicates that
		// the action-keyed map would hide.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Map<String, String> expected = new TreeMap<>();
		expected.put("com.symeza.symeza.cn_sy_10125.taxiautowork", "300000 ms from 2 min");
		expected.put("com.symeza.symeza.cn_sy_10125.alarm.ridernews", "259200000 ms from 1 min");
		expected.put(DRIVER_ORDER, "7200000 ms from 1 min");
		expected.put("com.symeza.symeza.cn_sy_10125.alarm.killprocess", "300000 ms from 1 min");
		assertEquals(expected, alarms());
		assertEquals(4, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	/** Moves the default time zone so that the clock reads the given hour now. */
	private static void atHour(int hour) {
		// Example: UTC reads 20 and hour 12 is wanted, so floorMod(12 - 20 + 12, 24) - 12 = -8,
		// giving GMT-8. The result always falls between -12 and +11, and %+d always writes a sign,
		// such as GMT+0.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
	}

	private String startedService() {
		// Pops the oldest recorded start, so each call uses one up, and returns null once none are
		// left.
		Intent started = shadowOf(app).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void driverAlarmRestartsTheServiceWhileNoOneIsLoggedIn() {
		// At noon the broadcast must both start and stop DriverGetOrderService.
		atHour(12);
		broadcast(new Intent(DRIVER_ORDER));
		assertEquals(DriverGetOrderService.class.getName(), startedService());
		assertEquals(DriverGetOrderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void driverAlarmLeavesTheServiceWithAStoredKeyOrOutsideTheDay() {
		// At 3 o'clock nothing starts, even with no login stored.
		atHour(3);
		broadcast(new Intent(DRIVER_ORDER));
		assertNull(startedService());

		atHour(12);
		// A single row in login_status is enough to keep the service from starting, even at noon.
		SymeZaDaoHelper helper = new SymeZaDaoHelper(app);
		helper.getWritableDatabase().execSQL("INSERT INTO " + SymeZaDaoHelper.TABLE_LOGIN_STATUS + " (key) VALUES (?)",
				new Object[] { "driver-key" });
		// Closed before the broadcast, so the receiver reads through its own connection.
		helper.close();
		broadcast(new Intent(DRIVER_ORDER));
		assertNull(startedService());
	}
}
