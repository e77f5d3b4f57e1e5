// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Connection, static game data, registration, login, password recovery and change, leaving the game,
// keep-alive (as Com reads them: tryPort, loadCommonData, the login).
package standin;

import java.io.DataInputStream;
import java.io.IOException;

final class CoreHandlers {
	static void register(GameServer s) {
		s.on(8000000, (ss, in, w) -> w.i(in.readUTF().equals("newlastlimit099") ? 1 : 0));
		s.on(8000010, (ss, in, w) -> w.i(8000011, 11));
		s.on(8000020, (ss, in, w) -> w.i(8000021).j(System.currentTimeMillis()));
		s.on(1000000, (ss, in, w) -> {
			int sub = in.readInt();
			w.i(1000001);
			GameData.reply(sub, in, w);
		});
		s.on(1100050, CoreHandlers::registerHero);
		s.on(1100040, CoreHandlers::login);
		s.on(1100060, CoreHandlers::recover);
		s.on(4670000, (ss, in, w) -> {
			ss.hero.password = in.readUTF();
			if (ss.hero.email != null)
				ss.world.mails.add(ss.hero.email + ": " + ss.hero.password);
			w.i(4670001).block(ss);
		});
		s.on(1408000, (ss, in, w) -> {
			if (ss.hero != null)
				ss.world.online.remove(ss.hero.name, ss);
			ss.hero = null;
			w.i(1408001);
		});
		s.on(6700000, (ss, in, w) -> {
			pause(20);
			w.i(6700001);
		});
	}

	// name, password, gender, race, device id, version, contact, master player, master company
	private static void registerHero(Session s, DataInputStream in, Writer w) throws IOException {
		String name = in.readUTF(), password = in.readUTF();
		int gender = in.readInt(), race = in.readInt();
		in.readUTF();
		in.readUTF();
		String contact = in.readUTF();
		synchronized (s.world) {
			if (s.world.hero(name) != null) {
				int k = 1;
				while (s.world.hero(name + k) != null)
					k++;
				w.i(1100012).s(name + k);
				return;
			}
			s.world.add(name, password, contact.indexOf('@') > 0 ? contact : null, race, gender);
		}
		w.i(1100011);
	}

	// name, password, device id, platform, banned device player id, version, data versions, entered names
	private static void login(Session s, DataInputStream in, Writer w) throws IOException {
		Hero h = s.world.hero(in.readUTF());
		String password = in.readUTF();
		if (h == null || !h.password.equals(password)) {
			w.i(1100002, h == null ? 2 : 3);
			return;
		}
		Session other = s.world.online.put(h.name, s);
		if (other != null && other != s)
			other.kicked = true;
		s.hero = h;
		s.kicked = false;
		s.teleport = false;
		s.ver = 0;
		synchronized (s.pending) {
			s.pending.clear();
		}
		w.i(1100001).z(false).z(h.email != null);
		if (h.email != null)
			w.s(h.email);
		w.i(0).block(s, Writer.ev(-126).hero(h).bytes(), Writer.ev(-64).b(2).i(-1).b(0).bytes(),
				ClanHandlers.clanEvent(h), Writer.ev(-66).b(0).bytes(),
				EconomyHandlers.diff(java.util.List.of(), EconomyHandlers.items(h)), EconomyHandlers.questsEvent(h));
	}

	// password recovery (OtherMenuList.sendPasswordRecovery): utf name
	private static void recover(Session s, DataInputStream in, Writer w) throws IOException {
		Hero h = s.world.hero(in.readUTF());
		if (h == null)
			w.i(1100062);
		else if (h.email == null)
			w.i(1100063);
		else {
			s.world.mails.add(h.email + ": " + h.password);
			w.i(1100061).s(h.email);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
