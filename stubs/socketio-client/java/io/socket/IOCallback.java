/*
 * Stand-in for the old socket.io Java client's io.socket API, which no registry serves; see
 * SocketIO. What a connection reports to its user, on the client's own thread.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
