/*
 * Immutable result built by HttpProxy: a success flag and the body text. The text is "" rather
 * than null whenever HttpProxy reports failure.
 */
package com.symeza.symeza.cn_sy_10125.http;

/**
 * The outcome of one HttpProxy request: whether it succeeded, and the response body.
 */
public class HttpResult {
	private final boolean requestSuccess;
	private final String resultString;

	public HttpResult(boolean requestSuccess, String resultString) {
		this.requestSuccess = requestSuccess;
		this.resultString = resultString;
	}

	public boolean isRequestSuccess() {
		return requestSuccess;
	}

	public String getResultString() {
		return resultString;
	}
}
