/*
 * Starts the ASC_Test demo in a child JVM with the same java binary and class path, merging stderr
 * into stdout. It passes only if the exit code is 0, the profile line and the destroy message
 * appear, and no line mentions Exception; the captured output is the failure message.
 */
package com.dalvovia.common.api.pkcs11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ASC_TestTest
{
	/** The demo ends with System.exit, so it runs in a JVM of its own. */
	@Test(timeout = 60000)
	public void demoRunsAgainstTheStandInToken() throws Exception
	{
		Process obj_demo = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), ASC_Test.class.getName()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall writing to a full pipe.
		String str_output = new String(obj_demo.getInputStream().readAllBytes());
		assertEquals(str_output, 0, obj_demo.waitFor());
		assertTrue(str_output, str_output.contains(
				"initSystem >> Profile : ASC_HsmProfileInfoVO : [Profile Name: 'Eracom' Slot: '1' Module: 'cryptoki.dll' ]"));
		assertTrue(str_output, str_output.contains("Destroying demo application"));
		assertFalse(str_output, str_output.contains("Exception"));
	}
}
