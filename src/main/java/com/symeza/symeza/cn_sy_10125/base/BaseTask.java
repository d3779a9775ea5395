/*
 * Base for AsyncTasks whose parameters, progress and result are all untyped Objects.
 */
package com.symeza.symeza.cn_sy_10125.base;

import android.os.AsyncTask;

/**
 * A background task that reports its result to the delegate its caller sets.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The tests set this before execute so the outcome has somewhere to go.
	 */
	public TaskDelegate delegate;
}
