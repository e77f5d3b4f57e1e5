// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// The art the stand-in sends: placeholder PNG images it makes itself, one colour each, with each part that
// the client cuts out as a different thing (GameData's areas and sprites) in a colour of its own, and the
// font sheets as a block for every glyph but the first (the space).
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Art {
	// key -> {width, height, ARGB colour, then x, y, width, height, ARGB colour of each part}
	private static final Map<String, int[]> IMAGES = new HashMap<>();
	// key -> {width, height, cell, ARGB colour of the glyph blocks}
	private static final Map<String, int[]> FONTS = new HashMap<>();
	private static final Map<String, byte[]> CACHE = new HashMap<>();

	static {
		// shadow, male body, female body (GameData's sprites 973)
		IMAGES.put("strateg", new int[] {128, 64, 0xff8c6a46, 0, 56, 24, 8, 0xff302418, 0, 0, 64, 48, 0xff3c64b4,
				64, 0, 64, 48, 0xffb43c64});
		// wolf, bear
		IMAGES.put("bodies", new int[] {64, 64, 0xff707070, 32, 0, 32, 48, 0xff6a4a2a});
		IMAGES.put("heads", new int[] {32, 16, 0xff909090});
		// tree, house, ruin, stone: the colours GameData gives them
		IMAGES.put("decors", new int[] {128, 64, 0xff2f6f2f, 32, 0, 32, 48, 0xff806040, 64, 0, 32, 16, 0xff605040,
				96, 0, 16, 16, 0xff808080});
		IMAGES.put("tiles", new int[] {128, 64, 0xff4f8f3f});
		IMAGES.put("water", new int[] {64, 64, 0xff3050a0});
		IMAGES.put("darktile", new int[] {64, 64, 0xff000000});
		IMAGES.put("effects", new int[] {64, 32, 0x80ffff80});
		IMAGES.put("adding", new int[] {32, 16, 0xffc0c040});
		FONTS.put("fonts", new int[] {256, 256, 8, 0xffffffff});
		FONTS.put("clanfont", new int[] {128, 256, 8, 0xffff8c00});
		IMAGES.put("worldmap", new int[] {256, 256, 0xff6f8f5f});
	}

	public static synchronized byte[] png(String key) {
		return CACHE.computeIfAbsent(key, k -> {
			int[] d = IMAGES.get(k);
			if (d == null)
				return font(FONTS.get(k));
			int[] px = new int[d[0] * d[1]];
			Arrays.fill(px, d[2]);
			for (int p = 3; p < d.length; p += 5)
				fill(px, d[0], d[p], d[p + 1], d[p + 2], d[p + 3], d[p + 4]);
			return png(d[0], d[1], px);
		});
	}

	// a sheet of cell x cell glyphs, each a block with free pixels around it
	private static byte[] font(int[] d) {
		int[] px = new int[d[0] * d[1]];
		for (int y = 0; y < d[1]; y += d[2])
			for (int x = y == 0 ? d[2] : 0; x < d[0]; x += d[2])
				fill(px, d[0], x, y + 1, d[2] - 2, d[2] - 2, d[3]);
		return png(d[0], d[1], px);
	}

	private static void fill(int[] px, int w, int x, int y, int fw, int fh, int argb) {
		for (int j = y; j < y + fh; j++)
			Arrays.fill(px, j * w + x, j * w + x + fw, argb);
	}

	// w x h RGBA image of one colour
	public static byte[] png(int w, int h, int argb) {
		int[] px = new int[w * h];
		Arrays.fill(px, argb);
		return png(w, h, px);
	}

	// w x h RGBA image of the ARGB pixels px, row by row
	private static byte[] png(int w, int h, int[] px) {
		byte[] raw = new byte[h * (w * 4 + 1)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				int argb = px[y * w + x];
				raw[p++] = (byte) (argb >> 16);
				raw[p++] = (byte) (argb >> 8);
				raw[p++] = (byte) argb;
				raw[p++] = (byte) (argb >>> 24);
			}
		}
		Deflater z = new Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!z.finished())
			idat.write(buf, 0, z.deflate(buf));
		z.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 6, 0, 0, 0}).array());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes());
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
