// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Chat (4510000 send, 4530000 find a player, 4520000 private partners), friends and ignores (4540000, 4550000,
// 4551000, 4560000, 4570000) and the party (7900000 invite, 7910000 answer, 7920000 expel/leave, 7930000 make
// leader, 7940000 members). A message goes back to its sender in the reply's BLOCK and to the online heroes it is
// for in their next BLOCK, as hero event 1100. A resident without a connection accepts a party invite at once.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialHandlers {
	public static final class Party {
		public final int id;
		// the leader first
		public final List<Hero> members = new ArrayList<>();

		Party(int id) {
			this.id = id;
		}
	}

	// hero id -> ids of its friends / of the heroes it ignores
	public static final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<>(), ignores = new ConcurrentHashMap<>();
	// hero id -> partners of its private chats, with "has new messages"
	public static final Map<Integer, Map<Integer, Boolean>> privates = new ConcurrentHashMap<>();
	// hero id -> its party; invited hero id -> the inviting hero
	public static final Map<Integer, Party> parties = new ConcurrentHashMap<>();
	public static final Map<Integer, Hero> invites = new ConcurrentHashMap<>();
	// every message sent, "channel type: name>> text"
	public static final List<String> said = Collections.synchronizedList(new ArrayList<>());
	// "inviter id:invited id" -> time of the invite
	private static final Map<String, Long> invited = new ConcurrentHashMap<>();
	private static final long INVITE_PAUSE = 10000;
	private static int nextParty = 1;

	public static void register(GameServer s) {
		s.on(4510000, (ss, in, out) -> {
			String reason = say(ss.world, ss.hero, in.readUTF(), in.readInt(), in.readInt());
			if (reason != null)
				out.i(4510002).s(reason);
			else
				out.i(4510001).block(ss);
		});
		s.on(4530000, (ss, in, out) -> {
			Hero o = ss.world.hero(in.readUTF());
			if (o == null)
				out.i(4530002);
			else
				out.i(4530001).i(o.id).s(o.name);
		});
		s.on(4520000, (ss, in, out) -> {
			in.readInt();
			Map<Integer, Boolean> list = new LinkedHashMap<>(partners(ss.hero.id));
			out.i(4520001).i(list.size());
			for (Map.Entry<Integer, Boolean> e : list.entrySet())
				mpd(out, HeroHandlers.byId(ss.world, e.getKey())).z(e.getValue());
		});
		s.on(4540000, (ss, in, out) -> {
			List<Hero> list = new ArrayList<>();
			for (int n = in.readInt(); n > 0; n--) {
				Hero o = HeroHandlers.byId(ss.world, in.readInt());
				if (o != null)
					list.add(o);
			}
			mpds(out.i(4540001), list);
		});
		s.on(4560000, (ss, in, out) -> mpds(out.i(4560001), heroes(ss.world, set(ignores, ss.hero.id))));
		s.on(4570000, (ss, in, out) -> mpds(out.i(4570001), heroes(ss.world, set(friends, ss.hero.id))));
		s.on(4550000, (ss, in, out) -> {
			int rel = in.readInt();
			out.i(relation(ss.hero, ss.world.hero(in.readUTF()), rel) ? 4550001 : 4550002);
		});
		s.on(4551000, (ss, in, out) -> {
			int rel = in.readInt();
			out.i(relation(ss.hero, HeroHandlers.byId(ss.world, in.readInt()), rel) ? 4551001 : 4551002);
		});
		s.on(7900000, (ss, in, out) -> out.i(invite(ss.world, ss.hero, HeroHandlers.byId(ss.world, in.readInt()))));
		s.on(7910000, SocialHandlers::answer);
		s.on(7920000, (ss, in, out) -> out.i(expel(ss.world, ss.hero, HeroHandlers.byId(ss.world, in.readInt())) ? 7920001 : 7920002));
		s.on(7930000, (ss, in, out) -> out.i(lead(ss.world, ss.hero, HeroHandlers.byId(ss.world, in.readInt())) ? 7930001 : 7930002));
		s.on(7940000, (ss, in, out) -> {
			Party p = parties.get(ss.hero.id);
			mpds(out.i(7940001), p == null ? List.of() : new ArrayList<>(p.members));
		});
	}

	// chat: the message to the heroes of its channel (0 common = online heroes on the map, 1 clan, 2 private =
	// the hero with id channelId, 3 party); null when sent, else the reason shown to the sender
	public static String say(World w, Hero h, String text, int type, int channelId) {
		List<Hero> to = new ArrayList<>();
		int id1 = channelId, id2 = 0;
		if (type == 0) {
			for (Hero o : w.heroesNear(h))
				if (w.isOnline(o.name))
					to.add(o);
		} else if (type == 1) {
			ClanHandlers.Clan c = ClanHandlers.clanOf(h);
			if (c != null)
				synchronized (ClanHandlers.class) {
					to.addAll(c.members.keySet());
				}
			to.remove(h);
		} else if (type == 2) {
			Hero o = HeroHandlers.byId(w, channelId);
			if (o == null)
				return "Игрок не найден";
			if (set(ignores, o.id).contains(h.id))
				return "Игрок тебя игнорирует";
			id1 = h.id;
			id2 = o.id;
			to.add(o);
			partners(h.id).put(o.id, false);
			partners(o.id).put(h.id, true);
		} else if (type == 3) {
			Party p = parties.get(h.id);
			if (p != null)
				to.addAll(p.members);
			to.remove(h);
		}
		byte[] ev = Writer.ev(-125).i(1100).z(true).i(1).j(System.currentTimeMillis()).i(h.id).s(h.name).b(h.race)
				.b(h.gender).i(h.level).s(text).i(type, id1, id2).bytes();
		said.add(type + ": " + h.name + ">> " + text);
		for (Hero o : to)
			if (!set(ignores, o.id).contains(h.id))
				push(w, o, ev);
		push(w, h, ev);
		return null;
	}

	// rel 0 none, 1 friend, 2 ignore
	static synchronized boolean relation(Hero h, Hero o, int rel) {
		if (o == null || o == h || rel < 0 || rel > 2)
			return false;
		set(friends, h.id).remove(o.id);
		set(ignores, h.id).remove(o.id);
		if (rel > 0)
			set(rel == 1 ? friends : ignores, h.id).add(o.id);
		return true;
	}

	// party invite from h to o: the reply id (7900001 sent, 7900003 auto-refused, 7900004 too often, 7900002 failed)
	public static synchronized int invite(World w, Hero h, Hero o) {
		Party p = parties.get(h.id);
		if (o == null || o == h)
			return 7900002;
		Long last = invited.get(h.id + ":" + o.id);
		if (last != null && System.currentTimeMillis() - last < INVITE_PAUSE)
			return 7900004;
		if (parties.containsKey(o.id) || p != null && p.members.get(0) != h)
			return 7900002;
		if (o.settings[2] != 0)
			return 7900003;
		invited.put(h.id + ":" + o.id, System.currentTimeMillis());
		if (w.isOnline(o.name)) {
			invites.put(o.id, h);
			push(w, o, Writer.ev(-125).i(1009).s(h.name).bytes());
		} else
			join(w, h, o);
		return 7900001;
	}

	private static void answer(Session s, DataInputStream in, Writer out) throws IOException {
		boolean yes = in.readBoolean();
		synchronized (SocialHandlers.class) {
			Hero leader = invites.remove(s.hero.id);
			if (leader == null || yes && !join(s.world, leader, s.hero)) {
				out.i(7910002);
				return;
			}
			if (!yes)
				push(s.world, leader, Writer.ev(-125).i(1002).s(s.hero.name + " отказался от отряда").bytes());
		}
		out.i(7910001).block(s);
	}

	static synchronized boolean join(World w, Hero leader, Hero h) {
		Party p = parties.get(leader.id);
		if (parties.containsKey(h.id) || p != null && p.members.get(0) != leader)
			return false;
		if (p == null) {
			p = new Party(nextParty++);
			p.members.add(leader);
			parties.put(leader.id, p);
		}
		p.members.add(h);
		parties.put(h.id, p);
		sync(w, p, h.name + " вступил в отряд");
		return true;
	}

	// h expels o, or leaves when o is h
	public static synchronized boolean expel(World w, Hero h, Hero o) {
		Party p = parties.get(h.id);
		if (p == null || o == null || !p.members.contains(o) || o != h && p.members.get(0) != h)
			return false;
		p.members.remove(o);
		parties.remove(o.id);
		state(w, o, o == h ? "Ты покинул отряд" : "Тебя выгнали из отряда");
		if (p.members.size() == 1) {
			Hero last = p.members.remove(0);
			parties.remove(last.id);
			state(w, last, "Отряд распущен");
		} else
			sync(w, p, o.name + (o == h ? " покинул отряд" : " выгнан из отряда"));
		return true;
	}

	static synchronized boolean lead(World w, Hero h, Hero o) {
		Party p = parties.get(h.id);
		if (p == null || o == null || o == h || p.members.get(0) != h || !p.members.contains(o))
			return false;
		p.members.remove(o);
		p.members.add(0, o);
		sync(w, p, o.name + " - лидер отряда");
		return true;
	}

	// -64 the party as each member sees it (the other members), 1006 its state with the text
	private static void sync(World w, Party p, String text) {
		for (Hero m : p.members) {
			int state = p.members.get(0) == m ? 1 : 0;
			Writer ev = Writer.ev(-64).b(state).i(p.id).b(p.members.size() - 1);
			for (Hero o : p.members)
				if (o != m)
					ev.s(o.name).i(o.life, o.life);
			push(w, m, ev.bytes());
			push(w, m, Writer.ev(-125).i(1006).b(state).i(p.id).s(text).bytes());
		}
	}

	private static void state(World w, Hero h, String text) {
		push(w, h, Writer.ev(-64).b(2).i(-1).b(0).bytes());
		push(w, h, Writer.ev(-125).i(1006).b(2).i(-1).s(text).bytes());
	}

	private static void push(World w, Hero h, byte[] ev) {
		Session s = w.online.get(h.name);
		if (s != null)
			s.push(ev);
	}

	private static Set<Integer> set(Map<Integer, Set<Integer>> m, int id) {
		return m.computeIfAbsent(id, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	private static Map<Integer, Boolean> partners(int id) {
		return privates.computeIfAbsent(id, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	private static List<Hero> heroes(World w, Set<Integer> ids) {
		List<Hero> res = new ArrayList<>();
		for (int id : new ArrayList<>(ids)) {
			Hero o = HeroHandlers.byId(w, id);
			if (o != null)
				res.add(o);
		}
		return res;
	}

	// MenuPlayerDescription
	private static Writer mpd(Writer out, Hero o) {
		return out.s(o.name).s(o.about).i(o.level).sg(-1, o.look()).i(o.id);
	}

	private static void mpds(Writer out, List<Hero> list) {
		out.i(list.size());
		for (Hero o : list)
			mpd(out, o);
	}
}
