// Stand-in for the game server (not the real server), for running the client's jobs in tests.
// The art the stand-in sends: blank PNG images it makes itself (one colour each, or fully transparent).
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Art {
	// key -> {width, height, ARGB colour}
	private static final Map<String, int[]> IMAGES = new HashMap<>();
	private static final Map<String, byte[]> CACHE = new HashMap<>();

	static {
		IMAGES.put("strateg", new int[] {128, 64, 0xff8c6a46});
		IMAGES.put("bodies", new int[] {64, 64, 0xff707070});
		IMAGES.put("heads", new int[] {32, 16, 0xff909090});
		IMAGES.put("decors", new int[] {128, 64, 0xff2f6f2f});
		IMAGES.put("tiles", new int[] {128, 64, 0xff4f8f3f});
		IMAGES.put("water", new int[] {64, 64, 0xff3050a0});
		IMAGES.put("darktile", new int[] {64, 64, 0xff000000});
		IMAGES.put("effects", new int[] {64, 32, 0x80ffff80});
		IMAGES.put("adding", new int[] {32, 16, 0xffc0c040});
		IMAGES.put("fonts", new int[] {256, 256, 0});
		IMAGES.put("clanfont", new int[] {128, 256, 0});
		IMAGES.put("worldmap", new int[] {256, 256, 0xff6f8f5f});
	}

	public static synchronized byte[] png(String key) {
		return CACHE.computeIfAbsent(key, k -> {
			int[] d = IMAGES.get(k);
			return png(d[0], d[1], d[2]);
		});
	}

	// w x h RGBA image of one colour
	public static byte[] png(int w, int h, int argb) {
		byte[] raw = new byte[h * (w * 4 + 1)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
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
