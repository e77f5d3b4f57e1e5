// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Clans and citadels (as ClanMenuList, ClanMembersMenuList and Com.ProcessClanActions read them; 4420000 create and
// 4461000 icon as OtherMenuList sends them): the clans the stand-in is told of, their members, ranks, applications
// and treasury.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ClanHandlers {
	// constants the stand-in sends (GameData constants: clan create/join cost, teleport cost)
	static final int CREATE_COST = 25, JOIN_COST = 3, TELEPORT_COST = 5, MAX_PERCENTS_PER_DAY = 10;
	// ranks in the order of 4490010: general, student, recruiter, herald, treasurer, inquirer, pathfinder
	public static final int GENERAL = 0, STUDENT = 1, RECRUITER = 2, HERALD = 3, TREASURER = 4, INQUIRER = 5, PATHFINDER = 6;
	static final String[][] CITADELS = {{"1", "Цитадель Долины", "true", "Стоит у реки, дает +5% опыта"},
			{"2", "Горная цитадель", "false", "Разрушена, ждет восстановления"}};

	public static final class Clan {
		public final String name, icon;
		public String about = "", info;
		public boolean atWar;
		public int treasury, givenToday;
		public Hero leader;
		public byte[] iconPng;
		// member -> ranks (leader included, with no ranks)
		public final Map<Hero, boolean[]> members = new LinkedHashMap<>();
		public final List<Hero> requests = new ArrayList<>();
		public final List<String> events = new ArrayList<>(), payments = new ArrayList<>();

		Clan(String name, String icon, Hero leader) {
			this.name = name;
			this.icon = icon;
			this.leader = leader;
			info = "Клан " + name;
			members.put(leader, new boolean[7]);
		}

		boolean rank(Hero h, int r) {
			return h == leader || members.get(h)[r];
		}
	}

	// the world's clans
	private static final Map<World, List<Clan>> CLANS = new WeakHashMap<>();

	public static synchronized List<Clan> clans(World w) {
		return CLANS.computeIfAbsent(w, k -> new ArrayList<>());
	}

	public static synchronized Clan clan(World w, String name) {
		for (Clan c : clans(w))
			if (c.name.equals(name))
				return c;
		return null;
	}

	public static synchronized Clan clanOf(Hero h) {
		for (Clan c : clans(h.world))
			if (c.members.containsKey(h))
				return c;
		return null;
	}

	public static synchronized Clan create(World w, String name, Hero leader) {
		Clan c = new Clan(name, String.valueOf((char) ('!' + clans(w).size())), leader);
		clans(w).add(c);
		return c;
	}

	// -63: the hero's clan icon, or not in a clan
	public static byte[] clanEvent(Hero h) {
		Clan c = clanOf(h);
		return c == null ? Writer.ev(-63).z(false).bytes() : Writer.ev(-63).z(true).s(c.icon).bytes();
	}

	static void register(GameServer s) {
		Clan guards = create(s.world, "Стражи Предела", s.world.hero("Стражница"));
		guards.about = "Храним перевал от чудищ.";
		guards.info = "Клан стражей перевала. Лидер: Стражница";
		guards.treasury = 500;
		s.on(4410000, ClanHandlers::myClan);
		s.on(6400000, (ss, in, w) -> {
			synchronized (ClanHandlers.class) {
				w.i(6400001, clans(ss.world).size());
				for (Clan c : clans(ss.world))
					w.z(c.atWar).s(c.name).s(c.info);
			}
		});
		s.on(6500000, (ss, in, w) -> {
			Clan c = clan(ss.world, in.readUTF());
			if (c == null)
				w.i(6500002);
			else
				players(w.i(6500001).s(c.info), new ArrayList<>(c.members.keySet()));
		});
		s.on(4430000, ClanHandlers::apply);
		s.on(8210000, (ss, in, w) -> {
			w.i(8210001, CITADELS.length);
			for (String[] c : CITADELS)
				w.i(Integer.parseInt(c[0])).s(c[1]).z(Boolean.parseBoolean(c[2])).s(c[3]);
		});
		s.on(8220000, (ss, in, w) -> {
			String[] c = CITADELS[in.readInt() - 1];
			Clan owner = clan(ss.world, "Стражи Предела");
			w.i(8220001).s(c[1]).s(c[3]).i(2).s("Владелец: " + owner.name).s(owner.info).s("Бонус: +5% опыта")
					.s("Члены клана-владельца получают больше опыта");
		});
		s.on(4420000, ClanHandlers::createClan);
		s.on(4460000, (ss, in, w) -> {
			String text = in.readUTF();
			Clan c = clanOf(ss.hero);
			if (c == null || !c.rank(ss.hero, HERALD))
				w.i(4460002);
			else {
				c.about = text;
				w.i(4460001).block(ss);
			}
		});
		s.on(4461000, (ss, in, w) -> {
			in.readUTF();
			byte[] png = new byte[in.readInt()];
			in.readFully(png);
			Clan c = clanOf(ss.hero);
			if (c == null || !c.rank(ss.hero, HERALD))
				w.i(4461002);
			else {
				c.iconPng = png;
				w.i(4461001).block(ss);
			}
		});
		s.on(4480010, ClanHandlers::donate);
		s.on(4450000, (ss, in, w) -> {
			Clan c = clanOf(ss.hero);
			if (c == null || c.leader == ss.hero)
				w.i(4450002);
			else {
				leave(c, ss.hero, " покинул клан");
				w.i(4450001).block(ss, clanEvent(ss.hero));
			}
		});
		s.on(4440000, (ss, in, w) -> {
			Clan c = clanOf(ss.hero);
			players(w.i(4440001), c == null ? List.of() : new ArrayList<>(c.members.keySet()));
		});
		s.on(4470000, (ss, in, w) -> {
			Clan c = clanOf(ss.hero);
			players(w.i(4470001), c == null ? List.of() : new ArrayList<>(c.requests));
		});
		s.on(4490030, (ss, in, w) -> {
			Hero m = member(ss, in.readInt());
			if (m == null) {
				w.i(4490032);
				return;
			}
			Clan c = clanOf(m);
			boolean[] r = c.members.get(m);
			w.i(4490031).z(m == c.leader, r[GENERAL], r[STUDENT], r[RECRUITER], r[HERALD], r[TREASURER], r[INQUIRER], r[PATHFINDER])
					.s("").s("").s("");
		});
		s.on(4402000, ClanHandlers::accept);
		s.on(4404000, ClanHandlers::teleport);
		s.on(4490040, ClanHandlers::give);
		s.on(4405000, (ss, in, w) -> {
			Hero m = member(ss, in.readInt());
			Clan c = clanOf(ss.hero);
			if (m == null || m == c.leader || m == ss.hero || !c.rank(ss.hero, RECRUITER))
				w.i(4405002);
			else {
				leave(c, m, " изгнан из клана");
				tell(ss.world, m, clanEvent(m), message("Тебя выгнали из клана " + c.name));
				w.i(4405001).block(ss);
			}
		});
		s.on(4490010, (ss, in, w) -> {
			Hero m = member(ss, in.readInt());
			int rank = in.readInt();
			Clan c = clanOf(ss.hero);
			// the leader holds no ranks; generals give every rank except general
			if (m == null || m == c.leader || rank < 0 || rank > 6 || !(ss.hero == c.leader || rank != GENERAL && c.rank(ss.hero, GENERAL)))
				w.i(4490012);
			else {
				synchronized (ClanHandlers.class) {
					c.members.get(m)[rank] ^= true;
				}
				w.i(4490011);
			}
		});
		s.on(4490000, (ss, in, w) -> {
			Hero m = member(ss, in.readInt());
			Clan c = clanOf(ss.hero);
			if (m == null || m == ss.hero || c.leader != ss.hero)
				w.i(4490002);
			else {
				synchronized (ClanHandlers.class) {
					c.leader = m;
					c.members.put(m, new boolean[7]);
					c.events.add(m.name + " стал лидером клана");
				}
				tell(ss.world, m, message("Ты стал лидером клана " + c.name));
				w.i(4490001).block(ss);
			}
		});
	}

	private static void myClan(Session s, DataInputStream in, Writer w) {
		Clan c = clanOf(s.hero);
		w.i(4410001).z(c != null);
		if (c == null)
			return;
		synchronized (ClanHandlers.class) {
			boolean[] r = c.members.get(s.hero);
			boolean leader = c.leader == s.hero;
			w.z(leader, r[GENERAL], r[HERALD], r[INQUIRER], r[PATHFINDER], r[STUDENT], r[TREASURER], r[RECRUITER]);
			if (!r[STUDENT])
				w.s("В казне " + c.treasury + " золота" + lines(c.payments)).s(String.join("\n", c.events));
			w.s("").s(c.about).i(0, 0, c.treasury, c.members.size()).s(c.about);
		}
	}

	private static String lines(List<String> l) {
		return l.isEmpty() ? "" : "\n" + String.join("\n", l);
	}

	private static void apply(Session s, DataInputStream in, Writer w) throws IOException {
		Clan c = clan(s.world, in.readUTF());
		Hero h = s.hero;
		if (c == null || clanOf(h) != null || c.requests.contains(h) || h.crystals < JOIN_COST) {
			w.i(4430002);
			return;
		}
		synchronized (ClanHandlers.class) {
			h.crystals -= JOIN_COST;
			c.requests.add(h);
		}
		w.i(4430001).block(s, Writer.ev(-113).i(h.crystals).bytes(), message("Заявка в клан " + c.name + " подана"));
	}

	private static void createClan(Session s, DataInputStream in, Writer w) throws IOException {
		String name = in.readUTF().trim();
		Hero h = s.hero;
		if (clanOf(h) != null || name.isEmpty()) {
			w.i(4420004);
			return;
		}
		if (clan(s.world, name) != null) {
			w.i(4420002);
			return;
		}
		if (h.crystals < CREATE_COST) {
			w.i(4420003);
			return;
		}
		Clan c;
		synchronized (ClanHandlers.class) {
			h.crystals -= CREATE_COST;
			c = create(s.world, name, h);
			for (Clan o : clans(s.world))
				o.requests.remove(h);
			c.events.add(h.name + " основал клан");
		}
		w.i(4420001).block(s, Writer.ev(-113).i(h.crystals).bytes(), clanEvent(h));
	}

	private static void donate(Session s, DataInputStream in, Writer w) throws IOException {
		int gold = in.readInt();
		Hero h = s.hero;
		Clan c = clanOf(h);
		if (c == null || gold <= 0 || gold > h.gold) {
			w.i(4480012);
			return;
		}
		synchronized (ClanHandlers.class) {
			h.gold -= gold;
			c.treasury += gold;
			c.payments.add(h.name + " +" + gold);
		}
		w.i(4480011).block(s, Writer.ev(-117).i(h.gold).bytes());
	}

	// 4402000: the leader or a recruiter accepts the application of curFriend
	private static void accept(Session s, DataInputStream in, Writer w) throws IOException {
		int id = in.readInt();
		Clan c = clanOf(s.hero);
		Hero m = null;
		if (c != null)
			for (Hero r : c.requests)
				if (r.id == id)
					m = r;
		if (m == null || !c.rank(s.hero, RECRUITER) || clanOf(m) != null) {
			w.i(4402002);
			return;
		}
		synchronized (ClanHandlers.class) {
			c.requests.remove(m);
			c.members.put(m, new boolean[7]);
			c.events.add(m.name + " принят в клан");
		}
		tell(s.world, m, clanEvent(m), message("Тебя приняли в клан " + c.name));
		w.i(4402001).block(s);
	}

	private static void teleport(Session s, DataInputStream in, Writer w) throws IOException {
		Hero m = member(s, in.readInt());
		Hero h = s.hero;
		if (m == null || m == h || h.crystals < TELEPORT_COST || !(s.world.isOnline(m.name) || m.resident)) {
			w.i(4404002);
			return;
		}
		h.crystals -= TELEPORT_COST;
		h.map = m.map;
		h.x = m.x;
		h.y = m.y;
		w.i(4404001).block(s, Writer.ev(-113).i(h.crystals).bytes(), Writer.curMap(h));
	}

	// 4490040: gold from the treasury; the leader gives any sum, a treasurer up to a share of the treasury a day
	private static void give(Session s, DataInputStream in, Writer w) throws IOException {
		Hero m = member(s, in.readInt());
		int gold = in.readInt();
		Clan c = clanOf(s.hero);
		synchronized (ClanHandlers.class) {
			boolean leader = c != null && c.leader == s.hero;
			if (m == null || gold <= 0 || gold > c.treasury || !c.rank(s.hero, TREASURER)
					|| !leader && (c.givenToday + gold) * 100 > (c.treasury + c.givenToday) * MAX_PERCENTS_PER_DAY) {
				w.i(4490042);
				return;
			}
			c.treasury -= gold;
			if (!leader)
				c.givenToday += gold;
			m.gold += gold;
			c.payments.add(m.name + " -" + gold);
		}
		tell(s.world, m, Writer.ev(-117).i(m.gold).bytes());
		w.i(4490041, gold, c.treasury);
	}

	private static synchronized void leave(Clan c, Hero h, String why) {
		c.members.remove(h);
		c.events.add(h.name + why);
	}

	// a member of the requester's clan, by id
	private static synchronized Hero member(Session s, int id) {
		Clan c = clanOf(s.hero);
		if (c != null)
			for (Hero m : c.members.keySet())
				if (m.id == id)
					return m;
		return null;
	}

	// MenuPlayerDescription list
	private static void players(Writer w, List<Hero> heroes) {
		w.i(heroes.size());
		for (Hero h : heroes)
			w.s(h.name).s(h.about).i(h.level).sg(-1, h.look()).i(h.id);
	}

	private static byte[] message(String text) {
		return Writer.ev(-125).i(1002).s(text).bytes();
	}

	// events for another hero's next BLOCK, if it plays now
	private static void tell(World world, Hero h, byte[]... events) {
		Session o = world.online.get(h.name);
		if (o != null)
			for (byte[] e : events)
				o.push(e);
	}
}
