package javax.microedition.io;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConnectorTest {
	@Test
	public void socketRoundTripOnLoopback() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		Thread echo = new Thread() {
			@Override
			public void run() {
				try {
					Socket s = server.accept();
					s.getOutputStream().write(s.getInputStream().read() + 1);
					s.close();
				} catch (Exception e) {
				}
			}
		};
		echo.start();
		
		SocketConnection conn = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
		conn.setSocketOption(SocketConnection.DELAY, 0);
		conn.setSocketOption(SocketConnection.KEEPALIVE, 1);
		OutputStream os = conn.openOutputStream();
		InputStream is = conn.openInputStream();
		os.write(41);
		os.flush();
		assertEquals(42, is.read());
		conn.close();
		server.close();
	}
}
