// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// Paid services: crystals spent on gold, skills reset, premium, protection, bag, race, gender, pet name (J42); SMS payments
// (1454000, the tariffs 7810000, the map's SMS text and number in 1200000/19) (J43); payments switched on for Android
// in the static data 1000000/130 (J40, J41), the map's SMS text and number in map part 19 (GameData, Writer).
// The purchase verification host FrameWork names (billing.example) has no stand-in: the check stays in force.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PaidHandlers {
	// the prices GameData.constants sends: gold (per crystal), skills, premium, protection, bag place, race, gender, pet name
	static final int GOLD_PER_CRYSTAL = 300, SKILLS = 30, PREMIUM = 10, PROTECTION = 12, BAG = 20, RACE = 15, GENDER = 50, RENAME = 1;
	static final long PREMIUM_MS = 1800000L, PROTECTION_MS = 86400000L;
	// the premium SMS of every map: text and number
	public static final String SMS_TEXT = "ll 1000", SMS_NUMBER = "7132";
	// hero id -> bag places bought; names of the heroes whose SMS payment came (1454000)
	public static final Map<Integer, Integer> bags = new ConcurrentHashMap<>();
	public static final List<String> smsPaid = Collections.synchronizedList(new ArrayList<>());

	public static void register(GameServer s) {
		s.on(1456000, (ss, in, w) -> {
			int n = in.readInt();
			if (pay(ss, w, 1456002, n))
				w.i(1456001).block(ss, crystals(ss.hero), Writer.ev(-117).i(ss.hero.gold += n * GOLD_PER_CRYSTAL).bytes());
		});
		s.on(1457000, (ss, in, w) -> {
			in.readInt();
			if (!pay(ss, w, 1457002, SKILLS))
				return;
			Hero h = ss.hero;
			Writer sk = Writer.ev(-109).b(h.skills.length);
			for (int k = 0; k < h.skills.length; k++) {
				h.skillPoints += h.skills[k];
				h.skills[k] = 0;
				sk.h(0);
			}
			w.i(1457001).block(ss, crystals(h), Writer.ev(-115).h(h.skillPoints).bytes(), sk.bytes());
		});
		s.on(6200000, (ss, in, w) -> {
			int n = in.readInt(), type = in.readByte();
			if (pay(ss, w, 6200002, n * PREMIUM))
				w.i(6200001).block(ss, crystals(ss.hero), Writer.ev(-103).b(type).bytes(), Writer.ev(-102).j(n * PREMIUM_MS).bytes());
		});
		s.on(6201000, (ss, in, w) -> {
			int n = in.readInt();
			if (pay(ss, w, 6201002, n * PROTECTION))
				w.i(6201001).block(ss, crystals(ss.hero), Writer.ev(-101).z(true).bytes(), Writer.ev(-100).j(n * PROTECTION_MS).bytes());
		});
		s.on(6300000, (ss, in, w) -> {
			int n = in.readInt();
			if (pay(ss, w, 6300002, n * BAG))
				w.i(6300001).block(ss, crystals(ss.hero), Writer.ev(-99).i(bags.merge(ss.hero.id, n, Integer::sum)).bytes());
		});
		s.on(1457200, (ss, in, w) -> {
			int race = in.readInt();
			if (pay(ss, w, 1457202, RACE))
				w.i(1457201).block(ss, crystals(ss.hero), Writer.ev(-119).b(ss.hero.race = race).bytes());
		});
		s.on(4675000, (ss, in, w) -> {
			int gender = in.readByte();
			if (pay(ss, w, 4675002, GENDER))
				w.i(4675001).block(ss, crystals(ss.hero), Writer.ev(-104).b(ss.hero.gender = gender).bytes());
		});
		s.on(4650000, (ss, in, w) -> {
			in.readUTF();
			if (pay(ss, w, 4650002, RENAME))
				w.i(4650001).block(ss, crystals(ss.hero));
		});
		s.on(1454000, (ss, in, w) -> {
			smsPaid.add(ss.hero.name);
			w.i(1454001);
		});
		s.on(7810000, (ss, in, w) -> {
			in.readInt();
			w.i(7810001).i(1).s("Россия").i(3).s(SMS_NUMBER).s("ll").s("Стоимость смс 3 у.е.").i(15);
		});
	}

	// takes the price from the hero's crystals, or answers "not enough" with the refusal id
	private static boolean pay(Session s, Writer w, int refusal, int price) {
		synchronized (s.hero) {
			if (s.hero.crystals < price) {
				w.i(refusal);
				return false;
			}
			s.hero.crystals -= price;
			return true;
		}
	}

	private static byte[] crystals(Hero h) {
		return Writer.ev(-113).i(h.crystals).bytes();
	}

	// the hero gets crystals; an online hero sees them in its next BLOCK
	public static void give(World world, Hero h, int crystals) {
		synchronized (h) {
			h.crystals += crystals;
		}
		Session s = world.online.get(h.name);
		if (s != null)
			s.push(crystals(h));
	}

	// a hero event (key -125) for the hero's next BLOCK: 1000 new level, 1002 float text, 1010 notice, 1011 ban
	public static void heroEvent(World world, Hero h, int type, byte[] payload) {
		world.online.get(h.name).push(Writer.ev(-125).i(type).raw(payload).bytes());
	}
}
