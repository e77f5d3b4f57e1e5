/*
 * Chooses a connection implementation from the name's prefix: socket, http or https, and sms.
 */
package javax.microedition.io;

import java.io.IOException;

public class Connector {
	/** socket://host:port, http(s)://..., sms://number */
	public static Connection open(String name) throws IOException {
		if (name.startsWith("socket://")) {
			String address = name.substring("socket://".length());
			int colon = address.lastIndexOf(':');
			if (colon < 0) {
				throw new IllegalArgumentException("No port in " + name);
			}
			return new SocketConnectionImpl(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return new HttpConnectionImpl(name);
		}
		if (name.startsWith("sms://")) {
			return new SmsConnectionImpl(name.substring("sms://".length()));
		}
		// Any other scheme, including one in upper case, ends here as an IOException.
		throw new IOException("Unsupported connection: " + name);
	}
}
