/*
 * Base interface for the connections Connector returns; its only method closes the connection.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	public void close() throws IOException;
}
