/*
 * Wraps a header DOM element, handing back the exact reference it was constructed with.
 */
package com.dalvovia.common.api.soap;

import org.w3c.dom.Element;

public class ASC_SOAPHeader {
	Element m_objSoapHeaderElement = null;
	
	public ASC_SOAPHeader(Element a_objElement) 
	{
		m_objSoapHeaderElement = a_objElement;
	}
	
	public Element getHeaderElement()
	{
		return m_objSoapHeaderElement;
	}
}
