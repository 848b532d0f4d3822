package com.dalvovia.common.api.pdf.vo;

import java.util.List;

/**
 * ASC_SignatureValidationInformation class stores signature validation information
 */
public class ASC_SignatureValidationInformation {
	
	/**
	 * List of certificate bytes
	 */
	private List<byte[]> m_listCerts;
	
	/**
	 * List of CRL bytes
	 */
	private List<byte[]> m_listCrls;
	
	/**
	 * List of OCSP bytes
	 */
	private List<byte[]> m_listOcspResponses;
	
	/**
	 * Array of Cert Reference Indexes
	 */
	private int[] m_iCertsRefs;
	
	/**
	 * Array of CRL Reference Indexes
	 */
	private int[] m_iCrlsRefs;
	
	/**
	 * Array of OCSP Reference Indexes
	 */
	private int[] m_iOcspResponseRefs;
	
	/**
	 * DateTime
	 */
	private String m_strDateTime;
	
	/**
	 * Signature bytes stored with the validation data; the array is kept as given, with no copy
	 * made.
	 */
	private byte[] m_byteArrSignature;

	/**
	 * Set Certs bytes in Signature Information
	 * 
	 * @param a_listCerts List of Certificates bytes
	 */
	public void setCerts(List<byte[]> a_listCerts) {
		// Stored as given, so changes the caller makes to the list later are seen through
		// getCerts, and the reverse.
		this.m_listCerts = a_listCerts;
	}
	
	/**
	 * Return List of Certificates bytes
	 * 
	 * @return Certificates bytes as list of byte array
	 */
	public List<byte[]> getCerts() {
		return m_listCerts;
	}
	
	/**
	 * Set CRL bytes in Signature Information
	 * 
	 * @param a_listCrls List of CRL bytes
	 */
	public void setCrls(List<byte[]> a_listCrls) {
		this.m_listCrls = a_listCrls;
	}

	/**
	 * Return List of CRLs bytes
	 * 
	 * @return CRLs bytes as list of byte array
	 */
	public List<byte[]> getCrls() {
		return m_listCrls;
	}

	/**
	 * Sets List of OCSP bytes in Signature Information
	 * 
	 * @param a_listOcspResponses List of OCSP bytes
	 */
	public void setOcspResponses(List<byte[]> a_listOcspResponses) {
		this.m_listOcspResponses = a_listOcspResponses;
	}

	/**
	 * Returns OCSP response as list of byte array
	 * 
	 * @return OCSPs bytes  as list of byte array
	 */
	public List<byte[]> getOcspResponses() {
		return m_listOcspResponses;
	}
	
	/**
	 * Returns Array of Certs references as Integer
	 * 
	 * @return Array integer values where each Int value contain index
	 */
	public int[] getCertsRefs() {
		return m_iCertsRefs;
	}
	
	/**
	 * Returns Array of CRLs references as Integer
	 * 
	 * @return CRL references as array of Integer where each int value contain index
	 */
	public int[] getCrlsRefs() {
		return m_iCrlsRefs;
	}

	/**
	 * Returns Array of OCSPs references as Integer
	 * 
	 * @return OCSPs references as integer array where each Int value contain index
	 */
	public int[] getOcspResponseRefs() {
		return m_iOcspResponseRefs;
	}

	/**
	 * Sets certs references
	 * 
	 * @param a_iCertsRefs certs reference array
	 */
	public void setCertsRefs(int[] a_iCertsRefs) {
		this.m_iCertsRefs = a_iCertsRefs;
	}

	/**
	 * Set CRLs References
	 * 
	 * @param a_iCrlsRefs CRLs references to set
	 */
	public void setCrlsRefs(int[] a_iCrlsRefs) {
		this.m_iCrlsRefs = a_iCrlsRefs;
	}

	/**
	 * Set OCSP References
	 * 
	 * @param a_iOcspResponseRefs OCSP References to set
	 */
	public void setOcspResponseRefs(int[] a_iOcspResponseRefs) {
		this.m_iOcspResponseRefs = a_iOcspResponseRefs;
	}

	/**
	 * Sets signature DateTime
	 * 
	 * @param a_strDateTime DateTime to set as String
	 */
	public void setDateTime(String a_strDateTime) {
		// Kept as a plain String; this class does no date parsing or format check.
		this.m_strDateTime = a_strDateTime;
	}
	
	/**
	 * Returns Signature DateTime
	 * 
	 * @return DateTime
	 */
	public String getDateTime() {
		return m_strDateTime;
	}
	
	/**
	 * Set Signature Bytes
	 * 
	 * @param a_byteArrSignature signature bytes
	 */
	public void setSignature(byte[] a_byteArrSignature){
		this.m_byteArrSignature = a_byteArrSignature;
	} 
	
	/**
	 * Return Signature Bytes
	 * 
	 * @return signature bytes
	 */
	public byte[] getSignature(){
		return m_byteArrSignature;
	}
}
