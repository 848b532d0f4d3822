/*
 * Holds what is known about one signature field already present in a PDF: its widget position,
 * signature dictionary, signer details, the bytes of its revision and the CMS signature. The
 * caller fills most fields through setters. The derived methods either rebuild the signed bytes
 * from the revision and the dictionary's ByteRange and hash them, or parse the stored signature
 * with Bouncy Castle to find a timestamp token and revocation data. isTimestamped must run before
 * the token, TSA name or TSA chain getters return anything. isLongTerm fills the CRL and OCSP
 * lists, looking in the document security store before the data embedded in the signature.
 */
package com.dalvovia.common.api.pdf.vo;

import com.dalvovia.common.api.pdf.util.ASC_Util;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERTags;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.tsp.TimeStampToken;

public class ASC_FilledSignatureFieldVO
{
	int m_iRevision;
	/**
	 * Full bytes of the revision holding this signature; getSignedPdfContent parses them and
	 * copies the signed byte ranges out of them.
	 */
	byte []m_btRevision;
	String m_strName;
	private float m_fX;
	private float m_fY;
	private float m_fWidth;
	private float m_fHeight;
	private int m_iPageNo;
	private String m_strFilter;
	private String m_strSubFilter;
	private String m_strSigningReason;
	private String m_strSigningLocation;
	private String m_strContactInfo;
	private Calendar m_calSigningTime;
	private String m_strSignerName;
	private String m_strSignatureAlgorithm;
	private String m_strHashAlgorithm;
	private byte []m_byteArrSignature;
	/**
	 * Signature dictionary. getEncodedPKCS7 reads its Contents entry and getSignedPdfContent its
	 * ByteRange entry, so setDictionary must be called before either.
	 */
	private PdfDictionary m_objPdfDictionary = null;
	/**
	 * Set only by isTimestamped, and stays null until that method finds a timestamp attribute.
	 */
	private TimeStampToken m_objTimeStampToken;
	/**
	 * The CRL and OCSP lists stay null until isLongTerm or validationDataFromDssVRIs fills them.
	 */
	private List <byte[]>m_arrListCrls = null;
	private List<byte[]>m_arrListOcspResponses = null;
	private String m_strTimeStampingAuthorityName;
	private X509Certificate m_signerCert;
	private X509Certificate[] m_certChain;
	/**
	 * Filled by timeStampTokenCertChain with every certificate the token carries, in the order its
	 * certificate store returns them.
	 */
	private X509Certificate[] m_timeStampCertChain;
	boolean m_bSignatureCoversWholeDocument;
	private boolean m_bDocTimeStamp;
	/**
	 * Zero until setCertificationLevel is called; nothing in this class derives it.
	 */
	private int m_iCertificationLevel = 0;
	private String m_strSigner;
	private ASC_DocumentSecurityStore m_objDocSecStore;

	public void setDocumentSecurityStore(ASC_DocumentSecurityStore a_objDocSecStore)
	{
		m_objDocSecStore = a_objDocSecStore;
	}

	public ASC_DocumentSecurityStore getDocumentSecurityStore()
	{
		return m_objDocSecStore;
	}

	public void setName(String a_strName)
	{
		m_strName = a_strName;
	}

	public void setRevisionNo(int a_iRevision)
	{
		m_iRevision = a_iRevision;
	}

	public void setRevision(InputStream a_objRevisionStream)throws Exception
	{
		// Reads the whole stream into memory, and getSignedPdfContent parses these bytes later.
		m_btRevision = ASC_Util.readStream(a_objRevisionStream);
	}

	public void setDictionary(PdfDictionary a_objPdfDictionary)
	{
		m_objPdfDictionary = a_objPdfDictionary;
	}

	public String getName()
	{
		return m_strName;
	}

	/**
	 * @return page number, x, y, width and height of the signature field
	 */
	public float []getPosition()
	{
		// The page number is cast to float so all five values fit one array, e.g. page 2 at (100,
		// 50) sized 200 by 40 gives {2, 100, 50, 200, 40}.
		float []f_position = new float[5];

		f_position[0] = (float) m_iPageNo;
		f_position[1] = m_fX;
		f_position[2] = m_fY;
		f_position[3] = m_fWidth;
		f_position[4] = m_fHeight;

		return f_position;
	}

