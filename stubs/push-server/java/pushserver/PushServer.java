/*
 * Stand-in for the operator's push server, for the tests and the start example only: a socket.io
 * server on loopback (netty-socketio) that answers "login" for the one key it was started with,
 * keeps "login" and the other events it was started with as it receives them, and pushes events
 * with a text payload to the logged-in clients.
 */
package pushserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	private final SocketIOServer server;
	private final int port;
	private final Set<SocketIOClient> loggedIn = ConcurrentHashMap.newKeySet();
	// Each received event as "name [arguments]".
	public final List<String> received = new CopyOnWriteArrayList<>();

	public PushServer(final String key, int port, String... events) {
		this.port = port;
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		server = new SocketIOServer(config);
		server.addEventInterceptor((client, event, args, ack) -> received.add(event + " " + args));
		server.addEventListener("login", Map.class, (client, login, ack) -> {
			boolean valid = key.equals(login.get("key"));
			if (valid) {
				loggedIn.add(client);
			}
			client.sendEvent("loginCallBack", valid ? "{\"msg\":\"global.success\"}" : "{\"msg\":\"global.key.invalid\"}");
		});
		// netty-socketio drops an event that has no listener before any interceptor sees it.
		for (String event : events) {
			server.addEventListener(event, Object.class, (client, data, ack) -> {
			});
		}
		server.addDisconnectListener(loggedIn::remove);
		server.start();
	}

	/** A free port on loopback, since netty-socketio cannot report the one it took for port 0. */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	public void push(String event, String payload) {
		for (SocketIOClient client : loggedIn) {
			client.sendEvent(event, payload);
		}
	}

	public void stop() {
		server.stop();
	}
}
