/*
 * Issues an X.509 certificate. ASC_CertificateGenerator takes three inputs: a PKCS#10 request,
 * which supplies the subject name and public key; an ASC_CertificateTemplate, which supplies the
 * list of extensions and their parameters; and a CA private key and chain, which supply the issuer
 * name and signature. Callers construct it, may set a subject name override or a fixed serial
 * number, call generate, and then read the result through getCertificate or getCertificateChain.
 * generate walks the template's extension names in order and turns each known name into an IAIK
 * extension object. It signs only after every extension is attached. main runs this flow end to
 * end from a profile file and a PKCS#12 store, then writes the request, certificate and chain to
 * disk.
 */
package com.dalvovia.common.api.certificate;

import com.dalvovia.common.api.util.ASC_Util;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.DistributionPoint;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.PolicyInformation;
import iaik.asn1.structures.PolicyQualifierInfo;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs9.ExtensionRequest;
import iaik.security.provider.IAIK;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;
import iaik.x509.extensions.netscape.NetscapeCertType;
import iaik.x509.extensions.ocsp.NoCheck;
import iaik.x509.extensions.qualified.QCStatements;
import iaik.x509.extensions.qualified.structures.QCStatement;
import iaik.x509.extensions.qualified.structures.etsi.QcEuCompliance;
import iaik.x509.extensions.qualified.structures.etsi.QcEuLimitValue;
import iaik.x509.extensions.qualified.structures.etsi.QcEuRetentionPeriod;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Holds the state for issuing certificates. The constructor and the two setters fill the fields,
 * generate reads them and stores its result in m_objCertificate for the getters, and each generate
 * call replaces the previous certificate with a new one.
 */
public class ASC_CertificateGenerator {

    /**
     * Source of the subject name and public key, and, for SubjectAltName, of the requested
     * extension attribute.
     */
    private CertificateRequest m_objRequest;
    private ASC_CertificateTemplate m_objCertificateTemplate;
    private Date m_objRenewalValidityDate;
    /**
     * After construction this holds only the digest part of the algorithm name, for example
     * "SHA1". The key part comes from the CA private key at signing time.
     */
    private String m_strSignatureAlgorithm;
    private PrivateKey m_objCAPvtKey;
    /**
     * Issuer chain, with index 0 read as the issuing certificate. A null value selects the
     * self-issued paths in generate.
     */
    private X509Certificate[] m_objCACert;
    private X509Certificate m_objCertificate;
    private AlgorithmID m_objSigningAlgorithm;
    /**
     * Validity in months, converted to a day count in generate.
     */
    private int m_iValidityPeriod;
    /**
     * When non-null, this replaces the request's subject name in the issued certificate.
     */
    private Name m_objOverrideableSubjectDN;
    /**
     * Serial number as a decimal string. Null or empty means a random serial is used.
     */
    private String m_strProvidedCertifiteSerialNumber;

    /**
     * A null a_strSigAlgo throws NullPointerException at the contains check below, so an algorithm
     * name is required.
     */
    public ASC_CertificateGenerator(CertificateRequest a_objRequest,
            ASC_CertificateTemplate a_objCertTemplate,
            int a_iValidityPeriod,
            String a_strSigAlgo,
            PrivateKey a_objCAPvtKey,
            X509Certificate[] a_objCACert) {

        m_objRenewalValidityDate = null;
        m_strSignatureAlgorithm = null;
        m_objCAPvtKey = null;
        m_objCACert = null;
        m_objCertificate = null;
        m_objSigningAlgorithm = null;
        m_iValidityPeriod = 12;
        m_objOverrideableSubjectDN = null;
        m_strProvidedCertifiteSerialNumber = null;

        m_objRequest = a_objRequest;
        m_objCertificateTemplate = a_objCertTemplate;
        m_iValidityPeriod = a_iValidityPeriod;
        m_strSignatureAlgorithm = a_strSigAlgo;

        // Keep only the digest part of names like "SHA1WithRSAEncryption"
        if (m_strSignatureAlgorithm.contains("With")) {

            // The cut is made at the first "With". A name without "With" passes through unchanged
            // and is later paired with the CA key's algorithm in generate.
            int i_index = m_strSignatureAlgorithm.indexOf("With");
            m_strSignatureAlgorithm = m_strSignatureAlgorithm.substring(0, i_index);
        }
        m_objCAPvtKey = a_objCAPvtKey;
        // The supplied chain is rearranged so that index 0, which generate uses as the issuer,
        // does not depend on the order the caller passed in.
        m_objCACert = Util.arrangeCertificateChain(a_objCACert, false);
    }

