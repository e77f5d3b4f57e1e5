// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Paid services: crystals spent on gold, skills reset, protection, bag, race, gender, pet name (J42); SMS payments
// (1454000, the tariffs 7810000, the map's SMS text and number in 1200000/19) (J43); payments switched on for Android
// in the static data 1000000/130 (J40, J41) (these two change the replies of CoreHandlers/MapHandlers);
// and the purchase verification host FrameWork names, https://billing.example/verify_purchase.php (J40): an HTTPS
// proxy on this machine that answers for billing.example, reached only when a test sets https.proxyHost/Port to it
// and trusts its certificate. It credits the bought crystals to the hero; a purchase token is credited once.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class PaidHandlers {
	// the prices GameData.constants sends: gold (per crystal), skills, protection, bag place, race, gender, pet name
	static final int GOLD_PER_CRYSTAL = 300, SKILLS = 30, PROTECTION = 12, BAG = 20, RACE = 15, GENDER = 50, RENAME = 1;
	static final long PROTECTION_MS = 86400000L;
	// the premium SMS of every map: text and number
	public static final String SMS_TEXT = "ll 1000", SMS_NUMBER = "7132";
	// hero id -> bag places bought; heroes' SMS payments ("name: number"); purchase tokens credited
	public static final Map<Integer, Integer> bags = new ConcurrentHashMap<>();
	public static final List<String> smsPaid = Collections.synchronizedList(new ArrayList<>());
	public static final Set<String> verified = ConcurrentHashMap.newKeySet();

	public static void register(GameServer s) {
		// payments switched on for Android (platform 2): custom (2Pay) and native (Google Play)
		after(s, 1000000, (sub, b) -> {
			if (sub != 130)
				return b;
			Writer w = new Writer().i(1000001).z(true, false).i(4).z(false, false, true, false).i(4).z(false, false, true, false);
			return w.raw(Arrays.copyOfRange(b, 22, b.length)).bytes();
		});
		// the map's premium SMS: its text and number in map part 19, after the towns' states, part 6 and the pay coefficient
		after(s, 1200000, (sub, b) -> {
			if (sub != 19)
				return b;
			DataInputStream r = new DataInputStream(new ByteArrayInputStream(b));
			r.skipBytes(4);
			r.skipBytes(4 * r.readInt() + 6);
			r.readUTF();
			r.skipBytes(7);
			int at = b.length - r.available();
			r.readUTF();
			String id = r.readUTF();
			r.readUTF();
			int rest = b.length - r.available();
			return new Writer().raw(Arrays.copyOf(b, at)).s(SMS_TEXT).s(id).s(SMS_NUMBER).raw(Arrays.copyOfRange(b, rest, b.length)).bytes();
		});
		s.on(1456000, (ss, in, w) -> {
			int n = in.readInt();
			if (pay(ss, w, 1456002, n))
				w.i(1456001).block(ss, crystals(ss.hero), Writer.ev(-117).i(ss.hero.gold += n * GOLD_PER_CRYSTAL).bytes());
		});
		s.on(1457000, (ss, in, w) -> {
			in.readInt();
			if (!pay(ss, w, 1457002, SKILLS))
				return;
			Hero h = ss.hero;
			Writer sk = Writer.ev(-109).b(h.skills.length);
			for (int k = 0; k < h.skills.length; k++) {
				h.skillPoints += h.skills[k];
				h.skills[k] = 0;
				sk.h(0);
			}
			w.i(1457001).block(ss, crystals(h), Writer.ev(-115).h(h.skillPoints).bytes(), sk.bytes());
		});
		s.on(6201000, (ss, in, w) -> {
			int n = in.readInt();
			if (pay(ss, w, 6201002, n * PROTECTION))
				w.i(6201001).block(ss, crystals(ss.hero), Writer.ev(-101).z(true).bytes(), Writer.ev(-100).j(n * PROTECTION_MS).bytes());
		});
		s.on(6300000, (ss, in, w) -> {
			int n = in.readInt();
			if (pay(ss, w, 6300002, n * BAG))
				w.i(6300001).block(ss, crystals(ss.hero), Writer.ev(-99).i(bags.merge(ss.hero.id, n, Integer::sum)).bytes());
		});
		s.on(1457200, (ss, in, w) -> {
			int race = in.readInt();
			if (pay(ss, w, 1457202, RACE))
				w.i(1457201).block(ss, crystals(ss.hero), Writer.ev(-119).b(ss.hero.race = race).bytes());
		});
		s.on(4675000, (ss, in, w) -> {
			int gender = in.readByte();
			if (pay(ss, w, 4675002, GENDER))
				w.i(4675001).block(ss, crystals(ss.hero), Writer.ev(-104).b(ss.hero.gender = gender).bytes());
		});
		s.on(4650000, (ss, in, w) -> {
			in.readUTF();
			if (pay(ss, w, 4650002, RENAME))
				w.i(4650001).block(ss, crystals(ss.hero));
		});
		s.on(1454000, (ss, in, w) -> {
			smsPaid.add(ss.hero.name);
			w.i(1454001);
		});
		s.on(7810000, (ss, in, w) -> {
			in.readInt();
			w.i(7810001).i(1).s("Россия").i(3).s("7132").s("ll").s("Стоимость смс 3 у.е.").i(15);
		});
	}

	interface Patch {
		byte[] patch(int sub, byte[] reply) throws IOException;
	}

	// the reply of the handler another file registered for this id, changed: sub = the request's first int
	@SuppressWarnings("unchecked")
	private static void after(GameServer s, int id, Patch p) {
		Handler h;
		try {
			Field f = GameServer.class.getDeclaredField("handlers");
			f.setAccessible(true);
			h = ((Map<Integer, Handler>) f.get(s)).get(id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		s.on(id, (ss, in, w) -> {
			in.mark(4);
			int sub = in.readInt();
			in.reset();
			Writer d = new Writer();
			h.handle(ss, in, d);
			w.raw(p.patch(sub, d.bytes()));
		});
	}

	// takes the price from the hero's crystals, or answers "not enough" with the refusal id
	private static boolean pay(Session s, Writer w, int refusal, int price) {
		synchronized (s.hero) {
			if (price <= 0 || s.hero.crystals < price) {
				w.i(refusal);
				return false;
			}
			s.hero.crystals -= price;
			return true;
		}
	}

	private static byte[] crystals(Hero h) {
		return Writer.ev(-113).i(h.crystals).bytes();
	}

	// the hero gets crystals; an online hero sees them in its next BLOCK
	public static void give(World world, Hero h, int crystals) {
		synchronized (h) {
			h.crystals += crystals;
		}
		Session s = world.online.get(h.name);
		if (s != null)
			s.push(crystals(h));
	}

	// a hero event (key -125) for the hero's next BLOCK: 1000 new level, 1002 float text, 1010 notice, 1011 ban
	public static void heroEvent(World world, Hero h, int type, byte[] payload) {
		world.online.get(h.name).push(Writer.ev(-125).i(type).raw(payload).bytes());
	}

	// The verification host: listens on this machine as an HTTPS proxy for billing.example (CONNECT, then TLS with
	// a certificate made here for billing.example). `trust` is the client's TLS context that trusts it.
	public static final class Verify {
		public final String host;
		public final int port;
		public final SSLContext trust;
		private final SSLContext tls;
		private final World world;

		private Verify(World world) throws Exception {
			this.world = world;
			File ks = File.createTempFile("billing", ".p12");
			ks.delete();
			ks.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "billing",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=billing.example", "-ext",
					"san=dns:billing.example", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "standin",
					"-keypass", "standin").redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, "standin".toCharArray());
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			trust = SSLContext.getInstance("TLS", "SunJSSE");
			trust.init(null, tmf.getTrustManagers(), null);
			ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("win.server.example"));
			host = ss.getInetAddress().getHostAddress();
			port = ss.getLocalPort();
			Thread t = new Thread(() -> {
				while (true)
					try {
						Socket c = ss.accept();
						new Thread(() -> serve(c), "standin-billing").start();
					} catch (Exception e) {
						return;
					}
			}, "standin-billing-accept");
			t.setDaemon(true);
			t.start();
		}

		private void serve(Socket c) {
			try (Socket plain = c) {
				InputStream pin = plain.getInputStream();
				String connect = line(pin);
				while (!line(pin).isEmpty())
					;
				OutputStream pout = plain.getOutputStream();
				if (!connect.startsWith("CONNECT billing.example:443 ")) {
					pout.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					return;
				}
				pout.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				pout.flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, true);
				InputStream in = ssl.getInputStream();
				String request = line(in);
				int len = 0;
				for (String h; !(h = line(in)).isEmpty();)
					if (h.toLowerCase().startsWith("content-length:"))
						len = Integer.parseInt(h.substring(15).trim());
				byte[] body = in.readNBytes(len);
				String result = request.startsWith("POST /verify_purchase.php ") ? verify(new JSONObject(new String(body, StandardCharsets.UTF_8))) : "error";
				byte[] reply = new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
				OutputStream out = ssl.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(reply);
				out.flush();
				ssl.close();
			} catch (Exception e) {
				System.out.println("[standin] billing: " + e);
			}
		}

		// {signature, data, name}, each base64: data is the purchase's JSON (productId crys_N, purchaseToken)
		private String verify(JSONObject req) throws Exception {
			Base64.Decoder b64 = Base64.getMimeDecoder();
			JSONObject data = new JSONObject(new String(b64.decode(req.getString("data")), StandardCharsets.UTF_8));
			Hero h = world.hero(new String(b64.decode(req.getString("name")), StandardCharsets.UTF_8));
			String sku = data.optString("productId");
			if (h == null || !sku.startsWith("crys_"))
				return "error";
			if (!verified.add(data.getString("purchaseToken")))
				return "double";
			give(world, h, Integer.parseInt(sku.substring(5)));
			return "success";
		}

		private static String line(InputStream in) throws Exception {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != '\n';) {
				if (c < 0)
					throw new java.io.EOFException();
				if (c != '\r')
					b.write(c);
			}
			return b.toString(StandardCharsets.UTF_8);
		}
	}

	private static Verify verify;

	public static synchronized Verify verify(GameServer s) throws Exception {
		if (verify == null)
			verify = new Verify(s.world);
		return verify;
	}
}
