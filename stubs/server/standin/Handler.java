// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Answers one request: the body after the packet id is in `in`; the reply body (starting with the
// reply id) goes to `out`.
package standin;

import java.io.DataInputStream;
import java.io.IOException;

@FunctionalInterface
public interface Handler {
	void handle(Session s, DataInputStream in, Writer out) throws IOException;
}
