/*
 * Does nothing but exist as a service that can be started; the driver-order alarm starts and stops
 * it.
 */
package com.symeza.symeza.cn_sy_10125;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that DriverGetOrderAlarmReceiever restarts while no driver is logged in.
 */
public class DriverGetOrderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null hands out no binder, so clients can start this service but cannot bind to
		// it.
		return null;
	}
}
