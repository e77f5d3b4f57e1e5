/*
 * Adapts a java.net HttpURLConnection to HttpConnection. The request uses the default GET and is
 * sent when the response code or body is first asked for.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** http:// over HttpURLConnection (GET) */
class HttpConnectionImpl implements HttpConnection {
	private final HttpURLConnection connection;
	
	HttpConnectionImpl(String url) throws IOException {
		// openConnection only prepares the request; nothing goes over the network yet.
		connection = (HttpURLConnection) new URL(url).openConnection();
	}
	
	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}
	
	@Override
	public InputStream openDataInputStream() throws IOException {
		// HttpURLConnection.getInputStream throws IOException for error statuses, so the response
		// code tells those cases apart.
		return new DataInputStream(connection.getInputStream());
	}
	
	@Override
	public void close() throws IOException {
		connection.disconnect();
	}
}
