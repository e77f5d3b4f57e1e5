// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Maps: loading a map's parts, walking (the periodic sync), going to the neighbouring map, a hero stuck
// in a blocking tile (as TileMap, HeroesOnMapManager and Com read them). The world map needs no request.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

final class MapHandlers {
	static void register(GameServer s) {
		s.on(1200000, (ss, in, w) -> {
			int sub = in.readInt();
			GameMap m = ss.world.map(in.readUTF());
			w.i(1200001).mapPart(m != null ? m : ss.world.maps.get(ss.hero.map), sub);
		});
		s.on(1400000, MapHandlers::walk);
		s.on(6100000, MapHandlers::nextMap);
		s.on(4100000, (ss, in, w) -> {
			GameMap m = ss.world.maps.get(ss.hero.map);
			ss.hero.x = m.spawnX;
			ss.hero.y = m.spawnY;
			ss.teleport = true;
			w.i(4100001);
		});
	}

	// sent in a loop while the hero is on the map: paced here
	private static void walk(Session s, DataInputStream in, Writer w) throws IOException {
		CoreHandlers.pause(100);
		Hero h = s.hero;
		if (h == null) {
			w.i(1400002);
			return;
		}
		int flags = in.readByte();
		// the quest the hero tracks (flags & 1), or none
		if ((flags & 1) != 0 && in.readBoolean()) {
			if (!in.readBoolean())
				EconomyHandlers.tracked.remove(h.id);
			else {
				EconomyHandlers.Quest q = EconomyHandlers.held(h, in.readUTF(), in.readShort(), in.readShort());
				if (q != null)
					EconomyHandlers.tracked.put(h.id, q);
			}
		}
		if ((flags & 2) != 0)
			in.skipBytes(2 * in.readShort());
		if ((flags & 4) != 0)
			in.skipBytes(4 * in.readShort());
		if (in.readBoolean())
			in.readLong();
		int mapIndex = in.readShort();
		for (int n = in.readShort(); n > 0; n--) {
			int x = in.readShort(), y = in.readShort(), dir = in.readByte();
			if (mapIndex == h.map && !s.teleport) {
				h.x = x;
				h.y = y;
				h.dir = Math.abs(dir);
			}
		}
		if (s.kicked) {
			w.i(1101119);
			return;
		}
		if (s.teleport) {
			s.teleport = false;
			w.i(1400113, h.x, h.y);
			return;
		}
		w.i(1400001).z(true).block(s);
		List<Hero> near = s.world.heroesNear(h);
		w.h(h.map).b(near.size());
		for (Hero o : near)
			w.i(o.id).b(1 | BattleHandlers.mapFlags(o)).heroOnMap(o);
		w.b(0).b(s.world.online.size());
	}

	// i32 direction (0 right, 1 down, 2 left, 3 up), i32 x, i32 y
	private static void nextMap(Session s, DataInputStream in, Writer w) throws IOException {
		int side = in.readInt(), x = in.readInt(), y = in.readInt();
		Hero h = s.hero;
		GameMap from = s.world.maps.get(h.map);
		GameMap to = from.next[side] == null ? null : s.world.map(from.next[side]);
		if (to == null) {
			w.i(6100002);
			return;
		}
		int[] p = to.entry(side, x, y);
		h.map = to.index;
		h.x = p[0];
		h.y = p[1];
		w.i(6100001).block(s, Writer.curMap(h));
	}
}
