/*
 * An empty activity; the tests expect CoreService to start it for a new delivery task.
 */
package com.symeza.symeza.cn_sy_10125.main.taxi.realtime;

import android.app.Activity;

public class RealTimeTaxiNewDispatchActivity extends Activity {
}
