/*
 * HTTP connection reduced to the status code and a stream of the reply body.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface HttpConnection extends Connection {
	public static final int HTTP_OK = 200;
	
	public int getResponseCode() throws IOException;
	public InputStream openDataInputStream() throws IOException;
}
