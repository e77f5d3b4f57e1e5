package Engine;

// Adler-32 checksum (RFC 1950)
public class Adler32 {
	private static final int BASE = 65521;
	// largest n such that 255n(n+1)/2 + (n+1)(BASE-1) fits in 32 bits
	private static final int NMAX = 5552;

	private long a = 1, b = 0;

	public void update(byte[] data) {
		update(data, 0, data.length);
	}

	public void update(byte[] data, int off, int len) {
		while (len > 0) {
			int n = len < NMAX ? len : NMAX;
			len -= n;
			while (n-- > 0) {
				a += data[off++] & 0xff;
				b += a;
			}
			a %= BASE;
			b %= BASE;
		}
	}

	public long getValue() {
		return (b << 16) | a;
	}
}