	public void setFilter(String a_strFilter)
	{
		m_strFilter = a_strFilter;
	}

	public void setSubFilter(String a_strSubFilter)
	{
		m_strSubFilter = a_strSubFilter;
	}

	public void setSigningReason(String a_strSigningReason)
	{
		m_strSigningReason = a_strSigningReason;
	}

	public void setSigningLocation(String a_strSigningLocation)
	{
		m_strSigningLocation = a_strSigningLocation;
	}

	public void setContactInfo(String a_strContactInfo)
	{
		m_strContactInfo = a_strContactInfo;
	}

	public String getSigningReason()
	{
		return m_strSigningReason;
	}

	public String getSigningLocation()
	{
		return m_strSigningLocation;
	}

	public void setX(float a_fX)
	{
		m_fX = a_fX;
	}

	public void setY(float a_fY)
	{
		m_fY = a_fY;
	}

	public void setWidth(float a_fWidth)
	{
		m_fWidth = a_fWidth;
	}

	public void setHeight(float a_fHeight)
	{
		m_fHeight = a_fHeight;
	}

	public void setPageNo(int a_iPageNo)
	{
		m_iPageNo = a_iPageNo;
	}

	public int getPageNo()
	{
		return m_iPageNo;
	}

	public float getX()
	{
		return m_fX;
	}

	public float getY()
	{
		return m_fY;
	}

	public float getWidth()
	{
		return m_fWidth;
	}

	public float getHeight()
	{
		return m_fHeight;
	}

	public int getRevisionNumber()
	{
		return m_iRevision;
	}

	public byte [] getRevision()
	{
		return m_btRevision;
	}

	public void setSigningCertificate(X509Certificate a_signerCert)
	{
		m_signerCert = a_signerCert;
	}

	public X509Certificate getSigningCertificate()
	{
			return m_signerCert;
	}

	public void setCertificateChain(X509Certificate []a_certChain)
	{
		m_certChain = a_certChain;
	}

	public X509Certificate [] getCertificateChain()
	{
		return m_certChain;
	}

	public byte[] getEncodedPKCS7()
	{
		// Needs setDictionary first. A dictionary without a Contents string makes getAsString
		// return null.
		PdfString contents = m_objPdfDictionary.getAsString(PdfName.CONTENTS);
		byte[] byteArr_originalBytes = contents.getOriginalBytes();
		return byteArr_originalBytes;
	}

	public void setSignatureCoversWholeDocument(boolean a_bSignatureCoversWholeDocument)
	{
		m_bSignatureCoversWholeDocument = a_bSignatureCoversWholeDocument;
	}

	public boolean isSignatureCoversWholeDocument()
	{
		return m_bSignatureCoversWholeDocument;
	}

	public void setSigningTime(Calendar a_calSigningTime)
	{
		m_calSigningTime = a_calSigningTime;
	}

	public void setSignerName(String a_strSignerName)
	{
		m_strSignerName = a_strSignerName;
	}

	public void setSignatureAlogrithm(String a_strSignatureAlgorithm)
	{
		m_strSignatureAlgorithm = a_strSignatureAlgorithm;
	}

	public void setHashAlgorithm(String a_strHashAlgorithm)
	{
		m_strHashAlgorithm = a_strHashAlgorithm;
	}

	public String getFilter()
	{
		return m_strFilter;
	}

	public String getSubFilter()
	{
		return m_strSubFilter;
	}

	public String getContactInfo()
	{
		return m_strContactInfo;
	}

	public Calendar getSigningTime()
	{
		return m_calSigningTime;
	}

	public String getSignerName()
	{
		return m_strSignerName;
	}

	public String getHashAlgorithm()
	{
		return m_strHashAlgorithm;
	}

	public String getSignatureAlgorithm()
	{
		return m_strSignatureAlgorithm;
	}

