/*
 * Static helpers shared across the engine: a global back-buffer image and screen size, a
 * frame-time and FPS counter fed once per frame, uniform random integers, and string formatting,
 * padding, splitting and percent-encoding. InitFPS also sets currentTimeMillis, which the rest of
 * the engine can read as the frame clock.
 */
package Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mystery{
	
	public static Image BuffImage;
	
	public static int scrWidth = 128, scrHeight = 128;
	public static Graphics GBuffer;

	public static Random rnd = new Random();

	/**
	 * Rejection sampling over non-negative 31-bit values: when bits - val + (n - 1) overflows to
	 * negative, bits lies in the final partial block of n, so it is redrawn and every result in
	 * 0..n-1 stays equally likely; n must be positive.
	 */
	public static int RandInt(int n) {
		int bits, val;
		do {
			bits = (rnd.nextInt() >>> 1);
			val = bits % n;
		} while (bits - val + (n - 1) < 0);
		return val;
	}

	/**
	 * Caps the frame delta at 250 ms so one long stall does not cause a huge step.
	 */
	public static void normalizeFPS() {
		if (FrameTimeI > 250)
			FrameTimeI = 250;
	}

	// FPS counter
	public static int FPS = 0, AcumFPS = 0;
	public static long LastSecTime = System.currentTimeMillis();
	private static long LastFrameTime = LastSecTime;
	public static long FrameTimeI = 100;
	/**
	 * Call once per frame: FrameTimeI becomes the milliseconds since the previous call, a clock
	 * going backwards counts as 0, and zero-length frames are not counted.
	 */
	public static void InitFPS() {
		long Tick = System.currentTimeMillis();

		if (Tick < LastFrameTime)
			Tick = LastFrameTime;

		FrameTimeI = Tick - LastFrameTime;

		currentTimeMillis = Tick;

		LastFrameTime = Tick;
		if (FrameTimeI != 0) {
			// Once a second has passed, the frames counted so far become FPS and counting
			// restarts.
			if (LastFrameTime - LastSecTime >= 1000) {
				FPS = AcumFPS;
				AcumFPS = 0;

				LastSecTime = LastFrameTime;
			}

			AcumFPS++;
		}

	}

	/**
	 * Sets only the size; drawBuffer needs BuffImage from initDoubleBuffer.
	 */
	public static void initDoubleBufferLow(int w, int h) {
		scrWidth = w;
		scrHeight = h;
	}

	public static void initDoubleBuffer(int w, int h) {
		scrWidth = w;
		scrHeight = h;
		BuffImage = Image.createImage(w, h);
		GBuffer = BuffImage.getGraphics();
		GBuffer.setColor(0x040404);
		GBuffer.fillRect(0,0,w,h);
		GBuffer.setClip(0, 0, w, h);
	}

	public static void drawBuffer(Graphics g) {
		
		g.drawImage(BuffImage, 0, 0, 0);
		
	}

	public static boolean isContainsStringInArray(String[] arr, String val) {
		for (int i = 0; i < arr.length; i++) {
			String el = arr[i];
			if(val.equals(el)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps into 0..rangeLen-1, e.g. -1 with 5 gives -1 % 5 = -1, then 4.
	 */
	public static int fixValToRange(int val, int rangeLen) {
		int i = val % rangeLen;
		return i < 0 ? i + rangeLen : i;
	}

	public static String[] cloneArray(String[] arr) {
		String[] res = new String[arr.length];
		for (int i = 0, l = arr.length; i < l; i++) {
			res[i] = arr[i];
		}
		return res;
	}
	
	public static Vector cloneVector(Vector val) {
		if(val==null)return null;
		Vector res = new Vector();
		Enumeration enu = val.elements();
		while(enu.hasMoreElements()){
			res.addElement(enu.nextElement());
		}
		return res;
	}

	public static Vector vectorFromArray(String[] arr) {
		Vector v = new Vector();
		for (int i = 0; i < arr.length; i++) {
			v.addElement(arr[i]);
		}
		return v;
	}

	/**
	 * Splits on '|', keeping empty parts: "a||b" gives a, empty, b, and "a|" gives a and empty.
	 */
	public static Vector vectorFromString(String s) {
		if (s.length() == 0)
			return new Vector();
		Vector v = new Vector();
		int si = 0;
		while (true) {
			int i = s.indexOf('|', si);
			if (i == -1)
				break;
			v.addElement(s.substring(si, i));
			si = i + 1;
		}
		v.addElement(s.substring(si));
		return v;
	}

	/**
	 * Treats the last zeroCount digits as a fraction, dropping its trailing zeros: 12345 with 2
	 * gives "123.45", 1200 with 2 gives "12", 5 with 2 gives ".05" then "0.05", and 0 gives "0".
	 */
	public static String decimalToString(long val, int zeroCount) {
		String res = "";
		boolean lessZero = false;
		if (val < 0) {
			lessZero = true;
			val = -val;
		}
		boolean wasNum = false;
		while (val > 0) {
			long r = val % 10;
			val /= 10;
			if (zeroCount > 0) {
				if (r > 0 || res.length() > 0)
					res = String.valueOf(r) + res;
				zeroCount--;
				if (zeroCount == 0 && res.length() > 0)
					res = "." + res;
			} else {
				res = String.valueOf(r) + res;
				wasNum = true;
			}
		}
		if (zeroCount > 0 && res.length() > 0)
			res = "." + fillString(res, '0', res.length() + zeroCount);
		if (wasNum == false)
			res = "0" + res;
		if (lessZero) {
			res = "-" + res;
		}
		return res;
	}

	/**
	 * Replaces only the first repChar in the template.
	 */
	public static String processTemplate(Object template, String arg,
			char repChar) {
		String t = template.toString();
		int p = t.indexOf(repChar);
		if (p >= 0) {
			t = t.substring(0, p) + arg + t.substring(p + 1);
		}
		return t;
	}

	public static String processTemplate(Object template, int arg) {
		return processTemplate(template, Integer.toString(arg), '%');
	}

	public static String stringFormat(String text, String par, char repChar) {
		return processTemplate(text, par, repChar);
	}

	public static String stringFormat(String text, String par) {
		return processTemplate(text, par, '%');
	}

	/**
	 * Each argument fills the next remaining '%' in order.
	 */
	public static String stringFormat(String text, String[] argv) {
		for (int i = 0; i < argv.length; i++) {
			text = processTemplate(text, argv[i], '%');
		}
		return text;
	}
	
	public static String stringFormat(String text, char repChar, String[] argv) {
		for (int i = 0; i < argv.length; i++) {
			text = processTemplate(text, argv[i], repChar);
		}
		return text;
	}

	public static String stringReplace(String text, char find, String repl) {
		int i = 0;
		while (true) {
			i = text.indexOf(find, i);
			if (i < 0)
				break;
			text = text.substring(0, i) + repl + text.substring(i + 1);
			// Searching resumes after the inserted text, so repl is never scanned again.
			i += repl.length();
		}
		return text;
	}

	public static String stringReplace(String text, String find,
			String repl) {
		int i = 0;
		while (true) {
			i = text.indexOf(find, i);
			if (i < 0)
				break;
			text = text.substring(0, i) + repl
					+ text.substring(find.length() + i);
			i += repl.length();
		}
		return text;
	}

	/**
	 * Splits val by a power-of-ten divider: 1234/100 gives "12.34", 1205/100 gives "12.05",
	 * 1250/100 gives "12.5", and -5/100 gives "-0.05", since integer division loses the sign.
	 */
	public static String floatToString(int val, int signesDivider) {
		StringBuffer res = new StringBuffer((val < 0 && val / signesDivider == 0 ? "-" : "") + String.valueOf(val / signesDivider));
		int m = Math.abs(val) % signesDivider;
		if (m > 0) {
			String ms = String.valueOf(m);
			int redCount = 0;
			while (ms.charAt(ms.length() - 1 - redCount) == '0') {
				redCount++;
			}
			if (redCount > 0)
				ms = ms.substring(0, ms.length() - redCount);
			res.append(".").append(
					fillString(ms, '0', String.valueOf(signesDivider).length()
							- 1 - redCount));
		}
		return res.toString();
	}

	/**
	 * 3725000 ms gives ts 3725, s 5, h 1, m (125 - 5)/60 = 2, so "1ч 2м 5с"; zero hours and
	 * minutes are left out.
	 */
	public static String milisecondsToTime(long ms) {
		int ts = (int) ms/1000;
		int s = ts%60;
		int h = ts/3600;
		int m = (ts%3600 - s)/60;
		return (h!=0?h+"ч ":"") + (m!=0?m+"м ":"") + s + "с";
	}

	/**
	 * Left-pads with fillChar up to reqLength; longer text is returned unchanged.
	 */
	public static String fillString(String text, char fillChar, int reqLength) {
		int count = reqLength - text.length();
		if (count > 0) {
			StringBuffer sb = new StringBuffer(count);
			for (int i = 0; i < count; i++) {
				sb.append(fillChar);
			}
			sb.append(text);
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Every byte becomes % and two lowercase hex digits.
	 */
	public static String encodeURL(byte[] bytes) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			sb.append("%");
			if (b < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}

	/**
	 * Encodes the modified UTF-8 from writeUTF: a space becomes %20, other ASCII bytes pass
	 * unchanged, and the lead byte decides whether two or three bytes are percent-encoded.
	 */
	public static String encodeURL(String s) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);
		
		String ret = "";
		dOut.writeUTF(s);
		ByteArrayInputStream bIn = new ByteArrayInputStream(bOut
				.toByteArray());
		// skip the two-byte length written by writeUTF
		bIn.read();
		bIn.read();

		for (int c = bIn.read(); c >= 0; c = bIn.read()) {
			if (c == 0x20) {
				ret += "%20";
			} else if (c <= 0x7f) {
				ret += (char) c;
			} else if (c < 0x80) {
				ret = appendHex(c, ret);
			} else if (c < 0xe0) {
				ret = appendHex(c, ret);
				ret = appendHex(bIn.read(), ret);
			} else if (c < 0xf0) {
				ret = appendHex(c, ret);
				ret = appendHex(bIn.read(), ret);
				ret = appendHex(bIn.read(), ret);
			}
		}
		return ret;
	}

	private static String appendHex(int arg0, String buff) {
		buff += "%";
		if (arg0 < 0x10) {
			buff += "0";
		}
		return buff + Integer.toHexString(arg0);
	}
		
	public static int getHeightForElementsWithSpacing(int elsCount, int elSize, int spaceSize){
		// Gaps only between elements: 3 elements of 10 with spacing 2 gives 36 - 2 = 34.
		return ((elSize+spaceSize) * elsCount) - (elsCount<=1?0:spaceSize);
	}
	
	public static long currentTimeMillis;
	
	public static long sqr(final long a){
		return a*a;
	}
	
}
