/*
 * Stand-in for the old socket.io Java client's io.socket.SocketIO, which no registry serves. It
 * keeps the members that CoreService calls and hands the work to io.socket:socket.io-client.
 */
package io.socket;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketIO {
	private final Socket socket;
	private IOCallback callback;

	public SocketIO(String url) throws MalformedURLException {
		IO.Options options = new IO.Options();
		options.forceNew = true;
		// The old client did not reconnect by itself: its user connects again.
		options.reconnection = false;
		// A message sent while polling upgrades to a WebSocket can be lost: use the WebSocket alone.
		options.transports = new String[] { WebSocket.NAME };
		try {
			socket = IO.socket(url, options);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	public void connect(final IOCallback callback) {
		this.callback = callback;
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onDisconnect();
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onError(new SocketIOException(String.valueOf(args[0])));
			}
		});
		// Every event, whatever its name, reaches the callback, as in the old client.
		socket.io().on(Manager.EVENT_PACKET, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Packet<?> packet = (Packet<?>) args[0];
				if (packet.type == Parser.EVENT || packet.type == Parser.BINARY_EVENT) {
					onEvent(callback, (JSONArray) packet.data);
				}
			}
		});
		socket.connect();
	}

	private void onEvent(IOCallback callback, JSONArray data) {
		String event = data.optString(0);
		Object[] args = new Object[data.length() - 1];
		for (int i = 1; i < data.length(); i++) {
			args[i - 1] = data.opt(i);
		}
		if (!Socket.EVENT_MESSAGE.equals(event) || args.length == 0) {
			callback.on(event, null, args);
		} else if (args[0] instanceof JSONObject) {
			callback.onMessage((JSONObject) args[0], null);
		} else {
			callback.onMessage(String.valueOf(args[0]), null);
		}
	}

	public void emit(String event, Object... args) {
		socket.emit(event, args);
	}

	public boolean isConnected() {
		return socket.connected();
	}

	/**
	 * As in the old client, the callback hears of the disconnect before this returns, and not again.
	 */
	public void disconnect() {
		socket.off();
		socket.disconnect();
		if (callback != null) {
			callback.onDisconnect();
		}
	}
}
