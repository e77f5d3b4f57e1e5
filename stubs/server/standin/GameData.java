// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// The static game data of request 1000000/<sub> (as Com.loadCommonData reads it): skills, constants,
// races, sprites, bodies, decors, tiles, heads, creatures, auras, image packs, world map, clan font.
// Both renderers are served: Canvas (render type 1) and OpenGL (2).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public final class GameData {
	public static final int TILE = 36;
	// the same data set and map-cache version every start, so the client's caches are used next time
	public static final int DATA_SET_ID = 7001, MAPS_CACHE_VERSION = 1;
	public static final int DECOR_TREE = 0, DECOR_HOUSE = 1, DECOR_RUIN = 2, DECOR_SMALL = 3;
	public static final String[] SKILLS = {"Сила", "Ловкость", "Выносливость", "Магия"};
	// avatar slot -> anim group for male, female (both races)
	public static final int[][] RACE_SLOTS = {{0, 0, 0}, {1, 1, 2}};
	public static final String[][] RACES = {{"Воин", "Воительница", "Сильны в ближнем бою."},
			{"Маг", "Волшебница", "Владеют стихиями."}};

	// image-pack series: code -> steps -> image keys (the last key of 990 is the hero sprite atlas)
	private static final Map<Integer, String[][]> SERIES = Map.of(
			990, new String[][] {{"bodies", "heads", "effects", "adding", "fonts"}, {"strateg"}},
			968, new String[][] {{"tiles", "water", "darktile", "decors"}},
			910, new String[][] {{"bodies"}}, 920, new String[][] {{"decors"}}, 930, new String[][] {{"tiles", "water", "darktile"}},
			940, new String[][] {{"heads"}}, 950, new String[][] {{"effects"}}, 997, new String[][] {{"adding"}});

	// reply of 1000000/sub after its ignored leading int
	static void reply(int sub, DataInputStream in, Writer w) throws IOException {
		String[][] series = SERIES.get(sub);
		if (series != null) {
			int step = 0;
			while (in.available() >= 4)
				step = in.readInt();
			if (step == 0)
				w.i(series.length);
			w.i(series[step].length);
			for (String key : series[step])
				w.s(key).blob(Art.png(key));
			return;
		}
		switch (sub) {
		case 10:
			w.i(DATA_SET_ID, MAPS_CACHE_VERSION);
			break;
		case 11:
			break;
		case 130:
			// payments on for Android (platform 2): custom (2Pay) and native (Google Play)
			w.z(true, false).i(4).z(false, false, true, false).i(4).z(false, false, true, false)
					.blob(Art.png("clanfont"));
			break;
		case 1:
			w.i(1).i(3).i(1, 2, 3).i(SKILLS.length);
			for (int k = 0; k < SKILLS.length; k++)
				w.s(SKILLS[k]).s("Навык " + SKILLS[k]).s("Сейчас: %").s("Будет: %").s("%").i(2).i(1, 1).i(k).i(1)
						.i(6).i(0, 5, 10, 15, 20, 25);
			break;
		case 3:
			constants(w);
			break;
		case 970:
			w.i(RACES.length);
			for (String[] r : RACES) {
				w.s(r[0]).s(r[1]).i(0).i(0).i(10).i(29, 21, 29, 21, 29, 21, 29, 21, 10, 10).s(r[2]).s(r[2]).z(true)
						.b(RACE_SLOTS.length);
				for (int[] slot : RACE_SLOTS)
					w.b(slot[0]).b(1).h(slot[1]).h(slot[2]);
			}
			break;
		case 971:
			in.readInt();
			if (in.readShort() == 0)
				w.h(1);
			w.h(1).blob(Art.png("strateg"));
			break;
		case 972:
			w.h(0);
			break;
		case 973:
		case 991:
			// shadow, male body, female body in the "strateg" atlas
			int[][] sprites = {{1, 100, 12, 4, 0, 56, 24, 8}, {2, 200, 16, 44, 0, 0, 64, 48}, {2, 200, 16, 44, 64, 0, 64, 48}};
			w.h(sprites.length);
			for (int[] sp : sprites) {
				if (sub == 973)
					w.h(0);
				w.b(sp[0]);
				for (int k = 1; k < sp.length; k++)
					w.h(sp[k]);
			}
			break;
		case 974:
			w.h(3).h(0).h(0).h(0).h(-1).h(1).h(1).h(1).h(-1).h(2).h(2).h(2).h(-1);
			break;
		case 995:
		case 996:
			w.i(45);
			for (int k = 0; k < 45; k++)
				w.area("adding", 0, 0, 16, 16, 1, 100, 8, 8);
			if (sub == 995)
				w.area("fonts", 0, 0, 128, 256, 1, 0).area("fonts", 128, 0, 128, 256, 1, 0);
			break;
		case 992:
		case 961:
			w.i(2).s("Волк").z(true).area("bodies", 0, 0, 32, 48, 1, 100, 0, -40, 2, 2)
					.s("Медведь").z(true).area("bodies", 32, 0, 32, 48, 1, 100, 0, -40, 2, 2);
			break;
		case 969:
		case 962:
			w.i(4);
			decor(w, true, 0x2f6f2f, 0, 0, 32, 48, 44);
			decor(w, false, 0x806040, 32, 0, 32, 48, 44);
			decor(w, false, 0x605040, 64, 0, 32, 16, 14);
			decor(w, false, 0x808080, 96, 0, 16, 16, 14);
			break;
		case 967:
		case 963:
			// 0 grass, 1 water (blocks), 23 the dark tile drawn outside the map (MapBuffer.TILE_OF_DARK_IND)
			w.i(24);
			for (int k = 0; k < 24; k++) {
				if (k == 23)
					w.area("darktile", 0, 0, TILE, TILE, 1, 100);
				else
					w.area(k == 1 ? "water" : "tiles", 0, 0, TILE, TILE, 1, 100);
				for (int b = 0; b < 4; b++)
					w.area("tiles", 0, TILE, TILE, 12, 1, 100);
				w.z(k == 1 || k == 23).i(k == 1 ? 0x3050a0 : k == 23 ? 0 : 0x4f8f3f).i(k);
			}
			break;
		case 993:
		case 964:
			w.i(1).s("Голова").area("heads", 0, 0, 16, 16, 1, 100, -8, -12);
			break;
		case 994:
		case 965:
		case 966:
			w.i(1).s("Волк").s("Серый волк").i(0);
			for (int k = 0; k < 18; k++)
				w.i(10);
			w.z(false, false, false, false);
			if (sub != 966)
				w.i(1).area("effects", 0, 0, 64, 32, 2, 200);
			w.i(1).s("Сияние").s("Светящаяся аура").i(0).i(100).i(0);
			break;
		case 71:
			w.i(20, 20, 11, 11).blob(Art.png("worldmap"));
			break;
		default:
			throw new IOException("unknown 1000000 part " + sub);
		}
	}

	private static void decor(Writer w, boolean block, int color, int x, int y, int dw, int dh, int offset) {
		w.i(-1).i(0).z(block, false).i(color).area("decors", x, y, dw, dh, 1, 100, offset, 0).z(false);
	}

	// constants (Com.LoadConstants), mostly the client's own defaults
	private static void constants(Writer w) {
		w.i(0).s("standin").z(false).s("Донаты").s("").s("");
		w.i(1).s("Ходи по карте, сражайся с монстрами, выполняй задания.").s("Об игре").s("");
		w.i(20, 400, 0);
		w.i(1).i(3).i(3, 0, 0, 1000).i(3, 36, 0, 1000).i(3, 0, 0, 1000);
		w.i(12, 8);
		w.i(15, 30, 300).s("3 у.е.");
		w.i(-10, 10, 30, 3, 15, 0);
		w.i(50, 100, 20000, 25, 15);
		w.i(2, 2, 25, 3, 12, 5);
		w.i(1, 4, 300, 7);
		w.i(3, 15, 3, 15, 10, 300);
		w.i(14).i(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
		w.i(1, 1, 1, 10, 250000, 20);
		w.i(2, 500, 1500);
		w.i(1, 10).i(12, 20).j(1800000L).j(86400000L);
		w.i(0);
		w.i(0, 50).i(0).i(5);
		w.i(1, 50).i(1, 5).i(1, 1000);
		for (int k = 0; k < 8; k++)
			w.i(3, 10, 20, 30).i(738).s("");
		w.s("").j(0).i(1, 5).i(1, 1000).i(3, 99, 85, 65).i(3, 10, 20, 30);
		w.i(1).s("1.5").i(1).s("1.5").i(1).s("1.5");
		w.i(50, 10).i(3, 8355711, 16776960, 16711680).i(3, 100, 200, 300).i(3, 100, 200, 300);
		w.i(500, 1500, 50, 3000, 100);
		w.i(0, 0, 500, 10);
		w.i(1).i(2, 0, 0);
		w.i(20, 15, 2, 2);
		w.i(1000, 1000, 500, 20, 1000, 10, 50, 1000, 10, 1000, 2, 1000, 300, 400, 500);
		w.i(12, 24, 12, 6);
		w.i(1200);
		w.i(4, 0, 9, 10, 11);
		w.i(60, 10, 1, 1000, 10).s("").j(7000).i(-5, 200);
		w.z(false, false, false, false, false, false, false, false, false);
		w.s("").i(5).j(600000).i(5, 3000);
		w.h(4).s("Общий").s("Клан").s("Личный").s("Группа");
		w.h(2).s("м").s("ж");
		w.h(2).s("В").s("М");
		w.i(20000, 900, 1500, 30);
		w.i(36, 36);
		w.i(100, 1000, 1000, 50);
	}
}
