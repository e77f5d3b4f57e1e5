// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// The hero's own settings, about-me text and photos; other players: neighbours and the player card.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HeroHandlers {
	// setting id (1458000) -> the event that carries it: {key, 1 = byte, 0 = bool}
	private static final int[][] SETTING_EVENTS = {{-76, 0}, {-75, 0}, {-74, 0}, {0, 0}, {-72, 1}, {-71, 0}, {-69, 1},
			{-62, 0}, {-61, 1}};

	public static final class Photo {
		public final int id;
		public String name;
		public final String type;
		public final byte[] data;

		Photo(int id, String name, String type, byte[] data) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.data = data;
		}

		public String url() {
			return "http://game.example/photos/" + id + "." + type;
		}
	}

	// player id -> the photos of that player
	public static final Map<Integer, List<Photo>> photos = new ConcurrentHashMap<>();
	private static int nextPhoto = 1;

	public static List<Photo> photos(Hero h) {
		return photos.computeIfAbsent(h.id, k -> new ArrayList<>());
	}

	private static synchronized Photo photo(Hero h, String name, String type, byte[] data) {
		Photo p = new Photo(nextPhoto++, name, type, data);
		photos(h).add(p);
		return p;
	}

	private static Photo find(Hero h, int id) {
		for (Photo p : photos(h))
			if (p.id == id)
				return p;
		return null;
	}

	static Hero byId(World w, int id) {
		synchronized (w.heroes) {
			for (Hero h : w.heroes.values())
				if (h.id == id)
					return h;
		}
		return null;
	}

	public static void register(GameServer s) {
		Hero resident = s.world.hero("Странник");
		if (resident != null && photos(resident).isEmpty())
			photo(resident, "У реки", "png", Art.png(8, 8, 0xff4f8f3f));

		s.on(1458000, (ss, in, out) -> {
			int id = in.readInt(), value = in.readInt();
			ss.hero.settings[id] = value;
			Writer ev = Writer.ev(SETTING_EVENTS[id][0]);
			if (SETTING_EVENTS[id][1] == 1)
				ev.b(value);
			else
				ev.z(value != 0);
			out.i(1458001).block(ss, ev.bytes());
		});
		s.on(1452000, (ss, in, out) -> {
			ss.hero.about = in.readUTF();
			out.i(1452001);
		});
		s.on(5500000, (ss, in, out) -> {
			List<Hero> near = ss.world.heroesNear(ss.hero);
			out.i(5500001).i(near.size());
			for (Hero o : near)
				out.s(o.name).s(o.about).i(o.level).sg(-1, o.look()).i(o.id);
		});
		s.on(4630000, (ss, in, out) -> {
			Hero o = byId(ss.world, in.readInt());
			if (o == null || o == ss.hero || !o.resident && !ss.world.isOnline(o.name)) {
				out.i(4630002);
				return;
			}
			out.i(4630001).s(o.name).s(o.about).sg(-1, o.look()).z(ss.world.maps.get(o.map).peaceful).b(o.race)
					.b(o.gender).i(0).s("Уровень " + o.level);
		});
		s.on(4640000, (ss, in, out) -> {
			Hero o = byId(ss.world, in.readInt());
			List<Photo> list = o == null ? List.of() : new ArrayList<>(photos(o));
			out.i(4640001).i(list.size());
			for (Photo p : list)
				out.i(p.id).s(p.name).s(p.url());
		});
		s.on(4641000, (ss, in, out) -> {
			Photo p = find(ss.hero, in.readInt());
			String name = in.readUTF();
			if (p == null) {
				out.i(4641002);
				return;
			}
			p.name = name;
			out.i(4641001);
		});
		s.on(4642000, (ss, in, out) -> {
			Photo p = find(ss.hero, in.readInt());
			out.i(p != null && photos(ss.hero).remove(p) ? 4642001 : 4642002);
		});
		s.on(4643000, (ss, in, out) -> {
			String name = in.readUTF(), type = in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			photo(ss.hero, name.isEmpty() ? "Фото" : name, type, data);
			out.i(4643001);
		});
	}
}
