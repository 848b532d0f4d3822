/*
 * Wraps a Log4j logger so callers log by level, and falls back to plain print streams when no
 * logger is set, putting a bracketed level prefix on each line. Static initialize methods
 * configure Log4j from a file location, a builder or a Properties object, and they print failures
 * instead of throwing. Audit events are looked up by name in a static table that every instance
 * shares. Their templates are filled from arguments or named parameters and logged at the level
 * the table gives. logException throttles repeated exceptions per instance through isBlocked,
 * which keeps the last message, exception and time as mutable state.
 */
package com.dalvovia.common.api.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.properties.PropertiesConfiguration;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationBuilder;

/**
 * <p/>
 * Log Manager is uses for providing logging functionality in the application.
 * It provides methods for specific log level. 
 *
 */
@SuppressWarnings("rawtypes")
public class ASC_LogManager implements Serializable {
	private static final long serialVersionUID = 486590303952450226L;
	
	/**
	 * When this is null, every log method prints to out or err instead; the no-argument and
	 * PrintStream constructors leave it null.
	 */
	private Logger logger; 
	/**
	 * These fields hold throttling state that only isBlocked reads and updates; repeatCount counts
	 * repeats in the current burst and becomes -1 once further stack traces are suppressed.
	 */
	private String lastMessage = null;
	private Exception lastException = null;
	private Date lastTime = null;
	private int repeatCount = 0;
	/**
	 * In fallback mode, DEBUG, INFO and WARN lines go to out, and ERROR and FATAL lines go to err.
	 */
	private PrintStream out, err;

	public ASC_LogManager() {
		out = System.out;
		err = System.err;
	}
	
	public ASC_LogManager(Class clazz) {
		out = System.out;
		err = System.err;
		logger = LogManager.getLogger( clazz.getName());
	}
	
	public ASC_LogManager(String name) {
		logger = LogManager.getLogger( name);
		out = System.out;
		err = System.err;
	}
	
	public ASC_LogManager(Logger logger) {
		this.logger = logger;
		out = System.out;
		err = System.err;
	}
	
	public ASC_LogManager(PrintStream out, PrintStream err) {
		this.out = out;
		this.err = err;
	}
	
	public static void initialize(String location) {
		try {
			// Slashes become the platform separator so one location string works on any OS; errors
			// are printed to standard output and swallowed.
			Configurator.initialize(null, location.replace("/", File.separator));
		}
		catch(Exception ex) {
			System.out.println("[ERROR] Failed to load log4j properties file " + ex.getMessage());
		}
	}

	public static void initialize(ConfigurationBuilder<BuiltConfiguration> builder) {
		try {
			Configurator.initialize(builder.build());
		}
		catch(Exception ex) {
			System.out.println("[ERROR] Failed to load log4j properties file " + ex.getMessage());
		}
	}

	public static void initialize(Properties properties) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The properties are written to bytes so that a ConfigurationSource, which wraps a
			// stream, can be made from the same content the builder also gets as root properties.
			properties.store(baos, null);

			// Load builder from properties content.
			final PropertiesConfigurationBuilder cb = new PropertiesConfigurationBuilder();
			ConfigurationSource cs = new ConfigurationSource(new ByteArrayInputStream(baos.toByteArray()));
			cb.setConfigurationSource(cs);
			cb.setRootProperties(properties);
			final PropertiesConfiguration config = cb.build();

