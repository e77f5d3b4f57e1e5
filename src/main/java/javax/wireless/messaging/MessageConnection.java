/*
 * Connection that creates typed messages and sends them; sending may throw IOException.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	public Message newMessage(int type);
	public void send(Message msg) throws IOException;
}
