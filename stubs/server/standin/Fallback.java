// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// The minimal valid replies of protocol.md §3 for requests the stand-in does not serve for real yet
// (menus then show empty lists or "failure" texts and keep working). Registered first: the real
// handlers registered after them take their place. Tokens: iN int, zN bool (0/1), jN long, u empty utf,
// B empty BLOCK, PN BLOCK with the player state event -66 = N.
package standin;

final class Fallback {
	private static final String[] REPLIES = {
			"4630000 i4630002", "5500000 i5500001 i0", "1452000 i1452001", "1458000 i1458001 B", "1459000 i1459001",
			"4520000 i4520001 i0", "4540000 i4540001 i0", "4560000 i4560001 i0", "4570000 i4570001 i0",
			"4550000 i4550001", "4551000 i4551001", "1392000 i1392008", "1321000 i1321002", "1323000 i1323002",
			"1390000 i1390002", "1600000 i1600002 i-1 i-1 P0", "4623000 i4623001 i0", "4620000 i4620002",
			"4622000 i4622002", "1394000 i1394001 i0", "1393000 i1393001 B", "4141020 i4141021 u B",
			"1402000 i1402001 B", "1454000 i1454001", "1456000 i1456001 B", "1457000 i1457001 B",
			"1457200 i1457201 B", "4675000 i4675001 B", "6200000 i6200001 B", "6201000 i6201001 B",
			"6300000 i6300001 B", "7810000 i7810001 i0", "4650000 i4650001 B", "4410000 i4410001 z0",
			"6400000 i6400001 i0", "8210000 i8210001 i0", "8220000 i8220001 u u i0", "4480010 i4480011 B",
			"4460000 i4460001 B", "4440000 i4440001 i0", "4470000 i4470001 i0", "6500000 i6500001 u i0",
			"4430000 i4430001 B", "4490030 i4490031 z0 z0 z0 z0 z0 z0 z0 z0 u u u", "4490040 i4490042",
			"4490010 i4490011", "4480000 i4480001 B", "4402000 i4402001 B", "4450000 i4450001 B",
			"4404000 i4404001 B", "4405000 i4405001 B", "4490000 i4490001 B", "7900000 i7900001",
			"7920000 i7920001", "7930000 i7930001", "7940000 i7940001 i0", "4360010 i4360012",
			"4360020 i4360021 B", "4360030 i4360031 B", "4360040 i4360043 B", "4360050 i4360051 B",
			"3110000 i3110001 i0", "3110100 i3110101 i0", "3110300 i3110301 i0", "3110200 i3110201 u u u",
			"3110500 i3110501 B", "3110600 i3110601 B", "4200000 i4200001 u i0"};

	static void register(GameServer s) {
		for (String r : REPLIES) {
			String[] t = r.split(" ");
			s.on(Integer.parseInt(t[0]), (ss, in, w) -> {
				for (int k = 1; k < t.length; k++) {
					String v = t[k].substring(1);
					switch (t[k].charAt(0)) {
					case 'i':
						w.i(Integer.parseInt(v));
						break;
					case 'z':
						w.z(v.equals("1"));
						break;
					case 'j':
						w.j(Long.parseLong(v));
						break;
					case 'u':
						w.s("");
						break;
					case 'B':
						w.block(ss);
						break;
					case 'P':
						w.block(ss, Writer.ev(-66).b(Integer.parseInt(v)).bytes());
						break;
					}
				}
			});
		}
	}
}
