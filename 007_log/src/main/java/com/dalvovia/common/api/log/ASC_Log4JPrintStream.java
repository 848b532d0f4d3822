/*
 * Sends println output to a logger: println of a String or Object becomes an info message on an
 * ASC_LogManager named at construction ("SystemOutAndErr" by default), so those lines never reach
 * the wrapped stream. The main method loads logging settings, then installs one instance as both
 * System.out and System.err.
 */
package com.dalvovia.common.api.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class ASC_Log4JPrintStream extends java.io.PrintStream {
	private ASC_LogManager logManager = null;

	public ASC_Log4JPrintStream(OutputStream out) {
		super(out);
		logManager = new ASC_LogManager("SystemOutAndErr");
	}

	public ASC_Log4JPrintStream(OutputStream out, String name) {
		super(out);
		logManager = new ASC_LogManager(name);
	}

	@Override
	public void println(String s) {
		logManager.logInfo(s);
	}

	@Override
	public void println(Object o) {
		try {
			// A null object becomes the text "null", as PrintStream itself prints it.
			logManager.logInfo(o == null ? "null" : o.toString());
		} catch (ClassCastException e) {
			throw e;
		}
	}

	public static void main(final String[] args) throws Exception {
		try {
			ASC_LogManager.initialize("log.properties");
			// this is how you would use this class,
			// create an instance and assign it to system.out
			// to start writing system.out data into the file.
			ASC_Log4JPrintStream stream = new ASC_Log4JPrintStream(new ByteArrayOutputStream(), "com.dalvovia.adss.gateway.service");
			System.setOut(stream);
			System.setErr(stream);
			System.out.println("Now this will be write in the File");

			// The thrown exception lands in the catch below, whose output also goes to the logger.
			throw new ClassCastException();
		} catch (Exception e) {
			System.out.println("Exception Occur...");
			e.printStackTrace();
		}
	}

}