    /**
     * Builds the certificate field by field, adds the template extensions, and then signs with the
     * CA key. Any parsing or library failure propagates as an exception and leaves
     * m_objCertificate holding an unsigned, partly filled certificate.
     */
    public void generate() throws Exception {

        try {
            int i_validityPeriod;
            Date obj_date;
            Properties obj_extensionParameters = new Properties();
            m_objCertificate = new X509Certificate();

            // A supplied serial must be a decimal integer string, or the BigInteger constructor
            // throws NumberFormatException. An empty string is treated the same as null.
            if ((m_strProvidedCertifiteSerialNumber != null) && (!m_strProvidedCertifiteSerialNumber.equals(""))) {

                m_objCertificate.setSerialNumber(new BigInteger(m_strProvidedCertifiteSerialNumber));
            } else {
                // Without a supplied serial, the serial is built from ASC_Util.createRandomNumber
                // with both arguments set to 20.
                m_objCertificate.setSerialNumber(new BigInteger(ASC_Util.createRandomNumber(20, 20)));
            }

            // The override takes precedence over the request subject. The public key below always
            // comes from the request.
            if (m_objOverrideableSubjectDN != null) {
                m_objCertificate.setSubjectDN(m_objOverrideableSubjectDN);
            } else {
                m_objCertificate.setSubjectDN(m_objRequest.getSubject());
            }
            m_objCertificate.setPublicKey(m_objRequest.getPublicKey());

            // Without a CA chain the certificate is self-issued, with the issuer equal to the
            // request subject. The signature still uses m_objCAPvtKey, so that key must pair with
            // the request's public key for the result to verify.
            if (m_objCACert == null) {
                m_objCertificate.setIssuerDN(m_objRequest.getSubject());
            } else {
                m_objCertificate.setIssuerDN(m_objCACert[0].getSubjectDN());
            }
            // Not-before is the moment generate runs.
            m_objCertificate.setValidNotBefore(new Date());

            // Validity period is given in months; converted to days
            i_validityPeriod = Math.round(m_iValidityPeriod * 30.4F);
            // The day count goes to ASC_Util.calculateDate to obtain the not-after date.
            obj_date = ASC_Util.calculateDate(i_validityPeriod);
            m_objCertificate.setValidNotAfter(obj_date);

            // The template's extension names decide which extensions are built and the order in
            // which they are added. Names not matched by any branch below are skipped without
            // error.
            String[] str_addExtensions = this.m_objCertificateTemplate.getExtensions();

            for (int i = 0; i < str_addExtensions.length; i++) {

                String str_extension = str_addExtensions[i];

                // Basic constraint extension parsing
                if (str_extension.equals("BasicConstraints")) {

                    // CA becomes true only for the exact upper-case string TRUE. "true" or any
                    // other value gives a non-CA constraint.
                    boolean bool_ca = false;
                    int i_pathLength;

                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    String str_ca = obj_extensionParameters.getProperty("CA");
                    if ((str_ca != null) && (str_ca.equals("TRUE"))) {
                        bool_ca = true;
                    }
                    // When PathLength is absent, -1 is passed to BasicConstraints. A non-numeric
                    // value throws NumberFormatException and aborts generate.
                    String str_plc = obj_extensionParameters.getProperty("PathLength");
                    if (str_plc != null) {
                        i_pathLength = Integer.parseInt(str_plc);
                    } else {
                        i_pathLength = -1;
                    }
                    BasicConstraints obj_basicConstraints = new BasicConstraints(bool_ca, i_pathLength);
                    // Criticality is looked up in the template per extension name. The same
                    // pattern repeats in most branches below.
                    if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {

                        obj_basicConstraints.setCritical(true);
                    }
                    m_objCertificate.addExtension(obj_basicConstraints);
                } // Key usage extension parsing
                else if (str_extension.equals("KeyUsage")) {

                    KeyUsage obj_keyUsage = new KeyUsage();
                    // The bits start from a new KeyUsage's value and are ORed in. Only the
                    // presence of each property key counts, not its value, so even an empty value
                    // sets the bit. Example: with DIGITAL_SIGNATURE and KEY_ENCIPHERMENT present,
                    // exactly those two bits are added.
                    int i_keyUsage = obj_keyUsage.get();
                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    if (obj_extensionParameters.getProperty("DIGITAL_SIGNATURE") != null) {
                        i_keyUsage |= KeyUsage.digitalSignature;
                    }
                    if (obj_extensionParameters.getProperty("NON_REPUDIATION") != null) {
                        i_keyUsage |= KeyUsage.nonRepudiation;
                    }
                    if (obj_extensionParameters.getProperty("KEY_ENCIPHERMENT") != null) {
                        i_keyUsage |= KeyUsage.keyEncipherment;
                    }
                    if (obj_extensionParameters.getProperty("KEY_AGREEMENT") != null) {
                        i_keyUsage |= KeyUsage.keyAgreement;
                    }
                    if (obj_extensionParameters.getProperty("KEY_CERT_SIGN") != null) {
                        i_keyUsage |= KeyUsage.keyCertSign;
                    }
                    if (obj_extensionParameters.getProperty("KEY_CRL_SIGN") != null) {
                        i_keyUsage |= KeyUsage.cRLSign;
                    }
                    if (obj_extensionParameters.getProperty("DATA_ENCIPHERMENT") != null) {
                        i_keyUsage |= KeyUsage.dataEncipherment;
                    }
                    if (obj_extensionParameters.getProperty("ENCIPHER_ONLY") != null) {
                        i_keyUsage |= KeyUsage.encipherOnly;
                    }
                    if (obj_extensionParameters.getProperty("DECIPHER_ONLY") != null) {
                        i_keyUsage |= KeyUsage.decipherOnly;
                    }
                    // The combined mask is written back once, after every flag has been checked.
                    obj_keyUsage.set(i_keyUsage);
                    if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                        obj_keyUsage.setCritical(true);
                    }
                    m_objCertificate.addExtension(obj_keyUsage);
                } // Extended key usage extension parsing
                else if (str_extension.equals("ExtendedKeyUsage")) {

                    // Key purposes are added in the fixed order of the checks below, not in
                    // template order. Again, the presence of a key alone enables its purpose.
                    ExtendedKeyUsage obj_EKU = new ExtendedKeyUsage();
                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    if (obj_extensionParameters.getProperty("CLIENT_AUTH") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.clientAuth);
                    }
                    if (obj_extensionParameters.getProperty("EMAIL_PROTECTION") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.emailProtection);
                    }
                    if (obj_extensionParameters.getProperty("CODE_SIGNING") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.codeSigning);
                    }
                    if (obj_extensionParameters.getProperty("OCSP_SIGNING") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.ocspSigning);
                    }
                    if (obj_extensionParameters.getProperty("SERVER_AUTH") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.serverAuth);
                    }
                    if (obj_extensionParameters.getProperty("TIMESTAMP_SIGNING") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.timeStamping);
                    }
                    if (obj_extensionParameters.getProperty("DRM_AGENT") != null) {
                        // Purposes with no ExtendedKeyUsage constant are added by explicit object
                        // identifier.
                        ObjectID objectID = new ObjectID("2.23.43.6.1.2");
                        obj_EKU.addKeyPurposeID(objectID);
                    }
                    if (obj_extensionParameters.getProperty("RIGHTS_ISSUER") != null) {
                        ObjectID objectID = new ObjectID("2.23.43.6.1.1");
                        obj_EKU.addKeyPurposeID(objectID);
                    }
                    if (obj_extensionParameters.getProperty("IP_SEC") != null) {
                        obj_EKU.addKeyPurposeID(ExtendedKeyUsage.ipsecEndSystem);
                    }
                    if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                        obj_EKU.setCritical(true);
                    }
                    m_objCertificate.addExtension(obj_EKU);
                } // Authority key identifier extension parsing
                else if (str_extension.equals("AuthorityKeyIdentifier")) {
                    // The key identifier is chosen in one of three ways. A self-issued certificate
                    // uses the request's own key, matching what the SubjectKeyIdentifier branch
                    // computes. A CA certificate that carries a subject key identifier has that
                    // value copied. Otherwise the identifier is computed from the CA certificate's
                    // public key.
                    if (m_objCACert == null) {
                        SubjectKeyIdentifier obj_subjectKeyIdentifier = new SubjectKeyIdentifier(m_objRequest.getPublicKey());
                        AuthorityKeyIdentifier obj_authorityKeyIdentifier = new AuthorityKeyIdentifier();
                        obj_authorityKeyIdentifier.setKeyIdentifier(obj_subjectKeyIdentifier.get());
                        if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                            obj_authorityKeyIdentifier.setCritical(true);
                        }
                        m_objCertificate.addExtension(obj_authorityKeyIdentifier);
                    } else {
                        if ((m_objCACert != null) && (m_objCACert[0].getExtension(SubjectKeyIdentifier.oid) != null)) {
                            // Copying the CA's advertised identifier keeps the two values equal
                            // even if the CA computed its identifier by another rule.
                            SubjectKeyIdentifier obj_subjectKeyIdentifier = (SubjectKeyIdentifier) m_objCACert[0].getExtension(SubjectKeyIdentifier.oid);
                            AuthorityKeyIdentifier obj_authorityKeyIdentifier = new AuthorityKeyIdentifier();
                            obj_authorityKeyIdentifier.setKeyIdentifier(obj_subjectKeyIdentifier.get());
                            if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                                obj_authorityKeyIdentifier.setCritical(true);
                            }
                            m_objCertificate.addExtension(obj_authorityKeyIdentifier);
                        } else {
                            // Fallback: the same SubjectKeyIdentifier computation used elsewhere,
                            // applied to the CA public key.
                            SubjectKeyIdentifier obj_subjectKeyIdentifier = new SubjectKeyIdentifier(m_objCACert[0].getPublicKey());
                            AuthorityKeyIdentifier obj_authorityKeyIdentifier = new AuthorityKeyIdentifier();						
                            obj_authorityKeyIdentifier.setKeyIdentifier(obj_subjectKeyIdentifier.get());
                            if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                                obj_authorityKeyIdentifier.setCritical(true);
                            }
                            m_objCertificate.addExtension(obj_authorityKeyIdentifier);
                        }
                    }
                } // Subject key identifier extension parsing
                else if (str_extension.equals("SubjectKeyIdentifier")) {

                    // Computed from the request public key, which is the key the issued
                    // certificate carries.
                    SubjectKeyIdentifier obj_subjectKeyIdentifier = new SubjectKeyIdentifier(m_objRequest.getPublicKey());
                    if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                        obj_subjectKeyIdentifier.setCritical(true);
                    }
                    m_objCertificate.addExtension(obj_subjectKeyIdentifier);
                } // CRL Distribution extension parsing
                else if (str_extension.equals("CRLDistributionPoints")) {

                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    CRLDistributionPoints obj_cRLDistributionPoints = null;

                    // Each non-blank location becomes its own DistributionPoint holding one URI
                    // name, HTTP first and then LDAP. Values that are whitespace only are treated
                    // as absent.
                    if (obj_extensionParameters.getProperty("CRL_PUBLISH_LOCATION_HTTP") != null) {
                        if (obj_extensionParameters.getProperty("CRL_PUBLISH_LOCATION_HTTP").trim().length() > 0) {
                            if (obj_cRLDistributionPoints == null) {
                                obj_cRLDistributionPoints = new CRLDistributionPoints();
                            }
                            GeneralNames obj_distNameHtttp = new GeneralNames();
                            obj_distNameHtttp.addName(new GeneralName(GeneralName.uniformResourceIdentifier,
                                    obj_extensionParameters.getProperty("CRL_PUBLISH_LOCATION_HTTP")));
                            obj_cRLDistributionPoints.addDistributionPoint(new DistributionPoint(obj_distNameHtttp));
                        }
                    }
                    if (obj_extensionParameters.getProperty("CRL_PUBLISH_LOCATION_LDAP") != null) {
                        if (obj_extensionParameters.getProperty("CRL_PUBLISH_LOCATION_LDAP").trim().length() > 0) {
                            if (obj_cRLDistributionPoints == null) {
                                obj_cRLDistributionPoints = new CRLDistributionPoints();
                            }
                            GeneralNames obj_distNameLdap = new GeneralNames();
                            obj_distNameLdap.addName(new GeneralName(GeneralName.uniformResourceIdentifier,
                                    obj_extensionParameters.getProperty("CRL_PUBLISH_LOCATION_LDAP")));
                            obj_cRLDistributionPoints.addDistributionPoint(new DistributionPoint(obj_distNameLdap));
                        }
                    }
                    // If neither location is set, no extension is added and criticality is not
                    // consulted.
                    if (obj_cRLDistributionPoints != null && this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                        obj_cRLDistributionPoints.setCritical(true);
                    }
                    if (obj_cRLDistributionPoints != null) {
                        m_objCertificate.addExtension(obj_cRLDistributionPoints);
                    }
                } // Authority Info Access extension parsing
                else if (str_extension.equals("AuthorityInformationAccess")) {

                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);

                    // Only an OCSP access description is written. A missing or blank address omits
                    // the whole extension.
                    if (obj_extensionParameters.getProperty("CA_OCSP_ADDRESS") != null) {
                        if (obj_extensionParameters.getProperty("CA_OCSP_ADDRESS").trim().length() > 0) {
                            AuthorityInfoAccess obj_authorityInfoAccess = new AuthorityInfoAccess();
                            GeneralName obj_accessLocationOCSP = new GeneralName(GeneralName.uniformResourceIdentifier, obj_extensionParameters.getProperty("CA_OCSP_ADDRESS"));
                            obj_authorityInfoAccess.addAccessDescription(new AccessDescription(ObjectID.ocsp, obj_accessLocationOCSP));
                            if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                                obj_authorityInfoAccess.setCritical(true);
                            }
                            m_objCertificate.addExtension(obj_authorityInfoAccess);
                        }
                    }
                } // Certificate polices extension parsing
                else if (str_extension.equals("CertificatePolicies")) {

                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    ASC_PolicyInformation obj_policyInfo;
                    // PolicyId is read with get rather than getProperty because its value is a
                    // list of ASC_PolicyInformation objects, not a string.
                    ArrayList list_policyInformation = (ArrayList<ASC_PolicyInformation>) obj_extensionParameters.get("PolicyId");

                    PolicyQualifierInfo obj_policyQualifierInfoCPS = null;
                    PolicyQualifierInfo obj_policyQualifierInfoUserNotice = null;
                    PolicyInformation obj_policyInformation = null;
                    PolicyInformation[] arr_policyInformation = null;
                    boolean b_CPSFlag;
                    boolean b_UserNoticeFlag;

                    // One PolicyInformation is built per list entry, in list order. A missing or
                    // empty list leaves the array null when it is handed to CertificatePolicies.
                    if ((list_policyInformation != null) && (list_policyInformation.size() > 0)) {
                        arr_policyInformation = new PolicyInformation[list_policyInformation.size()];

                        for (int j = 0; j < list_policyInformation.size(); j++) {
                            obj_policyInfo = (ASC_PolicyInformation) list_policyInformation.get(j);
                            ObjectID obj_policy = new ObjectID(obj_policyInfo.getPolyId(), "POLICY");
                            // Both flags are reset for each entry so one policy's qualifiers do
                            // not decide the next policy's case.
                            b_CPSFlag = false;
                            b_UserNoticeFlag = false;

                            // An empty CPS or user notice string counts as absent.
                            if ((obj_policyInfo.getCPS() != null) && (!obj_policyInfo.getCPS().equalsIgnoreCase(""))) {
                                obj_policyQualifierInfoCPS = new PolicyQualifierInfo(obj_policyInfo.getCPS());
                                b_CPSFlag = true;
                            }
                            if ((obj_policyInfo.getUserNotice() != null) && (!obj_policyInfo.getUserNotice().equalsIgnoreCase(""))) {

                                b_UserNoticeFlag = true;
                                // The user notice carries only explicit text; both notice
                                // reference arguments are null.
                                obj_policyQualifierInfoUserNotice = new PolicyQualifierInfo(null, null, obj_policyInfo.getUserNotice());
                            }
                            // There are four cases: both qualifiers with CPS first, CPS only,
                            // notice only, or a bare policy id with no qualifiers. The single & on
                            // two booleans gives the same result as &&.
                            if (b_CPSFlag & b_UserNoticeFlag) {
                                obj_policyInformation = new PolicyInformation(obj_policy,
                                        new PolicyQualifierInfo[]{obj_policyQualifierInfoCPS, obj_policyQualifierInfoUserNotice});
                            } else if (b_CPSFlag) {
                                obj_policyInformation = new PolicyInformation(obj_policy,
                                        new PolicyQualifierInfo[]{obj_policyQualifierInfoCPS});
                            } else if (b_UserNoticeFlag) {
                                obj_policyInformation = new PolicyInformation(obj_policy,
                                        new PolicyQualifierInfo[]{obj_policyQualifierInfoUserNotice});
                            } else if (obj_policyInfo.getPolyId() != null) {
                                obj_policyInformation = new PolicyInformation(obj_policy, null);
                            }

                            arr_policyInformation[j] = obj_policyInformation;
                        }
                    }
                    CertificatePolicies obj_certificatePolicies = new CertificatePolicies(arr_policyInformation);
                    if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                        obj_certificatePolicies.setCritical(true);
                    }
                    m_objCertificate.addExtension(obj_certificatePolicies);
                } else if (str_extension.equals("NoCheck")) {
                    // Added without consulting template parameters or criticality.
                    NoCheck noCheck = new NoCheck();
                    m_objCertificate.addExtension(noCheck);
                } // Subject Alternative Name extension parsing
                else if (str_extension.equals("SubjectAltName")) {
                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    GeneralNames altNames = new GeneralNames();
                    String str_rfc822Name;
                    // The rfc822Name parameter only switches copying on, whatever its value. The
                    // names themselves come from the extension request attribute inside the
                    // PKCS#10 request.
                    if ((obj_extensionParameters.getProperty("rfc822Name") != null)
                            && (m_objRequest.getAttributeValue(ObjectID.extensionRequest) != null)) {

                        ExtensionRequest obj_extensionRequest = (ExtensionRequest) m_objRequest.getAttributeValue(ObjectID.extensionRequest);
                        if (obj_extensionRequest.getExtension(SubjectAltName.oid) != null) {
                            SubjectAltName obj_requestedAltName = (SubjectAltName) obj_extensionRequest.getExtension(SubjectAltName.oid);
                            Enumeration obj_enGeneralNames = obj_requestedAltName.getGeneralNames().getNames();
                            while (obj_enGeneralNames.hasMoreElements()) {
                                GeneralName obj_generalName = (GeneralName) obj_enGeneralNames.nextElement();

                                // Only rfc822 (email) entries are copied. Every other general name
                                // type in the request is dropped.
                                if (obj_generalName.getType() == GeneralName.rfc822Name) {
                                    str_rfc822Name = (String) obj_generalName.getName();
                                    altNames.addName(new GeneralName(GeneralName.rfc822Name, str_rfc822Name));
                                }
                            }
                        }
                    }
                    // The extension is added only if at least one rfc822 name was found.
                    if (altNames.getNames().hasMoreElements()) {
                        SubjectAltName obj_subjectAltName = new SubjectAltName();
                        obj_subjectAltName.setGeneralNames(altNames);
                        if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                            obj_subjectAltName.setCritical(true);
                        }
                        m_objCertificate.addExtension(obj_subjectAltName);
                    }
                } // Netscape certificate type extension parsing
                else if (str_extension.equals("NetscapeCertType")) {

                    NetscapeCertType obj_netscapeCertType = new NetscapeCertType();
                    // Same OR pattern as KeyUsage, starting from a new NetscapeCertType's value.
                    // The presence of each key sets its bit.
                    int i_netscapeCertType = obj_netscapeCertType.getCertType();

                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);

                    if (obj_extensionParameters.getProperty("SSL_SERVER") != null) {
                        i_netscapeCertType |= NetscapeCertType.SSL_SERVER;
                    }
                    if (obj_extensionParameters.getProperty("SSL_CLIENT") != null) {
                        i_netscapeCertType |= NetscapeCertType.SSL_CLIENT;
                    }
                    if (obj_extensionParameters.getProperty("S/MIME") != null) {
                        i_netscapeCertType |= NetscapeCertType.S_MIME;
                    }
                    if (obj_extensionParameters.getProperty("OBJECT_SIGNING") != null) {
                        i_netscapeCertType |= NetscapeCertType.OBJECT_SIGNING;
                    }
                    if (obj_extensionParameters.getProperty("SSL_CA") != null) {
                        i_netscapeCertType |= NetscapeCertType.SSL_CA;
                    }
                    if (obj_extensionParameters.getProperty("S/MIME_CA") != null) {
                        i_netscapeCertType |= NetscapeCertType.S_MIME_CA;
                    }
                    if (obj_extensionParameters.getProperty("OBJECT_SIGNING_CA") != null) {
                        i_netscapeCertType |= NetscapeCertType.OBJECT_SIGNING_CA;
                    }
                    obj_netscapeCertType.setCertType(i_netscapeCertType);
                    if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                        obj_netscapeCertType.setCritical(true);
                    }
                    m_objCertificate.addExtension(obj_netscapeCertType);
                } // Qualified Certificate extension parsing
                else if (str_extension.equals("QcStatements")) {

                    List list_qcStatment = new ArrayList<QCStatement>();
                    obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                    QCStatement obj_qcStatementEuCompliance, obj_qcEuSSCD, obj_qcStatementRetentionPeriod, obj_qcStatementEuLimitValue;

                    // Up to four statements are added, in this fixed order: EU compliance, secure
                    // signature creation device by object identifier, retention period, and
                    // transaction limit.
                    if (obj_extensionParameters.getProperty("EU_COMPLAINCE") != null) {
                        QcEuCompliance obj_qcEuCompliance = new QcEuCompliance();
                        obj_qcStatementEuCompliance = new QCStatement(obj_qcEuCompliance);
                        list_qcStatment.add(obj_qcStatementEuCompliance);
                    }
                    if (obj_extensionParameters.getProperty("SECURE_SIGNATURE_CREATION_DEVICE") != null) {
                        obj_qcEuSSCD = new QCStatement(new ObjectID("0.4.0.1862.1.4"));
                        list_qcStatment.add(obj_qcEuSSCD);
                    }
                    if (obj_extensionParameters.getProperty("RETENTION_PERIOD") != null) {

                        obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                        // Years must be present and numeric, otherwise Integer.parseInt throws
                        // NumberFormatException.
                        QcEuRetentionPeriod obj_qcRetentionPeriod = new QcEuRetentionPeriod(Integer.parseInt(obj_extensionParameters.getProperty("Years")));
                        obj_qcStatementRetentionPeriod = new QCStatement(obj_qcRetentionPeriod);
                        list_qcStatment.add(obj_qcStatementRetentionPeriod);
                    }
                    if (obj_extensionParameters.getProperty("TRANSACTION_LIMIT") != null) {
                        obj_extensionParameters = this.m_objCertificateTemplate.getExtensionParameters(str_extension);
                        String str_currencyCode = obj_extensionParameters.getProperty("CurrencyCode");
                        int i_amount = Integer.parseInt(obj_extensionParameters.getProperty("Amount"));
                        int i_exponanat = Integer.parseInt(obj_extensionParameters.getProperty("Exponent"));
                        // Per the ETSI limit value statement, the limit is Amount times ten to the
                        // power Exponent, in CurrencyCode. For example, Amount 5 with Exponent 3
                        // means 5000. Both Amount and Exponent must parse as ints.
                        QcEuLimitValue obj_qcEuLimitValue = new QcEuLimitValue(str_currencyCode, i_amount, i_exponanat);
                        obj_qcStatementEuLimitValue = new QCStatement(obj_qcEuLimitValue);
                        list_qcStatment.add(obj_qcStatementEuLimitValue);
                    }
                    QCStatements obj_qcStatementsExt;
                    QCStatement[] arr_qcStatements = null;
                    // The list is copied into the array that setQCStatements takes. With no
                    // statements collected, no extension is added.
                    if ((list_qcStatment != null) && (list_qcStatment.size() > 0)) {
                        arr_qcStatements = new QCStatement[list_qcStatment.size()];
                        for (int j = 0; j < list_qcStatment.size(); j++) {
                            arr_qcStatements[j] = (QCStatement) list_qcStatment.get(j);
                        }
                        obj_qcStatementsExt = new QCStatements();
                        obj_qcStatementsExt.setQCStatements(arr_qcStatements);
                        if (this.m_objCertificateTemplate.isExtensionCritical(str_extension)) {
                            obj_qcStatementsExt.setCritical(true);
                        }
                        m_objCertificate.addExtension(obj_qcStatementsExt);
                    }
                }
            }
            // The algorithm is built from the digest name kept by the constructor and the CA key's
            // algorithm name, for example "SHA1" with "RSA".
            m_objSigningAlgorithm = ASC_Util.convertToAlgorithmID(m_strSignatureAlgorithm, m_objCAPvtKey.getAlgorithm());
            // Signing comes after every field and extension because the signature covers them. A
            // change made to the certificate after this point would not be covered.
            m_objCertificate.sign(m_objSigningAlgorithm, m_objCAPvtKey);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns null before the first generate call.
     */
    public X509Certificate getCertificate() {

        return m_objCertificate;
    }

    /**
     * Takes effect only for generate calls made after it.
     */
    public void setOverrideableSubjectDN(Name a_objName) {

        m_objOverrideableSubjectDN = a_objName;
    }

    /**
     * Takes effect only for later generate calls. Passing null or an empty string switches back to
     * a random serial.
     */
    public void setProvidedCertificateSerialNumber(String a_strSerialNumber) {

        m_strProvidedCertifiteSerialNumber = a_strSerialNumber;
    }

    /**
     * Appends the issued certificate to the CA chain and rearranges the result with the same
     * library call the constructor uses. Without a CA chain it returns only the issued
     * certificate. Call it only after generate has succeeded.
     */
    public X509Certificate[] getCertificateChain() {
		
        if (m_objCACert != null) {
            
            ArrayList obj_certList = new ArrayList();
            for (int i = 0; i < m_objCACert.length; i++) {
                obj_certList.add(m_objCACert[i]);
            }

            obj_certList.add(m_objCertificate);

            X509Certificate[] obj_certChain = new X509Certificate[obj_certList.size()];
            obj_certList.toArray(obj_certChain);
            // Rearranging places the new certificate relative to its issuers instead of relying on
            // the order it was appended.
            obj_certChain = Util.arrangeCertificateChain(obj_certChain, false);
            return obj_certChain;
        } else {
            return new X509Certificate[]{m_objCertificate};
        }
    }

    /**
     * Runs the full issuance with local files: a profile, a PKCS#12 CA store, and output files for
     * the request, certificate and chain.
     */
    public static void main(String args[]) throws Exception {
		
        System.out.println(" Qualified Certificate ====== 4:56");



        // Inserting the IAIK provider at position 1 gives it top priority for the algorithm
        // lookups that follow.
        Security.insertProviderAt(new IAIK(), 1);

        //Reading the certificate profile
        StringBuffer obj_xmlBuffer = new StringBuffer();
        String str_xml = null;
        BufferedReader obj_bufferedXMLReader = new BufferedReader(new InputStreamReader(new FileInputStream("profile.xml"), "UTF-8"));
        // Lines are joined without separators, so the template receives the profile XML as a
        // single line.
        while ((str_xml = obj_bufferedXMLReader.readLine()) != null) {
            obj_xmlBuffer.append(str_xml);
        }
        String str_CertificateTemplate = obj_xmlBuffer.toString();

        // These settings go to ASC_CertificateTemplate. Their keys share names with the CRL and
        // OCSP parameters that generate reads.
        Properties obj_globalSettings = new Properties();
        obj_globalSettings.put("CRL_PUBLISH_LOCATION_HTTP", "http://www.abc.com/abc.crl");
        obj_globalSettings.put("CRL_PUBLISH_LOCATION_LDAP", "ldap://www.abc.com/o=exampleorg");
        obj_globalSettings.put("CA_CERTIFICATE_ADDRESS", "http://www.certificate.com");
        obj_globalSettings.put("CA_OCSP_ADDRESS", "http://www.ocsp.com");

        //Reading CA's PKCS12 File 
        char[] password = "PFX_PASSWORD_PLACEHOLDER".toCharArray();
        PKCS12 obj_parsePKCS12 = new PKCS12(new FileInputStream("default_admin.pfx"));
        System.out.println("PFX file found");
        // The integrity check runs before decryption. On failure the program exits with status 0
        // without decrypting.
        if (!(obj_parsePKCS12.verify(password))) {

            System.out.println("Verification error!");
            System.exit(0);
        }
        System.out.println("verified");

        obj_parsePKCS12.decrypt(password);
        System.out.println("PFX file decrypted successfully");

        //Extracting private key
        KeyBag obj_parseKeyBag = obj_parsePKCS12.getKeyBag();
        PrivateKey obj_CaPrivateKey = obj_parseKeyBag.getPrivateKey();

        //Extracting certificate chain
        CertificateBag[] obj_parseCertBag = obj_parsePKCS12.getCertificateBags();
        // Certificates from all bags are converted and arranged so that index 0 can serve as the
        // issuing certificate.
        X509Certificate[] obj_certChain = Util.convertCertificateChain(CertificateBag.getCertificates(obj_parseCertBag));
        obj_certChain = Util.arrangeCertificateChain(obj_certChain, false);

        //Subject DN for new CertificateRequest
        Name obj_subjectDN = new Name();
        // No override is set later, so this name, carried in the request, becomes the issued
        // certificate's subject.
        obj_subjectDN.addRDN(ObjectID.emailAddress, "jane.doe@mail.example");
        obj_subjectDN.addRDN(ObjectID.country, "PK");
        obj_subjectDN.addRDN(ObjectID.organization, "Example Org");
        obj_subjectDN.addRDN(ObjectID.organizationalUnit, "Development");
        obj_subjectDN.addRDN(ObjectID.stateOrProvince, "Punjab");
        obj_subjectDN.addRDN(ObjectID.locality, "Lahore");
        obj_subjectDN.addRDN(ObjectID.serialNumber, "1234567890");

        //Creating the certificate request
        GeneralName obj_rfc822Name = new GeneralName(GeneralName.rfc822Name, "jane.doe@mail.example");
        // The request carries a SubjectAltName with one email address inside an extension request
        // attribute, which is the only place the SubjectAltName branch of generate copies names
        // from.
        GeneralNames obj_generalNames = new GeneralNames(obj_rfc822Name);
        ExtensionRequest objExtensionRequest = new ExtensionRequest();
        objExtensionRequest.addExtension(new SubjectAltName(obj_generalNames));
        // The request reuses the CA certificate's public key and is signed with the CA private
        // key, so no new key pair is needed. The issued certificate therefore certifies the CA's
        // own key.
        CertificateRequest obj_PKCS10 = new CertificateRequest(obj_certChain[0].getPublicKey(), obj_subjectDN);
        Attribute[] attributes = new Attribute[1];
        attributes[0] = new Attribute(objExtensionRequest);
        obj_PKCS10.setAttributes(attributes);
        // "SHA1" is passed directly, matching the digest-only form that the constructor produces
        // for the generator.
        AlgorithmID obj_signingAlgorithm = ASC_Util.convertToAlgorithmID("SHA1", obj_CaPrivateKey.getAlgorithm());
        obj_PKCS10.sign(obj_signingAlgorithm, obj_CaPrivateKey);
        //Saving Request
        obj_PKCS10.writeTo(new FileOutputStream("test.p10"));

        //Instantiating the certificate template
        ASC_CertificateTemplate obj_certTemplate = new ASC_CertificateTemplate(str_CertificateTemplate, obj_globalSettings);

        //Certificate Generation Process
        ASC_CertificateGenerator obj_certificateGenerator = new ASC_CertificateGenerator(obj_PKCS10, obj_certTemplate, 12, "SHA1WithRSAEncryption", obj_CaPrivateKey, obj_certChain);
        obj_certificateGenerator.generate();
        X509Certificate obj_certificate = obj_certificateGenerator.getCertificate();
        obj_certificate.writeTo(new FileOutputStream("TFCA.cer"));
        X509Certificate[] obj_chain = obj_certificateGenerator.getCertificateChain();

        // The chain from getCertificateChain is saved as a PKCS#7 certificate list.
        PKCS7CertList obj_certList = new PKCS7CertList();
        obj_certList.setCertificateList(obj_chain);
        obj_certList.writeTo(new FileOutputStream("TFCA.p7b"));
    }
}
