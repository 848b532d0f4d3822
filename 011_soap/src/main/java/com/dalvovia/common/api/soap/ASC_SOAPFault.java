/*
 * Holds a SOAP fault code and message and renders them as a standalone DOM document whose root is
 * a SOAP:Fault element. The stored version string picks the layout: a case-insensitive match of
 * ASC_SOAPEnvelope.SOAP_VERSION_1_2 yields Code/Value and Reason children, while null or any other
 * value yields faultcode and faultstring. Call setSOAPVersion before getDocument, since the
 * version is read only at render time.
 */
package com.dalvovia.common.api.soap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ASC_SOAPFault {
	String	m_strCode	=	null;
	String	m_strString	=	null;
	/**
	 * Left null until setSOAPVersion is called, which selects the older fault layout.
	 */
	private	String m_strSoapVersion;
	
	/**
	 * Constructs a SOAPFault object
	 * @param a_strCode	FaultCode
	 * @param a_strMsg	FaultString
	 */
	public ASC_SOAPFault(String a_strCode, String a_strMsg) 
	{
		m_strCode = a_strCode;
		m_strString	 = a_strMsg;
	}
	
	/**
	 * Gets fault code
	 * @return String Fault code
	 */
	public String getFaultCode()
	{
		return m_strCode;
	}
	
	/**
	 * Gets Fault string
	 * @return String Fault string
	 */
	public String getFaultString()
	{
		return m_strString;
	}
	
	/**
	 * set soap version
	 * @param a_strSaopVersion String
	 */
	public void setSOAPVersion(String a_strSaopVersion){
		m_strSoapVersion = a_strSaopVersion; 
	}
	
	/**
	 * Gets Document object for this SOAPFault object
	 * @return Document SOAP Fault document
	 */
	public Document getDocument() throws Exception
	{
		DocumentBuilderFactory	obj_docBuilderFactory;
		obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();
		Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().newDocument();
		
		//Changes for SOAP v1.2 
		if(m_strSoapVersion!= null && m_strSoapVersion.equalsIgnoreCase(ASC_SOAPEnvelope.SOAP_VERSION_1_2)){
			// The document created above is discarded here, because the 1.2 builder makes its own.
			obj_doc = getDocumentSaopVersion1p2();
		}else{
			// Names carry the literal prefix through plain createElement, so these elements have
			// no namespace URI.
			Element 	obj_elementFault		= obj_doc.createElement ("SOAP:Fault");
			Element 	obj_faultCode			= obj_doc.createElement ("faultcode");
			
			obj_faultCode.appendChild (obj_doc.createTextNode (m_strCode)); 
			Element 	obj_faultString			= obj_doc.createElement ("faultstring");
	
			obj_faultString.appendChild (obj_doc.createTextNode (m_strString)); 
			obj_elementFault.appendChild (obj_faultCode); 
			obj_elementFault.appendChild (obj_faultString); 
			obj_doc.appendChild (obj_elementFault);
		}
		return obj_doc;
	}
	
	private Document getDocumentSaopVersion1p2() throws Exception{
		DocumentBuilderFactory	obj_docBuilderFactory;
		obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();
		Document obj_doc;
		obj_doc = obj_docBuilderFactory.newDocumentBuilder().newDocument();
		// The code must be non-null on this path. A "Server" code becomes "Receiver" by
		// overwriting the field, so later getFaultCode calls return "Receiver" too.
		if(m_strCode.equalsIgnoreCase("Server")){
			m_strCode = "Receiver";
		}
		
		Element 	obj_elementFault        = obj_doc.createElement ("SOAP:Fault");
		
		Element 	obj_faultCode     = obj_doc.createElement ("Code");
		
		
		Element 	obj_faultvalue     = obj_doc.createElement ("Value");
		obj_faultvalue.appendChild (obj_doc.createTextNode (m_strCode)); 
		
		obj_faultCode.appendChild (obj_faultvalue);
		
		Element 	obj_faultString     = obj_doc.createElement ("Reason");
		obj_faultString.appendChild (obj_doc.createTextNode (m_strString)); 
		
		obj_elementFault.appendChild (obj_faultCode); 
		obj_elementFault.appendChild (obj_faultString); 
		obj_doc.appendChild (obj_elementFault);
		
		return obj_doc;
		
	}
}
