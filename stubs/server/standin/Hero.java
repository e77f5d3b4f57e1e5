// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// A hero with its account (name, password, e-mail) as the stand-in's world keeps it.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Hero {
	public final int id;
	public final String name;
	public String password, email;
	public int race, gender, level = 1, gold = 100, exp, crystals, skillPoints, life = 100, walkSpeed = 10;
	public int map, x, y, dir;
	public String about = "";
	public final int[] settings = {0, 0, 0, 0, 2, 1, 3, 0, 0}; // 1458000: 0-2 refuse trades/fights/party, 4 GUI, 5 minimap, 6 compass, 7 repair, 8 chat flow
	// a resident is always on its map, whether its account is logged in or not
	public boolean resident;
	public final short[] skills = new short[GameData.SKILLS.length];
	// done quests: {key, inMap, questerInd, questInd}
	public final List<String[]> done = new ArrayList<>();
	World world;

	public Hero(int id, String name, String password, String email, int race, int gender) {
		this.id = id;
		this.name = name;
		this.password = password;
		this.email = email;
		this.race = race;
		this.gender = gender;
	}

	public String mapId() {
		return world.maps.get(map).id;
	}

	// the race's default look for the hero's gender (StrategRace.getStrategGraphic)
	public short[] look() {
		short[] s = new short[17];
		java.util.Arrays.fill(s, (short) -1);
		int[][] slots = GameData.RACE_SLOTS;
		for (int[] slot : slots)
			s[slot[0]] = (short) slot[1 + gender];
		return s;
	}
}
