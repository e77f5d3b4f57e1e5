/*
 * Adapts java.net.Socket to SocketConnection. The constructor connects at once, so Connector.open
 * blocks until the TCP connection is made or fails.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** socket://host:port over java.net.Socket */
class SocketConnectionImpl implements SocketConnection {
	private final Socket socket;
	
	SocketConnectionImpl(String host, int port) throws IOException {
		socket = new Socket(host, port);
	}
	
	@Override
	public void setSocketOption(byte option, int value) throws IOException {
		switch (option) {
		case DELAY:
			// Value 0 turns on TCP_NODELAY, which disables Nagle's algorithm, and any other value
			// turns it off.
			socket.setTcpNoDelay(value == 0);
			break;
		case KEEPALIVE:
			// Any nonzero value turns keep-alive on.
			socket.setKeepAlive(value != 0);
			break;
		default:
			// Unknown option codes throw instead of being ignored.
			throw new IllegalArgumentException("Unsupported socket option " + option);
		}
	}
	
	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}
	
	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}
	
	@Override
	public OutputStream openDataOutputStream() throws IOException {
		// Each call wraps the socket's one output stream anew; DataOutputStream adds no buffer, so
		// writes through either stream go out in call order.
		return new DataOutputStream(socket.getOutputStream());
	}
	
	@Override
	public void close() throws IOException {
		// Closing the socket also closes its input and output streams.
		socket.close();
	}
}
