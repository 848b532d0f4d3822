/*
 * Turns the filled signature fields found by ASC_PdfParser into ASC_SignatureInfo records. The
 * constructor builds one parser from the PDF bytes. process() asks that parser for the filled
 * fields and, for each one, copies its PKCS7 bytes, signed content, revision data, certificates,
 * name, location, time and flags, and hashes the signed content. getSignaturesInfo() returns only
 * what the last process() call built, so process() must run first; records keep the parser's field
 * order, index for index.
 */
package com.dalvovia.common.api.pdf;

import com.dalvovia.common.api.pdf.vo.ASC_FilledSignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureInfo;

import java.security.MessageDigest;

public class ASC_PdfHandler 
{
	
	/**
	 * Built once in the constructor and reused by every process() call.
	 */
	ASC_PdfParser m_objPdfParser = null;
	
	ASC_FilledSignatureFieldVO[] m_objFillSigFields = null;
	
	/**
	 * Null until process() runs; afterwards it holds one record per filled field, at the same
	 * index as in m_objFillSigFields.
	 */
	ASC_SignatureInfo[] m_objSignatureInfo = null;
	
	
	public ASC_PdfHandler(byte[] a_byteArrPDF) throws Exception 
	{
		m_objPdfParser = new ASC_PdfParser(a_byteArrPDF);
	}//--end constructor--
	
	
	public void process() throws Exception
	{
		m_objFillSigFields = m_objPdfParser.getFilledSignatureFields();	
		// The array is sized to the field count, so a document with no filled fields yields a
		// zero-length array rather than null.
		m_objSignatureInfo = new ASC_SignatureInfo[m_objFillSigFields.length];
		
		
		for(int i=0; i<m_objFillSigFields.length; i++)
		{
			m_objSignatureInfo[i] = new ASC_SignatureInfo();
			
			//set pkcs7 byte array.
			m_objSignatureInfo[i].setPKCS7(m_objFillSigFields[i].getEncodedPKCS7());
			
			//set original PDF.
			m_objSignatureInfo[i].setOriginalPDFContent(m_objFillSigFields[i].getSignedPdfContent());
			
			//set revision byte.
			m_objSignatureInfo[i].setRevisionBytes(m_objFillSigFields[i].getRevision());
			
			//Calculate hash of PDF which is used for compare with message digest.
			java.security.MessageDigest obj_messageDigest = null;
			// Both digests use the same algorithm, chosen below from the field's hash algorithm
			// name.
			java.security.MessageDigest obj_messageDigestReHash = null;
			// Names must match whole, ignoring case: "sha256" selects SHA-256, but "SHA-256"
			// matches none of these and falls to the SHA-1 default; a null name throws
			// NullPointerException here.
			if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("SHA1"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("sha1");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("sha1");
			}
			else if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("SHA224"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("sha224");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("sha224");
			}			
			else if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("SHA256"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("sha256");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("sha256");
			}
			else if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("SHA384"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("sha384");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("sha384");
			}
			else if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("SHA512"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("sha512");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("sha512");
			}
			else if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("RIPEMD160"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("ripeMd160");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("ripeMd160");
			}
			else if(m_objFillSigFields[i].getHashAlgorithm().equalsIgnoreCase("RIPEMD128"))
			{
				obj_messageDigest = java.security.MessageDigest.getInstance("ripeMd128");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("ripeMd128");
			}
			else if(m_objFillSigFields[i].getHashAlgorithm().contains("GOST"))//GOST
			{
				// Unlike the other names, this is a case-sensitive substring match on upper-case
				// GOST; getInstance throws NoSuchAlgorithmException if no installed provider
				// offers the algorithm.
				obj_messageDigest = java.security.MessageDigest.getInstance("GOST3411");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("GOST3411");
			}
			else
			{
				// Unrecognised names fall back to SHA-1 instead of failing.
				obj_messageDigest = java.security.MessageDigest.getInstance("sha1");
				obj_messageDigestReHash = java.security.MessageDigest.getInstance("sha1");
			}
			
			byte[] obj_Digest = obj_messageDigest.digest(m_objSignatureInfo[i].getOriginalPDFContent());
			// The rehash digests the digest itself, not the content: with SHA256, the 32-byte
			// content hash is hashed again into another 32 bytes.
			byte[] obj_ReDigest = obj_messageDigestReHash.digest(obj_Digest);
			
			m_objSignatureInfo[i].setContentHash(obj_Digest);
			m_objSignatureInfo[i].setContentReHash(obj_ReDigest);

			//Calculate default SHA-1 hash of PDF.
			MessageDigest md_sha1 = java.security.MessageDigest.getInstance("sha1");
			// This hash ignores the field's algorithm, so for a SHA1 field it equals the content
			// hash set above.
			byte[] byteArrDefaultHash = md_sha1.digest(m_objSignatureInfo[i].getOriginalPDFContent());

			m_objSignatureInfo[i].setDefaultContentHash(byteArrDefaultHash);
			
			//set pdf filter
			m_objSignatureInfo[i].setFilter(m_objFillSigFields[i].getFilter());
			
			
			//set signature revision
			m_objSignatureInfo[i].setRevision(m_objFillSigFields[i].getRevisionNumber());

			//set signature coverage flag.
			m_objSignatureInfo[i].setSignatureCoverageWholeDocument(m_objFillSigFields[i].isSignatureCoversWholeDocument());
			
			//set hash algorithm identifier.
			m_objSignatureInfo[i].setHashAlgorithm(m_objFillSigFields[i].getHashAlgorithm());
			
			//set signer certificate
			m_objSignatureInfo[i].setSignerCertificate(m_objFillSigFields[i].getSigningCertificate());
			
			//set signer certificate chain.
			m_objSignatureInfo[i].setSignerCertificateChain(m_objFillSigFields[i].getCertificateChain());
			
			//set signature field name.
			m_objSignatureInfo[i].setFieldName(m_objFillSigFields[i].getName());
			
			//set signature signing location.
			m_objSignatureInfo[i].setLocation(m_objFillSigFields[i].getSigningLocation());
			
			//set signing time.
			m_objSignatureInfo[i].setSigningTime(m_objFillSigFields[i].
					getSigningTime() != null ? m_objFillSigFields[i].getSigningTime().getTime() : null);
			
			//set document time stamp flag.
			m_objSignatureInfo[i].setDocumentTimeStamp(m_objFillSigFields[i].isDocumentTimeStamp());
		
		}//--end for loop--
	}//--end process--

	
	/**
	 * Returns null before process() is called, and after it the array built by the latest call,
	 * handed out directly rather than copied.
	 */
	public ASC_SignatureInfo[] getSignaturesInfo()
	{
		return m_objSignatureInfo;
	}//--end getSignaturesInfo--
	
}//--end class--
