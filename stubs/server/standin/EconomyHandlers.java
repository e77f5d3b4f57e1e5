// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Trades between players, the market, quests, inventory item actions and skills (J35-J39): the heroes'
// items and quests, the trades, the market's lots and the heroes' market logs, kept in memory.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EconomyHandlers {
	// as GameData.constants sends them: trade tax %, items in a trade, protection after a change (ms),
	// selling to the state %, market fee %, sharpening: chips (item type 0) and gold, skill levels
	static final int TAX = 25, TRADE_ITEMS = 5, PROTECTION = 3000, SELL_PERCENT = 10, MARKET_FEE = 10, CHIPS = 5,
			SHARPEN_GOLD = 1000, SKILL_MAX = 5;

	// an inventory item (Strategist.loadIndventoryItem)
	public static final class Item {
		public final int id, typeId, useType, cost;
		public final String name;
		public int count, state, durability = 100, maxDurability = 100, upgrade, maxUpgrade = 3;
		public boolean putonable, useable, resell = true;

		public Item(int typeId, String name, int useType, int count, int cost) {
			this(nextId(), typeId, name, useType, count, cost);
		}

		Item(int id, int typeId, String name, int useType, int count, int cost) {
			this.id = id;
			this.typeId = typeId;
			this.name = name;
			this.useType = useType;
			this.count = count;
			this.cost = cost;
			putonable = useType <= 4 || useType == 6 || useType == 7 || useType == 11;
			useable = useType == 5;
		}

		// n of this item: a new one, or (same) this item as put in a trade
		Item copy(int n, boolean same) {
			Item c = new Item(same ? id : nextId(), typeId, name, useType, n, cost);
			c.durability = durability;
			c.upgrade = upgrade;
			return c;
		}

		String menuName(int n) {
			return (n == 1 ? "" : n + "x") + name;
		}

		Writer write(Writer w) {
			w.i(id, typeId).h(count).b(state).i(durability, upgrade).z(true).b(0).z(false).b(0).z(false).i(maxUpgrade)
					.s("").s(name).s(name + (upgrade > 0 ? " +" + upgrade : "") + "\nПрочность " + durability + "/" + maxDurability);
			look(w).b(useType).i(cost, 0, 0).z(resell, false, false, false).i(cost / 10, maxDurability)
					.z(useable, putonable).b(-1).b(-1).z(true).b(-1).z(false);
			return w.i(0, 0, 0, 0, upgrade * 10, 0, 0, 0);
		}
	}

	// a quest (QuestSingle): kill monsters or bring gold; gold and experience as reward
	public static final class Quest {
		public final String map, name, text;
		public final int quester, ind;
		public String monster, monsterName;
		public int kills, needGold, rewGold, rewExp;
		public boolean onMapDone;

		public Quest(String map, int quester, int ind, String name, String text) {
			this.map = map;
			this.quester = quester;
			this.ind = ind;
			this.name = name;
			this.text = text;
		}

		boolean is(String m, int q, int i) {
			return map.equals(m) && quester == q && ind == i;
		}

		Writer id(Writer w) {
			return w.s(map).h(quester).h(ind);
		}

		Writer single(Writer w) {
			id(w).i(0, 1000, 0, 1000, 0, 1000, 0, 1000).b(0).b(0).s(name).s(text).i(-1).z(false).h(0).z(onMapDone).h(0)
					.z(false).h(0);
			if (monster != null)
				w.h(1).s(monster).s(monsterName).h(kills).i(0, 0).h(1).s(map).z(false);
			else
				w.h(0);
			w.i(needGold, 0).z(false).h(0).h(0).h(0).i(0, rewGold, rewExp, rewGold, rewExp).h(0).h(-1).z(false).j(0).b(-1)
					.j(0).i(0).h(0).h(0).s("").s("").h(0).h(0).h(-1).z(false).s("").z(false).s("").s("");
			return w.z(true, true, true, false, true, false, false, false);
		}

		// QuestInPlayer: no time limit, no player target, nothing done yet, empty routes
		Writer held(Writer w) {
			return ways(single(w).j(0).z(false).i(-1).h(0).h(0).h(0).h(0).h(0));
		}

		// the compass routes (QuestInPlayer.loadWays): one empty route per monster target
		Writer ways(Writer w) {
			w.b(0);
			if (monster != null)
				w.b(1).b(0);
			else
				w.b(0);
			return w.b(0).b(0).b(0).b(0).b(0);
		}

		String key() {
			return quester + ":" + ind;
		}
	}

	// a trade between two heroes (PlayersTrade); side 0 opened it
	public static final class Trade {
		public final int id = nextId();
		public final Hero[] hero;
		public final long[] gold = new long[2], changed = new long[2];
		public final boolean[] agreed = new boolean[2];
		public final List<List<Item>> items = List.of(new ArrayList<>(), new ArrayList<>());
		final long start = System.currentTimeMillis();

		Trade(Hero a, Hero b) {
			hero = new Hero[] {a, b};
		}

		int side(Hero h) {
			return hero[0] == h ? 0 : 1;
		}

		byte[] event() {
			Writer w = Writer.ev(-68).b(0).i(id);
			long now = System.currentTimeMillis();
			for (int k = 0; k < 2; k++) {
				w.i(hero[k].id).s(hero[k].name).j(gold[k]).z(agreed[k]).j(now - changed[k]).b(items.get(k).size());
				for (Item it : items.get(k))
					it.write(w);
			}
			return w.z(false).j(now - start).bytes();
		}

		byte[] removed() {
			return Writer.ev(-68).b(1).i(id).bytes();
		}
	}

	// a market lot (as MarketMenuList reads it); seller null = the market's own goods
	public static final class Lot {
		public final int id = nextId(), uses = 1, cost;
		public final Item item;
		public final Hero seller;

		public Lot(Item item, int cost, Hero seller) {
			this.item = item;
			this.cost = cost;
			this.seller = seller;
		}
	}

	private static int nextId = 5000;
	// hero id -> items, quests held, the tracked quest, market logs (sold, returned, bought); trades; market lots
	public static final Map<Integer, List<Item>> items = new ConcurrentHashMap<>();
	public static final Map<Integer, List<Quest>> quests = new ConcurrentHashMap<>();
	public static final Map<Integer, Quest> tracked = new ConcurrentHashMap<>();
	public static final Map<Integer, String[]> logs = new ConcurrentHashMap<>();
	public static final List<Trade> trades = Collections.synchronizedList(new ArrayList<>());
	public static final List<Lot> lots = Collections.synchronizedList(new ArrayList<>());

	static synchronized int nextId() {
		return nextId++;
	}

	public static List<Item> items(Hero h) {
		return items.computeIfAbsent(h.id, k -> new ArrayList<>());
	}

	public static List<Quest> quests(Hero h) {
		return quests.computeIfAbsent(h.id, k -> new ArrayList<>());
	}

	static String[] logs(Hero h) {
		return logs.computeIfAbsent(h.id, k -> new String[] {"", "", ""});
	}

	static void log(Hero h, int k, String text) {
		String[] l = logs(h);
		l[k] += (l[k].isEmpty() ? "" : "\n") + text;
	}

	public static void register(GameServer s) {
		// the market's goods at the start: two lots of the resident Стражница
		Hero guard = s.world.hero("Стражница");
		lots.add(new Lot(new Item(6, "Щит", 3, 1, 50), 60, guard));
		lots.add(new Lot(new Item(7, "Корона", 0, 1, 4000), 5000, guard));

		s.on(4360010, EconomyHandlers::openTrade);
		s.on(4360020, (ss, in, out) -> {
			Trade t = trade(in.readInt());
			long g = in.readLong();
			if (t == null) {
				out.i(4360022);
				return;
			}
			int k = t.side(ss.hero);
			t.gold[k] = Math.max(0, Math.min(g, ss.hero.gold * 100L / (TAX + 100)));
			changed(t, k);
			out.i(4360021).block(ss, t.event());
		});
		s.on(4360030, (ss, in, out) -> {
			Trade t = trade(in.readInt());
			Item it = find(ss.hero, in.readInt());
			int n = in.readInt();
			if (t == null || it == null) {
				out.i(4360032);
				return;
			}
			int k = t.side(ss.hero);
			List<Item> side = t.items.get(k);
			side.removeIf(o -> o.id == it.id);
			if (n > 0) {
				if (side.size() >= TRADE_ITEMS || it.state != 0 || !it.resell) {
					out.i(4360032);
					return;
				}
				side.add(it.copy(Math.min(n, it.count), true));
			}
			changed(t, k);
			out.i(4360031).block(ss, t.event());
		});
		s.on(4360040, EconomyHandlers::agree);
		s.on(4360050, (ss, in, out) -> {
			Trade t = trade(in.readInt());
			if (t == null) {
				out.i(4360052);
				return;
			}
			synchronized (trades) {
				trades.remove(t);
			}
			Hero o = t.hero[1 - t.side(ss.hero)];
			Session os = ss.world.online.get(o.name);
			if (os != null)
				os.push(t.removed());
			out.i(4360051).block(ss, t.removed());
		});

		s.on(3110000, (ss, in, out) -> lots(out.i(3110001), l -> l.seller != ss.hero));
		s.on(3110100, (ss, in, out) -> lots(out.i(3110101), l -> l.seller == ss.hero));
		s.on(3110300, (ss, in, out) -> {
			boolean byType = in.readBoolean();
			long type = byType ? in.readLong() : -1;
			String text = byType ? "" : in.readUTF().toLowerCase();
			lots(out.i(3110301), l -> l.seller != ss.hero
					&& (byType ? l.item.typeId == type : l.item.name.toLowerCase().contains(text)));
		});
		s.on(3110200, (ss, in, out) -> {
			String[] l = logs(ss.hero);
			out.i(3110201).s(l[0].isEmpty() ? "Продаж нет" : l[0]).s(l[1].isEmpty() ? "Возвратов нет" : l[1])
					.s(l[2].isEmpty() ? "Покупок нет" : l[2]);
		});
		s.on(3110500, (ss, in, out) -> {
			Lot l = lot(in.readInt(), in.readInt());
			Hero h = ss.hero;
			if (l == null || l.seller == h || h.gold < l.cost) {
				out.i(3110502);
				return;
			}
			synchronized (lots) {
				lots.remove(l);
			}
			List<Item> old = snapshot(h);
			h.gold -= l.cost;
			items(h).add(l.item);
			log(h, 2, l.item.menuName(l.item.count) + " за " + l.cost);
			if (l.seller != null) {
				l.seller.gold += l.cost;
				log(l.seller, 0, l.item.menuName(l.item.count) + " за " + l.cost);
				Session os = ss.world.online.get(l.seller.name);
				if (os != null)
					os.push(gold(l.seller));
			}
			out.i(3110501).block(ss, gold(h), diff(old, items(h)));
		});
		s.on(3110600, (ss, in, out) -> {
			Lot l = lot(in.readInt(), in.readInt());
			if (l == null || l.seller != ss.hero) {
				out.i(3110602);
				return;
			}
			synchronized (lots) {
				lots.remove(l);
			}
			List<Item> old = snapshot(ss.hero);
			items(ss.hero).add(l.item);
			log(ss.hero, 1, l.item.menuName(l.item.count));
			out.i(3110601).block(ss, diff(old, items(ss.hero)));
		});

		for (int a = 0; a < 13; a++) {
			int act = a, id = 4310010 + 10 * a;
			s.on(id, (ss, in, out) -> {
				int itemId = in.readInt(), p1 = in.readInt(), p2 = in.readInt();
				List<Item> old = snapshot(ss.hero);
				int gold = ss.hero.gold;
				String msg = act(ss.hero, act, itemId, p1, p2);
				if (msg == null) {
					out.i(id + 2).s("Не выходит");
					return;
				}
				List<byte[]> ev = new ArrayList<>();
				ev.add(diff(old, items(ss.hero)));
				if (gold != ss.hero.gold)
					ev.add(gold(ss.hero));
				if (act == 12)
					ev.add(Writer.ev(-125).i(1001).bytes());
				out.i(id + 1).block(ss, ev.toArray(new byte[0][])).s(msg);
			});
		}

		// a skill's level L needs hero level 1 + L (GameData's skills)
		s.on(1402000, (ss, in, out) -> {
			int k = in.readInt();
			Hero h = ss.hero;
			if (h.skillPoints <= 0 || k < 0 || k >= h.skills.length || h.skills[k] >= SKILL_MAX || 1 + h.skills[k] > h.level) {
				out.i(1402002);
				return;
			}
			h.skills[k]++;
			h.skillPoints--;
			Writer sk = Writer.ev(-109).b(h.skills.length);
			for (short v : h.skills)
				sk.h(v);
			out.i(1402001).block(ss, sk.bytes(), Writer.ev(-115).h(h.skillPoints).bytes());
		});

		s.on(4141020, (ss, in, out) -> {
			Hero h = ss.hero;
			Quest q = held(h, in.readUTF(), in.readShort(), in.readShort());
			if (q == null || h.gold < q.needGold) {
				out.i(4141022);
				return;
			}
			drop(h, q);
			h.done.add(new String[] {q.key(), q.map, "" + q.quester, "" + q.ind});
			h.gold += q.rewGold - q.needGold;
			h.exp += q.rewExp;
			out.i(4141021).s(q.name + ": квест выполнен!\nНаграда: " + q.rewGold + " золота и " + q.rewExp + " опыта")
					.block(ss, gold(h), Writer.ev(-116).i(h.exp).bytes());
		});
		s.on(4141040, (ss, in, out) -> {
			Quest q = held(ss.hero, in.readUTF(), in.readShort(), in.readShort());
			if (q == null) {
				out.i(4141042);
				return;
			}
			drop(ss.hero, q);
			out.i(4141041).block(ss, questsEvent(ss.hero));
		});
	}

	// ---- trades ----

	static Trade trade(int id) {
		synchronized (trades) {
			for (Trade t : trades)
				if (t.id == id)
					return t;
		}
		return null;
	}

	// a hero changed its offer: both agreements are withdrawn
	static void changed(Trade t, int k) {
		t.changed[k] = System.currentTimeMillis();
		t.agreed[0] = t.agreed[1] = false;
	}

	// i32 playerId: a trade with a resident or someone online; a hero that is not online offers 50 gold at once
	private static void openTrade(Session s, DataInputStream in, Writer out) throws IOException {
		Hero o = HeroHandlers.byId(s.world, in.readInt());
		if (o == null || o == s.hero || !o.resident && !s.world.isOnline(o.name)) {
			out.i(4360012);
			return;
		}
		if (o.settings[0] != 0) {
			out.i(4360017);
			return;
		}
		Trade t = null;
		synchronized (trades) {
			for (Trade x : trades)
				if (x.hero[0] == s.hero && x.hero[1] == o || x.hero[1] == s.hero && x.hero[0] == o)
					t = x;
			if (t == null) {
				t = new Trade(s.hero, o);
				trades.add(t);
				if (!s.world.isOnline(o.name)) {
					t.gold[1] = 50;
					t.changed[1] = System.currentTimeMillis();
				}
			}
		}
		Session os = s.world.online.get(o.name);
		if (os != null)
			os.push(t.event());
		out.i(4360011, t.id).block(s, t.event());
	}

	// i32 tradeId, bool agree; a hero that is not online agrees to what it is offered
	private static void agree(Session s, DataInputStream in, Writer out) throws IOException {
		Trade t = trade(in.readInt());
		boolean yes = in.readBoolean();
		if (t == null) {
			out.i(4360042);
			return;
		}
		int k = t.side(s.hero);
		Hero o = t.hero[1 - k];
		long since = System.currentTimeMillis() - t.changed[1 - k];
		if (yes && since < PROTECTION) {
			out.i(4360045).j(since);
			return;
		}
		t.agreed[k] = yes;
		Session os = s.world.online.get(o.name);
		if (os == null)
			t.agreed[1 - k] = yes;
		if (!t.agreed[0] || !t.agreed[1]) {
			if (os != null)
				os.push(t.event());
			out.i(4360043).block(s, t.event());
			return;
		}
		synchronized (trades) {
			trades.remove(t);
		}
		List<Item> mine = snapshot(s.hero), his = snapshot(o);
		for (int side = 0; side < 2; side++) {
			Hero from = t.hero[side], to = t.hero[1 - side];
			from.gold -= t.gold[side] + (t.gold[side] * TAX + 99) / 100;
			to.gold += t.gold[side];
			for (Item it : t.items.get(side)) {
				Item own = find(from, it.id);
				if (own == null)
					continue;
				int n = Math.min(it.count, own.count);
				own.count -= n;
				if (own.count == 0)
					items(from).remove(own);
				items(to).add(own.copy(n, false));
			}
		}
		if (os != null) {
			os.push(t.removed());
			os.push(diff(his, items(o)));
			os.push(gold(o));
		}
		out.i(4360041).block(s, t.removed(), gold(s.hero), diff(mine, items(s.hero))).z(true)
				.s("Обмен с " + o.name + " совершен!");
	}

	// ---- items ----

	static Item find(Hero h, int id) {
		for (Item it : items(h))
			if (it.id == id)
				return it;
		return null;
	}

	static byte[] gold(Hero h) {
		return Writer.ev(-117).i(h.gold).bytes();
	}

	static List<Item> snapshot(Hero h) {
		return new ArrayList<>(items(h));
	}

	// inventory change (-121): the client's old items out, every item in
	static byte[] diff(List<Item> old, List<Item> now) {
		Writer w = Writer.ev(-121).h(old.size() + now.size());
		for (int k = 0; k < old.size(); k++)
			w.b(0).h(k);
		for (int k = 0; k < now.size(); k++)
			now.get(k).write(w.b(1).h(k));
		return w.bytes();
	}

	// an item action (ItemsMenuList.sendAction): the message the hero sees, null = refused
	static String act(Hero h, int act, int itemId, int p1, int p2) {
		Item it = find(h, itemId);
		if (it == null && !(act == 10 && itemId == -1))
			return null;
		switch (act) {
		case 0:
			if (!it.putonable || it.state != 0)
				return null;
			for (Item o : items(h))
				if (o.state != 0 && o.useType == it.useType)
					o.state = 0;
			it.state = 1;
			return "Надето: " + it.name;
		case 1:
			if (it.state == 0)
				return null;
			it.state = 0;
			return "Снято: " + it.name;
		case 2:
			if (!it.useable)
				return null;
			if (--it.count == 0)
				items(h).remove(it);
			return "Использовано: " + it.name;
		case 3: {
			Item chips = null;
			for (Item o : items(h))
				if (o.typeId == 0 && o.count >= CHIPS)
					chips = o;
			if (chips == null || h.gold < SHARPEN_GOLD || it.upgrade >= it.maxUpgrade)
				return null;
			h.gold -= SHARPEN_GOLD;
			if ((chips.count -= CHIPS) == 0)
				items(h).remove(chips);
			it.upgrade++;
			return it.name + " заточен до +" + it.upgrade;
		}
		case 10: {
			int cost = 0;
			for (Item o : items(h))
				if ((itemId == -1 ? o.state != 0 : o == it) && o.durability < o.maxDurability)
					cost += o.cost / 10;
			if (cost == 0 || h.gold < cost)
				return null;
			h.gold -= cost;
			for (Item o : items(h))
				if (itemId == -1 ? o.state != 0 : o == it)
					o.durability = o.maxDurability;
			return "Починено за " + cost;
		}
		case 11: {
			int fee = p2 * MARKET_FEE / 100;
			if (it.state != 0 || !it.resell || p1 < 1 || p1 > it.count || p2 < 1 || h.gold < fee)
				return null;
			h.gold -= fee;
			synchronized (lots) {
				lots.add(new Lot(take(h, it, p1), p2, h));
			}
			return "Выставлено на рынок";
		}
		case 12:
			if (it.state != 0 || p1 < 1 || p1 > it.count)
				return null;
			h.gold += it.cost * p1 * SELL_PERCENT / 100;
			take(h, it, p1);
			return "";
		default:
			return null;
		}
	}

	// n of the hero's item leave the inventory
	static Item take(Hero h, Item it, int n) {
		if (n == it.count) {
			items(h).remove(it);
			return it;
		}
		it.count -= n;
		return it.copy(n, false);
	}

	// ---- market ----

	static Lot lot(int id, int uses) {
		synchronized (lots) {
			for (Lot l : lots)
				if (l.id == id && l.uses == uses)
					return l;
		}
		return null;
	}

	static void lots(Writer w, java.util.function.Predicate<Lot> which) {
		List<Lot> res = new ArrayList<>();
		synchronized (lots) {
			for (Lot l : lots)
				if (which.test(l))
					res.add(l);
		}
		w.i(res.size());
		for (Lot l : res)
			look(w.s(l.item.menuName(l.item.count)).s(l.item.menuName(l.item.count) + "\nЦена " + l.cost
					+ (l.seller != null ? "\nПродает " + l.seller.name : ""))).z(false).i(l.id, l.uses, l.cost);
	}

	// item look data (InventoryItem.readAdditional): none
	static Writer look(Writer w) {
		return w.z(false).b(0).b(0);
	}

	// ---- quests ----

	static Quest quest(List<Quest> list, String map, int quester, int ind) {
		for (Quest q : list)
			if (q.is(map, quester, ind))
				return q;
		return null;
	}

	// a quest the hero holds, of this file or taken at a quester (MapObjectHandlers: kill a wolf, 10 gold, 10 experience)
	static Quest held(Hero h, String map, int quester, int ind) {
		Quest q = quest(quests(h), map, quester, ind);
		if (q == null)
			for (String[] t : MapObjectHandlers.quests(h))
				if (t[0].equals(map) && Integer.parseInt(t[1]) == quester && Integer.parseInt(t[2]) == ind)
					q = quester(t);
		return q;
	}

	static Quest quester(String[] t) {
		Quest q = new Quest(t[0], Integer.parseInt(t[1]), Integer.parseInt(t[2]), MapObjectHandlers.QUEST, "");
		q.monster = "wolf";
		q.kills = 1;
		q.rewGold = q.rewExp = 10;
		return q;
	}

	static void drop(Hero h, Quest q) {
		quests(h).remove(q);
		MapObjectHandlers.quests(h).removeIf(t -> q.is(t[0], Integer.parseInt(t[1]), Integer.parseInt(t[2])));
		Quest t = tracked.get(h.id);
		if (t != null && t.is(q.map, q.quester, q.ind))
			tracked.remove(h.id);
	}

	// -60: the quests the hero holds (of both files) and the tracked one
	static byte[] questsEvent(Hero h) {
		List<Quest> list = new ArrayList<>(quests(h));
		List<String[]> taken = MapObjectHandlers.quests(h);
		Writer w = Writer.ev(-60).h(list.size() + taken.size());
		for (Quest q : list)
			q.held(w);
		for (String[] t : taken) {
			MapObjectHandlers.quest(w, t[0], Integer.parseInt(t[1]));
			quester(t).ways(w.j(0).z(false).i(-1).h(0).h(0).h(0).h(0).h(0));
		}
		Quest t = tracked.get(h.id);
		w.z(t != null);
		if (t != null)
			t.id(w);
		return w.bytes();
	}
}
