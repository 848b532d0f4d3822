package com.dalvovia.common.api.pdf.vo;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * ASC_SignatureInfo class stores signature information
 */

public class ASC_SignatureInfo implements Comparable 
{
	private String m_strHashAlgorithm;	
	private X509Certificate m_objSignerCert;
    private byte[] m_byteArrDefaultHash;
	private byte[] m_byteContentHash;
	private byte[] m_byteContentReHash;
	private byte[] m_byteContent;
	private byte[] m_btRevisionBytes;
	private String m_strFilter;
	private Object m_objValidationResult;
	private byte[] m_bytePKCS7;
	private boolean m_bVerified = false; 
	/**
	 * -1 means no revision has been set yet; any value from setRevision replaces it.
	 */
	private int m_iRevision = -1;
	private boolean m_bSigCoverageWhole = false;
	/**
	 * The field stores the certificate chain used for signature verification.
	 */
	private X509Certificate[] m_objSignerCertificateChain;

	/**
	 * The field stores signation location (If any) given in signature properties.
	 */
	private String m_strLocation;
	/**
	 * The field stores signing time got from signature properties.
	 */
	private Date m_dtSigningTime;
	
	private String m_strFieldName;
	
	private boolean m_bDocTimeStamp;
	
	/**
	 * Sets the signing time of document.
	 * 
	 * @param a_dtSigningTime signing time to set.
	 */
	public void setSigningTime(Date a_dtSigningTime)
	{
		this.m_dtSigningTime = a_dtSigningTime;
	}

	/**
	 * Returns day/time signature was done.
	 * 
	 * @return Signing Time
	 */
	public Date getSigningTime()
	{
		return this.m_dtSigningTime;
	}
	
	/**
	 * Set signing location given in signature properties.
	 * 
	 * @param a_strLocation signing location
	 */
	public void setLocation(String a_strLocation)
	{
		this.m_strLocation = a_strLocation;
	}

	/**
	 * Returns signing location of signature.
	 * 
	 * @return signing location
	 */
	public String getLocation()
	{
		return this.m_strLocation;
	}
	
	/**
	 * Set hash algorithm of document/content hash.
	 * 
	 * @param a_strHashAlgorithm Hash Algorithm to set
	 */
	public void setHashAlgorithm(String a_strHashAlgorithm) 
	{
		this.m_strHashAlgorithm = a_strHashAlgorithm;
	}
	
	/**
	 * Returns hash algorithm of document/content hash.
	 * 
	 * @return hash algorithm
	 */
	public String getHashAlgorithm() 
	{
		return m_strHashAlgorithm;
	}
	
	/**
	 * Sets certificate chain of Signer.
	 * 
	 * @param a_objSignerCertificateChain certificate chain to set.
	 */
	public void setSignerCertificateChain(X509Certificate[] a_objSignerCertificateChain) 
	{
		this.m_objSignerCertificateChain = a_objSignerCertificateChain;
	}
	
	/**
	 * Returns certificate chain of signer.
	 * 
	 * @return certificate chain
	 */
	public X509Certificate[] getSignerCertificateChain() 
	{
		return m_objSignerCertificateChain;
	}

	/**
	 * Sets the content hash of document.
	 * 
	 * @param a_byteContentHash content hash to set
	 */
	public void setContentHash(byte[] a_byteContentHash) 
	{
		this.m_byteContentHash = a_byteContentHash;
	}

	/**
	 * Sets the content re-hash of signature.
	 * 
	 * @param a_byteContentReHash content re-hash to set
	 */
	public void setContentReHash(byte[] a_byteContentReHash) 
	{
		this.m_byteContentReHash = a_byteContentReHash;
	}
	
	/**
	 * Returns content hash of signature.
	 * 
	 * @return content hash of signature
	 */
	public byte[] getContentHash() 
	{
		return m_byteContentHash;
	}
	
	/**
	 * Returns content re-hash of signature.
	 * 
	 * @return content re-hash of signature
	 */
	public byte[] getContentReHash() 
	{
		return m_byteContentReHash;
	}	

	/**
	 * Sets original bytes of PDF document.
	 * 
	 * @param a_byteContent original PDF bytes to set
	 */
	public void setOriginalPDFContent(byte[] a_byteContent) 
	{
		this.m_byteContent = a_byteContent;
	}
	
	/**
	 * Returns PDF original bytes.
	 * 
	 * @return PDF original bytes
	 */
	public byte[] getOriginalPDFContent() 
	{
		return m_byteContent;
	}
	
	/**
	 * Sets PKCS7 signature.
	 * 
	 * @param a_bytePKCS7 PKCS7 signature
	 */
	public void setPKCS7(byte[] a_bytePKCS7) 
	{
		this.m_bytePKCS7 = a_bytePKCS7;
	}
	
