/*
 * Socket connection interface with option setting, an input stream, and raw and data output
 * streams.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketConnection extends Connection {
	/**
	 * Option codes that SocketConnectionImpl.setSocketOption handles; it rejects any other code.
	 */
	public static final byte DELAY = 0;
	public static final byte KEEPALIVE = 2;
	
	public void setSocketOption(byte option, int value) throws IOException;
	public InputStream openInputStream() throws IOException;
	public OutputStream openOutputStream() throws IOException;
	public OutputStream openDataOutputStream() throws IOException;
}
