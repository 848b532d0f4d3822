package com.dalvovia.common.api.license;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * This class provides all methods to maintain number of times various services
 * have been used in the evaluation period. If a count does not exist yet, then the get and
 * increment methods will create a new entry with initial value of zero.
 * 
 */
public class ASC_EvaluationCountManager
{
	/**
	 * Maps each module name to its ASC_ModuleCount, and the key "STARTUP_DATETIME" to a Date. It
	 * is null until loadEvaluation runs, so every other method here needs loadEvaluation to have
	 * been called first.
	 */
	private static Hashtable m_hModuleCount;
	/**
	 * Set only by loadEvaluation. It stays null until then, so getInstalledDate returns null
	 * before a load.
	 */
	private static Date m_dtInstallDate = null;
	/**
	 * Only the listed types may be deserialized from a count file, and "!*" rejects every other
	 * class. If a new type is stored in the table or inside ASC_ModuleCount, it must be added here
	 * or loading will fail.
	 */
	private static final ObjectInputFilter m_objCountFileFilter = ObjectInputFilter.Config.createFilter(
			"java.util.Hashtable;java.util.Map$Entry;java.util.Date;java.lang.Number;java.lang.Integer;java.lang.String;"
			+ "com.dalvovia.common.api.license.ASC_ModuleCount;!*");
	/**
	 * This method loads the given count file stored in the input stream into <code>m_hModuleCount</code>
	 * hash-table. The count file is read using <code>ObjectInputStream</code>.
	 * <br>
	 * @param a_objCountFile - the eval count file stored in the input stream.
	 * @see #createCountFile
	 */

	public static void loadEvaluation(InputStream a_objCountFile) throws Exception
	{
		// The filter must be installed before readObject is called, because it has no effect on
		// objects that have already been read.
		ObjectInputStream obj_countFileObject = new ObjectInputStream(a_objCountFile);
		obj_countFileObject.setObjectInputFilter(m_objCountFileFilter);
		// The cast expects the top-level object to be a Hashtable, which is what createCountFile
		// and saveEvaluationCount write.
		m_hModuleCount = (Hashtable)obj_countFileObject.readObject();

		// A file made by createCountFile has no start time yet. The first load stamps the current
		// time into the table, but it is only saved to disk when saveEvaluationCount is called.
		if(!m_hModuleCount.containsKey("STARTUP_DATETIME"))
		{
			m_dtInstallDate = GregorianCalendar.getInstance().getTime();
			m_hModuleCount.put("STARTUP_DATETIME", m_dtInstallDate);
		}
		else
		{
			m_dtInstallDate = (Date)m_hModuleCount.get("STARTUP_DATETIME");
		}
		
		// The caller's stream is closed here, so it cannot be reused after this method returns. If
		// readObject throws, neither stream is closed.
		a_objCountFile.close();
		obj_countFileObject.close();
	}// Method: loadEvaluation

	/**
	 * This method writes the current module count table to the given output stream.
	 * <br>
	 * @param a_objCountFile - the output stream to write the eval count file to.
	 */

	public static void saveEvaluationCount(OutputStream a_objCountFile) throws Exception
	{
		// The whole table is written, including the "STARTUP_DATETIME" entry. The caller's stream
		// is closed here as well.
		ObjectOutputStream obj_countFileObject = new ObjectOutputStream(a_objCountFile);
		obj_countFileObject.writeObject(m_hModuleCount);
		a_objCountFile.close();
		obj_countFileObject.close();
	}// Method: saveEvaluationCount

	/**
	 * This method gets the count value for the given module name.
	 * If this count does not exist yet, then the method will always
	 * create a new entry with initial value of zero.<br>
	 * @param a_strModuleName - the module name to get the count of amount of times it has been used for.
	 * @return Count (integer value) of the specified module.
	 * @see #getEvaluationCount(String, String)
	 */

	public static int getEvaluationCount(String a_strModuleName)
	{
		// On a module name that was never seen, this lookup returns null. The entry created below
		// then becomes part of the table that saveEvaluationCount writes.
		ASC_ModuleCount obj_moduleCount = (ASC_ModuleCount)m_hModuleCount.get(a_strModuleName);

		if(obj_moduleCount == null)
		{
			obj_moduleCount = new ASC_ModuleCount();
			m_hModuleCount.put(a_strModuleName, obj_moduleCount);
			return obj_moduleCount.getModuleCount();
		}
		else
		{
			return obj_moduleCount.getModuleCount();
		}
	}// Method: getEvaluationCount

	/**
	 * This method gets the count value for the given submodule name for the given module name.
	 * If this count does not exist yet, then the method will always
	 * create a new entry with initial value of zero.<br>
	 * @param a_strModuleName - the name of the module for which to get the count for the specified submodule.
	 * @param a_strSubModuleName - the name of the submodule to get the count of amount of times it has been used.
	 * @return Count (integer value) of the specified submodule.
	 * @see #getEvaluationCount(String)
	 */

	public static int getEvaluationCount(String a_strModuleName, String a_strSubModuleName)
	{
		// Reading a submodule count adds an entry for the module if none exists, and also adds a
		// zero entry for the submodule inside ASC_ModuleCount.
		ASC_ModuleCount obj_moduleCount = (ASC_ModuleCount)m_hModuleCount.get(a_strModuleName);

		if(obj_moduleCount == null)
		{
			obj_moduleCount = new ASC_ModuleCount();
			m_hModuleCount.put(a_strModuleName, obj_moduleCount);
			return obj_moduleCount.getSubModuleCount(a_strSubModuleName);
		}
		else
		{
			return obj_moduleCount.getSubModuleCount(a_strSubModuleName);
		}
	}// Method: getEvaluationCount

