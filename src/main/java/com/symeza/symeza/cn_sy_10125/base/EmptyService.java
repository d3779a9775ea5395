/*
 * An activity, despite its name, that closes itself the moment it is created.
 */
package com.symeza.symeza.cn_sy_10125.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * The target of notifications that open nothing: it finishes at once.
 */
public class EmptyService extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing inside onCreate means its window is never shown, so opening it returns
		// straight to whatever was underneath.
		finish();
	}
}