	public boolean isVisible()
	{
		// Visibility is judged only from the Y coordinate, so a field with y at 0 or below counts
		// as invisible whatever its width or height.
		if(m_fY > 0)
		{
			return true;
		}

		return false;
	}

	public void setSignature(byte []a_byteArrSignature)
	{
		m_byteArrSignature = a_byteArrSignature;
	}

	public byte[] getSignature()
	{
		return m_byteArrSignature;
	}

	public X509Certificate [] getTimeStampCertChain()
	{
		return m_timeStampCertChain;
	}

	/**
	 * Reads the bytes of the revision covered by the signature's byte range.
	 *
	 * @return the signed content, or null if it could not be read
	 */
	public byte[] getSignedPdfContent()
	{
		try
		{
			// The ByteRange offsets are positions in these revision bytes, so they are parsed
			// again here to read from them.
			PdfReader obj_Reader = new PdfReader(m_btRevision);
			// ByteRange holds pairs of start offset and length, and getPdfObject resolves it in
			// case it is an indirect reference.
			PdfArray b = (PdfArray)obj_Reader.getPdfObject(m_objPdfDictionary.get(PdfName.BYTERANGE));
			RandomAccessFileOrArray rf = obj_Reader.getSafeFile();
			ByteArrayOutputStream obj_ByteOutputStream = new ByteArrayOutputStream();
			// The reader's safe file copy must be reopened before it can be seeked and read.
			rf.reOpen();
			byte[] buf = new byte[8192];
			ArrayList ar = b.getArrayList();

			// k also advances inside the body, so each pass consumes one pair. For example [0,
			// 1000, 3000, 500] copies bytes 0 to 999, then 3000 to 3499, leaving out the bytes
			// between them.
			for (int k = 0; k < ar.size(); ++k)
			{
				int start = ((PdfNumber)ar.get(k)).intValue();
				int length = ((PdfNumber)ar.get(++k)).intValue();
				rf.seek(start);

				while (length > 0)
				{
					// Reads at most 8192 bytes at a time. A read returning 0 or less ends this
					// range early, so the result can be shorter than the lengths add up to.
					int rd = rf.read(buf, 0, Math.min(length, buf.length));
					if(rd <= 0)
					{
						break;
					}
					length -= rd;
					obj_ByteOutputStream.write(buf, 0, rd);
				}
			}

			rf.close();
			obj_Reader.close();
			obj_ByteOutputStream.flush();
			byte []byte_value = obj_ByteOutputStream.toByteArray();
			obj_ByteOutputStream.close();

			return byte_value;
		}
		catch(Exception e)
		{
			// Any failure is printed and null is returned; the hash methods below then fail when
			// they digest it.
			e.printStackTrace();
		}

		return null;
	}

	public byte []getSignedPdfHash()throws Exception
	{
		// Uses the name given to setHashAlgorithm, which must be one MessageDigest accepts or
		// getInstance throws.
		MessageDigest obj_messageDigest = MessageDigest.getInstance(getHashAlgorithm());
		return obj_messageDigest.digest(getSignedPdfContent());
	}

	public byte []getDefaultContentHash()throws Exception
	{
		// Always SHA-1, whatever hash the signature itself declares.
		MessageDigest obj_messageDigest = MessageDigest.getInstance("sha1");
		return obj_messageDigest.digest(getSignedPdfContent());
	}

	public byte []getContentReHash()throws Exception
	{
		// Digests the digest rather than the content, giving H(H(signed bytes)) with the same
		// algorithm both times.
		MessageDigest obj_messageDigest = MessageDigest.getInstance(getHashAlgorithm());
		return obj_messageDigest.digest(getSignedPdfHash());
	}

