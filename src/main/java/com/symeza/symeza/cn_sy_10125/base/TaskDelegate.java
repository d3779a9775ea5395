/*
 * Callback pair: success carries the body string, failure carries only the event name.
 */
package com.symeza.symeza.cn_sy_10125.base;

/**
 * Receives the outcome of a BaseTask under the event name its caller gave.
 */
public interface TaskDelegate {
	void requestFinished(String event, String result);

	void requestFail(String event);
}
