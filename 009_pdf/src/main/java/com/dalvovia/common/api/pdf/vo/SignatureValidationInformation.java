/*
 * Carries the validation data for one signature: its signature bytes, a date-time string, and
 * integer reference arrays for certificates, CRLs and OCSP responses.
 */
package com.dalvovia.common.api.pdf.vo;

public class SignatureValidationInformation {
    /**
     * All fields start null because the constructor sets nothing; arrays are stored and returned
     * as the same references passed in, without copying.
     */
    private int[] m_iCertsRefs;
    private int[] m_iCrlsRefs;
    private int[] m_iOcspResponseRefs;
    /**
     * Kept as a string exactly as given; no parsing or format check is done here.
     */
    private String m_strDateTime;
    private byte[] m_byteArrSignature;

    public SignatureValidationInformation() {
    }

    public int[] getCertsRefs() {
        return this.m_iCertsRefs;
    }

    public int[] getCrlsRefs() {
        return this.m_iCrlsRefs;
    }

    public int[] getOcspResponseRefs() {
        return this.m_iOcspResponseRefs;
    }

    public void setCertsRefs(int[] a_iCertsRefs) {
        this.m_iCertsRefs = a_iCertsRefs;
    }

    public void setCrlsRefs(int[] a_iCrlsRefs) {
        this.m_iCrlsRefs = a_iCrlsRefs;
    }

    public void setOcspResponseRefs(int[] a_iOcspResponseRefs) {
        this.m_iOcspResponseRefs = a_iOcspResponseRefs;
    }

    public void setDateTime(String a_strDateTime) {
        this.m_strDateTime = a_strDateTime;
    }

    public String getDateTime() {
        return this.m_strDateTime;
    }

    public void setSignature(byte[] a_byteArrSignature) {
        this.m_byteArrSignature = a_byteArrSignature;
    }

    public byte[] getSignature() {
        return this.m_byteArrSignature;
    }

}
