/*
 * Maps three lifecycle callbacks to CoreService status codes, and each subclass writes the code
 * into its own static field. A service can then tell whether a given screen is in front, paused,
 * or not shown at all.
 */
package com.symeza.symeza.cn_sy_10125.base;

import android.app.Activity;

import com.symeza.symeza.cn_sy_10125.websocket.CoreService;

/**
 * A screen whose state CoreService reads through the subclass's CONTENT_STATUS: STATUS_FRONT while
 * resumed, STATUS_BACKGROUND once paused, STATUS_ON_PROGRESS before it is shown and once destroyed.
 */
public abstract class StatusActivity extends Activity {

	/**
	 * Each callback calls this after the super call; subclasses store the code in their static
	 * CONTENT_STATUS.
	 */
	protected abstract void setContentStatus(int status);

	@Override
	protected void onResume() {
		super.onResume();
		setContentStatus(CoreService.STATUS_FRONT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setContentStatus(CoreService.STATUS_BACKGROUND);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Going back to the not-shown code keeps a destroyed screen from still reading as paused.
		setContentStatus(CoreService.STATUS_ON_PROGRESS);
	}
}
