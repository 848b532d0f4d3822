/*
 * Creates a count file, loads it, changes module and sub-module counts, saves and reloads, and
 * checks that the installed date and the counts survive the round trip. ASC_EvaluationCountManager
 * is used only through static methods, so each load call sets the state that the later calls act
 * on and read back.
 */
package com.dalvovia.common.api.license;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASC_EvaluationCountManagerTest
{
	@Rule public TemporaryFolder m_objFolder = new TemporaryFolder();

	@Test
	public void testCountFileRoundTrip() throws Exception
	{
		File obj_countFile = new File(m_objFolder.getRoot(), "license.dat");
		ASC_EvaluationCountManager.createCountFile(obj_countFile.getPath());
		ASC_EvaluationCountManager.loadEvaluation(new FileInputStream(obj_countFile));
		Date dt_installed = ASC_EvaluationCountManager.getInstalledDate();

		ASC_EvaluationCountManager.incrementEvaluationCount("PDF");
		ASC_EvaluationCountManager.incrementEvaluationCount("PDF");
		ASC_EvaluationCountManager.decrementEvaluationCount("PDF");
		ASC_EvaluationCountManager.incrementEvaluationCount("PDF", "Sign");
		// Stamp was never incremented before this decrement; after the reload the test expects its
		// count to read 0 and the manager to hold two entries.
		ASC_EvaluationCountManager.decrementEvaluationCount("PDF", "Stamp");
		ASC_EvaluationCountManager.saveEvaluationCount(new FileOutputStream(obj_countFile));

		ASC_EvaluationCountManager.loadEvaluation(new FileInputStream(obj_countFile));
		assertEquals(dt_installed, ASC_EvaluationCountManager.getInstalledDate());
		assertEquals(1, ASC_EvaluationCountManager.getEvaluationCount("PDF"));
		assertEquals(1, ASC_EvaluationCountManager.getEvaluationCount("PDF", "Sign"));
		assertEquals(0, ASC_EvaluationCountManager.getEvaluationCount("PDF", "Stamp"));
		assertEquals(2, ASC_EvaluationCountManager.getSize());
	}
}
