/*
 * Signs XML DOM documents with the JSR 105 XML Signature API and checks signatures already in
 * them. The constructor that is called fixes a mode string, and sign() branches on it to build an
 * enveloped, enveloping, detached-by-URI or detached-internal signature. The signature method
 * comes from the private key and a static digest setting, which setDigestAlgorithm changes for
 * every instance. verify and the getters each find the first ds:Signature element and unmarshal it
 * again, so they reflect the document's current state. The no-argument verify also checks XAdES
 * CertDigest and SignatureTimeStamp values before core validation.
 */
package com.dalvovia.common.api.xmldigsig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.XMLStructure;
import javax.xml.namespace.QName;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.apache.commons.codec.binary.Base64;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampToken;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * One instance wraps one DOM document; sign() mutates it in place, except in enveloping mode,
 * where it replaces the held document with a new one.
 */
public class ASC_XMLSigningManager {
	/**
	 * Created in every constructor from the provider class named by the jsr105Provider system
	 * property. All marshalling and unmarshalling in this class goes through it.
	 */
	private XMLSignatureFactory m_objXMLSignatureFactory;
	private Reference m_objReference;
	private SignedInfo m_objSignedInfo;
	private KeyInfoFactory m_objKeyInfoFactory;
	private DOMSignContext m_objDomSignContext;
	private XMLSignature m_objXMLSignature;
	private Document m_objDocument;
	private Element m_objSignaturePosition;
	/**
	 * Element ids to reference in detached-internal mode, in the order their References appear in
	 * SignedInfo.
	 */
	private ArrayList<String> m_listReferencesIds;
	/**
	 * Attribute name used by sign() to locate referenced elements. It is "Id" unless the
	 * detached-internal constructor switches it to "id".
	 */
	private String m_strIdName = "Id";
	/**
	 * Only stored and returned by setTimeStampToken and getTimeStampToken; no signing or verifying
	 * step reads it.
	 */
	private String m_strTimeStampToken;
	/**
	 * Compared by sign() against "ENVELOPED", "ENVELOPING" and "DETACHED_INTERNAL". Any other
	 * value, in practice "DETACHED", takes the final detached-by-URI branch.
	 */
	private String m_strMode;
	/**
	 * Detached mode only: the URI of the single Reference, passed to newReference unchanged.
	 */
	private String m_strRefURI;
	/**
	 * Enveloping mode only: used both as the ds:Object Id and, prefixed with "#", as the Reference
	 * URI, so the two always match.
	 */
	private String m_strElementName;
	
	/**
	 * Names accepted by setDigestAlgorithm. SHA224 has no branch in either URI mapping below, so
	 * it yields SHA-1 URIs.
	 */
	public static final String SHA1 = "SHA1";
	public static final String SHA224 = "SHA224";
	public static final String SHA256 = "SHA256";
	public static final String SHA384 = "SHA384";
	public static final String SHA512 = "SHA512";
	public static final String RipeMD160 = "RipeMD160";
	/**
	 * Static, so one setting is shared by all instances and threads and is read at each sign()
	 * call, not at construction.
	 */
	private static String m_strDigestAlgo = ASC_XMLSigningManager.SHA1;
	
