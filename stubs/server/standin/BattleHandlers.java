// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Battles (as BattleManager, BattleTh and BattleNetTh read them): a fight with a monster (1391000) or a hero
// (1392000), duel offers (1394000, 1393000), joining a hero's fight (1323000, 1321000), the battle (1390000), its
// tick stream (1300100), retreat and surrender (1310000), the result (1500000) and trophies (1600000), battle records
// (4623000, 4620000, 4622000).
// The client plays the battle itself; the stand-in is its clock and referee: it sends every 50 ms tick in order,
// echoes the player's orders (a move or an attack as SET_TARGET, rage and potions as punches) and ends the fight:
// the enemy falls 3 s after the player first attacks it, the hero retreats or surrenders when the player asks.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BattleHandlers {
	static final int TICK = 50, WIN_TICKS = 60, MAX_TICKS = 20, RETREAT = 2, WIN = 4, DEFEAT = 5, ENEMY_MEMBER = 1;
	private static final short[] NO_LOOK = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	public static final class Fight {
		public final Hero hero;
		final Session session;
		// 0 monster (enemyInd = its index on the map), 2 hero (enemyInd = its id)
		public final int enemyType, enemyInd, enemyLevel;
		public final String enemyName;
		// the hero whose fight was joined, the hero fought
		public final Hero ally, foe;
		final byte[] info, state;
		final int enemyMember, enemyUnit;
		// orders received: {unitInd, targetInd, x, y, type (0 move/attack, 1 rage, 2 potion), slot, value2}
		public final List<int[]> orders = Collections.synchronizedList(new ArrayList<>());
		// events sent, as a record's log entries
		final Writer log = new Writer();
		long start = -1;
		int ticks, endTick = -1, exit = -1;
		boolean ended;

		Fight(Hero hero, Session session, int enemyType, int enemyInd, String enemyName, int enemyLevel, Hero ally, Hero foe,
				int heroX, int heroY, int enemyX, int enemyY, int body, int head) {
			this.hero = hero;
			this.session = session;
			this.enemyType = enemyType;
			this.enemyInd = enemyInd;
			this.enemyName = enemyName;
			this.enemyLevel = enemyLevel;
			this.ally = ally;
			this.foe = foe;
			info = new Writer().s("Бой").s("").s(enemyName + " повержен.").s("").i(0).b(0).s(enemyName + ", уровень " + enemyLevel)
					.bytes();
			enemyMember = foe != null ? foe.id : ENEMY_MEMBER;
			int units = ally != null ? 3 : 2;
			enemyUnit = units - 1;
			Writer w = new Writer().i(0).j(hero.id).z(false);
			// the player's member: its unit 0, a potion in slot 0, retreat allowed from monsters
			w.i(0, hero.id, 0, 1, 0);
			for (int k = 0; k < 20; k++)
				w.i(0);
			w.i(10).i(1);
			bottle(w, potions(hero));
			w.i(0, 0, 0, 0).i(foe == null ? 1 : 0).h(0);
			w.i(units - 1).i(units);
			member(w, hero.id, 0, heroX, heroY);
			if (ally != null)
				member(w, ally.id, 0, ally.x, ally.y);
			member(w, enemyMember, 1, enemyX, enemyY);
			w.i(units);
			unit(w, 0, true, 0, hero.id, heroX, heroY, hero.look(), hero.name, hero.level, hero.life, 0, 0);
			if (ally != null)
				unit(w, 1, true, 0, ally.id, ally.x, ally.y, ally.look(), ally.name, ally.level, ally.life, 0, 0);
			if (foe != null)
				unit(w, enemyUnit, true, 1, foe.id, enemyX, enemyY, foe.look(), foe.name, foe.level, foe.life, 0, 0);
			else
				unit(w, enemyUnit, false, 1, ENEMY_MEMBER, enemyX, enemyY, null, enemyName, enemyLevel, 1000, body, head);
			state = w.i(0, 0, 0).z(true).i(heroX, heroY).bytes();
			log.i(4 + state.length, 1500).raw(state);
		}

		// a BattleEvent (BattleNetTh.readEvents) happening in tick t, kept for the record
		void logEvent(List<byte[]> tick, int t, byte[] event) {
			tick.add(event);
			log.i(8 + event.length, 1600, t).raw(event);
		}
	}

	// a recorded battle (menu 64)
	static final class Record {
		final int id;
		final String name, about, time, logId;
		final short[] look;
		final byte[] log;

		Record(int id, Fight f) {
			this.id = id;
			name = f.hero.name;
			about = f.hero.name + " против: " + f.enemyName;
			time = String.format("12:%02d", id % 60);
			logId = "log" + id;
			look = f.hero.look();
			log = f.log.bytes();
		}
	}

	// hero -> its fight, from the fight request until the trophies are taken (a resident's fight has no session)
	public static final Map<Hero, Fight> fights = new ConcurrentHashMap<>();
	// duel offers "from id:to id"
	public static final Set<String> duels = ConcurrentHashMap.newKeySet();
	// hero -> healing potions it has
	public static final Map<Hero, Integer> potions = new ConcurrentHashMap<>();
	public static final List<Record> records = Collections.synchronizedList(new ArrayList<>());

	public static void register(GameServer s) {
		s.on(1391000, BattleHandlers::fightMonster);
		s.on(1392000, BattleHandlers::fightHero);
		s.on(1393000, BattleHandlers::removeDuel);
		s.on(1394000, (ss, in, w) -> {
			Writer list = new Writer();
			int n = 0;
			for (String d : duels) {
				String[] ids = d.split(":");
				boolean mine = Integer.parseInt(ids[0]) == ss.hero.id;
				Hero o = byId(ss, Integer.parseInt(ids[mine ? 1 : 0]));
				if (o != null && (mine || Integer.parseInt(ids[1]) == ss.hero.id)) {
					n++;
					list.s(o.name).s(o.about).i(o.level).sg(-1, o.look()).i(o.id).z(mine);
				}
			}
			w.i(1394001, n).raw(list.bytes());
		});
		s.on(1323000, (ss, in, w) -> {
			Fight f = fights.get(byId(ss, in.readInt()));
			if (f == null || f.ended || f.hero == ss.hero)
				w.i(1323002);
			else
				w.i(1323001).raw(f.info);
		});
		s.on(1321000, (ss, in, w) -> {
			Hero o = byId(ss, in.readInt());
			int x = in.readInt(), y = in.readInt();
			Fight f = fights.get(o);
			if (fights.containsKey(ss.hero) || f == null || f.ended || f.foe != null) {
				w.i(1321002);
				return;
			}
			GameMap.Enemy e = ss.world.maps.get(o.map).enemies.get(f.enemyInd);
			fights.put(ss.hero, new Fight(ss.hero, ss, 0, f.enemyInd, f.enemyName, f.enemyLevel, o, null, x, y, o.x + 60, o.y, e.body, e.head));
			w.i(1321001).block(ss, Writer.ev(-66).b(1).bytes());
		});
		s.on(1390000, (ss, in, w) -> {
			Fight f = fights.get(ss.hero);
			if (f == null || f.ended)
				w.i(1390002);
			else
				w.i(1390001).raw(f.info).raw(f.state);
		});
		s.on(1300100, BattleHandlers::tick);
		s.on(1310000, (ss, in, w) -> {
			boolean surrender = in.readBoolean();
			Fight f = fights.get(ss.hero);
			if (f == null || f.exit >= 0 || !surrender && f.foe != null) {
				w.i(1310002);
				return;
			}
			synchronized (f) {
				f.exit = surrender ? DEFEAT : RETREAT;
				f.endTick = f.ticks;
			}
			w.i(1310001);
		});
		s.on(1500000, (ss, in, w) -> {
			Fight f = fights.get(ss.hero);
			if (f == null || !f.ended) {
				w.i(1500002);
				return;
			}
			boolean win = f.exit == WIN;
			int exp = win ? exp(f) : 0, gold = win ? 10 * f.enemyLevel : 0;
			w.i(1500001).z(false).i(f.exit, 0, 0, exp, 0, gold, 0, 0, 0, 0)
					.s(win ? "\nОпыт +" + exp + "\nЗолото +" + gold : "").i(0, 0, 30, 0);
		});
		s.on(1600000, BattleHandlers::trophies);
		s.on(4623000, (ss, in, w) -> {
			List<Record> list;
			synchronized (records) {
				list = new ArrayList<>(records);
			}
			w.i(4623001).i(list.size());
			for (Record r : list)
				w.s(r.name).s(r.about).sg(-1, r.look).i(r.id).s(r.time).s(r.logId);
		});
		s.on(4620000, (ss, in, w) -> {
			String logId = in.readUTF();
			synchronized (records) {
				for (Record r : records)
					if (r.logId.equals(logId)) {
						w.i(4620001, 0).raw(r.log);
						return;
					}
			}
			w.i(4620002);
		});
		s.on(4622000, (ss, in, w) -> {
			CoreHandlers.pause(200);
			w.i(4622001).block(ss);
		});
		// a record to watch from the start: Странник beats the wolf
		Hero a = s.world.hero("Странник");
		GameMap.Enemy wolf = s.world.maps.get(0).enemies.get(0);
		Fight f = new Fight(a, null, 0, 0, wolf.name, wolf.level, null, null, a.x, a.y, a.x + 60, a.y, wolf.body, wolf.head);
		List<byte[]> t = new ArrayList<>();
		f.logEvent(t, 5, new Writer().b(0).i(0, f.enemyUnit, 1, 1).bytes());
		f.logEvent(t, 80, removeMember(f.enemyMember, f.enemyUnit));
		f.log.i(8, 1700, 100);
		records.add(new Record(1, f));
	}

	// a resident hero fights a monster of its map (as the stand-in's world has it), to be joined (J19)
	public static Fight residentFight(Hero h, int enemyInd) {
		GameMap.Enemy e = h.world.maps.get(h.map).enemies.get(enemyInd);
		Fight f = new Fight(h, null, 0, enemyInd, e.name, e.level, null, null, h.x, h.y, h.x + 60, h.y, e.body, e.head);
		fights.put(h, f);
		return f;
	}

	// flags of hero o in the heroes list of the walk reply (HeroesOnMapManager.loadHeroes): 8|16 in a fight others may
	// join, 8 in a duel, else 4 may be attacked (a peace zone is refused on the attack)
	public static int mapFlags(Hero o) {
		Fight f = fights.get(o);
		return f == null ? 4 : f.foe == null ? 8 | 16 : 8;
	}

	// o offers h a duel: h sees it at once (hero event 1302)
	public static void offerDuel(Hero o, Hero h) {
		duels.add(o.id + ":" + h.id);
		notify(h, Writer.ev(-125).i(1302).z(true, false).i(o.id).s(o.name).bytes());
	}

	// enemyIndex, enemyX, enemyY, heroX, heroY
	private static void fightMonster(Session s, DataInputStream in, Writer w) throws IOException {
		int ind = in.readInt(), ex = in.readInt(), ey = in.readInt(), x = in.readInt(), y = in.readInt();
		List<GameMap.Enemy> enemies = s.world.maps.get(s.hero.map).enemies;
		if (fights.containsKey(s.hero) || ind < 0 || ind >= enemies.size() || !enemies.get(ind).enable) {
			w.i(1391001).block(s);
			return;
		}
		GameMap.Enemy e = enemies.get(ind);
		fights.put(s.hero, new Fight(s.hero, s, 0, ind, e.name, e.level, null, null, x, y, ex, ey, e.body, e.head));
		w.i(1391001).block(s, Writer.ev(-66).b(1).bytes());
	}

	// playerId, heroX, heroY
	private static void fightHero(Session s, DataInputStream in, Writer w) throws IOException {
		Hero h = s.hero, o = byId(s, in.readInt());
		int x = in.readInt(), y = in.readInt();
		Session os = o == null ? null : s.world.online.get(o.name);
		if (o == null || o == h || o.map != h.map || os == null && !o.resident)
			w.i(1392005);
		else if (s.world.maps.get(h.map).peaceful)
			w.i(1392004);
		else if (fights.containsKey(o) || fights.containsKey(h))
			w.i(1392005);
		else if (o.settings[1] != 0)
			w.i(1392003);
		else if (os != null && duels.contains(h.id + ":" + o.id))
			w.i(1392009);
		else if (!duels.remove(o.id + ":" + h.id) && os != null) {
			duels.add(h.id + ":" + o.id);
			notify(o, Writer.ev(-125).i(1302).z(true, false).i(h.id).s(h.name).bytes());
			w.i(1392008);
		} else {
			fights.put(h, new Fight(h, s, 2, o.id, o.name, o.level, null, o, x, y, o.x, o.y, 0, 0));
			if (os != null) {
				fights.put(o, new Fight(o, os, 2, h.id, h.name, h.level, null, h, o.x, o.y, x, y, 0, 0));
				os.push(Writer.ev(-66).b(1).bytes());
			}
			w.i(1392001).block(s, Writer.ev(-125).i(1301).z(false).i(o.id).bytes(), Writer.ev(-66).b(1).bytes());
		}
	}

	// playerId: withdraw my offer or decline the other's
	private static void removeDuel(Session s, DataInputStream in, Writer w) throws IOException {
		Hero h = s.hero, o = byId(s, in.readInt());
		if (o != null && (duels.remove(h.id + ":" + o.id) | duels.remove(o.id + ":" + h.id)))
			notify(o, Writer.ev(-125).i(1301).z(true).i(h.id).bytes());
		w.i(1393001).block(s, Writer.ev(-125).i(1301).z(false).i(o == null ? -1 : o.id).bytes());
	}

	// orders up, the due ticks down (BattleNetTh.readEvents); paced at the battle's 50 ms tick
	private static void tick(Session s, DataInputStream in, Writer w) throws IOException {
		Fight f = fights.get(s.hero);
		List<int[]> orders = new ArrayList<>();
		for (int n = in.readInt(); n > 0; n--)
			orders.add(new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readByte(), in.readInt(), in.readInt()});
		if (f == null || f.ended) {
			w.i(1300201);
			return;
		}
		synchronized (f) {
			if (f.start < 0)
				f.start = System.currentTimeMillis();
			long due;
			while ((due = (System.currentTimeMillis() - f.start) / TICK) <= f.ticks)
				CoreHandlers.pause(TICK / 2);
			int n = (int) Math.min(due - f.ticks, MAX_TICKS);
			if (f.endTick >= 0)
				n = Math.min(n, f.endTick - f.ticks + 1);
			Writer ev = new Writer();
			int count = 0;
			for (int k = 0; k < n; k++, f.ticks++) {
				List<byte[]> tick = new ArrayList<>();
				if (k == 0)
					for (int[] o : orders)
						order(f, o, tick);
				if (f.ticks == f.endTick && f.exit == WIN)
					f.logEvent(tick, f.ticks, removeMember(f.enemyMember, f.enemyUnit));
				for (byte[] e : tick)
					ev.b(0).i(f.ticks).raw(e);
				if (tick.isEmpty())
					ev.b(2).i(f.ticks);
				count += Math.max(1, tick.size());
			}
			if (f.endTick >= 0 && f.ticks > f.endTick) {
				f.ended = true;
				// the record ends a tick after the last events, so that its replay shows them (the enemy's fall)
				f.log.i(8, 1700, f.ticks);
				w.i(1300110, f.exit).h(count).raw(ev.bytes());
			} else
				w.i(1300101).h(count).raw(ev.bytes()).block(s);
		}
	}

	// an order echoed as the event that carries it out
	private static void order(Fight f, int[] o, List<byte[]> tick) {
		f.orders.add(o);
		int unit = o[0], target = o[1];
		if (unit != 0)
			return;
		if (o[4] == 0)
			f.logEvent(tick, f.ticks, new Writer().b(0).i(unit, target, o[2], o[3]).bytes());
		else if (o[4] == 1 && target == f.enemyUnit)
			f.logEvent(tick, f.ticks, punch(unit, target, 100, -1, effect(0, 1, true, false)));
		else if (o[4] == 2 && o[5] == 0 && potions(f.hero) > 0) {
			potions.put(f.hero, potions(f.hero) - 1);
			f.logEvent(tick, f.ticks, punch(unit, unit, 0, 0, effect(0, -30000, false, true)));
		}
		if (target == f.enemyUnit && o[4] != 2 && f.exit < 0) {
			f.exit = WIN;
			f.endTick = f.ticks + WIN_TICKS;
		}
	}

	// apply the result: 1600001, enemy type, enemy index/id, BLOCK, hero x, y
	private static void trophies(Session s, DataInputStream in, Writer w) throws IOException {
		Hero h = s.hero;
		Fight f = fights.remove(h);
		if (f == null) {
			w.i(1600002, -1, -1).block(s, Writer.ev(-66).b(0).bytes());
			return;
		}
		if (f.ally != null && fights.get(f.ally) != null && fights.get(f.ally).session == null)
			fights.remove(f.ally);
		if (f.exit == WIN) {
			h.gold += 10 * f.enemyLevel;
			h.exp += exp(f);
			while (h.exp >= h.level * 100) {
				h.exp -= h.level * 100;
				h.level++;
				h.skillPoints++;
			}
		}
		// a hero that retreated from a monster is put back at the map's entry, out of the monster's reach
		if (f.exit == RETREAT) {
			GameMap m = s.world.maps.get(h.map);
			h.x = m.spawnX;
			h.y = m.spawnY;
		}
		records.add(0, new Record(records.size() + 1, f));
		w.i(1600001, f.enemyType, f.enemyInd).block(s, Writer.ev(-117).i(h.gold).bytes(), Writer.ev(-116).i(h.exp).bytes(),
				Writer.ev(-118).h(h.level).bytes(), Writer.ev(-110).i(h.level * 100).bytes(),
				Writer.ev(-115).h(h.skillPoints).bytes(), Writer.ev(-66).b(0).bytes()).i(h.x, h.y);
	}

	private static int potions(Hero h) {
		return potions.getOrDefault(h, 3);
	}

	private static int exp(Fight f) {
		return 100 * f.enemyLevel;
	}

	private static Hero byId(Session s, int id) {
		return HeroHandlers.byId(s.world, id);
	}

	private static void notify(Hero h, byte[] event) {
		Session s = h.world.online.get(h.name);
		if (s != null)
			s.push(event);
	}

	// BattleMemberSmall
	private static void member(Writer w, int id, int side, int x, int y) {
		w.i(id, side, 2, x, y);
		for (int k = 0; k < 20; k++)
			w.i(0);
		w.i(0).i(0, 0, 0).h(0);
	}

	// BattleUnit: a hero (look != null, drawn from its SG) or a monster (drawn from body and head)
	private static void unit(Writer w, int ind, boolean avatar, int side, int member, int x, int y, short[] look, String name,
			int level, long life, int body, int head) {
		w.i(ind).z(avatar).i(side).j(life).i(0).z(false).z(ind != 0).i(8, 0).h(12).h(24).h(12).h(12).z(false).h(0).h(0)
				.h(0).h(0).z(false).z(false, false).h(0).h(0).h(150).h(10).h(10).h(-1).h(-1).h(x).h(y).j(0).j(0).j(0)
				.i(0, 0, 0, 0).z(false).i(0, 0, 0, 0).z(false, false);
		for (int k = 0; k < 19; k++)
			w.i(k == 17 ? -1 : 0);
		w.i(x, y).i(look != null ? 1 : 0, 2).h(0).h(-13).h(0).i(body, head, side, member, 0).j(life).j(life);
		// speed, clean speed (ms per 100000 px), between hits, range, near friends/enemies, hit power, answer, push,
		// attack, defence, pull, poison, paralyse
		w.i(5000, 5000, 5000, 5000, 1000, 40, 0, 0, avatar ? 2 : 1, 0, 0, 10, 10, 0, 0, 0).z(false, false, false, true);
		w.i(level).i(0, 0, 0, 0, 0, 0, 0).s(name).z(side == 1, true, false).i(0).z(true).j(0).z(false).b(side);
		w.sg(-1, look != null ? look : NO_LOOK).z(false).i(0).z(false);
	}

	// BottleEffect hitting enemies or healing (negative hitPower) its user
	private static byte[] effect(int bush, int hitPower, boolean enemies, boolean self) {
		Writer w = new Writer().i(bush, hitPower, 0, 0, 0, 0, 0, 300).z(enemies, false, self, enemies, false, self, false, false);
		for (int k = 0; k < 18; k++)
			w.i(0);
		return w.z(false).i(0, 0, 0, 0, 0).z(false, false).i(0, 0, 0, 0).i(0).i(0).bytes();
	}

	// ADD_DIST_PUNCH: rage (rageCost > 0) or a potion from a slot
	private static byte[] punch(int attacker, int target, int rageCost, int slot, byte[] effect) {
		return new Writer().b(1).z(false).i(attacker, target, 0, 0, -1, -1, 0, rageCost, slot < 0 ? -1 : 501).b(slot).raw(effect)
				.bytes();
	}

	private static byte[] removeMember(int member, int unit) {
		return new Writer().b(5).i(member, 1, unit).bytes();
	}

	// BattleBottle in slot 0: a healing potion
	private static void bottle(Writer w, int count) {
		w.s("+").s("Зелье жизни").s("Лечит героя").i(count).raw(effect(0, -30000, false, true)).i(501, count).b(0).i(0, 2000);
	}
}
