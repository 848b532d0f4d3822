package com.dalvovia.common.api.soap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

public class ASC_SOAPUtil {
	/**
	 * Returns a new factory per call. The system property picks the platform default lookup for
	 * any value other than "default"; unset or "default" uses the JDK's own built-in parser.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory() throws Exception {
		
		DocumentBuilderFactory obj_docBuilderFactory = null;
		String str_xmlParserImpl = System.getProperty("com.dalvovia.adss.client.api.xml.impl"); 
		
		if(str_xmlParserImpl != null && !str_xmlParserImpl.equalsIgnoreCase("default"))
		{
			obj_docBuilderFactory = DocumentBuilderFactory.newInstance();
		}else
		{
			obj_docBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
		}
		
		// SOAP messages carry no DTD; refuse doctype declarations to block external entities
		try {
			obj_docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// If the parser rejects the doctype feature, entity expansion is switched off instead.
			obj_docBuilderFactory.setExpandEntityReferences(false);
		}
		obj_docBuilderFactory.setXIncludeAware(false);
		
		return obj_docBuilderFactory;
	}
	
	/**
	 * Same property rule as the document builder factory, using the JDK's own XSLTC factory by
	 * default.
	 */
	public static TransformerFactory getTransformerFactory() throws Exception {
		
		TransformerFactory obj_transformerFactory = null;
		String str_xmlParserImpl = System.getProperty("com.dalvovia.adss.client.api.xml.impl"); 
		
		if(str_xmlParserImpl != null && !str_xmlParserImpl.equalsIgnoreCase("default"))
		{
			obj_transformerFactory = TransformerFactory.newInstance();
		}else
		{
			obj_transformerFactory = TransformerFactory.newDefaultInstance();
		}
		
		return obj_transformerFactory;
	}
}
