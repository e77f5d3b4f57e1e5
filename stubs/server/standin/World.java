// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// The world state kept in memory while the stand-in runs: maps, heroes with their accounts, who is online.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class World {
	public final List<GameMap> maps = new ArrayList<>();
	// name -> hero (account: name, password, e-mail)
	public final Map<String, Hero> heroes = Collections.synchronizedMap(new LinkedHashMap<>());
	// name -> the connection the hero plays on
	public final Map<String, Session> online = Collections.synchronizedMap(new LinkedHashMap<>());
	// letters the server "sent" (password recovery / change): "email: text"
	public final List<String> mails = Collections.synchronizedList(new ArrayList<>());
	private int nextId = 1000;

	public World() {
		GameMap m0 = new GameMap(0, "m0", "Долина", 20, 15);
		GameMap m1 = new GameMap(1, "m1", "Перевал", 20, 15);
		maps.add(m0);
		maps.add(m1);
		m0.exit(0, 6, 8, "m1", false).exit(3, 9, 10, null, true);
		m1.exit(2, 6, 8, "m0", false);
		m0.worldX = 5;
		m0.worldY = 5;
		m1.worldX = 6;
		m1.worldY = 5;
		m0.info = "Долина у реки";
		m1.info = "Горный перевал";
		m0.spawnX = 5 * GameMap.TILE + GameMap.TILE / 2;
		m0.spawnY = 7 * GameMap.TILE + GameMap.TILE / 2;
		m0.text("Долина", 2, 2).decor(3, 11, GameData.DECOR_TREE).decor(16, 3, GameData.DECOR_TREE);
		m1.text("Перевал", 2, 2).decor(10, 4, GameData.DECOR_TREE);
		m1.peaceful = true;
		// one map object of each type: sign, chest, item seller, pet seller, map portal, point portal,
		// decor creator, heat start, heat finish, quester
		int[] types = {1, 401, 402, 403, 404, 405, 406, 407, 408, 409};
		String[] names = {"Указатель", "Сундук", "Торговец", "Продавец питомцев", "Портал на перевал", "Портал к реке",
				"Мост", "Старт забега", "Финиш забега", "Старейшина"};
		for (int k = 0; k < types.length; k++) {
			GameMap.Town t = new GameMap.Town(3 + k, 3, 301 + k, types[k], 0, "t" + types[k], names[k]);
			if (types[k] == 406)
				t.creates.add(new int[] {14, 3, GameData.DECOR_SMALL});
			if (types[k] == 1)
				t.name = "Долина. На восток - перевал, на север проход закрыт.";
			m0.towns.add(t);
		}
		m0.enemies.add(new GameMap.Enemy("wolf", "Волк", "wolf", 501, 1).way(14 * 36 + 18, 11 * 36 + 18, 2000)
				.way(16 * 36 + 18, 11 * 36 + 18, 2000));
		Hero a = add("Странник", "pass1", "wanderer@example.com", 0, 0);
		a.x = 8 * 36 + 18;
		a.y = 9 * 36 + 18;
		a.level = 3;
		a.resident = true;
		Hero b = add("Стражница", "pass2", null, 1, 1);
		b.map = 1;
		b.x = 10 * 36 + 18;
		b.y = 7 * 36 + 18;
		b.level = 5;
		b.resident = true;
	}

	public GameMap map(String id) {
		for (GameMap m : maps)
			if (m.id.equals(id))
				return m;
		return null;
	}

	public Hero hero(String name) {
		return heroes.get(name);
	}

	public boolean isOnline(String name) {
		return online.containsKey(name);
	}

	// a new hero at the spawn point of the first map
	public synchronized Hero add(String name, String password, String email, int race, int gender) {
		Hero h = new Hero(nextId++, name, password, email, race, gender);
		h.world = this;
		GameMap m = maps.get(0);
		h.x = m.spawnX;
		h.y = m.spawnY;
		heroes.put(name, h);
		return h;
	}

	// heroes other than h on h's map: online ones and the residents
	public List<Hero> heroesNear(Hero h) {
		List<Hero> res = new ArrayList<>();
		synchronized (heroes) {
			for (Hero o : heroes.values())
				if (o != h && o.map == h.map && (online.containsKey(o.name) || o.resident))
					res.add(o);
		}
		return res;
	}
}
