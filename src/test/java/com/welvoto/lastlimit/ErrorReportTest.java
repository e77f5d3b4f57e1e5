package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;

/** J46: an error report reaches the stand-in on port 54001 */
@RunWith(PortTestRunner.class)
public class ErrorReportTest {
	@Test
	public void reportArrives() {
		Player p = Player.toFirstMenu();
		Com.SendMistace("Error in test report", true, false, new RuntimeException("boom"));
		// A report counts if any entry contains the text. The wait is up to 20 s, because the
		// report arrives asynchronously.
		assertTrue(p.waitFor(() -> Player.server().reports.stream().anyMatch(r -> r.contains("Error in test report")), 20000));
	}
}
