// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Listens where win.server.example points (the JVM hosts file, e.g. 127.0.0.1) on port 5190 (the port the client
// tries first) and on the error-report port 54001. Frames as Com.sendRequest writes and reads them: 4 bytes
// body length (little-endian, each byte - 128), then the body, starting with the int packet id. One reply frame
// per request, one thread per connection.
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
	public static final int PORT = 5190, REPORT_PORT = 54001;

	public final World world = new World();
	// error reports received on port 54001 (the client's text: "name || version || message...")
	public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
	// packet ids that had no handler
	public final List<Integer> unhandled = Collections.synchronizedList(new ArrayList<>());
	// every request received: "id/first int of its body" (the part asked for in 1000000 and 1200000)
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final Map<Integer, Handler> handlers = new HashMap<>();
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
	private ServerSocket main, report;
	private volatile boolean running = true;

	private GameServer() {
		CoreHandlers.register(this);
		MapHandlers.register(this);
		SocialHandlers.register(this);
		ClanHandlers.register(this);
		BattleHandlers.register(this);
		PaidHandlers.register(this);
		HeroHandlers.register(this);
		MapObjectHandlers.register(this);
		EconomyHandlers.register(this);
	}

	public void on(int packetId, Handler h) {
		handlers.put(packetId, h);
	}

	public static GameServer start() throws IOException {
		GameServer s = new GameServer();
		s.main = listen(PORT);
		s.report = listen(REPORT_PORT);
		s.thread("standin-accept", () -> s.accept(s.main, false));
		s.thread("standin-reports", () -> s.accept(s.report, true));
		return s;
	}

	public void stop() {
		running = false;
		close(main);
		close(report);
		synchronized (sockets) {
			for (Socket c : sockets)
				close(c);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("standin game server on 127.0.0.1:" + PORT + ", reports on " + REPORT_PORT);
		Thread.currentThread().join();
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		// where the client's host name points (the JVM's hosts file): each test JVM has an address of its own
		ss.bind(new InetSocketAddress(InetAddress.getByName("win.server.example"), port));
		return ss;
	}

	private void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void accept(ServerSocket ss, boolean reports) {
		while (running) {
			try {
				Socket c = ss.accept();
				c.setTcpNoDelay(true);
				sockets.add(c);
				thread(reports ? "standin-report" : "standin-client", () -> {
					if (reports)
						readReport(c);
					else
						serve(c);
					sockets.remove(c);
					close(c);
				});
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	private static int readLength(InputStream in) throws IOException {
		int len = 0;
		for (int k = 0; k < 4; k++) {
			int b = in.read();
			if (b < 0)
				throw new EOFException();
			len |= ((b + 128) & 0xff) << (8 * k);
		}
		return len;
	}

	private static byte[] readBody(InputStream in, int len) throws IOException {
		byte[] body = new byte[len];
		new DataInputStream(in).readFully(body);
		return body;
	}

	private void readReport(Socket c) {
		try {
			InputStream in = c.getInputStream();
			byte[] body = readBody(in, readLength(in));
			reports.add(new DataInputStream(new ByteArrayInputStream(body)).readUTF());
		} catch (IOException e) {
			// the client closes without finishing when its report can't be written
		}
	}

	private void serve(Socket c) {
		Session s = new Session(this);
		try {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			while (running) {
				DataInputStream req = new DataInputStream(new ByteArrayInputStream(readBody(in, readLength(in))));
				int id = req.readInt();
				req.mark(4);
				requests.add(id + "/" + (req.available() >= 4 ? req.readInt() : ""));
				req.reset();
				Writer w = new Writer();
				Handler h = handlers.get(id);
				if (h == null) {
					System.out.println("[standin] unknown packet " + id);
					unhandled.add(id);
					w.i(id + 2);
				} else {
					try {
						h.handle(s, req, w);
					} catch (IOException | RuntimeException e) {
						System.out.println("[standin] packet " + id + ": " + e);
						w = new Writer().i(id + 2);
					}
				}
				byte[] body = w.bytes();
				byte[] frame = new byte[body.length + 4];
				for (int k = 0; k < 4; k++)
					frame[k] = (byte) (((body.length >> (8 * k)) & 0xff) - 128);
				System.arraycopy(body, 0, frame, 4, body.length);
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			if (s.hero != null)
				world.online.remove(s.hero.name, s);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