	/**
	 * Looks for a signature timestamp token among the unsigned attributes and,
	 * if present, keeps the token, the TSA name and the TSA certificate chain.
	 */
	public boolean isTimestamped()
	{
		boolean b_timestamped = false;
		try
		{
			// Needs setSignature first; a null signature ends in the NullPointerException branch
			// below.
			byte []byteArrSig = getSignature();
			CMSSignedData obj_cmsSignedData = new CMSSignedData(byteArrSig);
			Collection ss = obj_cmsSignedData.getSignerInfos().getSigners();
			// Only the first signer in the CMS structure is examined.
			SignerInformation obj_sigInfo = (SignerInformation) ss.iterator().next();
			AttributeTable obj_attTable = obj_sigInfo.getUnsignedAttributes();
			// id-aa-signatureTimeStampToken
			Attribute obj_attr = obj_attTable.get(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14"));

			if(obj_attr != null)
			{
				// The attribute value is the DER encoding of the timestamp token, itself a CMS
				// SignedData, so it is parsed again as one.
				DERSet obj_asn1Set = (DERSet) obj_attr.getAttrValues();	
				org.bouncycastle.asn1.DEREncodable obj_encod = obj_asn1Set.getObjectAt(0);
				org.bouncycastle.asn1.DERObject obj_derObject = obj_encod.getDERObject();
		
				CMSSignedData obj = new CMSSignedData(obj_derObject.getEncoded());
				m_objTimeStampToken = new TimeStampToken(obj);

				GeneralName obj_gn = m_objTimeStampToken.getTimeStampInfo().getTsa();

				// Tag 4 is the directoryName choice of GeneralName. The name is then taken as the
				// common name, or the first attribute value when there is none, in any string type.
				if(obj_gn != null && obj_gn.getTagNo() == GeneralName.directoryName)
				{
					X509Name obj_tsaName = X509Name.getInstance(obj_gn.getName());
					Vector obj_cn = obj_tsaName.getValues(X509Name.CN);

					// For a name without CN, e.g. O=Example, C=US, getValues() lists the values in
					// order and the first, here Example, is used.
					m_strTimeStampingAuthorityName = (String) (obj_cn.isEmpty() ? obj_tsaName.getValues() : obj_cn).get(0);
				}
				// The token counts as found even when the TSA field is absent or not a directory
				// name; the stored name then keeps its earlier value.
				b_timestamped = true;
				// Runs last because it reads the token stored above.
				timeStampTokenCertChain();
			}
			return b_timestamped;
		}
		catch (NullPointerException ex) {
			// missing signature or attributes: not timestamped, no log
			return b_timestamped;
		}
		catch (Exception ex) {
			// Other failures are printed and false is returned, but a token already stored above
			// stays set.
			ex.printStackTrace();
		}
		return b_timestamped;
	}

	private void timeStampTokenCertChain()
	{
		Object[] arrObj;
		Collection obj_colCerts;
		CertStore obj_certStore;
		try
		{
			// Builds a Collection store through the Bouncy Castle provider, so that provider must
			// be registered for the lookup to succeed.
			obj_certStore = m_objTimeStampToken.getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);
			// A null selector matches every certificate in the store.
			obj_colCerts = obj_certStore.getCertificates(null);
			// With no certificates the earlier chain, or null, is kept.
			if (obj_colCerts != null && obj_colCerts.size() > 0)
			{
				arrObj = obj_colCerts.toArray();
				m_timeStampCertChain = new X509Certificate[arrObj.length];
				for (int i = 0; i < arrObj.length; i++) 
				{
					m_timeStampCertChain[i] = (X509Certificate) arrObj[i];
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public java.util.Date getTimestampedTime()
	{
		java.util.Date dt_timeStampTime = null;

		if(m_objTimeStampToken != null)
		{
			// Generation time from the token's TSTInfo, and null until isTimestamped has found a
			// token.
			dt_timeStampTime = m_objTimeStampToken.getTimeStampInfo().getGenTime();
 		}

		return dt_timeStampTime;
	}

	public TimeStampToken getTimeStampToken()
	{
	   return m_objTimeStampToken;
	}

	public byte [] getTimeStampTokenAsBytes()
		throws Exception
	{
	   // Needs isTimestamped to have found a token first, since the token field is used directly.
	   return m_objTimeStampToken.getEncoded();
	}

	public boolean isAttachedSignature()
		throws Exception
	{
		byte []byteArrSig = getSignature();
		CMSSignedData obj_cmsSignedData = new CMSSignedData(byteArrSig);
		// Returns true only when the CMS structure carries its own content bytes; a detached
		// signature gives false.
		if(obj_cmsSignedData.getSignedContent() == null || obj_cmsSignedData.getSignedContent().getContent() == null)
		{
			return false;
		}
		return true;
	}

	public boolean isLongTerm()
	{
		// Uses the values passed to setSignature and setCertificateChain.
		return isLongTerm(getSignature(), getCertificateChain());
	}

	/**
	 * Checks the document security store first, then the revocation data
	 * embedded in the signature.
	 */
	public boolean isLongTerm(byte [] a_byteArrSignature, X509Certificate [] a_certChain)
	{
		// Lookup order matters. First the VRI entry keyed by this signature, then DSS CRLs, and
		// DSS OCSP only when no CRL matched. Embedded data is read only if none of these
		// succeeded, also when the store lookup fails. Each step overwrites the CRL and OCSP fields
		// that getCRLs and getOcspReponses return.
		boolean b_longTerm = false;

		try
		{
			if(m_objDocSecStore != null)
			{
				System.out.println("Document Security Store available");
				ASC_SignatureValidationInformation obj_sigValidInfo = validationDataFromDssVRIs(a_byteArrSignature);
				if(obj_sigValidInfo != null)
				{
					m_arrListCrls = obj_sigValidInfo.getCrls();
					m_arrListOcspResponses = obj_sigValidInfo.getOcspResponses();
					// A matching VRI entry is enough here, even when its lists are empty.
					b_longTerm = true;
				}
				else
				{
					m_arrListCrls = validationDataFromDssCrls(a_certChain);
					if(m_arrListCrls != null && m_arrListCrls.size() > 0)
					{
						b_longTerm = true;
					}
					if(!b_longTerm)
					{
						m_arrListOcspResponses = validationDataFromDssOcspResponses(a_certChain);
						if(m_arrListOcspResponses != null && m_arrListOcspResponses.size() > 0)
						{
							b_longTerm = true;
						}
					}

				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			if(!b_longTerm)
			{
				// Index 0 is the CRL list and index 1 the OCSP list. Both are always present,
				// possibly empty, so a signature without the attribute gives false here.
				List list_validationData = embededValidationData(a_byteArrSignature);
					m_arrListCrls = (List<byte []>)list_validationData.get(0);
					m_arrListOcspResponses = (List<byte[]>)list_validationData.get(1);
					if( (m_arrListCrls != null && m_arrListCrls.isEmpty() == false)
								||
						(m_arrListOcspResponses != null && m_arrListOcspResponses.isEmpty() == false))
					{
						b_longTerm = true;
					}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return b_longTerm;
	}

	private ASC_SignatureValidationInformation validationDataFromDssVRIs(byte []a_byteArrSignature)
		throws Exception
	{
		ASC_SignatureValidationInformation obj_sigValidInfo = null;

		if(m_objDocSecStore != null)
		{
			// The store is queried with the raw signature bytes, and a null answer means it has no
			// validation data for this signature.
			obj_sigValidInfo = m_objDocSecStore.getSignatureValidInfo(a_byteArrSignature);
			if(obj_sigValidInfo != null)
			{
				// This also sets both lists, so isLongTerm's own assignments after the call store
				// the same values again.
				m_arrListCrls = obj_sigValidInfo.getCrls();
				m_arrListOcspResponses = obj_sigValidInfo.getOcspResponses();
				System.out.println("Signature validation information found from document security store");
			}
		}
		else
		{
			System.out.println("Document security store not found in PDF document");
		}

		return obj_sigValidInfo;
	}

	/**
	 * Picks, for each certificate in the chain, the first DSS CRL whose issuer
	 * matches and which verifies against the next certificate's key.
	 */
	private List<byte[]> validationDataFromDssCrls(X509Certificate [] a_arrCertChain)
	throws Exception
	{
		List list_arrTimeStampCrls = new ArrayList();
		if(m_objDocSecStore != null)
		{
			List<byte[]> lst_allDssCrls = (ArrayList<byte[]>) m_objDocSecStore.getCrls();
			if(lst_allDssCrls != null && lst_allDssCrls.size() > 0)
			{
				CertificateFactory obj_certificateFactory = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);
				String str_issuerDN;
				X509CRL obj_x509CRL;

				// The loop stops one short of the end because each certificate's issuer is at i +
				// 1. A chain of 3 checks indices 0 and 1, and the last certificate gets no CRL.
				for(int i = 0; i < a_arrCertChain.length-1 ; i++)
				{
					str_issuerDN = a_arrCertChain[i].getIssuerDN().getName();
					for(byte []obj_byteArr : lst_allDssCrls)
					{
						// Every DSS CRL is parsed again for each certificate, and one that fails
						// to parse throws out of the whole method.
						obj_x509CRL = (X509CRL) obj_certificateFactory.generateCRL(new ByteArrayInputStream(obj_byteArr));

						// Matching uses exact string equality of the two issuer DN renderings.
						if(!str_issuerDN.equals(obj_x509CRL.getIssuerDN().getName()))
						{
							continue;
						}

						try
						{
							// verify throws when the CRL was not signed with the next
							// certificate's key, and the search then moves on to the next CRL.
							obj_x509CRL.verify(a_arrCertChain[i + 1].getPublicKey());
							list_arrTimeStampCrls.add(obj_byteArr);
						}
						catch(Exception e)
						{
							continue;
						}

						// Reached only after a CRL verified, so at most one CRL is added per
						// certificate.
						break;
					}
				}
			}
		}
		else
		{
			System.out.println("Document security store not found in PDF document");
		}

		return list_arrTimeStampCrls;
	}

	/**
	 * Picks, for each certificate in the chain, the first DSS OCSP response
	 * whose certificate id matches it.
	 */
	private List<byte[]> validationDataFromDssOcspResponses(X509Certificate [] a_arrCertChain)
		throws Exception
	{
		List list_arrTimeStampOcspResponses = new ArrayList();
		if(this.m_objDocSecStore != null)
		{
			List<byte[]> lst_allDssOcspResponses = (ArrayList<byte[]>) this.m_objDocSecStore.getOcspResponses();
			BasicOCSPResp obj_basicOcspResponse;
			SingleResp[] obj_singResponse;
			CertificateID obj_certid;

			if(lst_allDssOcspResponses != null && lst_allDssOcspResponses.size() > 0)
			{
				for(int i = 0; i < a_arrCertChain.length-1 ; i++)
				{
					for(byte []obj_byteArr : lst_allDssOcspResponses)
					{
						obj_basicOcspResponse =
							new BasicOCSPResp(BasicOCSPResponse.getInstance(obj_byteArr));
						obj_singResponse = obj_basicOcspResponse.getResponses();

						// Builds the id that a response about certificate i, issued by certificate
						// i + 1, would carry, using the response's own hash algorithm so the
						// hashes can be compared.
						obj_certid = new CertificateID(obj_singResponse[0].getCertID().getHashAlgOID(),
								a_arrCertChain[i + 1], a_arrCertChain[i].getSerialNumber());
									
						// Only the first single response inside each OCSP response is compared.
						if(!obj_singResponse[0].getCertID().equals(obj_certid))
						{
							continue;
						}

						list_arrTimeStampOcspResponses.add(obj_byteArr);

						break;
					}
				}
			}
		}
		else
		{
			System.out.println("Document security store not found in PDF document");
		}

		return list_arrTimeStampOcspResponses;
	}

	/**
	 * Reads CRLs and OCSP responses from the Adobe revocation information
	 * signed attribute.
	 *
	 * @return a list holding the list of CRLs and the list of OCSP responses
	 */
	private List  embededValidationData(byte []a_byteArrSignature) 
		throws Exception
	{
		List<List> obj_list = new ArrayList<List>(2);

		List<byte []>list_crls = new ArrayList<byte[]>();
		List<byte []>list_ocspResponses = new ArrayList<byte[]>();

		System.out.println("Getting revocation information from signature");

		CMSSignedData obj_cmsSignedData = new CMSSignedData(a_byteArrSignature);
		Collection ss = obj_cmsSignedData.getSignerInfos().getSigners();
		// Only the first signer is read.
		SignerInformation obj_sigInfo = (SignerInformation) ss.iterator().next();
		// Unlike the timestamp, this attribute is taken from the signed attributes.
		AttributeTable obj_attTable = obj_sigInfo.getSignedAttributes();
		// Adobe revocation information archival attribute
		Attribute obj_attr = obj_attTable.get(new DERObjectIdentifier("1.2.840.113583.1.1.8"));
		DERSequence obj_derSeq;
		DERTaggedObject obj_revoObject;
		DERSet obj_asn1Set;
		DERSequence obj_crlSequence1;
		DERSequence obj_crlSequence2;
		DERSequence obj_crl;
		DERSequence obj_mainSequence;

		// Without the attribute both returned lists are empty.
		if(obj_attr != null)
		{
			obj_asn1Set = (DERSet) obj_attr.getAttrValues();
			obj_derSeq = (DERSequence) obj_asn1Set.getObjectAt(0);

			if(obj_derSeq.size() > 0)
			{
				for(int j = 0; j < obj_derSeq.size(); j++)
				{
					// Each element is a tagged choice: tag 0 carries CRLs and tag 1 OCSP
					// responses, and any other tag is skipped.
					obj_revoObject = (DERTaggedObject) obj_derSeq.getObjectAt(j).getDERObject();

					if(obj_revoObject.getTagNo() == 0)
					{
						// The tag is read implicitly, hence false, as a SEQUENCE whose first
						// element is the sequence of CRLs; each CRL is kept as its DER encoding.
						obj_crlSequence1 = (DERSequence)obj_revoObject.getObjectParser(DERTags.SEQUENCE, false).getDERObject();
						obj_crlSequence2 = (DERSequence)obj_crlSequence1.getObjectAt(0);
						if(obj_crlSequence2 != null && obj_crlSequence2.size() > 0)
						{
							for(int i = 0; i < obj_crlSequence2.size(); i++)
							{
								obj_crl = (DERSequence)obj_crlSequence2.getObjectAt(i);
								list_crls.add(obj_crl.getEncoded());
							}
						}
					}
					else if(obj_revoObject.getTagNo() == 1)
					{
						// Same layout as the CRL branch: the first element of the tagged sequence
						// holds the OCSP responses, each kept as its DER encoding.
						obj_mainSequence = (DERSequence) obj_revoObject.getObjectParser(DERTags.SEQUENCE, false).getDERObject();

						DERSequence ocspSequences = (DERSequence) obj_mainSequence.getObjectAt(0);
						if(ocspSequences != null && ocspSequences.size() > 0)
						{
							for(int i = 0; i < ocspSequences.size(); i++)
							{
								DERSequence obj_ocspResponse = (DERSequence) ocspSequences.getObjectAt(i);
								list_ocspResponses.add(obj_ocspResponse.getEncoded());
							}
						}
					}
				}
			}
		}

		// The order is fixed, CRLs at index 0 and OCSP responses at index 1, as isLongTerm
		// expects.
		obj_list.add(list_crls);
		obj_list.add(list_ocspResponses);

		return obj_list;
	}

	public String getTimeStampingAuthorityName()
	{
		return m_strTimeStampingAuthorityName;
	}

	public List <byte []>getCRLs()
	{
		// Null until isLongTerm has run.
		return m_arrListCrls;
	}

	public List<byte []>getOcspReponses()
	{
		return m_arrListOcspResponses;
	}

	public void setSigner(String a_strSigner)
	{
		m_strSigner = a_strSigner;
	}

	public String getSigner()
	{
		return m_strSigner;
	}

	public void setDocumentTimeStamp(boolean a_bDocTimeStamp)
	{
		m_bDocTimeStamp = a_bDocTimeStamp;
	}

	public boolean isDocumentTimeStamp()
	{
		return m_bDocTimeStamp;
	}

	public int getCertificationLevel()
	{
		return m_iCertificationLevel;
	}

	public void setCertificationLevel(int a_iCertificationLevel)
	{
		m_iCertificationLevel = a_iCertificationLevel;
	}
}
