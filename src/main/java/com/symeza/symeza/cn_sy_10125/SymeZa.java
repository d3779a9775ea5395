/*
 * Shows no layout; creating the activity only starts two services that keep running after it.
 */
package com.symeza.symeza.cn_sy_10125;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.symeza.symeza.cn_sy_10125.websocket.CoreService;

/**
 * The launcher: starts the push service and the background service.
 */
public class SymeZa extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The push service is started before the background one, and the launcher test expects the
		// queued start requests in that order.
		startService(new Intent(this, CoreService.class));
		startService(new Intent(this, BackgroundService.class));
	}
}
