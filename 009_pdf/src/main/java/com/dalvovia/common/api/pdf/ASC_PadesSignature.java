/*
 * Builds a CMS SignedData over given bytes for a PDF signature and can later attach a time-stamp
 * token to it. A constructor takes the bytes, the private key, the certificate chain and
 * optionally a provider by name or by instance. generate must run next: it computes the message
 * digest attribute, adds one signer with the first chain certificate, packs the whole chain and
 * stores the result. getSignature, getEncryptedDigest and embedTimeStamp all read that stored
 * result, so they need generate first. embedTimeStamp swaps the stored result for one whose signer
 * carries the token.
 */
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

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class ASC_PadesSignature 
{
	/**
	 * The bytes that become the signed content; although the caller passes a hash, generate
	 * digests them again for the message digest attribute.
	 */
	private byte[] 			m_byteArrHash;
	private PrivateKey 		m_objPrivateKey;
	private X509Certificate[] m_signerCertChain;
	private String			m_strProviderName;
	private Provider 		m_objProvider;
	/**
	 * Short name that generate maps to a BouncyCastle digest identifier and stores back; a second
	 * generate finds no match and keeps the mapped value.
	 */
	private String			m_strDigestAlgorithm = "SHA256";
	/**
	 * Only DETACHED, in any letter case, leaves the content out of the SignedData; every other
	 * value, the default included, encapsulates it.
	 */
	private String			m_strSignatureType = "ENVELOPING";
	/**
	 * Null until generate runs; embedTimeStamp replaces it with an updated copy.
	 */
	private CMSSignedData	m_objSignedData;
	
	private List			m_listCrls;
	private List			m_listOcspResponses;
	private byte[]			m_byteArrProductionPlace;
	private byte[]			m_byteArrSignerRole;
	private byte[]			m_byteArrCommitmentTypeIndication;
	private byte[]			m_byteArrContentReference;
	private String			m_strContentIdentifier;
	
	private String			m_strSignaturePolicyOID;
	private String			m_strSignaturePolicyURI;
	private String			m_strSignaturePolicyUserNotice;
	
	
	// OID strings.
	private static final String			MESSAGE_DIGEST_OID = "1.2.840.113549.1.9.4";
	private static final DERObjectIdentifier 	COMPLETE_CERT_REF_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.21");
	private static final DERObjectIdentifier	TIMESTAMP_TOKEN_OID  = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14"); 
	private static final DERObjectIdentifier	COMPLETE_REVOCATION_REF_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.22");
	private static final DERObjectIdentifier	CERT_VALUES_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.23");
	private static final DERObjectIdentifier	REVOCATION_VALUES_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.24");
	private static final DERObjectIdentifier	SIG_POLICY_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.15");
	private static final DERObjectIdentifier	SIG_POLICY_SPURI_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.5.1");
	private static final DERObjectIdentifier	SIG_POLICY_SPUSERNOTICE_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.5.2");
	private static final DERObjectIdentifier	ARCHIVE_TIMESTAMP_OID = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.48");

	public ASC_PadesSignature(byte[] a_byteArrHash,PrivateKey a_objPrivateKey,X509Certificate[] a_signerCertChain,
			String a_strProviderName)
	{
		m_byteArrHash = a_byteArrHash;
		m_objPrivateKey = a_objPrivateKey;
		m_signerCertChain = a_signerCertChain;
		m_strProviderName = a_strProviderName;
	}
	
	public ASC_PadesSignature(byte[] a_byteArrHash,PrivateKey a_objPrivateKey,X509Certificate[] a_signerCertChain,
			Provider a_objProvider)
	{
		m_byteArrHash = a_byteArrHash;
		m_objPrivateKey = a_objPrivateKey;
		m_signerCertChain = a_signerCertChain;
		m_objProvider = a_objProvider;
		m_strProviderName = m_objProvider.getName();
	}
	
	public ASC_PadesSignature(byte[] a_byteArrHash,PrivateKey a_objPrivateKey,X509Certificate[] a_signerCertChain)
	{
		m_byteArrHash = a_byteArrHash;
		m_objPrivateKey = a_objPrivateKey;
		m_signerCertChain = a_signerCertChain;
	}
	
	public void generate() throws Exception
	{
		// With the default "SHA256" the field becomes CMSSignedDataGenerator.DIGEST_SHA256; a
		// value other than the four names passes on unchanged and must then be a name both
		// MessageDigest and the generator accept.
		if(m_strDigestAlgorithm.equals("SHA1"))
			m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA1;
		else if(m_strDigestAlgorithm.equals("SHA256"))
			m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA256;
		else if(m_strDigestAlgorithm.equals("SHA384"))
			m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA384;
		else if(m_strDigestAlgorithm.equals("SHA512"))
			m_strDigestAlgorithm = CMSSignedDataGenerator.DIGEST_SHA512;

		CMSProcessable obj_msg =  new CMSProcessableByteArray(m_byteArrHash);
		CMSSignedDataGenerator obj_cmsGen = new CMSSignedDataGenerator();

		ASN1EncodableVector obj_signedAttVector = new ASN1EncodableVector();
		byte[] ba_md = null;
		// The digest uses the named provider when either of the first two constructors set one;
		// the third constructor leaves the default provider lookup.
		if(m_strProviderName!=null)
			ba_md = MessageDigest.getInstance(m_strDigestAlgorithm, m_strProviderName).digest(m_byteArrHash);
		else
			ba_md = MessageDigest.getInstance(m_strDigestAlgorithm).digest(m_byteArrHash);

		// The message digest signed attribute carries the digest of the input bytes, made with the
		// same algorithm the signer is added with.
		obj_signedAttVector.add(new Attribute(new DERObjectIdentifier(MESSAGE_DIGEST_OID),
				new DERSet(new DEROctetString(ba_md))));

		AttributeTable obj_attTable = new AttributeTable(obj_signedAttVector);

		// One signer, identified by the first chain certificate; its unsigned attribute table
		// starts empty and is filled only by embedTimeStamp.
		obj_cmsGen.addSigner(m_objPrivateKey,m_signerCertChain[0],m_strDigestAlgorithm,obj_attTable,new AttributeTable(new Hashtable()));

		ArrayList obj_certAtt = new ArrayList();

		// Every chain certificate, the signer's included, goes into the SignedData so the path can
		// be built from the signature alone.
		for(int i=0;i<m_signerCertChain.length;i++)
			obj_certAtt.add(m_signerCertChain[i]);

		CertStore certs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(obj_certAtt));

		obj_cmsGen.addCertificatesAndCRLs(certs);

		boolean b_attached = true;

		if(m_strSignatureType.equalsIgnoreCase("DETACHED"))
			b_attached = false;

		// The generator uses the provider given to the constructor, else whichever provider is
		// first in the global list at this moment.
		m_objSignedData = (m_objProvider != null) ? obj_cmsGen.generate(CMSSignedDataGenerator.DATA, obj_msg, b_attached, m_objProvider)
			: obj_cmsGen.generate(CMSSignedDataGenerator.DATA, obj_msg, b_attached, (m_strProviderName != null) ? m_strProviderName : Security.getProviders()[0].getName());
	}
	
	public void setSignatureProductionPlace(byte[] a_byteArrSignatureProductionPlace){
		m_byteArrProductionPlace = a_byteArrSignatureProductionPlace;
	}
	
	public void setSignerRole(byte[] a_byteArrSignerRole){
		m_byteArrSignerRole = a_byteArrSignerRole;
	}

	public void setCommitmentTypeIndication(byte[] a_byteArrCommitmentTypeIndication)
	{
		m_byteArrCommitmentTypeIndication = a_byteArrCommitmentTypeIndication;
	}
	
	public void setContentReference(byte[] a_byteArrContentRefernce)
	{
		m_byteArrContentReference = a_byteArrContentRefernce;
	}
	
	public void setContentIdentifier(String a_strContentIdentifier)
	{
		m_strContentIdentifier = a_strContentIdentifier;
	}
	
	public void setSignaturePolicyOID(String a_strSignaturePolicyOID)
	{
		m_strSignaturePolicyOID = a_strSignaturePolicyOID;
	}
	
	public void setSignaturePolicyURI(String a_strSignaturePolicyURI)
	{
		m_strSignaturePolicyURI = a_strSignaturePolicyURI;
	}
	
	public void setSignaturePolicyUserNotice(String a_strSignaturePolicyUserNotice)
	{
		m_strSignaturePolicyUserNotice = a_strSignaturePolicyUserNotice;
	}
	
	private Attribute addSignaturePolicy() throws Exception
	{
		// not implemented yet.
		return null;
	}
	
	public void SetSignatureType(String a_strSignatureType) 
	{
		m_strSignatureType = a_strSignatureType;
	}
	
	/**
	 * Returns the encoded SignedData, including a time-stamp only if embedTimeStamp ran before
	 * this call.
	 */
	public byte[] getSignature() throws Exception
	{
		return m_objSignedData.getEncoded();
	}
	
	public byte[] getEncryptedDigest()
    {
		// Reads the signature value of the first signer, which after generate is the only one; a
		// signature time-stamp is made over this value.
		return ((SignerInformation) m_objSignedData.getSignerInfos().getSigners().iterator().next()).getSignature();
    }
	
	public void embedTimeStamp(byte[] a_byteArrTimestampToken) throws Exception
	{
		Collection obj_signers = m_objSignedData.getSignerInfos().getSigners();
		SignerInformation obj_sigInfo = (SignerInformation) obj_signers.iterator().next();

		// The token becomes the signer's unsigned signature-time-stamp attribute.
		DERSet obj_attValue = new DERSet(new ASN1InputStream(a_byteArrTimestampToken).readObject());
		ASN1Set attrs = new DERSet(new Attribute(TIMESTAMP_TOKEN_OID, obj_attValue));
		// Any unsigned attributes the signer already had are replaced, not merged, so a second
		// call keeps only the newest token.
		obj_sigInfo = SignerInformation.replaceUnsignedAttributes(obj_sigInfo, new AttributeTable(attrs));

		// The signer collection is emptied and refilled with the updated signer before the
		// SignedData is rebuilt, so only the first signer survives; with the single signer
		// generate adds, the result still has exactly one.
		obj_signers.clear();
		obj_signers.add(obj_sigInfo);
		m_objSignedData = CMSSignedData.replaceSigners(m_objSignedData, new SignerInformationStore(obj_signers));
	}

}
