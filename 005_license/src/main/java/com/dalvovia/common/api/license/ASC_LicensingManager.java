/*
 * Keeps one signature-checked license in static state and answers questions about its modules and
 * submodules: names, ENABLE or DISABLE status, usage limits, throughput, validity periods, expiry
 * dates and renewal grace periods. setXsdPath and setSigningCertificate must run before
 * loadXmlLicense. Loading checks the XML signature with the certificate's public key, then
 * unmarshals the remaining tree with JAXB against the schema at the stored path. The lookup
 * methods scan the stored module list and fall back to a default while no license is loaded. Usage
 * counts and the installation date come from ASC_EvaluationCountManager, which the expiry checks
 * compare against the license limits. generateLicenseFile is the producer side: it turns unsigned
 * license XML into a signed file.
 */
package com.dalvovia.common.api.license;

import com.dalvovia.common.api.license.xml.LicenseType;
import com.dalvovia.common.api.license.xml.ModuleType;
import com.dalvovia.common.api.license.xml.SubModuleType;
import com.dalvovia.common.api.util.ASC_Util;
import com.dalvovia.common.api.xmldigsig.ASC_XMLSigningManager;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ASC_LicensingManager
{
	/**
	 * Status strings from the license are compared against these with String.equals, so the XML
	 * status values must match exactly. DISABLE is also the status reported for unknown modules
	 * and submodules.
	 */
	public static String ENABLE	 	= "ENABLE";
	public static String DISABLE	= "DISABLE";
	
	/**
	 * Returned by the detail getters until a license supplies the field. Also the single element
	 * of the name arrays when nothing is found.
	 */
	private static String NOT_AVALIABLE					= "N/A";
	/**
	 * Unlike the other details, the type stays null until a license is loaded.
	 */
	private static String m_strLicenseType				= null;
	/**
	 * The contact fields below are overwritten only when the loaded license supplies a non-null
	 * value. A later load that omits one keeps the earlier value.
	 */
	private static String m_strProductName				= NOT_AVALIABLE;
	private static String m_strCompanyName				= NOT_AVALIABLE;
	private static String m_strCompanyContactName		= NOT_AVALIABLE;
	private static String m_strCompanyContactEmailAddress		= NOT_AVALIABLE;
	private static String m_strCompanyContactAddress		= NOT_AVALIABLE;
	private static String m_strCompanyContactPhoneNo		= NOT_AVALIABLE;
	private static String m_strCompanyContactFaxNo		= NOT_AVALIABLE;

	/**
	 * Its public key verifies every loaded license. If this is still null at load time, the
	 * resulting exception is reported as a verification failure.
	 */
	private static X509Certificate 	m_objSigningCertificate 	= null;
	/**
	 * Read as a filesystem File each time a license is loaded.
	 */
	private static String m_strXsdpath						= null;
	/**
	 * Null until loadXmlLicense unmarshals successfully. Every module and submodule lookup reads
	 * it.
	 */
	private static LicenseType m_objLicense					= null;
	
	public static void setXsdPath					(String a_strXsdpath) 	{ m_strXsdpath = a_strXsdpath; }
	
	/**
	 * Converts the string to bytes with ASC_Util.decode and parses them as an IAIK X.509
	 * certificate. On failure the exception is rethrown and the previously set certificate stays
	 * in place.
	 */
	public static void setSigningCertificate(String a_strEvaluationCertificate) throws Exception
	{
		try
		{
			byte[] b_signingCertificate		= ASC_Util.decode(a_strEvaluationCertificate);
			m_objSigningCertificate 	= new X509Certificate(b_signingCertificate);
		}
		catch(Exception ex)
		{
			throw ex;
		}

	}
	
	// Loads the signed xml license, verifies its signature against the signing certificate
	// and reads the license details validated against the xsd.
	public static void loadXmlLicense(InputStream a_objSignedXML) throws Exception
	{
		// Namespace awareness is required for the getElementsByTagNameNS lookup below. Turning off
		// external general and parameter entities stops the parser from resolving external entity
		// references.
		DocumentBuilderFactory obj_docBuilderFactory 	= DocumentBuilderFactory.newInstance();
		obj_docBuilderFactory.setNamespaceAware(true);
		obj_docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		obj_docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		Document obj_XMLDocument 						= obj_docBuilderFactory.newDocumentBuilder().parse(a_objSignedXML);
		
		// A missing signature is rejected before verification so the caller gets a distinct
		// message. Any ds:Signature anywhere in the document satisfies this check.
		NodeList obj_signature									= obj_XMLDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
		if(obj_signature.getLength() == 0)
		{
			throw new Exception("Signature verification failed because license file is not signed");
		}
		
		ASC_XMLSigningManager obj_signingManager 		= new ASC_XMLSigningManager(obj_XMLDocument);
		try
		{
			// Any failure here, including a null certificate, is wrapped in one message with the
			// original exception as its cause.
			obj_signingManager.verify(m_objSigningCertificate.getPublicKey());
		}
		catch(Exception ex)
		{
			throw new Exception("Signature verification failed because license file is either tampered or signer is invalid", ex);
		}
		
		// After verification, direct Element children of the root whose node name is exactly
		// "Signature" are removed. The schema-validating unmarshaller then receives only the
		// license content.
		Element	obj_elemRemovedSignature 				= obj_XMLDocument.getDocumentElement();
		NodeList obj_nodes 								= obj_elemRemovedSignature.getChildNodes();
		for(int i=0; i<obj_nodes.getLength(); i++)
		{
			if(obj_nodes.item(i) instanceof Element)
			{
				Element obj_child										= (Element)obj_nodes.item(i);
				if(obj_child.getNodeName().equals("Signature"))
				{
					obj_elemRemovedSignature.removeChild(obj_child);
				}
			}
		}
		
		// The JAXB context is built from the generated license package. The schema is reloaded
		// from m_strXsdpath on every call, so the path must be set and readable. Once setSchema is
		// applied, unmarshal throws on content that does not validate.
		JAXBContext 		obj_context 				= JAXBContext.newInstance("com.dalvovia.common.api.license.xml");
		SchemaFactory 		obj_schemaFactory 			= SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema 				obj_schema 					= obj_schemaFactory.newSchema(new File(m_strXsdpath));
		Unmarshaller 		m_objXmlUnmarshaller 		= obj_context.createUnmarshaller();
		
		m_objXmlUnmarshaller.setSchema(obj_schema);

		// Unchecked cast that relies on the root element mapping to LicenseType in the generated
		// package.
		JAXBElement<LicenseType> obj_LicensetElement = (JAXBElement<LicenseType>)m_objXmlUnmarshaller.unmarshal(obj_elemRemovedSignature);

	    m_objLicense = (LicenseType)obj_LicensetElement.getValue();
		
		if(m_objLicense != null) m_strLicenseType = m_objLicense.getType();
		
		// Unlike the company fields, the product element is read without a null check. The name is
		// copied even when it is null.
		if(m_objLicense != null) m_strProductName = m_objLicense.getProduct().getName();
		
		if(m_objLicense != null && m_objLicense.getCompany() != null) m_strCompanyName = m_objLicense.getCompany().getName();
		
		// Each contact field is copied only when the company, the contact and that field are all
		// present. Otherwise the current value is kept.
		if(m_objLicense != null && m_objLicense.getCompany() != null && 
				m_objLicense.getCompany().getContact() != null && 
				m_objLicense.getCompany().getContact().getName() != null)
		{
			m_strCompanyContactName = m_objLicense.getCompany().getContact().getName();
		}
		
		if(m_objLicense != null && m_objLicense.getCompany() != null && 
				m_objLicense.getCompany().getContact() != null && 
				m_objLicense.getCompany().getContact().getEmailAddress() != null)
		{
			m_strCompanyContactEmailAddress = m_objLicense.getCompany().getContact().getEmailAddress();
		}
		
		if(m_objLicense != null && m_objLicense.getCompany() != null && 
				m_objLicense.getCompany().getContact() != null && 
				m_objLicense.getCompany().getContact().getAddress() != null)
		{
			m_strCompanyContactAddress = m_objLicense.getCompany().getContact().getAddress();
		}
		
		if(m_objLicense != null && m_objLicense.getCompany() != null && 
				m_objLicense.getCompany().getContact() != null && 
				m_objLicense.getCompany().getContact().getPhoneNo() != null)
		{
			m_strCompanyContactPhoneNo = m_objLicense.getCompany().getContact().getPhoneNo();
		}
		
		if(m_objLicense != null && m_objLicense.getCompany() != null && 
				m_objLicense.getCompany().getContact() != null && 
				m_objLicense.getCompany().getContact().getFaxNo() != null)
		{
			m_strCompanyContactFaxNo = m_objLicense.getCompany().getContact().getFaxNo();
		}
	}
	
	/**
	 * Order matters: the count file is read only after the license loads and verifies. A failure
	 * in the license step leaves the count stream unread.
	 */
	public static void loadXmlLicense(InputStream a_objSignedXML, InputStream a_objCountFile) throws Exception
	{
		loadXmlLicense(a_objSignedXML);
		ASC_EvaluationCountManager.loadEvaluation(a_objCountFile);
	}
	
	/**
	 * Parses the unsigned XML with the same parser settings, signs the DOM in place with the
	 * private key and certificate chain, and writes it out through an identity Transformer.
	 * Neither stream is closed here.
	 */
	public static void generateLicenseFile(InputStream a_objXML, PrivateKey a_objPvtKey, X509Certificate[] a_objCertChain, 
			OutputStream a_objSignedXML) throws Exception
	{
		DocumentBuilderFactory obj_docBuilderFactory = DocumentBuilderFactory.newInstance();
		obj_docBuilderFactory.setNamespaceAware(true);
		obj_docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		obj_docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		Document obj_XMLDocument = obj_docBuilderFactory.newDocumentBuilder().parse(a_objXML);
		
		ASC_XMLSigningManager obj_signingManager = new ASC_XMLSigningManager(obj_XMLDocument);
		obj_signingManager.sign(a_objPvtKey, a_objCertChain);

		TransformerFactory obj_transformerFactory 	= TransformerFactory.newInstance();
		Transformer obj_transformer 				= obj_transformerFactory.newTransformer();
		obj_transformer.transform(new DOMSource(obj_XMLDocument), new StreamResult(a_objSignedXML));
	}
	
	/**
	 * Null rather than "N/A" before a license is loaded.
	 */
	public static String getLicenseType() { return m_strLicenseType; }
	
	public static String getProductName() { return m_strProductName; }
	
	public static String getCompanyName() { return m_strCompanyName; }
	
	public static String getCompanyContactName() { return m_strCompanyContactName;};
	
	public static String getCompanyContactEmailAddress() { return m_strCompanyContactEmailAddress;};
	
	public static String getCompanyContactAddress() { return m_strCompanyContactAddress;};
	
	public static String getCompanyContactPhoneNo() { return m_strCompanyContactPhoneNo;};
	
	public static String getCompanyContactFaxNo() { return m_strCompanyContactFaxNo;};
	
	/**
	 * Returns {"N/A"} only when no license is loaded. A loaded license with zero modules yields an
	 * empty array, unlike the enabled-name variants, which keep "N/A".
	 */
	public static String[] getModuleNames() 
	{
		String[] m_strModuleNames = {NOT_AVALIABLE};
		
		if(m_objLicense != null)
		{
			Vector	v_moduleNames 						= new Vector();
			List<ModuleType>	list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 			= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 					= (ModuleType) it_modules.next();
				v_moduleNames.add(obj_module.getName());
			}
			
			m_strModuleNames 							= new String[v_moduleNames.size()];
			v_moduleNames.toArray(m_strModuleNames);
		}
		
		return m_strModuleNames;
	}
	
	/**
	 * The first module whose name equals the argument (case-sensitive) decides the result. An
	 * unmatched name or no license gives DISABLE.
	 */
	public static String getModuleStatus(String a_strModuleName)  
	{
		String m_strModuleStatus = DISABLE;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 		= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 							= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName))
				{
					m_strModuleStatus = obj_module.getStatus().value();
					break;
				}
			}
		}
		
		return m_strModuleStatus;
	}
	
	/**
	 * Returns {"N/A"} both without a license and when no module has status ENABLE.
	 */
	public static String[] getEnabledModuleNames() 
	{
		String[] m_strEnabledModuleNames = {NOT_AVALIABLE};
		
		if(m_objLicense != null)
		{
			Vector	v_moduleNames 						= new Vector();
			List<ModuleType>	list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 			= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 					= (ModuleType) it_modules.next();
				if(obj_module.getStatus().value().equals(ENABLE)) 
				{
					v_moduleNames.add(obj_module.getName());
				}
			}
			
			if(v_moduleNames.size() > 0)
			{
				m_strEnabledModuleNames 					= new String[v_moduleNames.size()];
				v_moduleNames.toArray(m_strEnabledModuleNames);
			}
		}
		
		return m_strEnabledModuleNames;
	}

	/**
	 * Scans every module until one has the given name and status ENABLE. Example: with two
	 * same-named entries, disabled first and enabled second, the result is true.
	 */
	public static boolean isModuleEnabled(String a_strModuleName) 
	{
		boolean m_bModuleEnabled = false;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 		= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 							= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getStatus().value().equals(ENABLE)) 
				{
					m_bModuleEnabled = true;
					break;
				}
				else
				{
					m_bModuleEnabled = false;
				}
			}
		}
		
		return m_bModuleEnabled;
	}
	
	/**
	 * Returns -1 when there is no license, no such module, or no count on any same-named entry.
	 * Entries without a count are skipped, not treated as a match.
	 */
	public static int getModuleCount(String a_strModuleName) 
	{
		int m_iModuleCount = -1;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 		= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 							= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getCount() != null) 
				{
					m_iModuleCount = obj_module.getCount().intValue();
					break;
				}
			}
		}
		
		return m_iModuleCount;
	}
	
	/**
	 * Defaults to 0 rather than -1, so a missing TPS is not distinguishable from a configured
	 * zero.
	 */
	public static int getModuleTPS(String a_strModuleName) 
	{
		int m_iTPS = 0;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 		= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 							= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getTPS() != null) 
				{
					m_iTPS = obj_module.getTPS().intValue();
					break;
				}
			}
		}
		
		return m_iTPS;
	}
	
	/**
	 * Collects submodule names from every module entry with the given name, with no early break.
	 * Two same-named modules with submodules A and B give {A, B}. Returns {"N/A"} if none are
	 * found.
	 */
	public static String[] getSubModuleNames(String a_strModuleName) 
	{
		String[] m_strSubModuleNames = {NOT_AVALIABLE};
		
		if(m_objLicense != null)
		{
			Vector	v_subModuleNames 									= new Vector();
			
			List<ModuleType>	list_modules 								= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 								= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 										= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getSubModules() != null)
				{
					List<SubModuleType>	list_subModules 							= obj_module.getSubModules().getSubModule();
					Iterator<SubModuleType> it_subModules 						= list_subModules.iterator();
					while(it_subModules.hasNext())
					{
						SubModuleType obj_subModule 								= (SubModuleType) it_subModules.next();
						v_subModuleNames.add(obj_subModule.getName());
					}
				}
			}
			
			if(v_subModuleNames.size() > 0)
			{
				m_strSubModuleNames 											= new String[v_subModuleNames.size()];
				v_subModuleNames.toArray(m_strSubModuleNames);
			}
		}
		
		return m_strSubModuleNames;
	}

	/**
	 * The break leaves only the submodule loop. The module scan continues, so a later same-named
	 * module with a matching submodule overrides an earlier status.
	 */
	public static String getSubModuleStatus(String a_strModuleName, String a_strSubModuleName) 
	{
		String m_strSubModuleStatus = DISABLE;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 									= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 								= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 										= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getSubModules() != null)
				{
					List<SubModuleType>	list_subModules 						= obj_module.getSubModules().getSubModule();
					Iterator<SubModuleType> it_subModules 						= list_subModules.iterator();
					while(it_subModules.hasNext())
					{
						SubModuleType obj_subModule 							= (SubModuleType) it_subModules.next();
						if(obj_subModule.getName().equals(a_strSubModuleName))
						{
							m_strSubModuleStatus = obj_subModule.getStatus().value();
							break;
						}
					}
				}
			}
		}
			
		return m_strSubModuleStatus;
	}
	
	/**
	 * Gathers ENABLE-status submodule names across every same-named module. Returns {"N/A"} when
	 * none are enabled.
	 */
	public static String[] getEnabledSubModuleNames(String a_strModuleName) 
	{
		String[] m_strEnabledSubModuleNames 							= {NOT_AVALIABLE};
		
		if(m_objLicense != null)
		{
			Vector	v_subModuleNames 									= new Vector();
			
			List<ModuleType>	list_modules 								= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 								= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 										= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getSubModules() != null)
				{
					List<SubModuleType>	list_subModules 							= obj_module.getSubModules().getSubModule();
					Iterator<SubModuleType> it_subModules 						= list_subModules.iterator();
					while(it_subModules.hasNext())
					{
						SubModuleType obj_subModule 								= (SubModuleType) it_subModules.next();
						if(obj_subModule.getStatus().value().equals(ENABLE)) 
						{
							v_subModuleNames.add(obj_subModule.getName());
						}
					}
				}
			}
			
			if(v_subModuleNames.size() > 0)
			{
				m_strEnabledSubModuleNames 											= new String[v_subModuleNames.size()];
				v_subModuleNames.toArray(m_strEnabledSubModuleNames);
			}
		}
		
		return m_strEnabledSubModuleNames;
	}
	
	/**
	 * Within one module entry, the first submodule with the matching name and ENABLE status sets
	 * true and stops the inner loop.
	 */
	public static boolean isSubModuleEnabled(String a_strModuleName, String a_strSubModuleName) 
	{
		boolean m_bSubModuleEnabled = false;
		
		if(m_objLicense != null)
		{
			Vector	v_subModuleNames 										= new Vector();
			
			List<ModuleType>	list_modules 									= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 									= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 											= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getSubModules() != null)
				{
					List<SubModuleType>	list_subModules 							= obj_module.getSubModules().getSubModule();
					Iterator<SubModuleType> it_subModules 							= list_subModules.iterator();
					while(it_subModules.hasNext())
					{
						SubModuleType obj_subModule 								= (SubModuleType) it_subModules.next();
						if(obj_subModule.getName().equals(a_strSubModuleName) && obj_subModule.getStatus().value().equals(ENABLE)) 
						{
							m_bSubModuleEnabled = true;
							break;
						}
						else
						{
							m_bSubModuleEnabled = false;
						}
					}
				}
			}
		}
			
		return m_bSubModuleEnabled;
	}
	
	/**
	 * Only enablement and the usage count are checked here; no dates are involved. A count of -1
	 * means unlimited. Example: limit 10 with 10 recorded evaluations gives expired, while 9 does
	 * not.
	 */
	public static boolean isSubModuleExpired(String a_strModuleName, String a_strSubModuleName)
	{
		if(!isSubModuleEnabled(a_strModuleName, a_strSubModuleName))
		{
			return true;
		}
		
		int i_subModuleCount 		= getSubModuleCount(a_strModuleName, a_strSubModuleName);
		if(i_subModuleCount != -1 && i_subModuleCount <= ASC_EvaluationCountManager.getEvaluationCount(a_strModuleName, a_strSubModuleName))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike the module count, the submodule count is a string parsed with Integer.parseInt. A
	 * non-numeric value throws NumberFormatException out of this method and out of
	 * isSubModuleExpired.
	 */
	public static int getSubModuleCount(String a_strModuleName, String a_strSubModuleName) 
	{
		int m_iSubModuleCount = -1;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 									= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 								= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 										= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getSubModules() != null)
				{
					List<SubModuleType>	list_subModules 						= obj_module.getSubModules().getSubModule();
					Iterator<SubModuleType> it_subModules 						= list_subModules.iterator();
					while(it_subModules.hasNext())
					{
						SubModuleType obj_subModule 							= (SubModuleType) it_subModules.next();
						if(obj_subModule.getName().equals(a_strSubModuleName) && obj_subModule.getCount() != null) 
						{
							m_iSubModuleCount = Integer.parseInt(obj_subModule.getCount());
							break;
						}
					}
				}
			}
		}
		
		return m_iSubModuleCount;
	}

	/**
	 * Checks run in this order: enablement, usage count, validity period since installation, then
	 * fixed expiry date. The first check that decides returns. The count test uses > 0, so a count
	 * of 0 or -1 sets no limit. Example: count 5 with 5 recorded evaluations means expired.
	 */
	public static boolean isModuleExpired(String a_strModuleName) throws Exception
	{
		if(!isModuleEnabled(a_strModuleName))
		{
			return true;
		}
		
		int i_moduleCount 			= getModuleCount(a_strModuleName);
		if(i_moduleCount > 0 && i_moduleCount <= ASC_EvaluationCountManager.getEvaluationCount(a_strModuleName))
		{
			return true;
		}
		
		int i_validityPeriod	= getValidityPeriod(a_strModuleName);
		if(i_validityPeriod != -1)
		{
			// With a validity period but no recorded installation date, the module is reported as
			// not expired. The expiry-date check is then never reached.
			if(ASC_EvaluationCountManager.getInstalledDate() == null) return false;
			
			if(isValidityPeriodPassed(ASC_EvaluationCountManager.getInstalledDate(), i_validityPeriod))
			{
				Long obj_days	= getNumberOfDays(ASC_EvaluationCountManager.getInstalledDate(), Calendar.getInstance().getTime());
				
				if(obj_days != null)
				{
					// Days since installation minus the validity period gives the days spent in
					// the grace period. Example: validity 30, installed 35 days ago, gives 5.
					// Renewal 7 means not expired; renewal 3 means expired.
					if(isRenewalPeriodValid(a_strModuleName, obj_days.intValue()-i_validityPeriod))
					{
						return false;
					}
					else
					{
						return true;
					}
				}
			}
		}

		// Reached when there is no validity period or it has not yet passed. Days are counted from
		// the expiry instant, so 2.5 days past expiry counts as 2 against the renewal period.
		Date dt_expiryDate		= getExpiryDate(a_strModuleName);
		if(dt_expiryDate != null)
		{
			if(isExpiryDatePassed(dt_expiryDate))
			{
				Long obj_days	= getNumberOfDays(dt_expiryDate, Calendar.getInstance().getTime());
				
				if(obj_days != null)
				{
					if(isRenewalPeriodValid(a_strModuleName, obj_days.intValue()))
					{
						return false;
					}
					else
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * In days, since it is compared with getNumberOfDays results. -1 means the module has no
	 * validity period.
	 */
	public static int getValidityPeriod(String a_strModuleName) 
	{
		int i_validityPeriod = -1;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 		= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 						= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getValidityPeriod() != null) 
				{
					i_validityPeriod = obj_module.getValidityPeriod().intValue();
					break;
				}
			}
		}
		
		return i_validityPeriod;
	}

	/**
	 * -1 when absent, which makes isRenewalPeriodValid always false, so there is no grace period
	 * at all.
	 */
	public static int getRenewalPeriod(String a_strModuleName) 
	{
		int i_renewalPeriod = -1;
		
		if(m_objLicense != null)
		{
			List<ModuleType> list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 		= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 							= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getRenewalPeriod() != null) 
				{
					i_renewalPeriod = obj_module.getRenewalPeriod().intValue();
					break;
				}
			}
		}
		
		return i_renewalPeriod;
	}
	
	/**
	 * Converts the schema date through GregorianCalendar to a Date in the default time zone. Null
	 * when no same-named module carries a date.
	 */
	public static Date getExpiryDate(String a_strModuleName) 
	{
		Date	dt_expiryDate	=	null;
		if(m_objLicense != null)
		{
			List<ModuleType>	list_modules 			= m_objLicense.getModules().getModule();
			Iterator<ModuleType> it_modules 			= list_modules.iterator();
			while(it_modules.hasNext())
			{
				ModuleType obj_module 							= (ModuleType) it_modules.next();
				if(obj_module.getName().equals(a_strModuleName) && obj_module.getExpiryDate() != null) 
				{
					dt_expiryDate = obj_module.getExpiryDate().toGregorianCalendar().getTime();
					break;
				}
			}
		}
		
		return dt_expiryDate;
	}
	
	/**
	 * The evaluation count helpers below only delegate. Counts live in ASC_EvaluationCountManager,
	 * and saveEvaluationCount persists them for a later two-stream loadXmlLicense.
	 */
	public static void incrementModuleEvaluationCount(String a_strModuleName)
	{
		ASC_EvaluationCountManager.incrementEvaluationCount(a_strModuleName);
	}
	
	public static void incrementSubModuleEvaluationCount(String a_strModuleName, String a_strSubModuleName)
	{
		ASC_EvaluationCountManager.incrementEvaluationCount(a_strModuleName, a_strSubModuleName);
	}
	
	public static void decrementModuleEvaluationCount(String a_strModuleName)
	{
		ASC_EvaluationCountManager.decrementEvaluationCount(a_strModuleName);
	}
	
	public static void decrementSubModuleEvaluationCount(String a_strModuleName, String a_strSubModuleName)
	{
		ASC_EvaluationCountManager.decrementEvaluationCount(a_strModuleName, a_strSubModuleName);
	}
	
	public static void saveEvaluationCount(OutputStream a_objOut) throws Exception
	{ 
		ASC_EvaluationCountManager.saveEvaluationCount(a_objOut); 
	}
	
	/**
	 * Passed once whole elapsed days reach the period. Example: period 30 is passed on day 30, not
	 * day 29.
	 */
	private static boolean isValidityPeriodPassed(Date a_objInstalledDate, int a_iValidityPeriod) throws Exception
	{
		boolean b_periodPassed 				= false;
		Date dt_toDate						= Calendar.getInstance().getTime();
		Long days 							= null;
		
		try
		{
			days = getNumberOfDays(a_objInstalledDate, dt_toDate);

			if(days != null && days.intValue() >= a_iValidityPeriod) b_periodPassed = true;
		} 
		catch (Exception ex)
		{
			throw ex;
		}

		return b_periodPassed;
	}
	
	private static boolean isExpiryDatePassed(Date a_objExpiryDate)
	{
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so only calendar dates
		// are compared. On the expiry day itself the result is false; from the next day it is
		// true. A parse failure yields false.
		SimpleDateFormat obj_simpleDateFormat	= new SimpleDateFormat("yyyy-MM-dd");
		
		boolean b_expired				= false;
		Date dt_currentDate				= Calendar.getInstance().getTime();
		
		try
		{
			Date dt_expiryDate	= obj_simpleDateFormat.parse(obj_simpleDateFormat.format(a_objExpiryDate));
			dt_currentDate			= obj_simpleDateFormat.parse(obj_simpleDateFormat.format(dt_currentDate));
			
			if(dt_currentDate.after(dt_expiryDate))
			{
				b_expired 	= true;
			}
		}
		catch(Exception ex)
		{
			b_expired	= false;
		}

		return b_expired;
	}
	
	/**
	 * True when a renewal period exists and the extra days do not exceed it. Example: renewal 7
	 * with 7 extra days gives true, with 8 gives false. Negative extra days also give true.
	 */
	private static boolean isRenewalPeriodValid(String a_strModuleName, int a_iExtraDays)
	{
		boolean b_renewalPeriod				= false;
		
		int i_renewalPeriod = getRenewalPeriod(a_strModuleName);
		
		if(i_renewalPeriod != -1 && i_renewalPeriod >= a_iExtraDays)
		{
			b_renewalPeriod 	= true;
		}
		
		return b_renewalPeriod;
	}
	
	/**
	 * A validity period takes precedence over an expiry date. Example: validity 30 and 12 days
	 * since installation gives 18. At 30 days or more the result is -1, because the period must
	 * still exceed the elapsed days.
	 */
	public static int getRemainingExpiryDays(String a_strModuleName) throws Exception
	{
		int i_remainingDays = -1;
		int i_validityPeriod	= getValidityPeriod(a_strModuleName);
		Long obj_days = null;
		if(i_validityPeriod != -1)
		{
			obj_days	= getNumberOfDays(ASC_EvaluationCountManager.getInstalledDate(), Calendar.getInstance().getTime());
			if(obj_days != null && i_validityPeriod > obj_days.intValue())
			{
				i_remainingDays	= i_validityPeriod - obj_days.intValue(); 
			}
		}
		else
		{
			Date	dt_expiryDate =	getExpiryDate(a_strModuleName);
			if(dt_expiryDate != null)
			{
				// Counts whole days from now until expiry, truncated. Less than one full day
				// remaining gives 0, and a past expiry gives -1.
				obj_days	= getNumberOfDays(Calendar.getInstance().getTime(), dt_expiryDate);
				if(obj_days != null && obj_days.intValue() >= 0)
				{
					i_remainingDays	= obj_days.intValue(); 
				}
			}
		}
		
		return i_remainingDays;
	}

	/**
	 * True only after the validity period or expiry date has passed and while the overrun is still
	 * within the renewal period. When a validity period exists, the expiry date is not consulted.
	 */
	public static boolean isModuleInRenewalPeriod(String a_strModuleName) throws Exception
	{
		boolean b_renewalPeriod				= false;
		
		int i_validityPeriod	= getValidityPeriod(a_strModuleName);
		
		if(i_validityPeriod != -1)
		{
			if(isValidityPeriodPassed(ASC_EvaluationCountManager.getInstalledDate(), i_validityPeriod))
			{
				Long obj_days	= getNumberOfDays(ASC_EvaluationCountManager.getInstalledDate(), Calendar.getInstance().getTime());
				
				if(obj_days != null && isRenewalPeriodValid(a_strModuleName, obj_days.intValue()-i_validityPeriod))
				{
					b_renewalPeriod = true;
				}
			}
		}
		else
		{
			Date	dt_expiryDate		= getExpiryDate(a_strModuleName);
			
			if(dt_expiryDate != null)
			{
				if(isExpiryDatePassed(dt_expiryDate))
				{
					Long obj_days	= getNumberOfDays(dt_expiryDate, Calendar.getInstance().getTime());
					
					if(obj_days != null && isRenewalPeriodValid(a_strModuleName, obj_days.intValue()))
					{
						b_renewalPeriod = true;
					}
				}
			}
		}
		
		return b_renewalPeriod;
	}
	
	/**
	 * Returns -1 when no renewal period is set, outside the grace window, or immediately when a
	 * validity period exists but has not passed.
	 */
	public static int getRemainingRenewalDays(String a_strModuleName) throws Exception
	{
		int i_remainingDays 	= -1;
		int i_renewalPeriod		= getRenewalPeriod(a_strModuleName);
		
		if(i_renewalPeriod != -1)
		{
			int i_validityPeriod	= getValidityPeriod(a_strModuleName);
			
			if(i_validityPeriod != -1)
			{
				if(!isValidityPeriodPassed(ASC_EvaluationCountManager.getInstalledDate(), i_validityPeriod))
				{
					return i_remainingDays;
				}

				Long obj_days	= getNumberOfDays(ASC_EvaluationCountManager.getInstalledDate(), Calendar.getInstance().getTime());
				
				if(obj_days != null && isRenewalPeriodValid(a_strModuleName, obj_days.intValue()-i_validityPeriod))
				{
					// Example: validity 30, renewal 7, 33 days since installation gives 3 extra
					// days, so 7 - 3 = 4 remain.
					i_remainingDays	= i_renewalPeriod - (obj_days.intValue()-i_validityPeriod); 
				}
			}

			// Runs even after the validity branch has set a value. A passed expiry date within
			// renewal replaces that result.
			Date	dt_expiryDate =	getExpiryDate(a_strModuleName);
			if(dt_expiryDate != null)
			{
				if(isExpiryDatePassed(dt_expiryDate))
				{
					Long obj_days	= getNumberOfDays(dt_expiryDate, Calendar.getInstance().getTime());
					
					if(obj_days != null)
					{
						if(isRenewalPeriodValid(a_strModuleName, obj_days.intValue()))
						{
							i_remainingDays	= i_renewalPeriod - obj_days.intValue(); 
						}
					}
				}
			}
		}
		
		return i_remainingDays;
	}

	/**
	 * Subtracts the millisecond timestamps and divides down to days with integer division, which
	 * truncates toward zero. Example: 47 hours gives 1, and -36 hours gives -1. The result is
	 * negative whenever the end date is earlier than the start date.
	 */
	private static Long getNumberOfDays(Date a_dtFromDate, Date a_objToDate) throws Exception
	{
		Long days 	= null;

		try
		{
			days = new Long((a_objToDate.getTime() - a_dtFromDate.getTime())/1000/60/60/24);
		} 
		catch (Exception ex)
		{
			throw ex;
		}

		return days;
	}

	public static void main(String[] args) throws Exception
	{
	}
}
