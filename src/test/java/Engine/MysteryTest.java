/*
 * Checks that Mystery's fixed-point strings keep leading zeros and the sign, and that
 * stringReplace ends when the replacement holds the search.
 */
package Engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MysteryTest {
	@Test
	public void fractionsKeepTheirPointAndSign() {
		assertEquals("0.005", Mystery.decimalToString(5, 3));
		assertEquals("1.5", Mystery.decimalToString(1500, 3));
		assertEquals("-0.5", Mystery.floatToString(-500, 1000));
	}

	/**
	 * The timeout fails the test if replacing loops on its own output.
	 */
	@Test(timeout = 5000)
	public void replacingWithTextThatHoldsTheSearchEnds() {
		assertEquals("a%%b", Mystery.stringReplace("a%b", '%', "%%"));
		assertEquals("x%now%now", Mystery.stringReplace("x%now", "%now", "%now%now"));
	}
}
