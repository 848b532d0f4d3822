/*
 * Holds document security material as raw byte arrays (certificates, CRLs and OCSP responses)
 * together with per-signature validation records.
 */
package com.dalvovia.common.api.pdf.vo;

import java.util.ArrayList;

public class DocumentSecurityStore {
    private ArrayList<byte[]> m_listCerts;
    private ArrayList<byte[]> m_listCrls;
    /**
     * Declared as a raw list, but it is only set and read through byte[]-typed accessors.
     */
    private ArrayList m_listOcspResponses;

    private ArrayList<SignatureValidationInformation> m_listSigValidInfo;

    /**
     * Setters store the caller's list itself and getters return that same list, not a copy, so
     * changes made through either side are seen by the store; each list stays null until it is
     * set.
     */
    public ArrayList<byte[]> getCerts() {
        return m_listCerts;
    }

    public void setCerts(ArrayList<byte[]> a_listCerts) {
        this.m_listCerts = a_listCerts;
    }

    public void setCrls(ArrayList<byte[]> a_listCrls) {
        this.m_listCrls = a_listCrls;
    }

    public void setOcspResponses(ArrayList<byte[]> a_listOcspResponses) {
        this.m_listOcspResponses = a_listOcspResponses;
    }

    public ArrayList<byte[]> getCrls() {
        return this.m_listCrls;
    }

    public ArrayList<byte[]> getOcspResponses() {
        return this.m_listOcspResponses;
    }

    public void setSignaturesValidationInfo(ArrayList<SignatureValidationInformation> a_listSigValidInfo) {
        this.m_listSigValidInfo = a_listSigValidInfo;
    }

    public ArrayList<SignatureValidationInformation> getSignaturesValidationInfo() {
        return this.m_listSigValidInfo;
    }
}
