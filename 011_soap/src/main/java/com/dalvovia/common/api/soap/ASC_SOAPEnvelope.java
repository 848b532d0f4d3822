package com.dalvovia.common.api.soap;

import com.dalvovia.common.api.xmldigsig.ASC_XMLSigningManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ASC_SOAPEnvelope
{

	public static String SOAP_VERSION_1_1 = "1.1";
	public static String SOAP_VERSION_1_2 = "1.2";

	public static String SIGNING_MODE_ENVELOPED = "ENVELOPED";
	public static String SIGNING_MODE_ENVELOPING = "ENVELOPING";
	public static String SIGNING_MODE_DETACHED = "DETACHED_INTERNAL";

	private int m_iMessageSize;
	private String m_strSigningMode = SIGNING_MODE_ENVELOPED;
	private PrivateKey m_objResponseSigningKey;
	private X509Certificate[] m_objResponseSigningCerts;
	private X509Certificate[] m_objRequestSignedCerts;
	private boolean m_bSigned = true;

	SAXBuilder m_objSaxBuilder = null;
	Document m_objJDomDocument = null;
	org.w3c.dom.Document m_objDocument = null;
	Element m_objSoapEnvelop = null;
	ASC_SOAPBody m_objSoapBody = null;
	ASC_SOAPHeader m_objSoapHeader = null;
	private String m_strSoapVersion;
	private String m_strDigestAlgo = "SHA1";
	private org.jdom.Element m_elSignature = null;
	boolean m_bFreshEnvelop = false;

	/**
	 * 
	 * Constructor makes a object that can be published to an OutputStream 
	 */
	
	public ASC_SOAPEnvelope()
	{
		m_bFreshEnvelop = true;
	}

	/**
	 * 
	 * Build Soap XML  
	 * @param a_objIS InputStream having xml contents 
	 * @throws Exception
	 */
	public ASC_SOAPEnvelope(InputStream a_objIS) throws Exception
	{
		m_objSaxBuilder = new SAXBuilder();
		// do not resolve external entities of the incoming message
		m_objSaxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		m_objSaxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		m_objJDomDocument = m_objSaxBuilder.build(a_objIS);
		// The recorded size is the byte length of the document's XML as publish writes it (UTF-8).
		setSoapMessageSize(new XMLOutputter().outputString(m_objJDomDocument).getBytes("UTF-8").length);
		m_objDocument = new DOMOutputter().output(m_objJDomDocument);
		m_objSoapEnvelop = m_objDocument.getDocumentElement();

		// The version comes from the envelope element's namespace URI, however it is declared
		// (plain xmlns or a prefix such as xmlns:env). String.valueOf never gives null, so the
		// else branch decides: anything but the SOAP 1.2 namespace, none included, is SOAP 1.1.
		String soapVersion = String.valueOf(m_objSoapEnvelop.getNamespaceURI());
		if (soapVersion != null)
		{
			if (soapVersion.contains("http://www.w3.org/2003/05/soap-envelope"))
			{
				m_strSoapVersion = SOAP_VERSION_1_2;
			}
			else
			{
				m_strSoapVersion = SOAP_VERSION_1_1;
			}
		}
		// The header is recognised only when it is the first element child and its name contains
		// "header" in any case. Only the first element inside it is kept.
		Node obj_header = getFirstValidChild(m_objSoapEnvelop.getChildNodes());

		if ((obj_header != null)
				&& (obj_header.getNodeName().toLowerCase().contains("header")))
		{
			NodeList obj_headerChildren =  obj_header.getChildNodes();
			if(getValidSize(obj_headerChildren) > 0)
				m_objSoapHeader = new ASC_SOAPHeader(getFirstValidChild(obj_headerChildren));
		}

		
		// The last element child of the envelope is taken as the Body. If the envelope has no
		// element children, obj_body is null and the next line throws.
		Node obj_body = getLastValidChild(m_objSoapEnvelop.getChildNodes());
		Node bodyFirstChild =  getFirstValidChild(obj_body.getChildNodes());
		
		int bodyChildrenSize = getValidSize(obj_body.getChildNodes());
		// Several elements in the body mean a detached signature sits beside the data. The whole
		// Body is wrapped and the signing mode switches, which later tells getEnvelopedDocument
		// and isEnvelopedSigned how to read it.
		if(bodyChildrenSize > 1){
			m_objSoapBody = new ASC_SOAPBody((Element) obj_body);
			m_strSigningMode = SIGNING_MODE_DETACHED;
		}else if (bodyChildrenSize == 1){
			m_objSoapBody = new ASC_SOAPBody((Element) bodyFirstChild);
		}else{
			throw new ASC_SOAPException("No or more than one elements found in body");
		}
	}

	/**
	 * 
	 * @return soap header as ASC_SOAPHeader object
	 */
	
	public ASC_SOAPHeader getHeader()
	{
		return m_objSoapHeader;
	}

	/**
	 * 
	 * @return soap body as ASC_SOAPBody object
	 */	

	public ASC_SOAPBody getBody()
	{
		return m_objSoapBody;
	}

	/**
	 * Returns the original XML document from the soap body with the XML signature stripped off.
	 * If the body holds more than one element (detached signing) the first element is returned,
	 * if the body element is an enveloping signature the content of its Object element is returned,
	 * and otherwise the body element is returned without its enveloped signature.
	 *  
	 * @return	returns the original XML document from soap body, or null on error.
	 * 
	 */
	public org.w3c.dom.Document getEnvelopedDocument()
	{
		org.w3c.dom.Document doc_withOutSignature =null;
		try
		{
			Element el_bodyElement=m_objSoapBody.getBodyElement();

			Node obj_body=getLastValidChild(m_objSoapEnvelop.getChildNodes());
			NodeList obj_bodyChildren=obj_body.getChildNodes();


			if((obj_bodyChildren!=null) && (getValidSize(obj_bodyChildren)>1))
			{

				Element obj_eleValidateRequestWithoutSig=getFirstValidChild(obj_bodyChildren);

				// This removes the "id" attribute that detached signing puts on the data element,
				// so the returned document holds only the data as it was before signing.
				obj_eleValidateRequestWithoutSig.removeAttribute("id");

				doc_withOutSignature = createDocument(obj_eleValidateRequestWithoutSig);

				return doc_withOutSignature;

			}

			else
			{

				// There is a single body element here. It is either an enveloping Signature whose
				// data sits inside its Object element, or a data element that may hold an
				// enveloped Signature child.
				String st_rootElmentName=el_bodyElement.getLocalName();

				if(st_rootElmentName.equalsIgnoreCase("Signature") && (el_bodyElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")))
				{

					// This element is signature: XMLDigsig required

					NodeList obj_nodes=el_bodyElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Object");

					if((obj_nodes!=null) && (obj_nodes.getLength()>0))
					{

						Element obj_eleValidateRequestWithoutSig=(Element) obj_nodes.item(0);

						// The first element child of Object is the data; whitespace text before it is skipped.
						Element obj_eleValidateRequestElement=getFirstValidChild(obj_eleValidateRequestWithoutSig.getChildNodes());

						// getAttribute returns an empty string, not null, when the attribute is
						// missing. So this branch runs whenever the element has no default
						// namespace declaration of its own.
						if(obj_eleValidateRequestElement.getAttribute("xmlns").equalsIgnoreCase(""))
						{
							obj_eleValidateRequestElement.setAttribute("xmlns","http://www.w3.org/2000/09/xmldsig#");
						}


						doc_withOutSignature = createDocument(obj_eleValidateRequestElement);

						return doc_withOutSignature;

					}
				}

				else
				{
					Element obj_eleValidateRequestWithoutSig=el_bodyElement;

					NodeList obj_nodes=obj_eleValidateRequestWithoutSig.getChildNodes();

					for(int i=0;i<obj_nodes.getLength();i++)
					{
						if(obj_nodes.item(i) instanceof Element)
						{



							Element obj_child=(Element)obj_nodes.item(i);

							if("Signature".equals(obj_child.getLocalName()) && ("http://www.w3.org/2000/09/xmldsig#".equals(obj_child.getNamespaceURI())))
							{

								// Only the first Signature child found is removed before the copy
								// is made. This changes the parsed body element in place.
								obj_eleValidateRequestWithoutSig.removeChild(obj_child);

								doc_withOutSignature = createDocument(obj_eleValidateRequestWithoutSig);

								return doc_withOutSignature;

							}

						}
					}

				}

				// Elements have no signature thus the original document is represented by rootelement 


				doc_withOutSignature = createDocument(el_bodyElement);

				return doc_withOutSignature;


			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;


		}

	}

	/**
	 * Sets header of Soap envelope
	 * @param a_objHeader ASC_SOAPHeader object
	 */
	public void setHeader(ASC_SOAPHeader a_objHeader)
	{
		m_objSoapHeader = a_objHeader;
	}

	/**
	 * Set body of Soap envelope
	 * @param a_objBody ASC_SOAPBody object
	 */
	public void setBody(ASC_SOAPBody a_objBody)
	{
		m_objSoapBody = a_objBody;
	}

	/**
	 * sets message size
	 * @param a_iMessageSize	message size in bytes
	 */
	public void setSoapMessageSize(int a_iMessageSize)
	{
		m_iMessageSize = a_iMessageSize;
	}

	/**
	 * sets the SOAP version of this envelope
	 * @param a_strSaopVersion
	 */
	public void setSoapVersion(String a_strSaopVersion)
	{
		m_strSoapVersion = a_strSaopVersion;
	}

	/**
	 * Sets the signed status of this envelope ....
	 * if this is false, no signing will be attempted even if we have signing credentials
	 * and signing mode set.
	 * @param a_bSigned set value of signing property
	 */
	public void isSigned(boolean a_bSigned)
	{
		// Despite its name, this sets whether publish signs the body. False skips signing even
		// when credentials are present.
		m_bSigned = a_bSigned;
	}

	/**
	 * Get SOAP version
	 * @return	String value of SOAP version of this envelope
	 */
	public String getSoapVersion()
	{
		return m_strSoapVersion;
	}

	/**
	 * return message size
	 * @return the message size in bytes.
	 */
	public int getSoapMessageSize()
	{
		return m_iMessageSize;
	}

	/**
	 * get the XML Document of this envelope, either the parsed one or the last published one.
	 * @return the org.w3c.dom.Document XML document of this envelope
	 * @throws Exception
	 */
	public org.w3c.dom.Document getDocument() throws Exception
	{
		// This is the parsed document, or the one built by the last publish of a fresh envelope.
		// It is null for a fresh envelope before that publish.
		return m_objDocument;
	}

	/**
	 * sets the signing credentials of these SOAP message
	 * @param a_objPrivateKey	private key to sign the SOAP message
	 * @param a_objCerts	certificate array to add in the XML signature
	 * @param a_strDigestAlgo	Digest Algorithm to be used in case of signing, ignored if null
	 */
	public void setSigningCredentials(PrivateKey a_objPrivateKey, X509Certificate[] a_objCerts,
			String a_strDigestAlgo)
	{
		// Signing, in any mode, happens only when both the key and the certificates are
		// non-null. A null digest algorithm keeps the previous value, SHA1 by default.
		m_objResponseSigningKey = a_objPrivateKey;
		m_objResponseSigningCerts = a_objCerts;
		if(a_strDigestAlgo != null)
			m_strDigestAlgo = a_strDigestAlgo;	
	}

	/**
	 * sets the SOAP signing mode
	 * @param a_strSigningMode		enveloped, enveloping or detached
	 */
	public void setSigningMode(String a_strSigningMode)
	{
		m_strSigningMode = a_strSigningMode;
	}

	/**
	 * Returns true when the body follows the detached layout, is itself an xmldsig Signature, or
	 * has an xmldsig Signature as a direct child. Any exception, such as a null body or a missing
	 * namespace, gives false.
	 */
	public boolean isEnvelopedSigned()
	{
		try
		{
			Element el_bodyElement=m_objSoapBody.getBodyElement();

			Node obj_body=getLastValidChild(m_objSoapEnvelop.getChildNodes());
			NodeList obj_bodyChildren=obj_body.getChildNodes();


			if((obj_bodyChildren!=null) && (getValidSize(obj_bodyChildren)>1))
			{
				return true;

			}
			else
			{

				String st_rootElmentName=el_bodyElement.getLocalName();

				if((st_rootElmentName.equalsIgnoreCase("Signature") || st_rootElmentName.equalsIgnoreCase("ds:Signature"))
						&& (el_bodyElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")))
				{

					// This element is signature: XMLDigsig required
					return true;
				}

				else
				{
					Element obj_eleValidateRequestWithoutSig=el_bodyElement;

					NodeList obj_nodes=obj_eleValidateRequestWithoutSig.getChildNodes();

					for(int i=0;i<obj_nodes.getLength();i++)
					{
						if(obj_nodes.item(i) instanceof Element)
						{

							Element obj_child=(Element)obj_nodes.item(i);
							// The namespace is checked with getNamespaceURI().equals, so an
							// element without a namespace throws here. That exception is caught
							// below and the result becomes false.
							if("Signature".equals(obj_child.getLocalName()) && (obj_child.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")))
							{

								return true;

							}

						}
					}
					return false;

				}


			}
		}
		catch(Exception ex)
		{

			return false;


		}
	}

	/**
	 * Verifies the XML signature of the soap body element.
	 * 
	 * @return the XML signature certificates if signed
	 * @throws Exception
	 */
	public X509Certificate[] verifyEnvelopedDocument() throws Exception
	{

		DocumentBuilderFactory obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();
		obj_docBuilderFactory.setNamespaceAware(true);
		ByteArrayOutputStream obj_byteArrOutPutStreamRequest = new ByteArrayOutputStream();
		Transformer obj_transformer = ASC_SOAPUtil.getTransformerFactory().newTransformer();

		obj_transformer.transform( new DOMSource(m_objSoapBody.getBodyElement()), new StreamResult(obj_byteArrOutPutStreamRequest));
		byte[]  obj_byteArrayRequest = obj_byteArrOutPutStreamRequest.toByteArray();
		ByteArrayInputStream obj_byteArrInputStream = new ByteArrayInputStream(obj_byteArrayRequest);
		obj_byteArrOutPutStreamRequest.close();
		org.w3c.dom.Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_byteArrInputStream);
		obj_byteArrInputStream.close();
		ASC_XMLSigningManager obj_signingManager = new ASC_XMLSigningManager(obj_doc);
		obj_signingManager.verify();
		m_objRequestSignedCerts = obj_signingManager.getSignerCertificate();
		return m_objRequestSignedCerts;

	}
	/**
	 * publishes the Soap Envelope as the OutputStream
	 * @param a_objOS OutputStream object where sop contents will be written
	 * @throws Exception
	 */
	public void publish(OutputStream a_objOS) throws Exception
	{
		if(m_strSoapVersion != null && m_strSoapVersion.equalsIgnoreCase(SOAP_VERSION_1_2))
		{
			publishSoapV1PT2(a_objOS);
		}
		else
		{

			// default soap version will be 1.1
			XMLOutputter obj_xmlOutputter = new XMLOutputter();
			if(m_bFreshEnvelop)
			{
				org.jdom.Element obj_envelop = new org.jdom.Element("Envelope", "http://schemas.xmlsoap.org/soap/envelope/");
				org.jdom.Element obj_header = new org.jdom.Element("Header", "http://schemas.xmlsoap.org/soap/envelope/");
				if(m_objSoapHeader != null)
				{
					DOMBuilder obj_domBuilder = new DOMBuilder();
					org.jdom.Element obj_elem = obj_domBuilder.build(m_objSoapHeader.getHeaderElement());
					obj_header.addContent(obj_elem.detach());
				}

				org.jdom.Element obj_body = new org.jdom.Element("Body", "http://schemas.xmlsoap.org/soap/envelope/");

				org.jdom.Element obj_bodyElement = null;

				// A fault replaces the body content and is never signed. The fault code is written
				// with the "SOAP" prefix, which is bound to the envelope namespace on the Fault
				// element.
				if(m_objSoapBody.containsFault())
				{
					ASC_SOAPFault obj_fault = m_objSoapBody.getFault();
					obj_bodyElement = new org.jdom.Element("Fault",
							"SOAP", "http://schemas.xmlsoap.org/soap/envelope/");
					org.jdom.Element obj_faultCode = new org.jdom.Element("faultcode");
					obj_faultCode.addContent("SOAP" + ":" + obj_fault.getFaultCode());
					org.jdom.Element obj_faultString = new org.jdom.Element("faultstring");
					obj_faultString.addContent(obj_fault.getFaultString());
					obj_bodyElement.addContent(obj_faultCode);
					obj_bodyElement.addContent(obj_faultString);
				}
				else
				{
					// generate the body to sign
					if(m_bSigned == true)
						generateBodyElement();

					obj_bodyElement = new DOMBuilder().build(m_objSoapBody.getBodyElement());
					// DOMBuilder gives a copy inside a new JDOM document, so the copy is detached
					// before it is added to the new Body.
					obj_bodyElement.detach();
				}
				obj_body.addContent(obj_bodyElement);

				// if detached mode.... we have signature in body....detach it from here and add as separate node element.

				if(m_elSignature != null)
				{
					m_elSignature.detach();
					obj_body.addContent(m_elSignature);
				}

				obj_envelop.addContent(obj_header);
				obj_envelop.addContent(obj_body);

				Document obj_soapDocument = new Document();
				obj_soapDocument.setRootElement(obj_envelop);
				// m_objDocument is refreshed here and in publishSoapV1PT2.
				m_objDocument = new DOMOutputter().output(obj_soapDocument);
				obj_xmlOutputter.output(obj_soapDocument, a_objOS);
			}
			else
			{
				// envelope was parsed from a stream: write it out as it is

				obj_xmlOutputter.output(m_objJDomDocument, a_objOS);
			}
		}
	}

	/**
	 * This is the SOAP 1.2 counterpart of publish. The fault is written as Code/Value and Reason
	 * elements in the 1.2 envelope namespace instead of faultcode and faultstring.
	 */
	private void publishSoapV1PT2(OutputStream a_objOS) throws Exception
	{
		XMLOutputter obj_xmlOutputter = new XMLOutputter();
		if(m_bFreshEnvelop)
		{
			org.jdom.Element obj_envelop = new org.jdom.Element("Envelope",
					"http://www.w3.org/2003/05/soap-envelope");
			org.jdom.Element obj_header = new org.jdom.Element("Header",
					"http://www.w3.org/2003/05/soap-envelope");

			if(m_objSoapHeader != null)
			{
				DOMBuilder obj_domBuilder = new DOMBuilder();
				org.jdom.Element obj_elem = obj_domBuilder.build(m_objSoapHeader.getHeaderElement());

				obj_header.addContent(obj_elem.detach());
			}

			org.jdom.Element obj_body = new org.jdom.Element("Body",
					"http://www.w3.org/2003/05/soap-envelope");

			org.jdom.Element obj_bodyElement = null;

			if(m_objSoapBody.containsFault())
			{
				ASC_SOAPFault obj_fault = m_objSoapBody.getFault();
				obj_bodyElement = new org.jdom.Element("Fault",
						"SOAP", "http://www.w3.org/2003/05/soap-envelope");

				org.jdom.Element obj_faultCode = new org.jdom.Element("Code",
						"SOAP", "http://www.w3.org/2003/05/soap-envelope");
				org.jdom.Element obj_faultvalue = new org.jdom.Element("Value",
						"SOAP", "http://www.w3.org/2003/05/soap-envelope");
				obj_faultvalue.addContent("SOAP" + ":"
						+ obj_fault.getFaultCode());
				obj_faultCode.addContent(obj_faultvalue);
				org.jdom.Element obj_faultString = new org.jdom.Element("Reason",
						"SOAP", "http://www.w3.org/2003/05/soap-envelope");
				obj_faultString.addContent(obj_fault.getFaultString());
				obj_bodyElement.addContent(obj_faultCode);
				obj_bodyElement.addContent(obj_faultString);
			}
			else
			{
				// generate the body to sign
				if(m_bSigned == true)
				{
					generateBodyElement();
				}

				obj_bodyElement = new DOMBuilder().build(m_objSoapBody.getBodyElement());
				obj_bodyElement.detach();
			}
			obj_body.addContent(obj_bodyElement);

			if(m_elSignature != null)
			{
				m_elSignature.detach();
				obj_body.addContent(m_elSignature);
			}
			obj_envelop.addContent(obj_header);
			obj_envelop.addContent(obj_body);

			Document obj_soapDocument = new Document();
			obj_soapDocument.setRootElement(obj_envelop);
			m_objDocument = new DOMOutputter().output(obj_soapDocument);
			obj_xmlOutputter.output(obj_soapDocument, a_objOS);
		}
		else
		{
			// envelope was parsed from a stream: write it out as it is

			obj_xmlOutputter.output(m_objJDomDocument, a_objOS);
		}
	}

	/**
	 * Signs the current body element according to m_strSigningMode, in any mode only when a key
	 * and certificates are set. Enveloped and enveloping modes replace m_objSoapBody with the signed
	 * result. Detached mode leaves the body object as it is and stores the signature in m_elSignature.
	 */
	private void generateBodyElement() throws Exception
	{
		if(m_objResponseSigningKey == null || m_objResponseSigningCerts == null)
			return;
		Element el_doc = m_objSoapBody.getBodyElement();

		ByteArrayOutputStream obj_byteArrOutPutStreamRequest = new ByteArrayOutputStream();
		Transformer obj_transformer = ASC_SOAPUtil.getTransformerFactory().newTransformer();

		// The body is copied into a standalone namespace-aware document so that the signature is
		// computed over the element alone, not over the whole envelope.
		obj_transformer.transform( new DOMSource(el_doc), new StreamResult(obj_byteArrOutPutStreamRequest));
		byte[]  obj_byteArrayRequest = obj_byteArrOutPutStreamRequest.toByteArray();
		ByteArrayInputStream obj_byteArrInputStream = new ByteArrayInputStream(obj_byteArrayRequest);
		obj_byteArrOutPutStreamRequest.close();
		DocumentBuilderFactory obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();

		obj_docBuilderFactory.setNamespaceAware(true);

		org.w3c.dom.Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_byteArrInputStream);

		if(m_strSigningMode != null && m_strSigningMode.equalsIgnoreCase(ASC_SOAPEnvelope.SIGNING_MODE_DETACHED))
		{
			// The "id" is set on the live body element before it is copied. The published data
			// element therefore carries the same "data" id that the signature reference points to.
			el_doc.setAttribute("id", "data");
			org.w3c.dom.Document obj_detahcedDoc = obj_docBuilderFactory.newDocumentBuilder().newDocument();
			// The wrapper is in the envelope's SOAP namespace, as the published Body is, so the
			// data element is signed with the same namespaces in scope as it is published with.
			org.w3c.dom.Element el_body = obj_detahcedDoc.createElementNS(SOAP_VERSION_1_2.equalsIgnoreCase(m_strSoapVersion)
					? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/", "Body");
			// importNode copies el_doc into the temporary Body wrapper; unlike adoptNode it also
			// takes a node of another DOM implementation (the JDK's own or Xerces).
			Node node = obj_detahcedDoc.importNode(el_doc, true);
			el_body.appendChild(node);

			obj_byteArrOutPutStreamRequest = new ByteArrayOutputStream();
			obj_transformer = ASC_SOAPUtil.getTransformerFactory().newTransformer();
			obj_transformer.transform( new DOMSource(el_body), new StreamResult(obj_byteArrOutPutStreamRequest));
			byte[]  obj_byteArrayBodyEl = obj_byteArrOutPutStreamRequest.toByteArray();
			obj_byteArrInputStream = new ByteArrayInputStream(obj_byteArrayBodyEl);
			obj_byteArrOutPutStreamRequest.close();

			obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_byteArrInputStream);

			// the signature references the body element by its "data" id
			ArrayList list_referenceIds = new ArrayList();
			list_referenceIds.add("data");
			// The signature is placed inside the wrapping Body and refers to the data element
			// through its id.
			ASC_XMLSigningManager obj_signingManager = new ASC_XMLSigningManager(obj_doc,
					(Element)obj_doc.getElementsByTagName("Body").item(0), list_referenceIds);

			if(m_strDigestAlgo != null)
			{
				// setDigestAlgorithm is called on the class, not on the instance, so it sets the
				// algorithm used by every later signing manager.
				ASC_XMLSigningManager.setDigestAlgorithm(m_strDigestAlgo);
			}
			obj_signingManager.sign(m_objResponseSigningKey, m_objResponseSigningCerts);
		}
		else if(m_strSigningMode != null && m_strSigningMode.equalsIgnoreCase(ASC_SOAPEnvelope.SIGNING_MODE_ENVELOPING))
		{
			if(m_objResponseSigningKey != null && m_objResponseSigningCerts != null)
			{
				// set the reference to objects...empty element..
				ASC_XMLSigningManager obj_xmlSigningManager = new ASC_XMLSigningManager(obj_doc, "object");
				ASC_XMLSigningManager.setDigestAlgorithm(m_strDigestAlgo);
				obj_xmlSigningManager.sign(m_objResponseSigningKey, m_objResponseSigningCerts);
				ASC_SOAPBody obj_body = new ASC_SOAPBody(obj_xmlSigningManager.getSignedDocument()
						.getDocumentElement());

				setBody(obj_body);
			}
		}
		else
		{
			// enveloped is default signing mode
			if(m_objResponseSigningKey != null && m_objResponseSigningCerts != null)
			{
				// set the reference to current document (empty uri reference)
				ASC_XMLSigningManager obj_xmlSigningManager = new ASC_XMLSigningManager(obj_doc);
				ASC_XMLSigningManager.setDigestAlgorithm(m_strDigestAlgo);
				obj_xmlSigningManager.sign(m_objResponseSigningKey, m_objResponseSigningCerts);

				ASC_SOAPBody obj_body = new ASC_SOAPBody(obj_doc.getDocumentElement());
				setBody(obj_body);
			}
		}
		// In the signed detached document, the first child of Body is the data element and the
		// second is the Signature. Only the Signature is kept, as a JDOM element, for publish to
		// add beside the data.
		if(m_strSigningMode.equalsIgnoreCase(SIGNING_MODE_DETACHED))
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			obj_transformer.transform( new DOMSource(obj_doc), new StreamResult(bos));
			byte[]  byteArr_docWC = bos.toByteArray();
			bos.close();
			ByteArrayInputStream bis = new ByteArrayInputStream(byteArr_docWC);
			SAXBuilder builder = new SAXBuilder(false);
			Document obj_document = builder.build(bis);
			org.jdom.Element obj_root = obj_document.getRootElement();
			List list = obj_root.getChildren();
			if(list != null && list.size() > 1)
				m_elSignature = (org.jdom.Element)list.get(1);
		}
	}

	/**
	 * Serialises the element and parses it again, namespace-aware, so that the result is a new
	 * document independent of the envelope and its namespace declarations.
	 */
	private org.w3c.dom.Document createDocument(Element a_el) throws Exception
	{

		DocumentBuilderFactory obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();

		obj_docBuilderFactory.setNamespaceAware(true);

		ByteArrayOutputStream obj_byteArrOutPutStreamRequest = new ByteArrayOutputStream();
		Transformer obj_transformer = ASC_SOAPUtil.getTransformerFactory().newTransformer();

		obj_transformer.transform( new DOMSource(a_el), new StreamResult(obj_byteArrOutPutStreamRequest));
		byte[]  obj_byteArrayRequest = obj_byteArrOutPutStreamRequest.toByteArray();
		ByteArrayInputStream obj_byteArrInputStream = new ByteArrayInputStream(obj_byteArrayRequest);
		obj_byteArrOutPutStreamRequest.close();
		org.w3c.dom.Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_byteArrInputStream);
		obj_byteArrInputStream.close();
		return obj_doc;

	}

	private void saveDocument(org.w3c.dom.Document a_doc, String a_strFilePath) throws Exception
	{
		TransformerFactory tf = ASC_SOAPUtil.getTransformerFactory();
		Transformer trans = tf.newTransformer();
		trans.transform(new DOMSource(a_doc), new StreamResult(new FileOutputStream(a_strFilePath)));
	}

	public static void main(String[] args) throws Exception
	{
		ASC_SOAPEnvelope ae = new ASC_SOAPEnvelope(new FileInputStream("D:/tester/releaseTesting/ADSS-Server-Test-Tool-v4.5.5-Java-Win32-05Apr2012/verbose/ltan.xml")); 
		
		System.out.println("????  "+ae.isEnvelopedSigned());
	}

	private static void signEnveloped(PrivateKey obj_privateKey, X509Certificate[] obj_certChain)
			throws Exception
	{
		ASC_SOAPEnvelope obj_envelop = new ASC_SOAPEnvelope();
		obj_envelop.setSigningMode(ASC_SOAPEnvelope.SIGNING_MODE_ENVELOPED);
		obj_envelop.setSigningCredentials(obj_privateKey, obj_certChain, null);
		org.w3c.dom.Document obj_headerDocument = ASC_SOAPUtil.getDocumentBuilderFactory()
				.newDocumentBuilder().newDocument();
		org.w3c.dom.Element obj_gatewayElem = obj_headerDocument.createElement("gateway");
		obj_gatewayElem.appendChild(obj_headerDocument.createTextNode("true"));
		ASC_SOAPHeader obj_soapHeader = new ASC_SOAPHeader(obj_gatewayElem);

		obj_envelop.setHeader(obj_soapHeader);

		DocumentBuilderFactory obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();
		obj_docBuilderFactory.setNamespaceAware(true);
		InputSource obj_inputSource = new InputSource(new InputStreamReader(new FileInputStream(
				"H:/Testing/XMLSOAP/xkmsRequest.xml")));

		org.w3c.dom.Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(
				obj_inputSource);
		obj_docBuilderFactory.setNamespaceAware(true);
		org.w3c.dom.Element m_objSoapEnvelopBody = obj_doc.getDocumentElement();

		ASC_SOAPBody obj_soapBody = new ASC_SOAPBody(m_objSoapEnvelopBody);
		obj_envelop.setBody(obj_soapBody);

		System.out.println("document element   " + obj_doc.getDocumentElement());
		obj_envelop.publish(new FileOutputStream("H:/Testing/XMLSOAP/soap_signed_enveloped_1p2.xml"));

	}

	private static void signEnveloping(PrivateKey obj_privateKey, X509Certificate[] obj_certChain)
			throws Exception
	{
		ASC_SOAPEnvelope obj_envelop = new ASC_SOAPEnvelope();
		obj_envelop.setSoapVersion(ASC_SOAPEnvelope.SOAP_VERSION_1_2);
		obj_envelop.setSigningMode(ASC_SOAPEnvelope.SIGNING_MODE_ENVELOPING);
		obj_envelop.setSigningCredentials(obj_privateKey, obj_certChain, null);
		org.w3c.dom.Document obj_headerDocument = ASC_SOAPUtil.getDocumentBuilderFactory()
				.newDocumentBuilder().newDocument();
		org.w3c.dom.Element obj_gatewayElem = obj_headerDocument.createElement("gateway");
		obj_gatewayElem.appendChild(obj_headerDocument.createTextNode("true"));
		ASC_SOAPHeader obj_soapHeader = new ASC_SOAPHeader(obj_gatewayElem);

		obj_envelop.setHeader(obj_soapHeader);

		DocumentBuilderFactory obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();
		obj_docBuilderFactory.setNamespaceAware(true);
		InputSource obj_inputSource = new InputSource(new InputStreamReader(new FileInputStream(
				"H:/Testing/XMLSOAP/ValidateRequestbeforeSign.xml")));

		org.w3c.dom.Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(
				obj_inputSource);
		obj_docBuilderFactory.setNamespaceAware(true);
		org.w3c.dom.Element m_objSoapEnvelopBody = obj_doc.getDocumentElement();

		ASC_SOAPBody obj_soapBody = new ASC_SOAPBody(m_objSoapEnvelopBody);
		obj_envelop.setBody(obj_soapBody);

		System.out.println("document element   " + obj_doc.getDocumentElement());
		obj_envelop.publish(new FileOutputStream("H:/Testing/XMLSOAP/signed_enveloping.xml"));

	}

	private static void signDetached(PrivateKey obj_privateKey, X509Certificate[] obj_certChain)
			throws Exception
	{
		ASC_SOAPEnvelope obj_envelop = new ASC_SOAPEnvelope();
		obj_envelop.setSoapVersion(ASC_SOAPEnvelope.SOAP_VERSION_1_2);
		obj_envelop.setSigningMode(ASC_SOAPEnvelope.SIGNING_MODE_DETACHED);
		org.w3c.dom.Document obj_headerDocument = ASC_SOAPUtil.getDocumentBuilderFactory()
				.newDocumentBuilder().newDocument();
		org.w3c.dom.Element obj_gatewayElem = obj_headerDocument.createElement("gateway");
		obj_gatewayElem.appendChild(obj_headerDocument.createTextNode("true"));
		ASC_SOAPHeader obj_soapHeader = new ASC_SOAPHeader(obj_gatewayElem);

		obj_envelop.setHeader(obj_soapHeader);

		DocumentBuilderFactory obj_docBuilderFactory = ASC_SOAPUtil.getDocumentBuilderFactory();
		obj_docBuilderFactory.setNamespaceAware(true);
		InputSource obj_inputSource = new InputSource(new InputStreamReader(new FileInputStream(
				"H:/Testing/XMLSOAP/xkmsRequest.xml")));

		org.w3c.dom.Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(
				obj_inputSource);
		obj_docBuilderFactory.setNamespaceAware(true);
		org.w3c.dom.Element m_objSoapEnvelopBody = obj_doc.getDocumentElement();

		ASC_SOAPBody obj_soapBody = new ASC_SOAPBody(m_objSoapEnvelopBody);
		obj_envelop.setBody(obj_soapBody);

		System.out.println("document element   " + obj_doc.getDocumentElement());
		obj_envelop.publish(new FileOutputStream("H:/Testing/XMLSOAP/signed_detached.xml"));

	}

	private static void verify(String a_str) throws Exception
	{

	}
	/**
	 * Returns the first child that is an Element, skipping text and comments, or null when there
	 * is none.
	 */
	public Element getFirstValidChild(NodeList list){
		
		
		if(list != null && list.getLength() > 0 ){
			
			for(int i=0; i< list.getLength(); i++){
				Object el = list.item(i);
				if(el instanceof Element){
					return (Element)el;
				}
			}
		}
		return null;
	}
	/**
	 * The scan starts at getLength(), where item returns null and fails the instanceof test, so
	 * the last real element is still found. The result is null when there are no elements.
	 */
	public Element getLastValidChild(NodeList list){
		
		
		if(list != null && list.getLength() > 0 ){
			
			for(int i=list.getLength(); i > -1 ; i--){
				Object el = list.item(i);
				if(el instanceof Element){
					return (Element)el;
				}
			}
		}
		return null;
	}
	/**
	 * Counts only Element children, so whitespace between tags does not change the result.
	 */
	public int getValidSize(NodeList list){
		
		int size = 0;
		if(list != null && list.getLength() > 0 ){
			
			for(int i=0; i< list.getLength(); i++){
				Object el = list.item(i);
				if(el instanceof Element){
					size++;
				}
			}
		}
		return size;
	}
}
