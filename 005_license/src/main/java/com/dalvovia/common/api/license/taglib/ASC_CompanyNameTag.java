package com.dalvovia.common.api.license.taglib;

import com.dalvovia.common.api.license.ASC_LicensingManager;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <strong>ASC_CompanyNameTag writes the licensed company's name to the page.</strong>
 * <br><br>
 *
 * <b>NOTE:</b><br>
 * This component makes the following assumptions:<br>
 * <LI>ASC_LicensingManager is already initialized before this component is called</LI><br><br>
 *
 */

public class ASC_CompanyNameTag extends TagSupport
{

	public int doEndTag() throws JspTagException
	{
		try
		{
			// This prints to standard output on every render, in addition to writing to the page.
			System.out.println("ASC_LicensingManager.getCompanyName() :" + ASC_LicensingManager.getCompanyName());
			pageContext.getOut().write(ASC_LicensingManager.getCompanyName());
		}
		catch(Exception ex)
		{
			// The stack trace goes to standard error. The JspTagException keeps only the message.
			ex.printStackTrace();
			throw new JspTagException(ex.getMessage());
		}
		return EVAL_PAGE;
	}// Method: doEndTag

} // Class : ASC_CompanyNameTag
