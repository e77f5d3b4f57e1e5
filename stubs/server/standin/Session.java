// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// One client connection: the logged-in hero and the indirect-events version counter of the login.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Session {
	public final GameServer server;
	public final World world;
	public Hero hero;
	public int ver;
	// events (key + payload) that go into the next BLOCK this connection receives
	public final List<byte[]> pending = new ArrayList<>();
	// the hero was put elsewhere by the server: the next walk reply moves it (1400113)
	public boolean teleport;
	// the hero logged in on another connection: the next walk reply says so (1101119)
	public boolean kicked;

	Session(GameServer server) {
		this.server = server;
		this.world = server.world;
	}

	public void push(byte[] event) {
		synchronized (pending) {
			pending.add(event);
		}
	}
}
