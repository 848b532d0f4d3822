/*
 * Sets up log4j once from the part's log.properties while System.out is a static buffer, then
 * checks through that buffer how ASC_LogManager logs: levels, named loggers, a properties-based
 * re-initialize with a file appender, the print-stream redirect, held-back exception repeats,
 * audit events and the isBlocked rule. The buffer is shared by all tests and never cleared, so
 * assertions search for their own text instead of comparing the whole output.
 */
package com.dalvovia.common.api.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class ASC_LogManagerTest {
	/**
	 * Static so the console appender built in the class setup keeps writing here for every test.
	 */
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	// The part's own log.properties (tests run in the part folder); its console appender keeps
	// the stream that is System.out while it is read, here the buffer above.
	@BeforeClass
	public static void initialize() {
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			ASC_LogManager.initialize("log.properties");
		} finally {
			// Put back in finally so a failing initialize does not leave System.out on the buffer.
			System.setOut(out);
		}
	}

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void logsThroughLog4j() {
		// A logger made from a class is named by its fully qualified class name, as the expected
		// line shows.
		new ASC_LogManager(ASC_LogManagerTest.class).logInfo("info line");
		new ASC_LogManager("named").logDebug("debug line");
		assertTrue(console.toString().contains("INFO  [com.dalvovia.common.api.log.ASC_LogManagerTest] info line"));
		assertFalse(console.toString().contains("debug line")); // root level is info
	}

	// The part's settings plus a File appender, handed in as Properties; the logger is made first.
	@Test
	public void initializeWithPropertiesAddsFileAppender() throws Exception {
		ASC_LogManager logManager = new ASC_LogManager("props");
		File file = File.createTempFile("asc-log", ".log");
		Properties properties = new Properties();
		// Starts from the part's own settings so the console appender and root level stay as
		// before.
		try (FileInputStream in = new FileInputStream("log.properties")) {
			properties.load(in);
		}
		// Keys in log4j 2 properties form: a File appender named FILE writing level and message,
		// attached to the root logger.
		properties.setProperty("appender.file.type", "File");
		properties.setProperty("appender.file.name", "FILE");
		properties.setProperty("appender.file.fileName", file.getPath());
		properties.setProperty("appender.file.layout.type", "PatternLayout");
		properties.setProperty("appender.file.layout.pattern", "%p %m%n");
		properties.setProperty("rootLogger.appenderRef.file.ref", "FILE");
		PrintStream out = System.out;
		// initialize rebuilds the console appender too, so System.out is swapped again to keep it
		// on the buffer.
		System.setOut(new PrintStream(console, true));
		try {
			ASC_LogManager.initialize(properties);
		} finally {
			System.setOut(out);
		}
		// The logger made before re-initializing is expected to use the new file appender.
		logManager.logWarning("to the file");
		assertEquals("WARN to the file\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void mainRoutesSystemOutAndErrIntoGatewayLogger() throws Exception {
		// Saved so they can be put back after main redirects them.
		PrintStream out = System.out, err = System.err;
		try {
			ASC_Log4JPrintStream.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String log = console.toString();
		assertTrue(log.contains("INFO  [com.dalvovia.adss.gateway.service] Now this will be write in the File"));
		assertTrue(log.contains("INFO  [com.dalvovia.adss.gateway.service] java.lang.ClassCastException")); // via System.err
	}

	@Test
	public void logExceptionHoldsBackFrequentRepeats() {
		ASC_LogManager logManager = new ASC_LogManager("repeats");
		for (int i = 0; i < 13; i++) {
			logManager.logException("same failure", new IllegalStateException("boom"));
		}
		String log = console.toString();
		// Of 13 identical calls, 11 give a full trace and the last 2 only the short blocked line.
		assertEquals(11, count(log, "java.lang.IllegalStateException: boom"));
		assertEquals(2, count(log, "same failure (too frequent exception, stack trace blocked)"));
	}

	@Test
	public void auditEventWithThrowableWithoutMessage() {
		Map<String, String> event = new HashMap<>();
		// The bracketed placeholders are filled from the throwable's message and from the argument
		// array.
		event.put("message", "signing failed: [failure_description] for [argument]");
		ASC_LogManager.setAuditEvents(Collections.singletonMap("SIGN", event));
		new ASC_LogManager("audit").logAuditEvent("SIGN", new NullPointerException(), new String[] {"alice"});
		// The NullPointerException has a null message, so its placeholder is expected to become
		// empty, leaving a double space after the colon.
		assertTrue(console.toString().contains("SIGN - signing failed:  for alice"));
	}

	@Test
	public void isBlockedEndsOnPauseOrChange() {
		ASC_LogManager logManager = new ASC_LogManager("rules");
		Exception ex = new Exception();
		long t = 0;
		// Eleven repeats 100 ms apart pass, the twelfth after 1000 ms is blocked, a 1001 ms pause
		// resets, and after the reset call and nine quick repeats the next is blocked again.
		for (int i = 0; i < 11; i++) {
			assertFalse(logManager.isBlocked("m", ex, new Date(t += 100)));
		}
		assertTrue(logManager.isBlocked("m", ex, new Date(t += 1000)));
		assertTrue(logManager.isBlocked("m", ex, new Date(t += 1000))); // each blocked call moves the gap on
		assertFalse(logManager.isBlocked("m", ex, new Date(t += 1001)));
		for (int i = 0; i < 9; i++) {
			assertFalse(logManager.isBlocked("m", ex, new Date(t += 10)));
		}
		assertTrue(logManager.isBlocked("m", ex, new Date(t += 10)));
		// A different message, a new exception object or a null message is not blocked.
		assertFalse(logManager.isBlocked("other", ex, new Date(t += 10)));
		assertFalse(logManager.isBlocked("other", new Exception(), new Date(t += 10)));
		assertFalse(logManager.isBlocked(null, ex, new Date(t += 10)));
	}
}
