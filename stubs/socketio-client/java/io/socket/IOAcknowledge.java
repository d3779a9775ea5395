/*
 * Stand-in for the old socket.io Java client's io.socket API, which no registry serves; see
 * SocketIO. No caller acknowledges a message, so this declares nothing.
 */
package io.socket;

public interface IOAcknowledge {
}
