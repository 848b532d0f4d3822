/*
 * Holds the certificates, CRLs and OCSP responses of a PDF's document security store as raw byte
 * arrays, plus a list of per-signature validation entries. The three byte lists are stored and
 * returned by reference, while the validation list starts empty and only grows through
 * addSignaturesValidationInfo. getSignatureValidInfo finds the entry for a given signature by
 * hashing it to an upper-case SHA-1 hex string with ASC_Util.getHashedHexValue.
 */
package com.dalvovia.common.api.pdf.vo;

import com.dalvovia.common.api.pdf.util.ASC_Util;

import java.util.ArrayList;
import java.util.List;

public class ASC_DocumentSecurityStore{

	/**
	 * Contains contents of the DocumentSecurityStore of the PDF Document 
	 */
	private List<byte[]> m_listCerts;
	private List<byte[]> m_listCrls;
	private List<byte[]> m_listOcspResponses;	
	
	private List<ASC_SignatureValidationInformation> m_listSigValidInfo		=	new ArrayList<ASC_SignatureValidationInformation>();		// Contains signature validation info	
	
	public void setCerts(List<byte[]> a_listCerts)
	{
	    m_listCerts			= a_listCerts;
	}
	
	public List<byte[]> getCerts()
	{
		return m_listCerts;
	}
	
	public void setCrls(List<byte[]> a_listCrls)
	{
		m_listCrls			= a_listCrls;
	}
	
	public List<byte[]> getCrls() 
	{
		return m_listCrls;
	}
	
	public void setOcspResponses(List<byte[]> a_listOcspResponses)
	{
		m_listOcspResponses			= a_listOcspResponses;
	}
	
	public List<byte[]> getOcspResponses()
	{
	    return m_listOcspResponses;
	}
	
	public void addSignaturesValidationInfo(ASC_SignatureValidationInformation a_objSigValidInfo)
	{
	    m_listSigValidInfo.add(a_objSigValidInfo);
	}
	
	public List<ASC_SignatureValidationInformation> getSignaturesValidationInfo()
	{
	    return m_listSigValidInfo;
	}
	
	/**
	 * Returns the first entry whose signature bytes, read as text in the platform default charset,
	 * contain the hex hash of the given signature; null when the list is empty, nothing matches or
	 * hashing throws.
	 */
	public ASC_SignatureValidationInformation getSignatureValidInfo(byte[] a_byteArrSig)
	{
		ASC_SignatureValidationInformation obj_sigInfo		= null;
		
		try
		{
		String str_dssSigKey								= null;
		String str_sigHashKey								= null;
		
		if (m_listSigValidInfo.size() > 0)
		{		
			for (ASC_SignatureValidationInformation obj_sigValidInfo : m_listSigValidInfo)
			{		
				str_dssSigKey								= new String(obj_sigValidInfo.getSignature());
				str_sigHashKey								= ASC_Util.getHashedHexValue(a_byteArrSig);
				
				if (str_dssSigKey.contains(str_sigHashKey))
				{
					obj_sigInfo							= obj_sigValidInfo;
					break;
				}				
			}
		}		
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		catch(Throwable e)
		{
			// other errors are ignored; no match is returned
		}
		
		return obj_sigInfo;
	}
}
