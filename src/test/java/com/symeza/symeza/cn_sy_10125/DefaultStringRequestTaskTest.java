/*
 * Runs DefaultStringRequestTask against a local JDK HttpServer on a port the system picks. /echo
 * returns the posted form, gzipped when the request sends Accept-Encoding: gzip, and /broken
 * answers 500 with no body. Each run executes the task, waits for its background work and then
 * idles the main looper, so the delegate callbacks land in reports in order.
 */
package com.symeza.symeza.cn_sy_10125;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.symeza.symeza.cn_sy_10125.base.TaskDelegate;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultStringRequestTaskTest {
	/**
	 * The expected body: the form below, percent-encoded as UTF-8 in insertion order.
	 */
	private static final String FORM = "city=%E4%B8%8A%E6%B5%B7&page=1";
	private HttpServer server;
	private final List<String> reports = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which run reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes the posted form, gzipped when the request asks for it
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Compares the header exactly, so a request listing other encodings beside gzip gets a
			// plain body.
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The declared length is the zipped size whenever the body was compressed.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/broken", exchange -> {
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void run(String path, boolean gzip) throws Exception {
		// LinkedHashMap keeps city before page, so the echoed body matches FORM character for
		// character.
		Map<String, String> form = new LinkedHashMap<>();
		form.put("city", "上海");
		form.put("page", "1");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		DefaultStringRequestTask task = new DefaultStringRequestTask(url, form, "search", gzip);
		task.delegate = new TaskDelegate() {
			@Override
			public void requestFinished(String event, String result) {
				reports.add(event + " finished " + result);
			}

			@Override
			public void requestFail(String event) {
				reports.add(event + " failed");
			}
		};
		task.execute();
		// get blocks until doInBackground ends; onPostExecute is posted to the main looper, which
		// is why the looper is idled next.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void plainAndGzipPostsReachTheDelegate() throws Exception {
		run("/echo", false);
		// The gzip run must report the same text, which shows the body was unzipped before it
		// reached the delegate.
		run("/echo", true);
		assertEquals(List.of("search finished " + FORM, "search finished " + FORM), reports);
	}

	@Test
	public void serverErrorReachesRequestFail() throws Exception {
		run("/broken", false);
		// The 500 response reaches requestFail carrying only the event name.
		assertEquals(List.of("search failed"), reports);
	}
}
