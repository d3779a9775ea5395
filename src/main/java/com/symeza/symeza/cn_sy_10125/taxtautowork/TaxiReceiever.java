/*
 * Holds no state of its own; on each broadcast it reads CoreService's static flags and either
 * starts the service or asks it to reconnect. It does nothing when the service is alive and
 * already logged in.
 */
package com.symeza.symeza.cn_sy_10125.taxtautowork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symeza.symeza.cn_sy_10125.SymeZaUtil;
import com.symeza.symeza.cn_sy_10125.websocket.CoreService;

/**
 * Keeps the push link up on screen on and off and on the taxiautowork alarm: starts CoreService
 * when it is not alive, and asks it to reconnect when it is alive but not logged in.
 */
public class TaxiReceiever extends BroadcastReceiver {
	private static final String TAG = "TaxiReceiever";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "onReceive " + intent.getAction());
		}
		// Liveness is checked first, so a service that is not running is started, never sent a
		// reconnect.
		if (!CoreService.CoreServiceIsAlive) {
			context.startService(new Intent(context, CoreService.class));
		} else if (!CoreService.isLogined) {
			// The second argument is a receiver permission: only receivers that hold it get this
			// broadcast.
			context.sendBroadcast(new Intent(CoreService.RE_CONNECT_SOCKET_BROADCAST),
					"com.symeza.symeza.cn_sy_10125.socketevent");
		}
	}
}
