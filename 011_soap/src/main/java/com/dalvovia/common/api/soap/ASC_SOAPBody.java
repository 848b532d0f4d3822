package com.dalvovia.common.api.soap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one SOAP body element and records whether it holds a fault. The fault flag and fault
 * object are set together, so containsFault() true always means getFault() was populated by a
 * constructor.
 */
public class ASC_SOAPBody {
	Element		m_objSoapBodyElement	= null;
	ASC_SOAPFault	m_objSoapFault			= null;
	boolean		m_bContainsFault		= false;
	
	/**
	 * Constructs SOAP Body (along with embedded ASC_SOAPFault) from body Element.
	 * 
	 * @param a_objElement Element
	 */
	public ASC_SOAPBody(Element a_objElement) throws Exception{
		m_objSoapBodyElement = a_objElement;
		
		//Changes for SOAP v1.2 
		if(m_objSoapBodyElement.getElementsByTagName("SOAP:Code").getLength() > 0){
			generateBodyElementVersion1p2();
			return;
		}
		
		// The fault test matches on the element's own node name, so a prefixed name such as
		// "SOAP:Fault" qualifies as well. A body wrapper that merely contains a fault child does
		// not.
		if(m_objSoapBodyElement.getNodeName().contains("Fault")){
			m_bContainsFault = true;
			
			String str_faultCode = null;
			String  faultString = null;
			// Missing faultcode or faultstring leaves that value null rather than failing. Only
			// the first match in document order is used.
			if(m_objSoapBodyElement.getElementsByTagName("faultcode").getLength() > 0){
				str_faultCode = m_objSoapBodyElement.getElementsByTagName("faultcode").item(0).getTextContent();
			}
			
			if(m_objSoapBodyElement.getElementsByTagName("faultstring").getLength() > 0){
				faultString = m_objSoapBodyElement.getElementsByTagName("faultstring").item(0).getTextContent();
			}
			
			m_objSoapFault = new ASC_SOAPFault(str_faultCode, faultString);
		}else{
			m_bContainsFault = false;
		}
	}
	
	/**
	 * Constructs SOAP Body with embedded ASC_SOAPFault
	 * @param a_objFault  SaopFault
	 */
	public ASC_SOAPBody(ASC_SOAPFault a_objFault)  throws Exception{
		m_objSoapFault = a_objFault;
		m_bContainsFault = true;
	}
	
	/**
	 * Gets SOAP Body element
	 * @return Element body element of SOAP
	 */
	public Element getBodyElement() throws Exception
	{
		return m_objSoapBodyElement;
	}
	
	/**
	 * Returns flag if SOAP body contains fault element / ref
	 * @return boolean body contains fault
	 */
	public boolean containsFault()
	{
		return m_bContainsFault;
	}
	
	/**
	 * Gets embedded ASC_SOAPFault
	 * @return ASC_SOAPFault embedded SOAP Fault element
	 */
	public ASC_SOAPFault getFault()
	{
		return m_objSoapFault;
	}
	
	/**
	 * Handles version 1.2 fault layout. The code comes from the last "SOAP:Value" among the direct
	 * children of the first "SOAP:Code", compared case-insensitively. Nested subcode values are
	 * not reached.
	 */
	private void generateBodyElementVersion1p2(){
		if(m_objSoapBodyElement.getNodeName().contains("Fault")){
			m_bContainsFault = true;
			
			String str_faultCode = null;
			String faultString = null;
			
			if(m_objSoapBodyElement.getElementsByTagName("SOAP:Code").getLength() > 0){
				NodeList obj_codeElements = m_objSoapBodyElement.getElementsByTagName("SOAP:Code");
				if(obj_codeElements != null && obj_codeElements.getLength() > 0){
					Node node_code = obj_codeElements.item(0);
					NodeList obj_subCodesEle = node_code.getChildNodes();
					if(obj_subCodesEle != null && obj_subCodesEle.getLength() > 0){
						for(int i=0; i< obj_subCodesEle.getLength(); i++){
							String str_eleName = obj_subCodesEle.item(i).getNodeName();
							if(str_eleName != null && str_eleName.equalsIgnoreCase("SOAP:Value")){
								str_faultCode = obj_subCodesEle.item(i).getTextContent();
							}
						}						
					}
				}
			}
			
			if(m_objSoapBodyElement.getElementsByTagName("SOAP:Reason").getLength() > 0){
				// The reason is the whole text content of the first "SOAP:Reason", so text from
				// every child element is concatenated.
				faultString = m_objSoapBodyElement.getElementsByTagName("SOAP:Reason").item(0).getTextContent();
			}
			
			m_objSoapFault = new ASC_SOAPFault(str_faultCode, faultString);
		}else{
			m_bContainsFault = false;
		}
	}
}
