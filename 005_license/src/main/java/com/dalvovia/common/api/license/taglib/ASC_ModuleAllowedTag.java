package com.dalvovia.common.api.license.taglib;

import com.dalvovia.common.api.license.ASC_LicensingManager;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <strong>ASC_ModuleAllowedTag includes its body only if the given module is enabled.</strong> <br>
 * This tag requires that <b>moduleName</b> be specified.
 *
 */

public class ASC_ModuleAllowedTag extends BodyTagSupport
{
	/**
	 * Supplied by the moduleName tag attribute. It is passed unchanged to isModuleEnabled.
	 */
	private String m_strModuleName;

	/**
	 * This method sets the module name associed with this object .
	 * @param  a_strModuleName The module name.
	 */
	public void setModuleName(String a_strModuleName)
	{
		m_strModuleName = a_strModuleName;
	}

	/**
	 * This method returns the module name associated with this object.
	 * @return The module name
	 */
	public String getModuleName()
	{
		return m_strModuleName;
	}

	/**
	 * The body is included only when the module is enabled, and skipped otherwise.
	 * ASC_ModuleNotAllowedTag does the opposite.
	 */
	public int doStartTag() throws JspTagException
	{
		if(ASC_LicensingManager.isModuleEnabled(m_strModuleName))
			return BodyTag.EVAL_BODY_INCLUDE;
		else
			return BodyTag.SKIP_BODY;
	}
} // Class : ASC_ModuleAllowedTag
