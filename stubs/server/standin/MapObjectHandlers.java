// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Map objects (towns) that ask the server: portals, race start and finish, item and pet sellers, quest givers.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MapObjectHandlers {
	// seller type -> lots {name, info, lotId, usesCount, cost, item use type}
	private static final Object[][][] LOTS = {
			{{"Зелье жизни", "Лечит 50 жизни", 1, 1, 10, 5}, {"Меч новичка", "Урон +2", 2, 1, 40, 4}},
			{{"Волчонок", "Верный питомец", 3, 1, 50, 13}}};
	// the quest every quester gives: kill one wolf
	public static final String QUEST = "Волчья угроза";

	// player id -> race start time
	public static final Map<Integer, Long> heats = new ConcurrentHashMap<>();
	// player id -> quests taken {inMap, questerInd, questInd}
	public static final Map<Integer, List<String[]>> quests = new ConcurrentHashMap<>();

	static List<String[]> quests(Hero h) {
		return quests.computeIfAbsent(h.id, k -> new ArrayList<>());
	}

	public static void register(GameServer s) {
		s.on(6110000, MapObjectHandlers::use);
		s.on(6120000, (ss, in, w) -> {
			GameMap.Town t = town(ss, in.readShort(), in.readUTF());
			if (t == null || t.type != 402 && t.type != 403) {
				w.i(6120002);
				return;
			}
			Object[][] lots = LOTS[t.type - 402];
			w.i(6120001).i(lots.length);
			for (Object[] l : lots)
				w.s((String) l[0]).s((String) l[1]).z(false).b(0).b(0).z(false).i((Integer) l[2], (Integer) l[3], (Integer) l[4]);
		});
		s.on(6120010, (ss, in, w) -> {
			GameMap.Town t = town(ss, in.readShort(), in.readUTF());
			int lotId = in.readInt();
			in.readInt();
			Object[] lot = null;
			for (Object[][] lots : LOTS)
				for (Object[] l : lots)
					if ((Integer) l[2] == lotId)
						lot = l;
			if (t == null || lot == null || ss.hero.gold < (Integer) lot[4]) {
				w.i(6120012);
				return;
			}
			ss.hero.gold -= (Integer) lot[4];
			List<EconomyHandlers.Item> old = EconomyHandlers.snapshot(ss.hero);
			EconomyHandlers.items(ss.hero).add(new EconomyHandlers.Item(100 + lotId, (String) lot[0], (Integer) lot[5], 1, (Integer) lot[4]));
			w.i(6120011).block(ss, EconomyHandlers.gold(ss.hero), EconomyHandlers.diff(old, EconomyHandlers.items(ss.hero)));
		});
		s.on(4141010, (ss, in, w) -> {
			String inMap = in.readUTF();
			int quester = in.readShort(), quest = in.readShort();
			List<String[]> held = quests(ss.hero);
			if (quest != 0 || !held.isEmpty()) {
				w.i(4141012);
				return;
			}
			held.add(new String[] {inMap, String.valueOf(quester), String.valueOf(quest)});
			w.i(4141011).block(ss, EconomyHandlers.questsEvent(ss.hero));
		});
	}

	private static GameMap.Town town(Session s, int ind, String mapId) {
		GameMap m = s.world.map(mapId);
		return m == null || ind < 0 || ind >= m.towns.size() ? null : m.towns.get(ind);
	}

	// i16 townInd, utf curMapId, i32 heroX, i32 heroY: map portal -> the next map, point portal -> across the
	// river, race start and finish
	private static void use(Session s, java.io.DataInputStream in, Writer w) throws java.io.IOException {
		GameMap.Town t = town(s, in.readShort(), in.readUTF());
		Hero h = s.hero;
		h.x = in.readInt();
		h.y = in.readInt();
		if (t == null) {
			w.i(6110002).s("Провал!");
			return;
		}
		switch (t.type) {
		case 404:
		case 405:
			GameMap to = t.type == 404 ? s.world.maps.get(1) : s.world.maps.get(h.map);
			h.map = to.index;
			h.x = t.type == 404 ? to.spawnX : 10 * GameMap.TILE + GameMap.TILE / 2;
			h.y = t.type == 404 ? to.spawnY : 11 * GameMap.TILE + GameMap.TILE / 2;
			w.i(6110001).block(s, Writer.curMap(h)).s("");
			break;
		case 407:
			heats.put(h.id, System.currentTimeMillis());
			w.i(6110001).block(s).s("Забег начался!");
			break;
		case 408:
			Long start = heats.remove(h.id);
			if (start == null)
				w.i(6110002).s("Сначала начни забег");
			else
				w.i(6110001).block(s).s("Финиш! Время: " + (System.currentTimeMillis() - start) / 1000 + " сек");
			break;
		default:
			w.i(6110002).s("");
		}
	}

	// the quests a quester gives (QuestsOnMap's tail: i16 n, QuestSingle[n]); the map's quester ind is its index
	// among the map's questers
	public static void questerQuests(Writer w, GameMap m, int questerInd) {
		w.h(1);
		quest(w, m.id, questerInd);
	}

	// QuestSingle: kill one wolf, for 10 gold and 10 experience
	static void quest(Writer w, String inMap, int questerInd) {
		w.s(inMap).h(questerInd).h(0).i(0, 1000, 0, 1000, 0, 1000, 0, 1000).b(0).b(0).s(QUEST)
				.s("Волки тревожат долину. Победи одного волка.").i(-1).z(false).h(0).z(false).h(0).z(false).h(0)
				.h(1).s("wolf").s("Волк").h(1).i(0, 0).h(0)
				.i(0, 0).z(false).h(0).h(0).h(0).i(0, 10, 10, 10, 10).h(0)
				.h(-1).z(false).j(0).b(-1).j(0).i(0).h(0).h(0).s("").s("").h(0).h(0).h(-1).z(false).s("").z(false)
				.s("").s("").z(true, true, true, false, true, false, false, false);
	}
}
