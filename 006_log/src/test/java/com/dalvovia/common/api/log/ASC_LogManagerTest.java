/*
 * Captures console output in a buffer and checks that ASC_LogManager and its helpers write through
 * log4j: the demo main methods, the holding back of frequently repeated exceptions, and the
 * isBlocked rule behind it. Each test swaps System.out for the buffer before it runs and restores
 * both standard streams after, since the print-stream main redirects them.
 */
package com.dalvovia.common.api.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ASC_LogManagerTest {
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream out, err;

	// log4j's console appender keeps the stream that is System.out when a properties file of the
	// part folder (tests run there) is read, here the buffer above.
	@Before
	public void captureConsole() {
		out = System.out;
		err = System.err;
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(out);
		System.setErr(err);
	}

	/**
	 * Counts occurrences of part in text; the -1 limit keeps trailing empty pieces, so "a|b|"
	 * split on "|" gives three pieces and a count of 2.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void testLoggingMainLogsThroughLog4j() {
		TestLogging.main(new String[0]); // reads application.properties
		assertTrue(console.toString().contains("ERROR [com.dalvovia.common.api.log.TestLogging] this is exception"));
		assertTrue(console.toString().contains("java.lang.Exception"));
	}

	@Test
	public void mainRoutesSystemOutAndErrIntoGatewayLogger() throws Exception {
		ASC_Log4JPrintStream.main(new String[0]);
		String log = console.toString();
		assertTrue(log.contains("INFO  [com.dalvovia.adss.gateway.service] Now this will be write in the File"));
		assertTrue(log.contains("INFO  [com.dalvovia.adss.gateway.service] java.lang.ClassCastException")); // via System.err
	}

	@Test
	public void logExceptionHoldsBackFrequentRepeats() {
		// Re-reads the settings while System.out is this test's buffer, so the console appender
		// writes where the counts below look.
		ASC_LogManager.initialize("log.properties");
		ASC_LogManager logManager = new ASC_LogManager("repeats");
		for (int i = 0; i < 13; i++) {
			logManager.logException("same failure", new IllegalStateException("boom"));
		}
		String log = console.toString();
		// Of 13 identical calls, the first 11 print a full stack trace and the last 2 only the
		// short blocked line.
		assertEquals(11, count(log, "java.lang.IllegalStateException: boom"));
		assertEquals(2, count(log, "same failure (too frequent exception, stack trace blocked)"));
		logManager.logException("assertion failed", new AssertionError("check")); // an Error is logged too
		assertTrue(console.toString().contains("java.lang.AssertionError: check"));
	}

	@Test
	public void isBlockedEndsOnPauseOrChange() {
		ASC_LogManager logManager = new ASC_LogManager("rules");
		Exception ex = new Exception();
		long t = 0;
		// Eleven repeats 100 ms apart are all let through.
		for (int i = 0; i < 11; i++) {
			assertFalse(logManager.isBlocked("m", ex, new Date(t += 100)));
		}
		// The twelfth, 1000 ms later, is blocked.
		assertTrue(logManager.isBlocked("m", ex, new Date(t += 1000)));
		assertTrue(logManager.isBlocked("m", ex, new Date(t += 1000))); // each blocked call moves the gap on
		// A gap of 1001 ms, just over 1000, ends the block.
		assertFalse(logManager.isBlocked("m", ex, new Date(t += 1001)));
		for (int i = 0; i < 9; i++) {
			assertFalse(logManager.isBlocked("m", ex, new Date(t += 10)));
		}
		// After the reset call and nine quick repeats, the next repeat is blocked again.
		assertTrue(logManager.isBlocked("m", ex, new Date(t += 10)));
		// A different message, a new exception object or a null message is not blocked.
		assertFalse(logManager.isBlocked("other", ex, new Date(t += 10)));
		assertFalse(logManager.isBlocked("other", new Exception(), new Date(t += 10)));
		assertFalse(logManager.isBlocked(null, ex, new Date(t += 10)));
	}
}
