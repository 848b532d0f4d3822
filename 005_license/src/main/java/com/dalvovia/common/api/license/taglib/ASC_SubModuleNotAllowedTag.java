package com.dalvovia.common.api.license.taglib;

import com.dalvovia.common.api.license.ASC_LicensingManager;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Includes its body only if the given submodule of the given module is not enabled.
 * This tag requires that <b>moduleName</b> and <b>subModuleName</b> be specified.
 *
 */

public class ASC_SubModuleNotAllowedTag extends BodyTagSupport
{
	/**
	 * The pair of names below is passed to isSubModuleEnabled. Both tag attributes are expected to
	 * be set.
	 */
	private String m_strModuleName;
	private String m_strSubModuleName;

	/**
	 * This method sets the module name associed with this object .
	 * @param  a_strModuleName The module name.
	 */
	public void setModuleName(String a_strModuleName)
	{
		m_strModuleName = a_strModuleName;
	}// Method : setModuleName

	/**
	 * This method returns the module name associated with this object.
	 * @return The module name
	 */
	public String getModuleName()
	{
		return m_strModuleName;
	}// Method: getModuleName

	/**
	 * This method sets the sub-module name associed with this object .
	 * @param  a_strSubModuleName The sub-module name.
	 */
	public void setSubModuleName(String a_strSubModuleName)
	{
		m_strSubModuleName = a_strSubModuleName;
	}// Method: setSubModuleName

	/**
	 * This method returns the sub-module name associated with this object.
	 * @return The sub-module name
	 */
	public String getSubModuleName()
	{
		return m_strSubModuleName;
	}// Method : getSubModuleName

	/**
	 * This method check for the permission based on which  doStartTag() returns the right result. If permission is allowed
	 * doStartTag() return arguemnt SKIP_BODY else  EVAL_BODY_INCLUDE value.
	 * @return Value of SKIP_BODY or EVAL_BODY_INCLUDE.
	 */
	public int doStartTag() throws JspTagException
	{
		// This is the inverse of ASC_SubModuleAllowedTag. If the same names are used in both,
		// exactly one of their bodies is rendered.
		if(ASC_LicensingManager.isSubModuleEnabled(m_strModuleName, m_strSubModuleName))
			return BodyTag.SKIP_BODY;
		else
			return BodyTag.EVAL_BODY_INCLUDE;
	}// Method : doStartTag
} // Class : ASC_SubModuleNotAllowedTag
