// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Reply body builder with the shared structures of the client's protocol, as the client's classes named below read them.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public final class Writer extends DataOutputStream {
	public Writer() {
		super(new ByteArrayOutputStream());
	}

	public byte[] bytes() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}

	public static Writer ev(int key) {
		return new Writer().b(key);
	}

	public Writer i(int... v) {
		try {
			for (int x : v)
				writeInt(x);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public Writer h(int v) {
		try {
			writeShort(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public Writer b(int v) {
		try {
			writeByte(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public Writer z(boolean... v) {
		try {
			for (boolean x : v)
				writeBoolean(x);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public Writer j(long v) {
		try {
			writeLong(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public Writer s(String v) {
		try {
			writeUTF(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public Writer raw(byte[] v) {
		try {
			write(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	// i32 len, bytes
	public Writer blob(byte[] v) {
		return i(v.length).raw(v);
	}

	// indirect-events BLOCK (IndirectNetworkHandler): the session's pending events, then the given ones; next data version
	public Writer block(Session s, byte[]... events) {
		List<byte[]> all;
		synchronized (s.pending) {
			all = new ArrayList<>(s.pending);
			s.pending.clear();
		}
		for (byte[] e : events)
			all.add(e);
		b(1).i(++s.ver).z(!all.isEmpty());
		if (!all.isEmpty()) {
			i(all.size());
			for (byte[] e : all)
				raw(e);
		}
		return this;
	}

	// ImageLevelAreaDesc
	public Writer area(String key, int x, int y, int w, int h, int frames, int frameTime, int... adding) {
		s(key).i(x, y, w, h, frames, frameTime).i(adding.length);
		return i(adding);
	}

	// StrategGraphic.readFromNet
	public Writer sg(int aura, short[] sprites) {
		b(aura);
		for (short v : sprites)
			h(v);
		return this;
	}

	// quests the hero holds (none) and the tracked quest (none) (QuestStrateg.loadFromStreamJustQuests)
	public Writer quests(Hero h) {
		return h(0).z(false);
	}

	// done quests (QuestStrateg.loadFromStreamJustDone)
	public Writer done(Hero h) {
		h(h.done.size());
		for (String[] d : h.done)
			s(d[0]).s(d[1]).h(Short.parseShort(d[2])).h(Short.parseShort(d[3]));
		return this;
	}

	// full hero (Strategist.loadStrategFullFromStream)
	public Writer hero(Hero h) {
		int ms = GameData.SKILLS.length;
		i(h.id).s(h.name).b(h.race).h(h.level).i(h.gold, h.exp).h(h.skillPoints).i(h.x, h.y).h(h.map)
				.s(h.mapId()).s(h.about).i(h.crystals).sg(-1, h.look()).h(0).h(0).h(-13).i(0)
				.b(0).i(h.level * 100).b(ms);
		for (int k = 0; k < ms; k++)
			h(h.skills[k]);
		b(0).i(0, 0, 0).b(h.gender).b(-1).j(0).z(false).j(0).i(0);
		h(0).i(0);
		i(h.life, 10, 10, 10, h.life, 10, 10, 10, 0, 10, 30, h.walkSpeed, 0, 0);
		z(false).i(h.life, 0).z(false).b(ms);
		for (int k = 0; k < ms; k++)
			h(0);
		// the settings kept for the hero (1458000): refuse trades, fights, party, auto-repair, chat flow, GUI, minimap, compass
		int[] st = h.settings;
		return z(st[0] != 0, st[1] != 0, st[2] != 0, st[7] != 0).b(st[8]).b(st[4]).z(st[5] != 0).b(st[6]).quests(h).done(h);
	}

	// -67 CurMap event: the hero's map and position, quest routes (none) and done quests
	public static byte[] curMap(Hero h) {
		byte[] extra = new Writer().h(0).done(h).bytes();
		return ev(-67).h(h.map).s(h.mapId()).i(h.x, h.y).blob(extra).bytes();
	}

	// FULL data of another hero on the map (HeroesOnMapManager.loadHeroes)
	public Writer heroOnMap(Hero o) {
		return s(o.name).s("").h(o.x).h(o.y).b(o.dir).h(o.level).h(o.walkSpeed).h(-1).h(-1).h(0).h(0).h(0).i(0)
				.sg(-1, o.look()).i(-1);
	}

	// body of map part 1200000/sub after its ignored leading int (TileMap)
	public Writer mapPart(GameMap m, int sub) {
		switch (sub) {
		case 1:
			java.util.zip.Adler32 a = new java.util.zip.Adler32();
			for (int p : new int[] {2, 3, 5})
				a.update(new Writer().mapPart(m, p).bytes());
			return s(m.id).h(m.index).i(m.version).j(a.getValue());
		case 2:
			i(0, 0, 0, 0, 0).i(m.texts.size());
			for (String t : m.texts)
				s(t);
			i(m.textCoords.size());
			for (int[] c : m.textCoords)
				i(c);
			for (boolean[] side : m.exits) {
				boolean any = false;
				for (boolean e : side)
					any |= e;
				z(any);
			}
			return this;
		case 3:
			i(m.w, m.h, 0);
			for (short[] col : m.tiles) {
				i(0);
				for (short t : col)
					h(t);
			}
			i(0);
			for (int x = 0; x < m.w; x++) {
				i(0);
				for (int y = 0; y < m.h; y++)
					h(-1);
			}
			return this;
		case 4:
			for (int k = 0; k < 2; k++) {
				i(0);
				for (int x = 0; x < m.w; x++) {
					i(0);
					for (int y = 0; y < m.h; y++)
						i(0).h(-1).h(0);
				}
			}
			return this;
		case 5:
			for (int x = 0; x < m.w; x++)
				for (int y = 0; y < m.h; y++) {
					java.util.List<int[]> here = new java.util.ArrayList<>();
					for (int[] d : m.decors)
						if (d[0] == x && d[1] == y)
							here.add(d);
					h(here.size());
					for (int[] d : here)
						h(d[2]).h(d[3]).h(d[4]).h(d[5]);
				}
			i(m.towns.size());
			for (GameMap.Town t : m.towns) {
				h(t.tx).h(t.ty).h(t.safeDecor).h(t.ruinDecor).h(t.addHeight).h(t.sensRad).i(t.gameId).h(t.type)
						.h(t.typeInd).s(t.typeIdName).h(t.state).s(t.name).s(t.gpFile);
				if (t.type == 1 || t.type == 402)
					z(t.noIndication).h(t.indicatorHeight);
				else if (t.type == 404 || t.type == 405)
					z(t.hidden);
				else if (t.type == 406) {
					i(t.creates.size());
					for (int[] c : t.creates)
						i(c);
				}
			}
			return this;
		case 6:
			i(m.enemies.size());
			for (GameMap.Enemy e : m.enemies) {
				s(e.nameId).s(e.name).s(e.gpFile).i(e.ways.size());
				for (int[] p : e.ways)
					i(p[0], p[1], p[2], 0).z(false).s("").z(false);
				z(e.atacking).i(e.wayMode, e.body, e.head, e.walkSpeed, e.sensRad, e.agression, e.gameId).h(e.level)
						.z(e.enable).i(e.respawn).h(0).h(0).h(0).h(0);
			}
			return this;
		case 18:
			int questers = 0;
			for (GameMap.Town t : m.towns)
				if (t.type == 409)
					questers++;
			h(questers);
			for (GameMap.Town t : m.towns)
				if (t.type == 409)
					MapObjectHandlers.questerQuests(s(t.typeIdName).s("Здравствуй, путник.").s("Заданий больше нет.").b(0)
							.h(40).z(false, false).s(t.name), m, t.typeInd);
			for (int side : new int[] {3, 1, 2, 0})
				z(m.exits[side]);
			return this;
		case 8:
			i(m.enemies.size());
			for (GameMap.Enemy e : m.enemies)
				z(e.enable).i(e.agression).z(e.atacking).i(e.ways.get(0)[0], e.ways.get(0)[1]);
			return this;
		case 19:
			i(m.towns.size());
			for (GameMap.Town t : m.towns)
				i(t.state);
			return i(0).h(0).s(m.title).z(m.peaceful, false, false).i(1).s(PaidHandlers.SMS_TEXT).s("").s(PaidHandlers.SMS_NUMBER).s("").z(true)
					.i(m.worldX, m.worldY).s(m.info);
		default:
			throw new IllegalArgumentException("unknown map part " + sub);
		}
	}
}
