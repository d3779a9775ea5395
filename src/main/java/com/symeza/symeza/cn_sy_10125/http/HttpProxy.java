/*
 * Sends a form-encoded POST over HttpURLConnection and reads the whole response as one UTF-8
 * string in an HttpResult. Both public methods call one private method and differ only in whether
 * gzip is requested. A non-200 status or any IOException becomes a failed result with an empty
 * body instead of an exception, and the finally block disconnects whenever a connection was
 * opened.
 */
package com.symeza.symeza.cn_sy_10125.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Posts a form, encoded in UTF-8, to the app's server.
 */
public class HttpProxy {
	private static final String TAG = "HttpProxy";

	public static HttpResult sendRequestByPostMethod(String url, Map<String, String> map) {
		// A gzip body is still unzipped here if the server marks it so unasked, because the
		// decision reads the response header, not this flag.
		return post(url, map, false);
	}

	/**
	 * Asks for a gzip-encoded response and unzips the body when it comes so.
	 */
	public static HttpResult sendRequestByPostMethodWithGZip(String url, Map<String, String> map) {
		return post(url, map, true);
	}

	private static HttpResult post(String url, Map<String, String> map, boolean gzip) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined in the map's iteration order, so a LinkedHashMap keeps the caller's
			// order; city=上海 then page=1 gives city=%E4%B8%8A%E6%B5%B7&page=1. A null key or value
			// throws NullPointerException from URLEncoder, which the IOException catch does not
			// handle.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// URLEncoder turns spaces into + and percent-escapes the UTF-8 bytes of every
				// non-ASCII character.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			// Asking for the output stream commits the request, so the method and headers must all
			// be set above this line.
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, other 2xx codes included, counts as failure, and the body is
			// never read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new HttpResult(false, "");
			}
			InputStream in = connection.getInputStream();
			// Uses the response's Content-Encoding, compared without regard to case, so a gzip
			// body is unwrapped on either path.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until read returns -1. Decoding waits until every byte is in,
			// so a multi-byte character split across two chunks still decodes whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new HttpResult(true, body.toString("UTF-8"));
		} catch (IOException e) {
			// Only the log sees the URL and message; the caller just gets the failed result.
			Log.e(TAG, "post " + url + " error : " + e.getMessage());
			return new HttpResult(false, "");
		} finally {
			if (connection != null) {
				// Runs on every path once a connection exists, including the early return on a bad
				// status.
				connection.disconnect();
			}
		}
	}
}
