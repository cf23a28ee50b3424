/*
 * Each test marks the output copy kept by TestDaemon, runs one entry point and checks the lines
 * printed after the mark, and the daemon starts once for the class.
 */
package debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.torrebex.ubs.casa.boap.TestDaemon;
import fr.torrebex.ubs.casa.boap.objects.Message;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class DebugTest {

	@BeforeClass
	public static void capture() throws Exception {
		TestDaemon.start();
	}

	@Test
	public void debugPrintsFourFreshTokens() {
		int mark = TestDaemon.mark();
		Debug.main(new String[0]);
		String[] lines = TestDaemon.since(mark);
		assertEquals(4, lines.length);
		for (String line : lines) {
			// Each line must be one to eight space-prefixed uppercase hex bytes, and the count
			// below requires all four lines to differ.
			assertTrue(line, line.matches("( [0-9A-F]{2}){1,8}"));
		}
		assertEquals(4, Arrays.stream(lines).distinct().count());
	}

	@Test
	public void messageMainPrintsTheGetWithoutThenWithEveryOption() {
		int mark = TestDaemon.mark();
		Message.main(new String[0]);
		String[] lines = TestDaemon.since(mark);
		assertEquals(2, lines.length);
		// The first line is the GET without options, and the second must hold every option text
		// listed below.
		assertTrue(lines[0], lines[0].contains("Header(NON, tlk:4, GET, mid:123)") && lines[0].contains("Options()"));
		for (String option : new String[] { "If-Match(010203050608-0102000000-)", "If-None-Match(true)",
				"ETag(1225127-12027-)", "Content-Format(TEXT_PLAIN)", "Accept(APP_OCTET_STREAM)", "Max-Age(3600)",
				"Uri-Query(query1-query2-)", "Location-Path(path1to location-", "Size1(55600)" }) {
			assertTrue(option, lines[1].contains(option));
		}
	}

	@Test
	public void runnyFallsAsleepUntilInterrupted() throws Exception {
		int mark = TestDaemon.mark();
		Runny runny = new Runny();
		runny.start();
		// await polls for up to 5 s, so the interrupt is sent only after the sleep line has been
		// printed.
		TestDaemon.await(mark, "I'm 0 and I just fell asleep!");
		runny.interrupt();
		TestDaemon.await(mark, "Runny stop to run!");
	}
}