	static {
		// Initialise Apache XML Security and register the BouncyCastle provider
		Init.init();
		// With BouncyCastle registered, computeDigest can resolve the digest names and OID strings
		// that provider supports.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * No validation here: an unknown name is stored and later mapped to SHA-1 by both mapping
	 * methods.
	 */
	public static void setDigestAlgorithm(String a_strDigestAlgo){
		m_strDigestAlgo = a_strDigestAlgo;
	}
	
	/**
	 * Maps the static setting to an XML-DSig DigestMethod URI with case-sensitive equals. For
	 * example, SHA256 gives the xmlenc#sha256 URI, while "sha256" in lower case falls through to
	 * SHA-1.
	 */
	private static String getDigestAlgorithmForSigning(){
		if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA1)){
			return "http://www.w3.org/2000/09/xmldsig#sha1";
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA256)){
			return "http://www.w3.org/2001/04/xmlenc#sha256";
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA384)){
			return "http://www.w3.org/2001/04/xmldsig-more#sha384";
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA512)){
			return "http://www.w3.org/2001/04/xmlenc#sha512";
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.RipeMD160)){
			return "http://www.w3.org/2001/04/xmlenc#ripemd160";
		}else{
			return "http://www.w3.org/2000/09/xmldsig#sha1";
		}
	}
	
	/**
	 * Pairs the key algorithm with the static digest setting. Only an "ecdsa" key (or "EC",
	 * normalised first) selects the ECDSA URIs; every other key name, such as "RSA" or "DSA", gets
	 * the RSA URI. Example: key "EC" with SHA384 gives ecdsa-sha384; key "RSA" with an unknown
	 * digest gives rsa-sha1.
	 */
	public String getSignatureAlgorithmForSigning(String a_strResSignHashAlgo){
		// Java EC keys report "EC" from getAlgorithm, so this rewrite lets the ecdsa checks below
		// match them.
		if(a_strResSignHashAlgo.equalsIgnoreCase("EC")) a_strResSignHashAlgo = "ecdsa";
		if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA1)){
			if(a_strResSignHashAlgo.equalsIgnoreCase("ecdsa")){
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
			}else{
				return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA256)){
			if(a_strResSignHashAlgo.equalsIgnoreCase("ecdsa")){
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
			}else{
				return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
			}
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA384)){
			if(a_strResSignHashAlgo.equalsIgnoreCase("ecdsa")){
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";
			}else{
				return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
			}
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.SHA512)){
			if(a_strResSignHashAlgo.equalsIgnoreCase("ecdsa")){
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";
			}else{
				return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			}
		}else if(m_strDigestAlgo.equals(ASC_XMLSigningManager.RipeMD160)){
			if(a_strResSignHashAlgo.equalsIgnoreCase("ecdsa")){
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-ripemd160";
			}else{
				return "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
			}
		}else{
			if(a_strResSignHashAlgo.equalsIgnoreCase("ecdsa")){
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
			}else{
				return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
		}
	}


	/**
	 * Enveloped mode: the Signature is added under the document element, and its reference covers
	 * the whole document.
	 */
	public ASC_XMLSigningManager(Document a_objDocument) throws Exception {
	    // Create a DOM XMLSignatureFactory that will be used to generate the XMLSignature.
	    String providerName = System.getProperty("jsr105Provider", "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI");

	    // The provider is instantiated reflectively. A missing or wrong class name makes the
	    // constructor throw.
	    m_objXMLSignatureFactory = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
	    
	    m_strMode = "ENVELOPED";
	    
	    m_objDocument = a_objDocument;
	}
	
	/**
	 * Detached mode: the single Reference uses the given URI, and the Signature is marshalled with
	 * the document node as its parent.
	 */
	public ASC_XMLSigningManager(String a_strRefURI, Document a_objDocument) throws Exception {
	    // Create a DOM XMLSignatureFactory that will be used to generate the XMLSignature.
	    String providerName = System.getProperty("jsr105Provider", "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI");

	    m_objXMLSignatureFactory = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
	    
	    m_strRefURI = a_strRefURI;
	    
	    m_strMode = "DETACHED";
	    
	    m_objDocument = a_objDocument;
	}
	/**
	 * Enveloping mode: a deep copy of the document element is wrapped in a ds:Object whose Id is
	 * a_strElementName.
	 */
	public ASC_XMLSigningManager(Document a_objDocument, String a_strElementName) throws Exception {
		    // Create a DOM XMLSignatureFactory that will be used to generate the XMLSignature.
		    String providerName = System.getProperty("jsr105Provider", "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI");

		    m_objXMLSignatureFactory = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
		    
		    m_strMode = "ENVELOPING";
		    
		    m_objDocument = a_objDocument;
		    
		    m_strElementName = a_strElementName;
	}
	/**
	 * Detached-internal mode: the Signature becomes the last child of a_objSignaturePosition, with
	 * one Reference per id in a_listReferenceIds.
	 */
	public ASC_XMLSigningManager(Document a_objDocument, Element a_objSignaturePosition, ArrayList<String> a_listReferenceIds) throws Exception {
		// Create a DOM XMLSignatureFactory that will be used to generate the XMLSignature.
		String providerName = System.getProperty("jsr105Provider", "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI");

		m_objXMLSignatureFactory = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
		    
		m_strMode = "DETACHED_INTERNAL";
		    
		m_objDocument = a_objDocument;
		    
		m_objSignaturePosition = a_objSignaturePosition;
		
		m_listReferencesIds = a_listReferenceIds;
		
		// Referenced elements in this mode carry a lowercase id attribute, and the lookups in
		// sign() use this name.
		m_strIdName = "id";
	}

	/**
	 * Builds a KeyInfo from the certificate chain, then follows the mode branch. Every branch uses
	 * inclusive canonicalization with comments, the static digest setting, and a signature method
	 * derived from the key algorithm. Exceptions from the factory or the signing step propagate
	 * unchanged.
	 */
	public void sign(
		PrivateKey a_objPrivateKey, X509Certificate[] a_objCertChain
	) throws Exception {
		
		// Build the KeyInfo holding the certificate chain
		m_objKeyInfoFactory = m_objXMLSignatureFactory.getKeyInfoFactory();
		
		List obj_certList = new ArrayList();
		// Keeps the caller's chain order. getSignerCertificate later reads the chain back in this
		// order and treats index 0 as the signer.
		for(int i=0; i<a_objCertChain.length; i++){
			obj_certList.add(a_objCertChain[i]);
		}
		X509Data obj_X509Data = m_objKeyInfoFactory.newX509Data(obj_certList);
		// A KeyInfo holding exactly one X509Data with all certificates.
		KeyInfo obj_keyInfo = m_objKeyInfoFactory.newKeyInfo(Collections.nCopies(1, obj_X509Data));
		
		if(m_strMode.equals("ENVELOPED")){
		    // The empty URI selects the whole document. The enveloped-signature transform drops
		    // the Signature element from the digest input, so inserting it does not change the
		    // digest.
		    m_objReference = m_objXMLSignatureFactory.newReference
		    ("",
		      m_objXMLSignatureFactory.newDigestMethod(getDigestAlgorithmForSigning(), null),
		      java.util.Collections.nCopies(1, m_objXMLSignatureFactory.newTransform
		      ("http://www.w3.org/2000/09/xmldsig#enveloped-signature", 
		         (TransformParameterSpec) null)),
		         null, null);

		    m_objSignedInfo = m_objXMLSignatureFactory.newSignedInfo(
		    		m_objXMLSignatureFactory.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", 
		        (C14NMethodParameterSpec) null), 
		         m_objXMLSignatureFactory.newSignatureMethod(getSignatureAlgorithmForSigning(a_objPrivateKey.getAlgorithm()), 
		      null), 
		            java.util.Collections.nCopies(1, m_objReference));

		    // Signing under the document element appends the Signature as its last child.
		    m_objDomSignContext = new DOMSignContext(a_objPrivateKey, m_objDocument.getDocumentElement());
		    
		    
		    m_objXMLSignature = m_objXMLSignatureFactory.newXMLSignature(m_objSignedInfo, obj_keyInfo);
		    
		    // Marshal, generate, and sign the enveloped signature
		    m_objXMLSignature.sign(m_objDomSignContext);
		    
		}else if(m_strMode.equals("ENVELOPING")){
		    
		    // "#"+name resolves to the ds:Object built below, because that object is given the
		    // same Id.
		    m_objReference = m_objXMLSignatureFactory.newReference(
		              "#"+m_strElementName,
		              m_objXMLSignatureFactory.newDigestMethod(getDigestAlgorithmForSigning(), null));

		    
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);
		    // An empty namespace-aware document; signing with it as parent makes the Signature its
		    // document element.
		    Document doc = dbf.newDocumentBuilder().newDocument();

		    // Deep import, so the caller's document is left unchanged and only the copy ends up
		    // inside the Object.
		    Node text = doc.importNode(m_objDocument.getDocumentElement(), true);
		    // keep no-namespace content out of the Signature element's default namespace
		    if(!((Element)text).hasAttribute("xmlns") && (text.getNamespaceURI() == null || ((Element)text).getElementsByTagNameNS(null, "*").getLength() > 0)) ((Element)text).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "");
		    XMLStructure content = new DOMStructure(text);
		    XMLObject obj = m_objXMLSignatureFactory.newXMLObject(Collections.nCopies(1, content), m_strElementName, null, null);
		    
		    SignedInfo si = m_objXMLSignatureFactory.newSignedInfo(m_objXMLSignatureFactory.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", 
		    		(C14NMethodParameterSpec) null), m_objXMLSignatureFactory.newSignatureMethod(getSignatureAlgorithmForSigning(a_objPrivateKey.getAlgorithm()), null), 
		                    Collections.nCopies(1, m_objReference));
		    
		    
		    // The Object list is passed here so that the content is marshalled inside the
		    // Signature.
		    XMLSignature signature = m_objXMLSignatureFactory.newXMLSignature(si, obj_keyInfo, Collections.nCopies(1, obj), null, null);

		    
		    DOMSignContext dsc = new DOMSignContext(a_objPrivateKey, doc);
		    signature.sign(dsc);
		    
		    // From here on getSignedDocument returns this new document, not the one given to the
		    // constructor.
		    m_objDocument = doc;
		    
		    // The signed tree is serialized and parsed again with a namespace-aware parser, so the
		    // held document is the parsed form of the serialized signature.
		    StringWriter obj_stringWriter = new StringWriter();
		    Transformer obj_transformer = TransformerFactory.newInstance().newTransformer();
		    obj_transformer.transform(new DOMSource(m_objDocument), new StreamResult(obj_stringWriter));
		    
		    // parse the enveloping signature again
		    String str_bodyElement = new String(obj_stringWriter.toString());
		    
		    DocumentBuilderFactory obj_docBuilderFactory = DocumentBuilderFactory.newInstance();
		    obj_docBuilderFactory.setNamespaceAware(true);
		    
		    // The bytes are encoded as UTF-8, matching the transformer's default output encoding,
		    // so the parser reads them consistently.
		    m_objDocument = obj_docBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(str_bodyElement.getBytes("UTF-8")));
		    
		    obj_stringWriter.close();
		}else if(m_strMode.equals("DETACHED_INTERNAL")){
		    // One Reference per id, in list order. m_objReference is left holding only the last
		    // one.
		    ArrayList<Reference> list_references = new ArrayList<Reference>();
		    for(Iterator<String> it_referencesIterator = m_listReferencesIds.iterator(); it_referencesIterator.hasNext();){
		    	String str_refrence = it_referencesIterator.next();
			    m_objReference = m_objXMLSignatureFactory.newReference
			    (
			      "#" + str_refrence,
			      m_objXMLSignatureFactory.newDigestMethod(getDigestAlgorithmForSigning(), null));
			    
			    list_references.add(m_objReference);
		    }
		    
		    m_objSignedInfo = m_objXMLSignatureFactory.newSignedInfo(
		    		m_objXMLSignatureFactory.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", 
		        (C14NMethodParameterSpec) null), 
		         m_objXMLSignatureFactory.newSignatureMethod(getSignatureAlgorithmForSigning(a_objPrivateKey.getAlgorithm()), 
		      null), 
		            list_references);

		    m_objXMLSignature = m_objXMLSignatureFactory.newXMLSignature(m_objSignedInfo, obj_keyInfo);
		    
		    // The Signature is appended as the last child of the given position element.
		    m_objDomSignContext = new DOMSignContext(a_objPrivateKey, m_objSignaturePosition);
		    Element obj_elem;
		    XPathFactory factory = XPathFactory.newInstance();
		    XPath xpath = factory.newXPath();
		    
		    // Register the id attribute of every referenced element
		    for(Iterator<String> it_registerReferences = m_listReferencesIds.iterator(); it_registerReferences.hasNext();){
		    	String str_reference = it_registerReferences.next();
			    // Finds elements whose m_strIdName attribute equals the reference. Only the first
			    // match in document order is registered, and with no match item(0) is null and
			    // registration throws.
			    XPathExpression obj_expr = compileIdLookup(xpath, m_strIdName, str_reference);
				Object result = obj_expr.evaluate(m_objDocument, XPathConstants.NODESET);
			    NodeList nodes = (NodeList) result;
			    obj_elem = (Element)nodes.item(0);
			    m_objDomSignContext.setIdAttributeNS(obj_elem, null, m_strIdName);
		    }

		    m_objXMLSignature.sign(m_objDomSignContext);
		}else{
		    // Detached branch: one Reference to m_strRefURI, with no transforms.
		    m_objReference = m_objXMLSignatureFactory.newReference
			    (m_strRefURI,
			      m_objXMLSignatureFactory.newDigestMethod(getDigestAlgorithmForSigning(), null));
			    
			m_objSignedInfo = m_objXMLSignatureFactory.newSignedInfo(
					m_objXMLSignatureFactory.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", 
				    (C14NMethodParameterSpec) null), 
				         m_objXMLSignatureFactory.newSignatureMethod(getSignatureAlgorithmForSigning(a_objPrivateKey.getAlgorithm()), 
				      null), 
				            java.util.Collections.nCopies(1, m_objReference));

		    // The document node is the parent, so the Signature is appended directly to it.
		    m_objDomSignContext = new DOMSignContext(a_objPrivateKey, m_objDocument);
			    
			m_objXMLSignature = m_objXMLSignatureFactory.newXMLSignature(m_objSignedInfo, obj_keyInfo);
			
			// Marshal, generate, and sign the detached signature
			m_objXMLSignature.sign(m_objDomSignContext);
		}
	}
	
	/**
	 * After enveloping signing this is a new document; in the other modes it is the constructor's
	 * document, modified in place.
	 */
	public Document getSignedDocument(){
		return m_objDocument;
	}
	
	/**
	 * Runs these checks in order: find the first Signature, register referenced ids, compare the
	 * XAdES CertDigest with the first KeyInfo certificate, compare the timestamp imprint with the
	 * canonical SignatureValue, then run core validation. Each failed check throws an Exception
	 * with its own message; success returns normally. ASC_PublicKeySelector supplies the
	 * validation key.
	 */
	public void verify(
	) throws Exception {
	
	    // Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext and specify a KeyValue KeySelector
	    // and document context
	    DOMValidateContext obj_validateContext =
	    	new DOMValidateContext(new ASC_PublicKeySelector(), obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);
	
	    // Must run before validate(), or same-document "#id" references cannot be dereferenced.
	    registerReferenceIds(obj_signature, obj_validateContext);

	    // Verify SigningCert digest..
	    NodeList list_certDigest = m_objDocument.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertDigest");
	    if(list_certDigest != null && list_certDigest.getLength() > 0){
		    Element obj_digestMethod = (Element)list_certDigest.item(0);
		    NodeList list_digest = obj_digestMethod.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
		    if(list_digest != null && list_digest.getLength() > 0){
			    NodeList list_digestValue = obj_digestMethod.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
			    if(list_digest != null && list_digest.getLength() > 0 && list_digestValue != null && list_digestValue.getLength() > 0){
				    // Now Compute CertifiacteDigest and verify against digest value..
				    Element obj_digest = (Element)list_digest.item(0);
				    String str_digest = obj_digest.getAttribute("Algorithm");
				    // The JCA name is the fragment after the last '#'. For example,
				    // ".../xmlenc#sha256" gives "sha256". A URI without '#' gives index -1 and is
				    // used whole, and an unrecognised name makes MessageDigest throw.
				    String str_digestAlgo = str_digest.substring(str_digest.lastIndexOf("#") + 1, str_digest.length());
				    
				    String str_digestValue = list_digestValue.item(0).getTextContent();
				    // Removes line breaks from wrapped base64 so it can match the single-line
				    // output of encode().
				    str_digestValue = str_digestValue.replaceAll("\n", "");
				    
				    // Hashes the DER encoding of the first KeyInfo certificate. If KeyInfo has no
				    // certificate, the digest comparison is skipped.
				    X509Certificate[] certChain = getSignerCertificate();
				    if(certChain != null && certChain.length > 0){
				    	byte[] obj_byteArrCertHash = computeDigest(str_digestAlgo, certChain[0].getEncoded());
					    String str_computedHash = encode(obj_byteArrCertHash);
					    if(!str_computedHash.equalsIgnoreCase(str_digestValue)){
					    	throw new Exception("Signature Verification Failed - Signing Certificate digest mismatched");
					    }
				    }
			    }
		    }
	    }
	    
	    // Now verify SignatureTimeStamp Message imprint..
	    NodeList list_sigTimestamps = m_objDocument.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp");
	    // Only the first SignatureTimeStamp and its first EncapsulatedTimeStamp are examined.
	    if(list_sigTimestamps != null && list_sigTimestamps.getLength() > 0){
	    	Element obj_sigTimeStampEle = (Element)list_sigTimestamps.item(0);
	    	
	    	NodeList list_timeStampValues = obj_sigTimeStampEle.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
	    	if(list_timeStampValues != null && list_timeStampValues.getLength() > 0){
	    		Element obj_timestampEle = (Element)list_timeStampValues.item(0);
	    		
	    		// Base64-decodes the token, then parses its DER as a CMS ContentInfo for
	    		// BouncyCastle's TimeStampToken.
	    		byte[] byteArrTimeStampToken = decode(obj_timestampEle.getTextContent());
	    		
	    		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(byteArrTimeStampToken));
				ASN1Sequence obj_timeStampTokenSeq = (ASN1Sequence)aIn.readObject();
				aIn.close();
	    		
				ContentInfo obj_contentInfo = new ContentInfo(obj_timeStampTokenSeq);
				TimeStampToken obj_timeStampToken = new TimeStampToken(obj_contentInfo);
				
				String str_tokenImprint = encode(obj_timeStampToken.getTimeStampInfo().getMessageImprintDigest());
				// The token names its imprint algorithm by OID, and that OID string is passed
				// straight to MessageDigest. The hashed input is the canonicalized SignatureValue
				// element from getSignatureElementValue.
				byte[] byteArrTimeStampDigest = computeDigest(obj_timeStampToken.getTimeStampInfo().getMessageImprintAlgOID(), getSignatureElementValue());
				String str_computedImprint = encode(byteArrTimeStampDigest);
				
				if(!str_tokenImprint.equalsIgnoreCase(str_computedImprint)){
					throw new Exception("Signature Verification Failed - TimeStamp token message imprint mismatched");
				}
	    	}
	    }
	    
	    // Validate the References digest and Signature..
	    boolean bool_coreValidity = obj_signature.validate(obj_validateContext);
	    if(!bool_coreValidity){
	    	throw new Exception("Signature Verification Failed");
	    }
	}

	/**
	 * Validates with the caller's key only; there are no CertDigest or timestamp checks here.
	 */
	public void verify(
	PublicKey a_objPublicKey
	) throws Exception {
	
	    // Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext with the given public key
	    // and document context
	    DOMValidateContext obj_validateContext = new DOMValidateContext(a_objPublicKey, obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);
	    registerReferenceIds(obj_signature, obj_validateContext);

	    // Validate the references digest and Signature..
	    boolean bool_coreValidity = obj_signature.validate(obj_validateContext);
	    if(!bool_coreValidity){
	    	throw new Exception("Signature Verification Failed");
	    }
	}
	// Registers the Id (or id) attribute of every element a same-document reference points at
	private void registerReferenceIds(XMLSignature obj_signature, DOMValidateContext obj_validateContext) throws Exception{
	    // Loop through signed info references                                                                                                                 
	    Iterator it_references = obj_signature.getSignedInfo().getReferences().iterator();
	    Element obj_elem;
	    XPathExpression obj_expr;
	    XPathFactory factory = XPathFactory.newInstance();
	    XPath xpath = null;
	    
	    while(it_references.hasNext()){
	    	Reference obj_reference = (Reference)it_references.next();
	    	String str_refURI = obj_reference.getURI();
	    	
	    	// For "#obj1", this looks for an element with Id="obj1" and registers that attribute
	    	// as its ID.
	    	if(str_refURI.startsWith("#")){
	    		str_refURI = str_refURI.substring(1, str_refURI.length());
	    		// First lets try Id value with case sensitive..
			    xpath = factory.newXPath();
			    try {
			    	// If no element has an Id attribute, the element is null and registration
			    	// throws. The outer catch then repeats the lookup with a lowercase id
			    	// attribute.
			    	obj_expr = compileIdLookup(xpath, "Id", str_refURI);
			    	Object result = obj_expr.evaluate(m_objDocument, XPathConstants.NODESET);
				    NodeList nodes = (NodeList) result;
			    	obj_elem = (Element)nodes.item(0);
			    	try{
			    		// setIdAttributeNS throws when the element has no attribute in the given
			    		// namespace. Unprefixed attributes are in no namespace, so on a namespaced
			    		// element this first try fails and the catch retries with a null
			    		// namespace.
			    		obj_validateContext.setIdAttributeNS(obj_elem, obj_elem.getNamespaceURI(), "Id");
			    	}catch(Exception ex){
			    		obj_validateContext.setIdAttributeNS(obj_elem, null, "Id");
			    	}
			    }catch (Exception ex) {
			    	// If the lowercase lookup also finds nothing or registration fails, the
			    	// exception leaves this method and aborts verification.
			    	obj_expr = compileIdLookup(xpath, "id", str_refURI);
					Object result = obj_expr.evaluate(m_objDocument, XPathConstants.NODESET);
				    NodeList nodes = (NodeList) result;
			    	obj_elem = (Element)nodes.item(0);
			    	try{
			    		obj_validateContext.setIdAttributeNS(obj_elem, obj_elem.getNamespaceURI(), "id");
			    	}catch(Exception ex1){
			    		obj_validateContext.setIdAttributeNS(obj_elem, null, "id");
			    	}
			    }
	    	}
	    	str_refURI = "";
	    }
	}
	/**
	 * Returns the decoded bytes of the first Signature's SignatureValue, from a fresh unmarshal.
	 */
	public byte[] getSignatureValue() throws Exception{
	    // Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext and specify a KeyValue KeySelector
	    // and document context
	    DOMValidateContext obj_validateContext =
	    	new DOMValidateContext(new ASC_PublicKeySelector(), obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);
	    
	    return obj_signature.getSignatureValue().getValue();
	}
	/**
	 * Takes the first SignatureValue below the document element and returns its inclusive,
	 * comments-kept canonical bytes. These are the bytes the timestamp imprint is compared
	 * against.
	 */
	private byte[] getSignatureElementValue() throws Exception{
		Element signatureValueElement = (Element)m_objDocument.getDocumentElement().
				  getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0);
		Canonicalizer c14n = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
		byte[] canonicalBytes = c14n.canonicalizeSubtree(signatureValueElement);
		
		return canonicalBytes;
	}
	/**
	 * The id value is bound as the XPath variable $idValue instead of being pasted into the
	 * expression, so quotes in an id cannot break the query; only the attribute name is
	 * concatenated. The resolver is set before compile because a compiled expression uses the
	 * resolver in effect at compile time, which also replaces any resolver set earlier on the same
	 * XPath.
	 */
	private static XPathExpression compileIdLookup(XPath a_objXPath, String a_strIdName, final String a_strIdValue) throws Exception{
		a_objXPath.setXPathVariableResolver(new XPathVariableResolver() {
			public Object resolveVariable(QName a_objName) {
				return "idValue".equals(a_objName.getLocalPart()) ? a_strIdValue : null;
			}
		});
		return a_objXPath.compile("//*[@" + a_strIdName + "=$idValue]");
	}
	/**
	 * Accepts any name or OID string a registered provider supports; an unknown one throws
	 * NoSuchAlgorithmException.
	 */
	private byte[] computeDigest(String a_strDigestAlgo, byte[] a_byteArrContent) throws Exception{
		MessageDigest obj_messageDigest = MessageDigest.getInstance(a_strDigestAlgo);
		return obj_messageDigest.digest(a_byteArrContent);
	}
	/**
	 * Encodes without line breaks, using standard padding.
	 */
	private String encode(byte[] a_byteArrContent) throws Exception{
		Base64 obj_base64 = new Base64();
		return new String(obj_base64.encode(a_byteArrContent));
	}
	private byte[] decode(String a_strEncodedContent) throws Exception{
		Base64 obj_base64 = new Base64();
		return	obj_base64.decode(a_strEncodedContent.getBytes());
	}
	
	public void setTimeStampToken(String a_strTimeStampToken){
		m_strTimeStampToken = a_strTimeStampToken;
	}
	public String getTimeStampToken(){
		return m_strTimeStampToken;
	}
	/**
	 * For each direct child of the document element whose node name is "Signature" (ignoring case,
	 * so a prefixed name such as ds:Signature does not match), appends a no-namespace
	 * Object/SignatureProperties/SignatureProperty/TimeStampToken chain holding the given text.
	 * The new Object is added to the document element, not inside the Signature. The held document
	 * is changed in place and returned.
	 */
	public Document getTimeStampedData(String str_timeStampToken){
		Element obj_signedXML = m_objDocument.getDocumentElement();
		Node obj_node;
		Element obj_elem;
		NodeList obj_childNodes = obj_signedXML.getChildNodes();
		
		// The child list is live, so the new Object is also visited, but its name never matches
		// "Signature".
		for(int i=0; i<obj_childNodes.getLength(); i++){
			obj_node = obj_childNodes.item(i);
			if(obj_node instanceof Element){
				obj_elem = (Element)obj_node;
				if(obj_elem.getNodeName().equalsIgnoreCase("Signature")){
					Element obj_object = m_objDocument.createElement("Object");
					Element obj_SignatureProperties = m_objDocument.createElement("SignatureProperties");
					Element obj_SignatureProperty = m_objDocument.createElement("SignatureProperty");
					Element obj_timeStampToken = m_objDocument.createElement("TimeStampToken");
					Text obj_text = m_objDocument.createTextNode(str_timeStampToken);
					Attr obj_id = m_objDocument.createAttribute("Id");
					obj_id.setValue("sig");
					
					Attr obj_target = m_objDocument.createAttribute("Target");
					obj_target.setValue("");
					
					obj_SignatureProperty.setAttributeNode(obj_id);
					obj_SignatureProperty.setAttributeNode(obj_target);
					
					obj_timeStampToken.appendChild(obj_text);
					
					obj_SignatureProperty.appendChild(obj_timeStampToken);
					obj_SignatureProperties.appendChild(obj_SignatureProperty);
					
					obj_object.appendChild(obj_SignatureProperties);
					
					obj_signedXML.appendChild(obj_object);
				}
			}
		}
		return m_objDocument;
	}
	/**
	 * Collects every X509Certificate from every X509Data in the first Signature's KeyInfo, in
	 * document order. Other X509Data content is ignored. Returns null, not an empty array, when
	 * there are no certificates.
	 */
	public X509Certificate[] getSignerCertificate() throws Exception{
		X509Certificate[] obj_signerCertificate = null;
		Vector v_signerCertChain = new Vector();
		
		// Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext and specify a KeyValue KeySelector
	    // and document context
	    DOMValidateContext obj_validateContext =
	    	new DOMValidateContext(new ASC_PublicKeySelector(), obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);
	    
	    List obj_keyInfo = obj_signature.getKeyInfo().getContent();
	    
	    // Collect all certificates from the X509Data entries of the KeyInfo
	    for(int i=0; i<obj_keyInfo.size(); i++){
	    	Object obj_data = obj_keyInfo.get(i);
	    	if(obj_data instanceof X509Data){
	    		X509Data obj_x509Data = (X509Data)obj_keyInfo.get(i);
	    		List list_x509Certificates = obj_x509Data.getContent();
	    		for(int j=0; j<list_x509Certificates.size(); j++){
	    			Object obj_certs = list_x509Certificates.get(j);
	    			if(obj_certs instanceof X509Certificate){
	    				v_signerCertChain.add((X509Certificate)obj_certs);
	    			}
	    		}
	    	}
	    }
	    X509Certificate[] obj_certChain = null;
	    if(v_signerCertChain != null && v_signerCertChain.size() > 0){
	    	obj_certChain = new X509Certificate[v_signerCertChain.size()];
	    	for(int i=0; i<v_signerCertChain.size(); i++){
	    		obj_certChain[i] = (X509Certificate)v_signerCertChain.get(i);
	    	}
	    }
	    return obj_certChain;
	}
	
	/**
	 * Namespace-aware check that never throws, unlike the getters that follow.
	 */
	public boolean isSignaturePresent(){
		// Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Returns the SignatureMethod URI of the first Signature.
	 */
	public String getSignatureAlgorithm() throws Exception{
		// Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext and specify a KeyValue KeySelector
	    // and document context
	    DOMValidateContext obj_validateContext =
	    	new DOMValidateContext(new ASC_PublicKeySelector(), obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);
	    
	    return obj_signature.getSignedInfo().getSignatureMethod().getAlgorithm();
	}
	
	public String getDigestAlgorithm() throws Exception{
		// Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext and specify a KeyValue KeySelector
	    // and document context
	    DOMValidateContext obj_validateContext =
	    	new DOMValidateContext(new ASC_PublicKeySelector(), obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);

	    Reference obj_reference = obj_signature.getSignedInfo().getReferences().get(0);
	    return obj_reference.getDigestMethod().getAlgorithm();
	}
	
	/**
	 * Returns the first Reference's digest value as single-line base64.
	 */
	public String getDigestValue() throws Exception{
		// Find Signature element
	    NodeList obj_signatureXML = m_objDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	    if (obj_signatureXML.getLength() == 0) {
	        throw new Exception("Cannot find Signature element");
	    }
	
	    // Create a DOMValidateContext and specify a KeyValue KeySelector
	    // and document context
	    DOMValidateContext obj_validateContext =
	    	new DOMValidateContext(new ASC_PublicKeySelector(), obj_signatureXML.item(0));
	
	    // unmarshal the XMLSignature
	    XMLSignature obj_signature = m_objXMLSignatureFactory.unmarshalXMLSignature(obj_validateContext);

	    Reference obj_reference = obj_signature.getSignedInfo().getReferences().get(0);
	    return encode(obj_reference.getDigestValue());
	}
	
	/**
	 * Always returns the constant "N/A".
	 */
	public String getContent(){
		return "N/A";
	}
    /**
     * @param args the command line arguments
     */
	public static void main(String[] args) {
		// Runs only the verification sample; any exception is printed rather than rethrown.
		try {
			verifySignedDoc();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sample enveloped signing: prints key and certificate details, parses an input file, signs
	 * with SHA-256 and writes the result.
	 */
	private static void enveloped(PrivateKey a_privateKey, X509Certificate[] a_cert) throws Exception{
		System.out.println(" private key  " + a_privateKey.getEncoded().length);
		System.out.println(" certificate chain  " + a_cert[0].getSubjectDN().getName());
		
		// Parse the XML file...
	    DocumentBuilderFactory obj_docBuilderFactory = DocumentBuilderFactory.newInstance();
	    obj_docBuilderFactory.setNamespaceAware(true);
	    InputSource obj_inputSource = new InputSource(new InputStreamReader(new FileInputStream("H:/Testing/XMLSOAP/xkms-request.xml")));
	    Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_inputSource);
	    
	    obj_docBuilderFactory.setNamespaceAware(true);
	    ASC_XMLSigningManager obj_signingManager = new ASC_XMLSigningManager(obj_doc);
	    
	    //set digest Algo..
	    ASC_XMLSigningManager.setDigestAlgorithm(ASC_XMLSigningManager.SHA256);
	    
	    obj_signingManager.sign(a_privateKey, a_cert);
	    
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer trans = tf.newTransformer();
	    
	    // Writing obj_doc works in enveloped mode because signing changed that same document in
	    // place.
	    trans.transform(new DOMSource(obj_doc), new StreamResult(new FileOutputStream("H:/Testing/XMLSOAP/xkms-request-signed.xml")));
	}
	/**
	 * Sample enveloping signing: "object" becomes the ds:Object Id and the Reference fragment.
	 */
	private static void enveloping(PrivateKey a_privateKey, X509Certificate[] a_cert) throws Exception{
		System.out.println(" private key  " + a_privateKey.getEncoded().length);
		System.out.println(" certificate chain  " + a_cert[0].getSubjectDN().getName());
		
		// Parse the XML file...
	    DocumentBuilderFactory obj_docBuilderFactory = DocumentBuilderFactory.newInstance();
	    obj_docBuilderFactory.setNamespaceAware(true);
	    InputSource obj_inputSource = new InputSource(new InputStreamReader(new FileInputStream("H:/Testing/XMLSOAP/xkms-request.xml")));
	    Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_inputSource);
	    
	    obj_docBuilderFactory.setNamespaceAware(true);
	    ASC_XMLSigningManager obj_signingManager = new ASC_XMLSigningManager(obj_doc, "object");
	    
	    //set digest Algo..
	    ASC_XMLSigningManager.setDigestAlgorithm(ASC_XMLSigningManager.SHA256);
	    
	    obj_signingManager.sign(a_privateKey, a_cert);
	    
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer trans = tf.newTransformer();
	    
	    // The output must come from getSignedDocument, because enveloping signing replaces the
	    // held document.
	    trans.transform(new DOMSource(obj_signingManager.getSignedDocument()), new StreamResult(new FileOutputStream("H:/Testing/XMLSOAP/xkms-request-signed.xml")));
	}
	
	/**
	 * Sample verification: copies the first DSS VerifyResponse element into its own document,
	 * verifies it, and prints the signer certificate's subject.
	 */
	private static void verifySignedDoc() throws Exception{
		// Parse the XML file...
	    DocumentBuilderFactory obj_docBuilderFactory = DocumentBuilderFactory.newInstance();
	    obj_docBuilderFactory.setNamespaceAware(true);
	    InputSource obj_inputSource = new InputSource(new InputStreamReader(new FileInputStream("C:/Users/jdoe/Downloads/response-512.xml")));
	    Document obj_doc = obj_docBuilderFactory.newDocumentBuilder().parse(obj_inputSource);
	    
	    obj_docBuilderFactory.setNamespaceAware(true);
	 // First lets extract the VerifyResponse element into its own document..
		NodeList list = obj_doc.getElementsByTagNameNS("urn:oasis:names:tc:dss:1.0:core:schema", "VerifyResponse");
		Document obj_doc1 = null;
		if(list != null && list.getLength() > 0){
			Element obj_verify = (Element)list.item(0);
			
			ByteArrayOutputStream obj_baos = new ByteArrayOutputStream();
			TransformerFactory obj_transformerFactory = TransformerFactory.newInstance();
			DocumentBuilderFactory obj_dbf = DocumentBuilderFactory.newInstance();
			Transformer obj_transformer = obj_transformerFactory.newTransformer();
			// Serializing the element and parsing it again makes VerifyResponse the document
			// element, so a "" reference and the Signature lookups apply to it alone.
			obj_transformer.transform(new DOMSource(obj_verify), new StreamResult(obj_baos));
			
			obj_dbf.setNamespaceAware(true);
			DocumentBuilder obj_db = obj_dbf.newDocumentBuilder();
			obj_doc1 = obj_db.parse(new ByteArrayInputStream(obj_baos.toByteArray()));
			
			obj_baos.close();
		}
	    
	    ASC_XMLSigningManager obj_signingManager = new ASC_XMLSigningManager(obj_doc1);
	    
	    obj_signingManager.verify();
	 // Now lets get the signing certificate..
	    X509Certificate[] cert = obj_signingManager.getSignerCertificate();
	    // Index 0 is the first certificate listed in KeyInfo; this line assumes
	    // getSignerCertificate returned a non-empty array.
	    System.out.println("signing cert  :::   " + cert[0].getSubjectDN().getName());
	}
	
	private String test(String a_strBase64Value){
		  String NOT_BASE64_REGEX = "[^"+a_strBase64Value+"]";
		    
		  a_strBase64Value = a_strBase64Value.trim();
		  a_strBase64Value = a_strBase64Value.replaceAll(NOT_BASE64_REGEX, "");
		  int endTrim = (a_strBase64Value.endsWith("==")) ? 2 : (a_strBase64Value.endsWith("=")) ? 1 : 0;
		  int length = ((a_strBase64Value.length() / 4) * 3) - endTrim;
		  a_strBase64Value = a_strBase64Value.replace('=', 'A');
		  
		  return a_strBase64Value;
	}
}
