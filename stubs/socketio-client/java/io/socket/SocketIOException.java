/*
 * Stand-in for the old socket.io Java client's io.socket API, which no registry serves; see
 * SocketIO. The error handed to IOCallback.onError.
 */
package io.socket;

public class SocketIOException extends Exception {

	public SocketIOException(String message) {
		super(message);
	}
}
