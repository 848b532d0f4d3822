package com.dalvovia.common.api.license;

import com.dalvovia.common.api.log.ASC_LogManager;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * ASC_ModuleCount represents the total count of a module and its submodules.
 * This class is used internally by <code>ASC_EvaluationCountManager</code>.
 * 
 * @see ASC_EvaluationCountManager
 */

public class ASC_ModuleCount implements Serializable
{
	/**
	 * This module count is serialized together with the submodule table.
	 */
	private int m_iModuleCount = 0;
	/**
	 * Maps each submodule name to an Integer count. The count-file filter in
	 * ASC_EvaluationCountManager allows Integer for this reason.
	 */
	private Hashtable m_objSubModuleCounts = new Hashtable();

	/**
	 * Static fields are never serialized, so the transient modifier has no extra effect. The
	 * logger is created once when the class loads.
	 */
	private transient static ASC_LogManager m_objLogger = null;

	static
	{
		m_objLogger = new ASC_LogManager("com.dalvovia.common.api.license.ASC_ModuleCount");
		m_objLogger.logDebug("Initialized logger for module count");
	}

	/**
	 * Increments the value of the module's count.
	 * <br>
	 */

	public void incrementModuleCount()
	{
		++ m_iModuleCount;
	}// Method : incrementModuleCount

	/**
	 * Decrements the value of the module's count.
	 * <br>
	 */

	public void decrementModuleCount()
	{
		// This has no lower bound. ASC_EvaluationCountManager checks for a positive count before
		// calling it.
		-- m_iModuleCount;
	}// Method : decrementModuleCount

	/**
	 * Increments the value of the specified submodule's count.
	 * <br>
	 * @param a_strSubModuleName - the name of the submodule to increment the count of.
	 */

	public void incrementSubModuleCount(String a_strSubModuleName)
	{
		Integer obj_iSubModuleCount = (Integer)m_objSubModuleCounts.get(a_strSubModuleName);

		if (obj_iSubModuleCount == null)
		{
			m_objLogger.logDebug("Submodule count not available for " + a_strSubModuleName + ", adding entry ...");
			// A missing submodule starts at 0, so its first increment stores 1.
			obj_iSubModuleCount = new Integer(0);
		}

		int i_subModuleCount = obj_iSubModuleCount.intValue();
		++ i_subModuleCount;
		m_objSubModuleCounts.put(a_strSubModuleName, new Integer(i_subModuleCount));
	}// Method : incrementSubModuleCount

	/**
	 * Decrements the value of the specified submodule's count.
	 * <br>
	 * @param a_strSubModuleName - the name of the submodule to decrement the count of.
	 */

	public void decrementSubModuleCount(String a_strSubModuleName)
	{
		// This assumes an entry already exists. On a missing submodule, intValue throws
		// NullPointerException. The manager calls getSubModuleCount first, which creates a zero
		// entry.
		Integer obj_iSubModuleCount = (Integer)m_objSubModuleCounts.get(a_strSubModuleName);

		int i_subModuleCount = obj_iSubModuleCount.intValue();
		// This has no lower bound, so the caller must check for a positive value first.
		-- i_subModuleCount;
		m_objSubModuleCounts.put(a_strSubModuleName, new Integer(i_subModuleCount));
	}// Method : decrementSubModuleCount

	/**
	 * Sets the count value for this module.
	 * <br>
	 * @param a_iModuleCount - the user count value for this module.
	 */

	public void setModuleCount(int a_iModuleCount)
	{
		this.m_iModuleCount = a_iModuleCount;
	}// Method : setModuleCount

	/**
	 * Gets the current count value for this module.
	 * <br>
	 * @return User count for this module.
	 */

	public int getModuleCount()
	{
		return m_iModuleCount;
	}// Method : getModuleCount

	/**
	 * Gets the current count value for the specified submodule,
	 * adding an entry with value zero if none exists yet.
	 * <br>
	 * @param a_strSubModuleName - the name of the submodule to get the current count of.
	 * @return The current user count for this submodule.
	 */

	public int getSubModuleCount(String a_strSubModuleName)
	{
		Integer obj_iSubModuleCount = (Integer)m_objSubModuleCounts.get(a_strSubModuleName);

		if (obj_iSubModuleCount == null)
		{
			m_objLogger.logDebug("Submodule count not available for " + a_strSubModuleName + ", adding entry ...");
			obj_iSubModuleCount = new Integer(0);
		}

		// A get also writes to the table, so an unknown submodule name ends up stored with 0. This
		// makes the entry part of what is saved.
		m_objSubModuleCounts.put(a_strSubModuleName, obj_iSubModuleCount);
		return obj_iSubModuleCount.intValue();
	}// Method : getSubModuleCount

	/**
	 * Sets the table of submodule count values for this module.
	 * <br>
	 * @param a_hSubModulesTable - the hashtable of submodule count values.
	 */

	public void setSubModulesTable(Hashtable a_hSubModulesTable)
	{
		// The table passed in is kept by reference rather than copied, so the caller's later
		// changes show up in this object.
		this.m_objSubModuleCounts = a_hSubModulesTable;
	}// Method : setSubModulesTable

	/**
	 * Gets the table of submodule count values for this module.
	 * <br>
	 * @return The hashtable of submodule count values.
	 */

	public Hashtable getSubModulesTable()
	{
		// The live table is returned, so changes made through it change these counts directly.
		return m_objSubModuleCounts;
	}// Method : getSubModulesTable
} // Class : ASC_ModuleCount
