package com.dalvovia.common.api.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**************************************************************
 * System.out or System.err may also be redirected to Log4j
 * write to a logfile using underlying log4j element
 **************************************************************/

public class ASC_Log4JPrintStream extends PrintStream
{
	/**
	 * Always set by both constructors, so println never takes the plain-stream fallback inside
	 * ASC_LogManager.
	 */
	private ASC_LogManager m_objLogger = null;
	
	public ASC_Log4JPrintStream(OutputStream out) 
	{
		// Only the println overloads below are sent to the logger; print, write and printf still
		// go to this wrapped stream.
		super(out);
		
		// init logger
		m_objLogger = new ASC_LogManager("SystemOutAndErr"); 
	}
	
	/**************************************************************
	 * Override parametrized constructor
	 * @param out = OutPutStream 
	 * @param a_strLogger = Name of logger (as defined in log4j.properties)
	 **************************************************************/
	public ASC_Log4JPrintStream(OutputStream out, String a_strLogger) 
	{
		super(out);
		
		// init logger
		m_objLogger = new ASC_LogManager(a_strLogger); 
	}
	
	/**************************************************************
	 * Route println output to the logger as an info message
	 **************************************************************/
	public void println(String x) 
	{
		// use underlying logging
		m_objLogger.logInfo(x); 
	}
	
	/**************************************************************
	 * Route println output to the logger as an info message
	 **************************************************************/
	public void println(Object x) 
	{
		// use underlying logging
		m_objLogger.logInfo( (x != null) ? x.toString() : "null"); 
	}
	
	/**
	 * Demonstrates redirecting both standard streams, so an uncaught stack trace printed on
	 * System.err is routed through the println overloads into the named logger.
	 */
	public static void main(String ar[]) throws Exception
	{
		try
		{
			// Must run before the stream is created; otherwise the logger may not be configured
			// when its first line is written.
			ASC_LogManager.initialize("log.properties");
			
			// The byte buffer only collects output not sent through println; nothing ever reads
			// it.
			ASC_Log4JPrintStream objLog4JStream = new ASC_Log4JPrintStream(new ByteArrayOutputStream(), "com.dalvovia.adss.gateway.service");
		    System.setOut(objLog4JStream);
		    System.setErr(objLog4JStream);
	
		    System.out.println("Now this will be write in the File");
		    throw new ClassCastException();
		}
		catch(Exception ex)
		{
			System.out.println("Exception Occur...");
			ex.printStackTrace();
		}
	}
}
