/*
 * Wraps a log4j Logger with one method per level, falling back to plain print streams when no
 * logger was set, and drops stack traces of rapidly repeated errors. The class and name
 * constructors set the logger; the no-argument and stream constructors leave it null, so every log
 * method then prints a level tag to the out or err stream instead. logException asks isBlocked,
 * which keeps the last message, exception, time and a repeat count in fields, whether to drop the
 * trace; isSameException decides sameness by stack frames. The static initialize methods configure
 * log4j for the whole process, and messages written before they run use whatever configuration
 * log4j already has.
 */
package com.dalvovia.common.api.log;

import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ASC_LogManager 
{
	/**
	 * Last message, exception and time seen by isBlocked, plus its repeat count: 0 before the
	 * first repeat, 1 to 9 while counting, -1 once stack traces are being blocked.
	 */
	private String obj_storedtMessage = null;
	private Throwable obj_storedException = null;
	private Date obj_storedDateTime = null;
	private int obj_count = 0;
	
	/**
	 * These are read from System.out and System.err when the instance is created, so a later
	 * System.setOut does not change where this instance prints; they are used only while
	 * obj_logger is null.
	 */
	private PrintStream m_objOutStream = System.out;
	private PrintStream m_objErrStream = System.err;
	
	/**
	 * Null unless a class or name constructor ran; every log method checks it to choose between
	 * log4j and the streams.
	 */
	private Logger obj_logger;
	
	/******************************************************************************
	 * Constructors for streams
	 * @param a_objOutStream
	 * @param a_objErrStream
	 ******************************************************************************/
	public ASC_LogManager()
	{
	}
	
	public ASC_LogManager(PrintStream a_objOutStream, PrintStream a_objErrStream)
	{
		m_objOutStream = a_objOutStream;
		m_objErrStream = a_objErrStream;
	}
	
	/******************************************************************************
	 * Constructor
	 * @param a_objClass
	 ******************************************************************************/
	public ASC_LogManager(Class a_objClass)
	{
		obj_logger = Logger.getLogger(a_objClass.getName());
	}
	
	/******************************************************************************
	 * Constructor
	 * @param a_strClassName
	 ******************************************************************************/
	public ASC_LogManager(String a_strClassName)
	{
		obj_logger = Logger.getLogger(a_strClassName);
	}
	
	/******************************************************************************
	 * Initialize log manager
	 * @param a_strPropsFile
	 ******************************************************************************/
	public static void initialize(String a_strPropsFile)
	{
		// Configures log4j for the whole process from the given file path, not just for this
		// instance.
		PropertyConfigurator.configure(a_strPropsFile);
	}


	/******************************************************************************
	 * Initialize log manager
	 * @param a_propsFile
	 ******************************************************************************/
	public static void initialize(Properties a_propsFile)
	{
		PropertyConfigurator.configure(a_propsFile);
	}
	
	/******************************************************************************
	 * Log debug message
	 * @param a_strMsg
	 ******************************************************************************/
	public void logDebug(String a_strMsg)
	{
		if (obj_logger == null)
			m_objOutStream.println("[DEBUG] " + a_strMsg);
		else
			obj_logger.debug(a_strMsg);
	}
	
	/******************************************************************************
	 * Log service request started (incoming request)
	 * @param a_strRequestType
	 * @param a_strIpAddress
	 * @param a_objCertificate
	 ******************************************************************************/
	public void logServiceRequestStart(String a_strRequestType, String a_strIpAddress, Object a_objCertificate)
	{
		// The number shown as PID is the current thread's id.
		logInfo("########## RECEIVED REQUEST (" + a_strRequestType + ") [PID: " + Thread.currentThread().getId() + "] ##########");
		
		if (a_strIpAddress != null)
		{
			logInfo("Client IP address: " + a_strIpAddress);
		}
		
		// Only whether the certificate is null is checked; its content is never read.
		if (a_objCertificate != null)
		{
			logInfo("Request received over SSL client authentication");
		}
		else
		{
			logInfo("Request received over HTTP/HTTPS");
		}
	}
	
	/******************************************************************************
	 * Log service request ending (outgoing request)
	 * @param a_strRequestType
	 ******************************************************************************/
	public void logServiceRequestEnd(String a_strRequestType)
	{
		// Logged at debug level, so the send time appears only when debug output is enabled for
		// this logger, or always on the stream fallback.
		logDebug("Response sent back to client at: " + new Date());
		logInfo("########## FINISHED REQUEST (" + a_strRequestType + ") [PID: " + Thread.currentThread().getId() + "] ##########");
	}
	
	/******************************************************************************
	 * Log info message
	 * @param a_strMsg
	 ******************************************************************************/
	public void logInfo(String a_strMsg)
	{
		if (obj_logger == null)
			m_objOutStream.println("[INFO] " + a_strMsg);
		else
			obj_logger.info(a_strMsg);
	}
	
	/******************************************************************************
	 * Log warning message
	 * @param a_strMsg
	 ******************************************************************************/
	public void logWarning(String a_strMsg)
	{
		if (obj_logger == null)
			m_objOutStream.println("[WARN] " + a_strMsg);
		else
			obj_logger.warn(a_strMsg);
	}
	
	/******************************************************************************
	 * Log error message
	 * @param a_strMsg
	 ******************************************************************************/
	public void logError(String a_strMsg)
	{
		// On the fallback, errors and fatal messages go to the err stream, while debug, info and
		// warning go to the out stream.
		if (obj_logger == null)
			m_objErrStream.println("[ERROR] " + a_strMsg);
		else
			obj_logger.error(a_strMsg);
	}
	/******************************************************************************
	 * Log fatal error message
	 * @param a_strMsg
	 ******************************************************************************/
	public void logFatal(String a_strMsg)
	{
		if (obj_logger == null)
			m_objErrStream.println("[FATAL] " + a_strMsg);
		else
			obj_logger.fatal(a_strMsg);
	}
	
	/******************************************************************************
	 * Log an error with its stack trace; the stack trace is left out while
	 * the same exception repeats too frequently
	 * @param a_strMessage
	 * @param a_objException
	 ******************************************************************************/
	public void logException(String a_strMessage, Throwable a_objException)
	{
		// The time is taken here, so the one-second window in isBlocked is measured between
		// successive logException calls.
		boolean blocked = isBlocked(a_strMessage, a_objException, new Date());
		if (blocked)
		{
			// A blocked call still logs the message at error level; only the stack trace is
			// dropped.
			if (obj_logger == null)
				m_objErrStream.println("[ERROR] " + a_strMessage + " (too frequent exception, stack trace blocked)");
			else
				obj_logger.error(a_strMessage + " (too frequent exception, stack trace blocked)");
			return;
		}
		
		if (obj_logger == null)
		{
			m_objErrStream.println("[ERROR] " + a_strMessage);
			// Needs a non-null exception on this branch, or NullPointerException is thrown here.
			a_objException.printStackTrace(m_objErrStream);
		}
		else
			obj_logger.error(a_strMessage, a_objException);
	}
	
	/******************************************************************************
	 * Tracks repeats of the same message and exception arriving within 1 second
	 * of each other; once the count limit is passed, further repeats are blocked
	 * until a gap of more than 1 second or a different message/exception
	 ******************************************************************************/
	public boolean isBlocked(String a_currentMessage, Throwable a_currentException, Date a_currentDateTime)
	{ 
		// Taken on the first call, and again later while both stored values are null, as after a
		// call with null message and null exception; the count is not touched.
		if ((obj_storedtMessage == null) && (obj_storedException == null))
		{
			obj_storedtMessage = a_currentMessage;
			obj_storedException = a_currentException;
			obj_storedDateTime = a_currentDateTime;
			return false;
		}

		// A null message matches only a stored null, a non-null one is compared with equals, and
		// exceptions go through isSameException; any difference restarts counting at 1 without
		// blocking.
		if ((a_currentMessage == null && obj_storedtMessage != null) || (a_currentMessage != null && !a_currentMessage.equals(obj_storedtMessage)) || !isSameException(a_currentException, obj_storedException))
		{
			obj_storedtMessage = a_currentMessage;
			obj_storedException = a_currentException;
			obj_storedDateTime = a_currentDateTime;
			obj_count = 1;
			return false;
		}
		else
		{
			long refOfIncomingRequest = a_currentDateTime.getTime();

			// The stored time is refreshed on every matching call, so the 1000 ms gap is measured
			// from the previous call, not the first, and calls spaced at most a second apart stay
			// blocked.
			if (refOfIncomingRequest > obj_storedDateTime.getTime() + 1000)
			{
				obj_storedDateTime = a_currentDateTime;
				obj_count = 1;
				return false;
			}
			else if (obj_count == -1)
			{
				// already in blocking state
				obj_storedDateTime = a_currentDateTime;
				return true;
			}
			else if (obj_count < 9)
			{
				// After a reset to 1, eight more matching calls raise the count to 9, the next
				// sets -1 and is still logged in full, and the one after that is the first
				// blocked; on the very first run the count starts at 0, so one extra call passes.
				obj_count++;
				obj_storedDateTime = a_currentDateTime;
				return false;
			}
			else
			{
				// limit reached: let this one through, block the following ones
				obj_storedDateTime = a_currentDateTime;
				// -1 marks blocking; only a gap over one second or a different message or
				// exception clears it.
				obj_count = -1;
				return false;
			}
		}
	}

	private boolean isSameException(Throwable ex1, Throwable ex2)
	{
		// Two null exceptions count as the same, so repeats of a message without an exception can
		// still be blocked.
		if (ex1 == null && ex2 == null)
		{
			return true;
		}
		if (ex1 == null || ex2 == null)
		{
			return false;
		}

		// Only stack frames are compared, not exception class or message, so two exception types
		// created at the same frames count as the same; frames include line numbers when
		// available, so exceptions created on different lines differ.
		StackTraceElement[] obj_ste1 = ex1.getStackTrace();
		StackTraceElement[] obj_ste2 = ex2.getStackTrace();
		if (obj_ste1.length != obj_ste2.length)
		{
			return false;
		}

		for (int i = 0; i < obj_ste1.length; i++)
		{
			if (!obj_ste1[i].equals(obj_ste2[i]))
			{
				return false;
			}
		}
		return true;
	}
}
