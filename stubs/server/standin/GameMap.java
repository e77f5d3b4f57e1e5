// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// A map (location) of the stand-in's world: tiles, decors, map objects (towns), monsters, exits.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class GameMap {
	public static final int TILE = GameData.TILE;

	public final int index, w, h;
	public final String id, title;
	public final short[][] tiles;
	// decor elements {tileX, tileY, px, py, decorInd, addHeight}, listed under the cell they block
	public final List<int[]> decors = new ArrayList<>();
	public final List<Town> towns = new ArrayList<>();
	public final List<Enemy> enemies = new ArrayList<>();
	public final List<String> texts = new ArrayList<>();
	public final List<int[]> textCoords = new ArrayList<>();
	// exit tiles per side: 0 right, 1 down, 2 left, 3 up (index along the side)
	public final boolean[][] exits;
	// map id reached through each side; a side in blocked says "Проход заблокирован"
	public final String[] next = new String[4];
	public final boolean[] blocked = new boolean[4];
	public int worldX, worldY, spawnX, spawnY, version = 1;
	public boolean peaceful;
	public String info = "";

	public GameMap(int index, String id, String title, int w, int h) {
		this.index = index;
		this.id = id;
		this.title = title;
		this.w = w;
		this.h = h;
		tiles = new short[w][h];
		exits = new boolean[][] {new boolean[h], new boolean[w], new boolean[h], new boolean[w]};
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				tiles[x][y] = (short) (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 1 : 0);
		spawnX = w / 2 * TILE + TILE / 2;
		spawnY = h / 2 * TILE + TILE / 2;
	}

	// an exit on a side over tiles from..to (grass there), leading to map next (null + blocked: a blocked exit)
	public GameMap exit(int side, int from, int to, String next, boolean blocked) {
		for (int k = from; k <= to; k++) {
			exits[side][k] = true;
			int x = side == 0 ? w - 1 : side == 2 ? 0 : k, y = side == 1 ? h - 1 : side == 3 ? 0 : k;
			tiles[x][y] = 0;
		}
		this.next[side] = next;
		this.blocked[side] = blocked;
		return this;
	}

	public GameMap decor(int tx, int ty, int decor) {
		decors.add(new int[] {tx, ty, tx * TILE + TILE / 2, ty * TILE + TILE - 2, decor, 0});
		return this;
	}

	public GameMap text(String t, int tx, int ty) {
		texts.add(t);
		textCoords.add(new int[] {tx, ty});
		return this;
	}

	// where a hero that left a map over side comes in here at (x, y) of the old map
	public int[] entry(int side, int x, int y) {
		switch (side) {
		case 0:
			return new int[] {TILE + TILE / 2, Math.min(y, h * TILE - 1)};
		case 2:
			return new int[] {(w - 2) * TILE + TILE / 2, Math.min(y, h * TILE - 1)};
		case 1:
			return new int[] {Math.min(x, w * TILE - 1), TILE + TILE / 2};
		default:
			return new int[] {Math.min(x, w * TILE - 1), (h - 2) * TILE + TILE / 2};
		}
	}

	// a map object (Town); types 1 and 402 carry (noIndication, indicatorHeight), 404/405 hidden,
	// 406 the decors it creates
	public static final class Town {
		public int tx, ty, safeDecor = GameData.DECOR_HOUSE, ruinDecor = GameData.DECOR_RUIN, addHeight, sensRad = TILE;
		public int gameId, type, typeInd, state;
		public String typeIdName, name, gpFile = "";
		public boolean hidden, noIndication;
		public int indicatorHeight = 40;
		public final List<int[]> creates = new ArrayList<>();

		public Town(int tx, int ty, int gameId, int type, int typeInd, String typeIdName, String name) {
			this.tx = tx;
			this.ty = ty;
			this.gameId = gameId;
			this.type = type;
			this.typeInd = typeInd;
			this.typeIdName = typeIdName;
			this.name = name;
		}
	}

	// a monster (Enemy)
	public static final class Enemy {
		public String nameId, name, gpFile;
		public final List<int[]> ways = new ArrayList<>();
		public boolean atacking = true, enable = true;
		public int wayMode, body, head, walkSpeed = 20, sensRad = 100, agression = 1, gameId, level = 1,
				respawn = 30000;

		public Enemy(String nameId, String name, String gpFile, int gameId, int level) {
			this.nameId = nameId;
			this.name = name;
			this.gpFile = gpFile;
			this.gameId = gameId;
			this.level = level;
		}

		public Enemy way(int x, int y, int pause) {
			ways.add(new int[] {x, y, pause});
			return this;
		}
	}
}