	/**
	 * This method increments the count value for the given module name.
	 * If this count does not exist yet, then the method will always
	 * create a new entry with initial value of 1.<br>
	 * @param a_strModuleName - the module name to get the count of amount of times it has been used for.
	 */

	public static void incrementEvaluationCount(String a_strModuleName)
	{
		// For a new module, the count goes from 0 to 1 on the first call.
		ASC_ModuleCount obj_moduleCount = (ASC_ModuleCount)m_hModuleCount.get(a_strModuleName);
		if(obj_moduleCount == null)
		{
			obj_moduleCount = new ASC_ModuleCount();
			m_hModuleCount.put(a_strModuleName, obj_moduleCount);
			obj_moduleCount.incrementModuleCount();
		}
		else
		{
			obj_moduleCount.incrementModuleCount();
		}
	}//Method: incrementEvaluationCount

	/**
	 * This method decrements the count value for the given module name.
	 * Nothing is changed if the module has no entry or its count is not above zero.<br>
	 * @param a_strModuleName - the module name to decrement the count for.
	 */

	public static void decrementEvaluationCount(String a_strModuleName)
	{
		// Unlike increment, this never creates an entry. A missing module is left missing.
		ASC_ModuleCount obj_moduleCount = (ASC_ModuleCount)m_hModuleCount.get(a_strModuleName);
		if(obj_moduleCount != null)
		{
			// This guard keeps the count at zero or above, because decrementModuleCount itself has
			// no lower bound.
			if(obj_moduleCount.getModuleCount() > 0)
				obj_moduleCount.decrementModuleCount();
		}
	}// Method: decrementEvaluationCount

	/**
	 * This method increments the count value for the given submodule name under the given module name.
	 * If this count does not exist yet, then the method will always
	 * create a new entry with initial value of 1.<br>
	 * @param a_strModuleName - the name of the module for which to increment count for the specified submodule.
	 * @param a_strSubModuleName - the name of the submodule to get the count of amount of times it has been used.
	 */

	public static void incrementEvaluationCount(String a_strModuleName, String a_strSubModuleName)
	{
		// For a new module and submodule, the submodule count goes from 0 to 1.
		ASC_ModuleCount obj_moduleCount = (ASC_ModuleCount)m_hModuleCount.get(a_strModuleName);
		if(obj_moduleCount == null)
		{
			obj_moduleCount = new ASC_ModuleCount();
			m_hModuleCount.put(a_strModuleName, obj_moduleCount);
			obj_moduleCount.incrementSubModuleCount(a_strSubModuleName);
		}
		else
		{
			obj_moduleCount.incrementSubModuleCount(a_strSubModuleName);
		}
	}//Method: incrementEvaluationCount

	/**
	 * This method decrements the count value for the given submodule name under the given module name.
	 * Nothing is changed if the module has no entry or the submodule count is not above zero.<br>
	 * @param a_strModuleName - the name of the module the submodule belongs to.
	 * @param a_strSubModuleName - the name of the submodule to decrement the count for.
	 */

	public static void decrementEvaluationCount(String a_strModuleName, String a_strSubModuleName)
	{
		ASC_ModuleCount obj_moduleCount = (ASC_ModuleCount)m_hModuleCount.get(a_strModuleName);
		if(obj_moduleCount != null)
		{
			// getSubModuleCount adds a zero entry if the submodule is missing. That makes the
			// decrement below safe from a null lookup, and the guard stops the count from going
			// below zero.
			if(obj_moduleCount.getSubModuleCount(a_strSubModuleName) > 0)
				obj_moduleCount.decrementSubModuleCount(a_strSubModuleName);
		}
	}// Method: decrementEvaluationCount

	/**
	 * This method writes a new, empty count table to a file.
	 * Filename is to be supplied by the caller program.<br>
	 * @param a_strFileName - the name of the file, the table is to be saved in.
	 * @see #loadEvaluation
	 */

	public static void createCountFile(String a_strFileName) throws Exception
	{
		// Any existing file with this name is overwritten, which resets all counts and the start
		// time.
		FileOutputStream obj_out = new FileOutputStream(a_strFileName);
		ObjectOutputStream obj_countFileObject = new ObjectOutputStream(obj_out);
		obj_countFileObject.writeObject(new Hashtable());
		obj_countFileObject.close();
	}//Method: createCountFile

	/**
	 * This method gets size of module count table.<br>
	 * @return Size of module count table.
	 */

	public static int getSize()
	{
		// The size includes the "STARTUP_DATETIME" entry once a load has taken place, so a freshly
		// loaded empty file reports 1.
		return m_hModuleCount.size();
	}// Method : getSize

	/**
	 * Gets the value of the property <code>m_dtInstallDate</code>.
	 * @return Date Date when evaluation counting started.
	 */

	public static Date getInstalledDate()
	{
		return m_dtInstallDate;
	}//Method: getInstalledDate

	/**
	 * This method generates a clean license.dat file with an empty hash-table,
	 * so all counters start fresh.
	 * @param a_strArgs - (not used) this parameter will be ignored.
	 */

	public static void main(String [] a_strArgs) throws Exception
	{
		// The file is written to the current working directory.
		ASC_EvaluationCountManager.createCountFile("license.dat");
	}// Method: main

} // Class : ASC_EvaluationCountManager
