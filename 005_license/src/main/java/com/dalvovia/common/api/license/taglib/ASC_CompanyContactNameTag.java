package com.dalvovia.common.api.license.taglib;

import com.dalvovia.common.api.license.ASC_LicensingManager;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <strong>ASC_CompanyContactNameTag writes the licensed company's contact name to the page.</strong>
 * <br><br>
 *
 * <b>NOTE:</b><br>
 * This component makes the following assumptions:<br>
 * <LI>ASC_LicensingManager is already initialized before this component is called</LI><br><br>
 *
 */

public class ASC_CompanyContactNameTag extends TagSupport
{

	/**
	 * The work is done at the end tag, so the tag body does not affect what is written.
	 */
	public int doEndTag() throws JspTagException
	{
		try
		{
			// Before this point the licensing manager must be initialized. Any failure is rethrown
			// as JspTagException with only its message.
			pageContext.getOut().write(ASC_LicensingManager.getCompanyContactName());
		}
		catch(Exception ex)
		{
			throw new JspTagException(ex.getMessage());
		}
		return EVAL_PAGE;
	}// Method: doEndTag
} // Class : ASC_CompanyContactNameTag
