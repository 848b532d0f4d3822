package com.dalvovia.common.api.license.taglib;

import com.dalvovia.common.api.license.ASC_LicensingManager;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Includes its body only if the given module is not enabled.
 * This tag requires that <b>moduleName</b> be specified.
 *
 */
public class ASC_ModuleNotAllowedTag extends BodyTagSupport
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
	 * This method check for the permission based on which  doStartTag() returns the right result. If permission is allowed
	 * doStartTag() return arguemnt SKIP_BODY else  EVAL_BODY_INCLUDE value.
	 * @return Value of SKIP_BODY or EVAL_BODY_INCLUDE.
	 */
	public int doStartTag() throws JspTagException
	{
		// This is the inverse of ASC_ModuleAllowedTag. If the same moduleName is used in both,
		// exactly one of their bodies is rendered.
		if(ASC_LicensingManager.isModuleEnabled(m_strModuleName))
			return BodyTag.SKIP_BODY;
		else
			return BodyTag.EVAL_BODY_INCLUDE;
	}
} // Class : ASC_ModuleNotAllowedTag
