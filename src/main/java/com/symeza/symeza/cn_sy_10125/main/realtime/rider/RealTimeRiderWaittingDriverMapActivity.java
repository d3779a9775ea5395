/*
 * An empty activity with only the platform's default behaviour.
 */
package com.symeza.symeza.cn_sy_10125.main.realtime.rider;

import android.app.Activity;

public class RealTimeRiderWaittingDriverMapActivity extends Activity {
}