			// reconfigure applies the built configuration to the current logger context.
			Configurator.reconfigure(config);
		}
		catch(Exception ex) {
			System.out.println("[ERROR] Failed to load log4j properties " + ex.getMessage());
		}
	}

	public void logDebug(String msg)  {
		if(logger != null) {
			logger.debug(msg);
		} else {
			out.println("[DEBUG] " + msg);
		}
	}

	public void logServiceRequestStart(String serviceId, String clientIpAddress, Object certificate) {
		// The bracketed PID value is the current thread's id, so it matches the line from
		// logServiceRequestEnd only when both run on the same thread.
		logInfo("### REQUEST RECEIVED (" + serviceId + ") [PID: " + Thread.currentThread().getId() + "] ###");
		// Only whether certificate is null matters here; it picks which transport line is logged
		// at debug level.
		if(certificate != null) {
			logDebug("Request received over TLS Client Authentication");
		} else {
			logDebug("Request received over HTTP/HTTPS");
		}
		if(clientIpAddress != null) {
			logInfo("Client IP address: " + clientIpAddress);
		}
	}

	public void logServiceRequestEnd(String serviceId) {
		logInfo("Response sent");
		logInfo("### FINISHED REQUEST (" + serviceId + ") [PID: " + Thread.currentThread().getId() + "] ###");        
	}
	
	public void logInfo(String msg)  {
		if(logger != null) {
			logger.info(msg);
		} else {
			out.println("[INFO] " + msg);
		}
	}
	
	/**
	 * Each entry is keyed by event name, and its inner map supplies a message template under
	 * "message" and a level under "level".
	 */
	static Map<String, Map<String, String>> auditEvents = new HashMap<>();
	
	public static void setAuditEvents(Map<String, Map<String, String>> events)  {
		// The given map is stored as is, not copied, so later changes by the caller are seen by
		// all instances.
		auditEvents = events;
	}
	
	public void logAuditEvent(String event, String []args)  {
		Map<String, String> map = auditEvents.get(event);
		
		if(map != null) {
			String message = map.get("message");
			
			for(String arg : args) {
				message = message.replaceFirst(Pattern.quote("[argument]"), Matcher.quoteReplacement(arg));        			
			}
			
			message = event + " - " + message;
			
			String level = map.get("level");
			// Levels other than ERROR and INFO log nothing.
			switch(level) {
				case "ERROR":
					logError(message); break;
					
				case "INFO":
					logInfo(message); break;
					
				default:
					break;
			}
		}
		else {
			logError("Unknown audit event: " + event);
		}
	}
	
	/**
	 * Returns the filled-in template without the event prefix, or the unknown-event text.
	 */
	public String logAuditEvent(String event, Map<String, String> parameters)  {
		return logAuditEvent(event, parameters, null);
	}
	
	public String logAuditEvent(String event, Map<String, String> parameters, Throwable t)  {
		Map<String, String> map = auditEvents.get(event);
		String message;
		
		if(map != null) {
			message = map.get("message");
			
			if(parameters != null) {
				for (Map.Entry<String, String> entry : parameters.entrySet()) {
					// String.replace swaps every %key% occurrence, and a null value becomes empty.
					// Example: "Access denied for %user%" with {user=u1} returns "Access denied
					// for u1"; markers with no matching key stay as written.
					message = message.replace("%" + entry.getKey() + "%", (entry.getValue() == null) ? "" : entry.getValue());
				}
			}
			
			String msg = event + " - " + message;
			String level = map.get("level");
			switch(level) {
				case "ERROR":
					// The throwable is only logged at ERROR level; INFO events drop it.
					if(t != null){
						logError(msg, t);
					} else {
						logError(msg); 
					}
					break;

				case "INFO":
					logInfo(msg); break;

				default:
					break;
			}
		} else {
			message = "Unknown audit event: " + event;
			logError(message);
		}
		
		return message;
	}
	
	public void logAuditEvent(String event)  {
		// The returned message is discarded.
		logAuditEvent(event, Collections.<String, String>emptyMap());
	}
	
	public void logAuditEvent(String event, Throwable t, String []args)  {
		Map<String, String> map = auditEvents.get(event);
		
		if(map != null) {
			String message = map.get("message");    
			// [failure_description] is filled before the [argument] markers, and this overload
			// logs at error level with the trace whatever level the table gives.
			message = message.replace("[failure_description]", (t.getMessage() == null) ? "" : t.getMessage());
			
			for(String arg : args) {
				message = message.replaceFirst(Pattern.quote("[argument]"), Matcher.quoteReplacement(arg));        			
			}
			
			message = event + " - " + message;
			logError(message, t);
		}
		else {
			logError("Unknown audit event: " + event);
		}
	}
	
	public void logAuditEvent(String event, Throwable t)  {
		// The null second argument selects the Map overload, so no placeholders are filled and the
		// table's level decides whether t is logged.
		logAuditEvent(event, null, t);
	}

	
	public void logWarning(String msg)  {
		if(logger != null) {
			logger.warn(msg);
		} else {
			out.println("[WARN] " + msg);
		}
	}
	
	public void logError(String msg) {
		if(logger != null) {
			logger.error(msg);
		} else {
			err.println("[ERROR] " + msg);
		}
	}
	
	public void logFatal(String msg) {
		if(logger != null) {
			logger.fatal(msg);
		} else {
			err.println("[FATAL] " + msg);
		}
	}
	
	public void logException(String msg, Throwable t) {
		// The wrapper's stack trace is captured here, so isBlocked compares the call path into
		// logException rather than t's own trace.
		Exception ex = new Exception(t);
		boolean blocked = isBlocked(msg, ex, new Date());
		if (!blocked) {
			if(logger != null) {
				logger.error(msg, t);
			} else {
				err.println("[ERROR] " + msg);
				t.printStackTrace(err);
			}
		}
		else {
			// Even when blocked, a one-line error is still written; only the stack trace is left
			// out.
			if(logger != null) {
				logger.error(msg + " (too frequent exception, stack trace blocked)");
			} else {
				err.println("[ERROR] " + msg + " (too frequent exception, stack trace blocked)");
			}
		}
	}
	
	/**
	 * Unlike logException, this is never throttled.
	 */
	public void logError(String msg, Throwable t) {
		if(logger != null) {
			logger.error(msg, t);
		} else {
			err.println("[ERROR] " + msg);
			t.printStackTrace(err);
		}
	}

	public boolean isBlocked(String msg, Exception ex, Date now) {
		// On the very first call repeatCount stays 0, so that first burst allows one extra trace.
		if (lastMessage == null && lastException == null) {
			lastMessage = msg;
			lastException = ex;
			lastTime = now;
			return false;
		}

		// A change in message, including null versus non-null, starts a new burst and allows
		// logging.
		if (msg == null && lastMessage != null) {
			lastMessage = msg;
			lastException = ex;
			lastTime = now;
			repeatCount = 1;
			return false;
		}

		if (msg != null && lastMessage == null) {
			lastMessage = msg;
			lastException = ex;
			lastTime = now;
			repeatCount = 1;
			return false;
		}

		if (msg != null && lastMessage != null) {
			if (!msg.equals(lastMessage)) {
				lastMessage = msg;
				lastException = ex;
				lastTime = now;
				repeatCount = 1;
				return false;
			}
		}

		// This is reached only when msg equals the last message or both are null.
		boolean exSame = isSameException(ex, lastException);

		if (!exSame) {
			lastMessage = msg;
			lastException = ex;
			lastTime = now;
			repeatCount = 1;
			return false;
		}

		long nowMills = now.getTime();
		long thenMills = (lastTime.getTime() + 1000); // plus 1 sec

		// The gap is measured from the previous call, blocked ones included, so repeats under a
		// second apart stay blocked; a gap over 1000 ms starts a new burst.
		if (nowMills > thenMills) {
			lastTime = now;
			repeatCount = 1;
			return false;
		}

		boolean blocked = (repeatCount == -1);

		if (blocked) {
			lastTime = now;
			return true;
		}

		// Trace: a burst starts at repeatCount 1, and the next eight repeats raise it to 9. The
		// tenth sets -1 but still logs, and the eleventh and later return true, so ten full traces
		// are written per burst.
		int maxRepeat = 9;

		if (repeatCount < maxRepeat) {
			repeatCount++;
			lastTime = now;
			return false;
		}

		// Block the following repeats
		lastTime = now;
		repeatCount = -1;
		// This call still logs; blocking starts with the next one.
		return false;
	}

	// Two exceptions are the same when both are null or their stack traces match
	private boolean isSameException(Exception e1, Exception e2) {
		if (e1 == null && e2 == null) {
			return true;
		}

		if (e1 == null || e2 == null) {
			return false;
		}

		StackTraceElement[] st1 = e1.getStackTrace();
		StackTraceElement[] st2 = e2.getStackTrace();

		if (st1.length != st2.length) {
			return false;
		}

		// StackTraceElement.equals compares each frame's class, method, file name and line number.
		for (int i = 0; i < st1.length; i++) {
			boolean eq = st1[i].equals(st2[i]);
			if (!eq) {
				return false;
			}
		}
		return true;
	}
}