	/**
	 * Returns PKCS7 signature.
	 * 
	 * @return PKCS7 signature
	 */
	public byte[] getPKCS7() 
	{
		return m_bytePKCS7;
	}

	/**
	 * Returns revision of PDF document this signature is covering. 
	 * 
	 * @return revision of document this signature is covering
	 */
	public int getRevision() {
		return m_iRevision;
	}

	/**
	 * Sets revision of document this signature is covering
	 * @param a_iRevision revision of document
	 */
	public void setRevision(int a_iRevision) {
		this.m_iRevision = a_iRevision;
	}
	
	/**
	 * Sets bytes that belong to file to revision
	 * 
	 * @param a_btRevisionBytes bytes belongs to revision of the document
	 */
	public void setRevisionBytes(byte[] a_btRevisionBytes) {
		this.m_btRevisionBytes = a_btRevisionBytes;
	}

	/**
	 * Returns revision bytes of document
	 * 
	 * @return revision bytes of the document
	 */
	public byte[] getRevisionBytes() {
		return m_btRevisionBytes;
	}
	
	/**
	 * Sets signature filter
	 * 
	 * @param a_strFilter signature filter to set
	 */
	public void setFilter(String a_strFilter) {
		this.m_strFilter = a_strFilter;
	}
	
	/**
	 * Returns signature filter
	 * 
	 * @return signature filter
	 */
	public String getFilter() {
		return m_strFilter;
	}

	/**
	 * Sets whether signature is of whole document or not
	 * 
	 * @param a_bSigCoverageWhole signature coverage
	 */
	public void setSignatureCoverageWholeDocument(boolean a_bSigCoverageWhole) {
		this.m_bSigCoverageWhole = a_bSigCoverageWhole;
	}
	
	/**
	 * Returns signature coverage of whole document or not
	 * 
	 * @return true if document is of whole document otherwise false
	 */
	public boolean getSignatureCoverageWholeDocument() {
		return m_bSigCoverageWhole;
	}
	
	/**
	 * Accepts a validation result; the value is not stored.
	 * 
	 * @param a_objValidationResult validation result object
	 */
	public void setValidationResult(Object a_objValidationResult) {
	}
	
	/**
	 * Returns validation result
	 * 
	 * @return validation result otherwise null
	 */
	public Object getValidationResult() {
		return m_objValidationResult;
	}
	
	/**
	 * Sets signer certificate
	 * 
	 * @param a_objSignerCert signer certificate 
	 */
	public void setSignerCertificate(X509Certificate a_objSignerCert) {
		this.m_objSignerCert = a_objSignerCert;
	}
	
	/**
	 * Returns signer certificate
	 * 
	 * @return signer certificate
	 */
	public X509Certificate getSignerCertificate() {
		return m_objSignerCert;
	}
	
	/**
	 * Sets signature field name
	 * 
	 * @param a_strFieldName signature field name
	 */
	public void setFieldName(String a_strFieldName) {
		this.m_strFieldName = a_strFieldName;
	}
	
	/**
	 * Returns signature field name
	 * 
	 * @return signature field name
	 */
	public String getFieldName() {
		return m_strFieldName;
	}
	
	/**
	 * Sets default content hash of document
	 * 
	 * @param a_byteArrDefaultHash default hash of document
	 */
	public void setDefaultContentHash(byte[] a_byteArrDefaultHash) {
		this.m_byteArrDefaultHash = a_byteArrDefaultHash;
	}
	
	/**
	 * Returns	default content hash of document
	 * 
	 * @return default content hash of document
	 */
	public byte[] getDefaultContentHash() {
		return m_byteArrDefaultHash;
	}
	
	/**
	 * Sets whether this is Document time stamp or Signature
	 * 
	 * @param a_bDocTimeStamp whether document time stamp or not
	 */
	public void setDocumentTimeStamp(boolean a_bDocTimeStamp) {
		this.m_bDocTimeStamp = a_bDocTimeStamp;
	}
	
	/**
	 * Returns whether signature is document time stamp or not 
	 * 
	 * @return true if signature is document time stamp otherwise false
	 */
	public boolean isDocumentTimeStamp() {
		return m_bDocTimeStamp;
	}

	/**
	 * Compare Two Signature Information objects
	 */
	public int compareTo(Object a_objSigInfo) 
	{
		if (!(a_objSigInfo instanceof ASC_SignatureInfo)) 
		{
			throw new ClassCastException("SignatureInfo object expected");
		}

		// Both signing times must be set; a null time on either side throws a NullPointerException
		// from before().
		Date dt_this = this.getSigningTime();
		Date dt_anotherDate = ((ASC_SignatureInfo)a_objSigInfo).getSigningTime();
		
		// The newest signing time sorts first; equal times give 0.
		if (dt_this.before(dt_anotherDate))
		{
		    return 1;
		}
		else if (dt_this.after(dt_anotherDate))
		{
		    return -1;
		}
		return 0;
	}
}
