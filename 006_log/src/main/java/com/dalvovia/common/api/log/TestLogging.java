/*
 * Drives ASC_LogManager.logException with bursts of the same message to exercise the repeat
 * suppression in isBlocked. The constructor loads log4j settings, makes a manager named after this
 * class, sends thirteen calls, waits two seconds so the next call falls outside the one-second
 * window, and sends thirty-three more; main just runs the constructor and prints anything it
 * throws.
 */
package com.dalvovia.common.api.log;

public class TestLogging
{
	public TestLogging() throws Exception
	{
		// A relative path, so the file is looked up from the working directory.
		ASC_LogManager.initialize("application.properties");
		
		// A class-named manager takes the log4j branch, so output goes wherever
		// application.properties routes this class's logger.
		ASC_LogManager obj_logger = new ASC_LogManager(this.getClass());
		// Each call passes a new Exception built on its own line; blocking starts only when
		// isSameException finds the frames equal, in which case the first call just stores state,
		// the next ten still print traces and the later ones are blocked.
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		
		// 2000 ms exceeds the 1000 ms gap, so the next matching call resets the count to 1 instead
		// of staying blocked.
		Thread.sleep(2000);
		
		// With the count restarted at 1, ten calls print in full and blocking begins on the
		// eleventh, under the same frame-equality condition.
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
		obj_logger.logException("this is exception", new Exception());
	}
	
	public static void main(String arr[])
	{
		try
		{
			// Any exception from the constructor, including an interrupted sleep, is printed
			// rather than rethrown.
			new TestLogging();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
