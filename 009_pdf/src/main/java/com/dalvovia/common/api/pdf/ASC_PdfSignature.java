package com.dalvovia.common.api.pdf;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * Builds a CMS (PKCS#7) signature over supplied bytes, with optional embedded revocation data and
 * a timestamp.
 */
public class ASC_PdfSignature 
{
    private byte[] m_byteArrHash;
    private PrivateKey m_objPrivateKey;
    private X509Certificate[] m_signerCertChain;
    private String m_strProviderName;
    private java.security.Provider m_objProvider;
    private String m_strDigestAlgorithm = "SHA1";
    private String m_strSignatureType = ASC_PdfSignature.SIGNATURE_TYPE_ENVELOPING;
    
    public static final String SIGNATURE_TYPE_ENVELOPING="ENVELOPING";
    public static final String SIGNATURE_TYPE_DETACHED="DETACHED";
    
    private CMSSignedData m_objSignedData;
    private List m_listCrls;
    private List m_listOcspResponses;
    
    public static final String MESSAGE_DIGEST_OID="1.2.840.113549.1.9.4";
    public static final String TIMESTAMP_OID="1.2.840.113549.1.9.16.2.14";
    /**
     * This is the identifier of the signed attribute that carries the embedded CRLs and OCSP
     * responses.
     */
    public static final String REVOCATION_OID="1.2.840.113583.1.1.8";
    /**
     * 
     * @param a_byteArrHash --used as content
     * @param a_objPrivateKey
     * @param a_signerCertChain
     * @param a_strProviderName
     */
    public ASC_PdfSignature(byte[] a_byteArrHash,PrivateKey a_objPrivateKey,
	    X509Certificate[] a_signerCertChain,String a_strProviderName)
    {
	m_byteArrHash = a_byteArrHash;
	m_objPrivateKey = a_objPrivateKey;
	m_signerCertChain = a_signerCertChain;
	m_strProviderName = a_strProviderName;
    }//--end constructor--
    /**
     * 
     * @param a_byteArrHash --used as content
     * @param a_objPrivateKey
     * @param a_signerCertChain
     * @param a_objProvider
     */
    public ASC_PdfSignature(byte[] a_byteArrHash,PrivateKey a_objPrivateKey,
	    X509Certificate[] a_signerCertChain,java.security.Provider a_objProvider)
    {
	m_byteArrHash = a_byteArrHash;
	m_objPrivateKey = a_objPrivateKey;
	m_signerCertChain = a_signerCertChain;
	m_objProvider = a_objProvider;	
	m_strProviderName = m_objProvider.getName();
    }//--end constructor--
    /**
     * 
     * @param a_byteArrHash --used as content
     * @param a_objPrivateKey
     * @param a_signerCertChain
     */
    public ASC_PdfSignature(byte[] a_byteArrHash,PrivateKey a_objPrivateKey,X509Certificate[] a_signerCertChain)
    {
	m_byteArrHash = a_byteArrHash;
	m_objPrivateKey = a_objPrivateKey;
	m_signerCertChain = a_signerCertChain;
    }//--end constructor--     
    
    /**
     * Generates PKCS7 Signature against given private key and digest algorithm configured for this object.
     */
    public void generate() throws Exception
    {
	//modify digest algorithm id.
	if(m_strDigestAlgorithm.equals("SHA1"))
	    m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA1;
	else if(m_strDigestAlgorithm.equals("SHA256"))
	    m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA256;    
	else if(m_strDigestAlgorithm.equals("SHA384"))
	    m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA384;    
	else if(m_strDigestAlgorithm.equals("SHA512"))
	    m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA512;
	
	CMSProcessable obj_msg=new CMSProcessableByteArray(m_byteArrHash);	

	CMSSignedDataGenerator obj_cmsGen = new CMSSignedDataGenerator();
	
	ASN1EncodableVector obj_signedAttVector = new ASN1EncodableVector();
	
	//if revocation information required then populate it first and then add signed attribute. 
	Attribute obj_attRevocationInfoArchival=null;
	//populate revocation information in signed attributes.
	if((m_listCrls!=null && m_listCrls.size() > 0) || (m_listOcspResponses!=null && m_listOcspResponses.size() > 0))
	{
	    //fill revocation information in signed attributes.
	    obj_attRevocationInfoArchival = populateRevocationInfo();
	    //add signed attribute.
	    obj_signedAttVector.add(obj_attRevocationInfoArchival);
	}
	
	boolean b_enveloping=true;
	// In detached mode the supplied bytes are already treated as the digest and go into the
	// attribute as they are, and the content is left out of the output.
	if(this.m_strSignatureType.equalsIgnoreCase(ASC_PdfSignature.SIGNATURE_TYPE_DETACHED))
	{
	    b_enveloping=false;
	    // add message digest attribute.
	    obj_signedAttVector.add(new Attribute
		    (new DERObjectIdentifier(ASC_PdfSignature.MESSAGE_DIGEST_OID), new DERSet(new DEROctetString(m_byteArrHash))));	    
	}
	else{
	    byte[] ba_md=null;
	    //calculate message digest and add it in signed attributes.
	    if(m_strProviderName!=null)
	    {
		// In enveloping mode the digest is taken over the supplied bytes with the configured
		// algorithm; the provider name is used only when one was given.
		ba_md=MessageDigest.getInstance(m_strDigestAlgorithm,m_strProviderName).digest(m_byteArrHash);
	    }else{
		    ba_md=MessageDigest.getInstance(m_strDigestAlgorithm).digest(m_byteArrHash);
	    }		

	    //add message digest attribute.
	    obj_signedAttVector.add(new Attribute
		    (new DERObjectIdentifier(ASC_PdfSignature.MESSAGE_DIGEST_OID), new DERSet(new DEROctetString(ba_md))));	    
	}
	    
	AttributeTable obj_attTable = new AttributeTable(obj_signedAttVector);	
	
	//add signer.
	obj_cmsGen.addSigner(m_objPrivateKey, m_signerCertChain[0], m_strDigestAlgorithm, obj_attTable, 
			     new AttributeTable(new Hashtable()));
	
	// The whole chain, signer included, is embedded in the signature.
	ArrayList obj_certAtt = new ArrayList();
	for(int i=0;i < m_signerCertChain.length;i++)
	{
	    obj_certAtt.add(m_signerCertChain[i]);
	}
        
	CertStore certs = CertStore.getInstance("Collection", 
					    new CollectionCertStoreParameters(obj_certAtt));

	//add certificates.
	obj_cmsGen.addCertificatesAndCRLs(certs);


	// Generation uses the provider given to the constructor, else the first installed security
	// provider.
	m_objSignedData = (m_objProvider != null) ? obj_cmsGen.generate(CMSSignedDataGenerator.DATA, obj_msg, b_enveloping, m_objProvider)
	    : obj_cmsGen.generate(CMSSignedDataGenerator.DATA, obj_msg, b_enveloping, (m_strProviderName != null) ? m_strProviderName : Security.getProviders()[0].getName());
	
    }//--end generate--

    /**
     * Returns encoded signature bytes.
     * @return
     * @throws Exception
     */
    public byte[] getSignature() throws Exception
    {
	return m_objSignedData.getEncoded();
    }//--end getSignature--

    /**
     * Returns encrypted digest bytes.
     * @return
     */
    public byte[] getEncryptedDigest()
    {
	// Only the first signer is read; generate must have run first, or this throws a
	// NullPointerException.
	return ((SignerInformation)(m_objSignedData.getSignerInfos().getSigners().iterator().next())).
	getSignature();
    }//--end getEncryptedDigest--    
    
    /**
     * Embeds timestamp token in signature.
     * @param a_byteArrTimestampToken
     * @throws Exception
     */
    public void embedTimeStamp(byte[] a_byteArrTimestampToken) throws Exception
    {
	Collection obj_signers=m_objSignedData.getSignerInfos().getSigners();
	SignerInformation obj_sigInfo= 
	    (SignerInformation)(obj_signers.iterator().next());

	// The token bytes must be one DER object; they are wrapped in a set as the attribute value.
	DERSet obj_attValue = new DERSet
	(new ASN1InputStream(a_byteArrTimestampToken).readObject());

	ASN1Set attrs = new DERSet(new Attribute(new DERObjectIdentifier(
			ASC_PdfSignature.TIMESTAMP_OID),obj_attValue));

	AttributeTable unsignedAttributes = new AttributeTable(attrs);	
	obj_sigInfo = SignerInformation.replaceUnsignedAttributes(obj_sigInfo, 
	unsignedAttributes);
        
	// Changing the signer collection works only if the store returns a modifiable collection; the
	// signature data is rebuilt from it.
	obj_signers.clear();
	obj_signers.add(obj_sigInfo);
	SignerInformationStore obj_sigInfoStore= new SignerInformationStore(obj_signers);
	m_objSignedData=CMSSignedData.replaceSigners(m_objSignedData, obj_sigInfoStore);	
    }//--end embedTimeStamp--
    
    
    /**
     * Sets the revocation information in signature.
     * @param a_listCrls
     * @param a_listOcspResponses
     */
    public void setRevocationInformation(List a_listCrls,List a_listOcspResponses)
    {
	m_listCrls = a_listCrls;
	m_listOcspResponses = a_listOcspResponses;
    }	 	 	 	 	 	
    /**
     * Builds the revocation information attribute for signed attributes.
     * 
     * @throws Exception
     */
    private Attribute populateRevocationInfo() throws Exception
    {
	List<CertificateList> crls =new ArrayList<CertificateList>();
	List<OCSPResponse> ocspResponses=new ArrayList<OCSPResponse>();  
	DERSequence obj_crlSequence=null;
	DERSequence obj_ocspSequence=null;
	
	if(m_listCrls!=null && m_listCrls.size() > 0)
	{
	    for(int i = 0; i < m_listCrls.size(); i++) 
	    {
		CertificateList obj_crl = CertificateList.getInstance(ASN1Object.fromByteArray((byte[])m_listCrls.get(i)));    	

		// Duplicate CRLs and OCSP responses are dropped, judged by ASN.1 equality.
		if(!crls.contains(obj_crl))
		{
		    crls.add(obj_crl);    		    
		}
	    }//--end crls loop--   

	}//--end if crl count greater than 0--
	

	if(m_listOcspResponses!=null && m_listOcspResponses.size() > 0) 
	{
	    for(int j = 0; j < m_listOcspResponses.size(); j++)
	    {
		OCSPResponse obj_ocspResponse = OCSPResponse.getInstance(ASN1Object.fromByteArray((byte[])m_listOcspResponses.get(j)));

		if(!ocspResponses.contains(obj_ocspResponse))
		{	    		
		    ocspResponses.add(obj_ocspResponse);
		}
	    }//--end ocsp response loop--		

	}//--end if ocsp count greater than 0--

	if(crls.size() > 0)
	{
	    ASN1Encodable[] obj_crls = new ASN1Encodable[crls.size()];
	    for(int i = 0; i < crls.size(); i++)
	    {
		obj_crls[i] = crls.get(i);
	    }

	    obj_crlSequence = new DERSequence(obj_crls);	    	    		
	}//--end if crl count greater than 0 for writing crls--

	if(ocspResponses.size() > 0)
	{
	    ASN1Encodable[] obj_ocspResponses = new ASN1Encodable[ocspResponses.size()];
	    for(int i = 0; i < ocspResponses.size(); i++)
	    {
		obj_ocspResponses[i] = ocspResponses.get(i);
	    }
	    obj_ocspSequence = new DERSequence(obj_ocspResponses);

	}//--end if ocsp response count greater than 0--
	
	ASN1EncodableVector v = new ASN1EncodableVector();
	if(obj_crlSequence!=null)
	{
	    // Explicit tag 0 holds the CRLs and tag 1 holds the OCSP responses; a tag is left out when
	    // its list is empty.
	    v.add(new DERTaggedObject(true, 0, obj_crlSequence));
	}
	
	if(obj_ocspSequence!=null)
	{
	    v.add(new DERTaggedObject(true, 1, obj_ocspSequence));
	}
	DERSequence obj_revocationInfoArchivalSeq = new DERSequence(v);

	//now add RevocationInfoArchival attribute in signed attributes.
	DERSet obj_attValue = new DERSet(obj_revocationInfoArchivalSeq);
	
	return new Attribute(new DERObjectIdentifier(ASC_PdfSignature.REVOCATION_OID),obj_attValue);	
    }//--end populateRevocationInfo--	 	 	 	

    /**
     * The type is compared without regard to case. Any value other than DETACHED gives an
     * enveloping signature.
     */
    public void setSignatureType(String a_strSignatureType)
    {
	m_strSignatureType = a_strSignatureType;
    }//--end setSignatureType--			
    /**
     * Sets digest algorithm.
     * @param a_strDigestAlgorithm
     */
    public void setDigestAlgorithm(String a_strDigestAlgorithm)
    {
	m_strDigestAlgorithm=a_strDigestAlgorithm;
    }//--end setDigestAlgorithm--
	
}//--end class--
