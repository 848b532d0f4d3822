package com.dalvovia.common.api.cms;

import com.dalvovia.common.api.log.ASC_LogManager;
import com.dalvovia.common.api.pdf.ASC_PdfHandler;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureInfo;
import com.dalvovia.common.api.util.ASC_Util;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.DerInputException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.CMSParsingException;
import iaik.cms.CertificateIdentifier;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.provider.IAIK;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;

/**
 * Utility class to read and verify CMS Objects
 */
public class ASC_CMSManager {

    // Logger Object 
    ASC_LogManager obj_logger = new ASC_LogManager(this.getClass());

    /** Mode Indicator */
    public final static String EXPLICIT = "EXPLICIT";

    /** Mode Indicator */
    public final static String IMPLICIT = "IMPLICIT";

    /** Signed Data as an Object */
    protected SignedData m_objSignedData = null;

    /** Document as an Object */
    protected byte[] m_objDocument = null;

    /** Document Hash as an Object */
    protected byte[] m_objDocumentHash = null;

    /** Algorithm object */
    protected AlgorithmID m_objAlgorithmId = null;

    /** Signature Hash as Object */
    protected byte[] m_objSignatureHash = null;
       
    /** Path of a temporary file */
    public static String tempFilePath = "";

    /**
     * Leaves m_objSignedData null, and no method sets it afterwards, so methods reading it throw
     * NullPointerException.
     */
    public ASC_CMSManager() {
    }

    /**
     * Constructor with an initialized CMS object
     *
     * @param a_objCMS Initialized CMS object as byte array
     * @throws Exception
     */
    public ASC_CMSManager(byte[] a_objCMS) throws Exception {

        if (null == a_objCMS) {
            throw new IllegalArgumentException("Illegel Argument : CMS Object is null");
        }

        // Here the bytes are read as an encoded structure from a stream. The mode constructor
        // below instead passes them to SignedData's byte-array-and-mode constructor.
        m_objSignedData = new SignedData(new ByteArrayInputStream(a_objCMS));
    }

    /**
     * Constructor with an initialized CMS Data and Mode
     *
     * @param a_objCMS Initialized CMS object as byte array
     * @param a_stringMode Mode Indicator
     * @throws Exception
     */
    public ASC_CMSManager(byte[] a_objCMS, String a_stringMode) throws Exception {
        if (a_objCMS == null) {
            throw new Exception("CMS Data is NULL");
        }
        // The mode must equal EXPLICIT or IMPLICIT exactly, with case respected. A null mode
        // throws NullPointerException instead of the "Illegal Mode Value" exception.
        if (a_stringMode.equals(EXPLICIT)) {
            m_objSignedData = new SignedData(a_objCMS, SignedData.EXPLICIT);
        } else if (a_stringMode.equals(IMPLICIT)) {
            m_objSignedData = new SignedData(a_objCMS, SignedData.IMPLICIT);
        } else {
            throw new Exception("Illegal Mode Value");
        }
    }

    /**
     * Constructor with the file location of an initialized CMS
     *
     * @param a_strCMSFileUri Uri with the path of CMS file
     * @throws Exception
     */
    public ASC_CMSManager(String a_strCMSFileUri) throws Exception {

        String str_line = null;

        if (null == a_strCMSFileUri) {
            throw new IllegalArgumentException("Illegel Argument : CMS Object is null");
        }

        // Lines are joined with no separator, so line breaks in the encoded file are dropped
        // before ASC_Util.decode. The reader uses the platform default charset.
        InputStreamReader obj_insr = new InputStreamReader(new FileInputStream(a_strCMSFileUri));
        BufferedReader obj_br = new BufferedReader(obj_insr);
        StringBuffer obj_buffer = new StringBuffer();
        while ((str_line = obj_br.readLine()) != null) {
            obj_buffer.append(str_line);
        }

        // The file text is decoded to bytes and handed over with IMPLICIT mode.
        m_objSignedData = new SignedData(ASC_Util.decode(obj_buffer.toString()), SignedData.IMPLICIT);

    }

    /**
     * @param a_objCMS Initialized CMS object as byte array
     * @param a_objDocument initialized Document object byte array
     * @param a_objDocumentHash Hash of the CMS Document
     * @param a_objAlgoId Algorithm Object
     * @param a_objSignatureHash Signature hash as byte array
     * @throws Exception
     */
    public ASC_CMSManager(byte[] a_objCMS,
            byte[] a_objDocument,
            byte[] a_objDocumentHash,
            AlgorithmID a_objAlgoId,
            byte[] a_objSignatureHash) throws Exception {

        // A null CMS leaves m_objSignedData null. Every method that reads it then throws
        // NullPointerException.
        if (null == a_objCMS) {
            return;
        }

        m_objSignedData = new SignedData(a_objCMS, SignedData.IMPLICIT);

        // Content is set before the digest so the SignedData has both. The digest is bound to the
        // first digest algorithm, so at least one must be declared.
        m_objSignedData.setContent(a_objDocument);

        if (null != a_objDocumentHash) {
            m_objSignedData.setMessageDigest(
                    m_objSignedData.getDigestAlgorithms()[0], a_objDocumentHash);
        }

    }

    /**
     * This method will return the initialized CMS Object
     *
     * @return m_objSignedData will return initialized Signed Data Object
     */
    public SignedData getSignedData() {
        return m_objSignedData;
    }

    /**
     * Method to set content. Content should be computed before invoking this
     * method.
     *
     * @param a_byteContent
     * @throws Exception
     */
    public void setContent(byte[] a_byteContent) throws Exception {
        m_objSignedData.setContent(a_byteContent);
    }

    /**
     * This method will return the content of CMS (Document or Content Hash)
     *
     * @return Content or Document as byte array
     */
    public byte[] getContent() {
        return m_objSignedData.getContent();
    }

    /**
     * This method will return the all the certificates that are incorporated in
     * CMS object
     *
     * @return X509Certificate certificate Chain
     */
    public X509Certificate[] getCertificates() {
        return m_objSignedData.getX509Certificates();
    }

    /**
     * This method will return signer certificate of the CMS Object
     *
     * @return X509Certificate certificate Chain
     * @throws Exception
     */
    public X509Certificate getSignerCertificate() throws Exception {

        // initialize objects

        Vector<X509Certificate> objCertList = new Vector<X509Certificate>();
        X509Certificate objSignerCert = null;
        int loopIndex;
        X509Certificate[] objAllCerts = getCertificates();
        // Only the first signer info is used, and an empty signer info array throws
        // ArrayIndexOutOfBoundsException. The first certificate the identifier matches wins. Null
        // is returned when none matches.
        CertificateIdentifier objIdentifierSignedCert = getSignerInfo()[0].getSignerIdentifier();

        for (loopIndex = 0; loopIndex < objAllCerts.length; loopIndex++) {
            if (true == objIdentifierSignedCert.identifiesCert(objAllCerts[loopIndex])) {
                objSignerCert = objAllCerts[loopIndex];
                break;
            }

        }

        return objSignerCert;
    }

    /**
     * This method will return the certificate chain of CMS signer certificate
     *
     * @return X509Certificate array containing certificate Chain of CMS signer
     * @throws Exception
     */
    public X509Certificate[] getSignerCertificateChain() throws Exception {

        // A null here means no certificate in the CMS matched the first signer's identifier.
        if (this.getSignerCertificate() != null && this.getCertificates() != null) {
            return getCertificateChain(getSignerCertificate(), getCertificates());
        } else {
            return null;
        }
    }

    /**
     * This method will construct certificate chain from the list of certs
     * provided in it. The passed X509Cert should be a reference to other
     * certificates
     *
     * @param obj_certTarget A certificate known to be in the chain that
     * needs to be built.
     * @param obj_certAll An array of certs that are to be searched.
     * @return X509Certificate[] of the Certificate Chain
     * @throws Exception
     */
    private X509Certificate[] getCertificateChain(X509Certificate obj_certTarget, X509Certificate[] obj_certAll) throws Exception {
        return ASC_Util.getCertificateChain(obj_certTarget, obj_certAll);
    }

    /**
     * This method will return the certificate chain of CMS signer certificate
     *
     * @param a_iSignerInfoIndex Signer Info Index
     * @return X509Certificate array containing certificate Chain of CMS signer
     * @throws Exception
     */
    public X509Certificate[] getSignerCertificateChain(int a_iSignerInfoIndex) throws Exception {

        // Null is returned when the indexed signer's certificate is not among the embedded
        // certificates.
        if (getSignerCertificate(a_iSignerInfoIndex) != null && this.getCertificates() != null) {
            return getCertificateChain(getSignerCertificate(a_iSignerInfoIndex), getCertificates());
        } else {
            return null;
        }
    }

    /**
     * This method will return signer certificate of the CMS Object
     *
     * @param a_iSignerInfoIndex Signer Info Index
     * @return X509Certificate certificate Chain
     * @throws Exception
     */
    public X509Certificate getSignerCertificate(int a_iSignerInfoIndex) throws Exception {

        // initialize objects
        Vector<X509Certificate> objCertList = new Vector<X509Certificate>();
        X509Certificate objSignerCert = null;
        int loopIndex;
        X509Certificate[] objAllCerts = getCertificates();
        // The index is not range-checked; an index outside the signer infos throws
        // ArrayIndexOutOfBoundsException.
        CertificateIdentifier objIdentifierSignedCert = getSignerInfo()[a_iSignerInfoIndex].getSignerIdentifier();

        for (loopIndex = 0; loopIndex < objAllCerts.length; loopIndex++) {
            if (true == objIdentifierSignedCert.identifiesCert(objAllCerts[loopIndex])) {
                objSignerCert = objAllCerts[loopIndex];
                break;
            }
        }

        return objSignerCert;
    }

    /**
     * This method will return the document hash of the first signer as a
     * Base64 encoded value, taken from the signed attributes or, if there are
     * none, from the decrypted signature.
     *
     * @return byte array of Document Hash
     */
    public byte[] getDocumentHash() throws Exception {
        X509Certificate obj_certificate = null;
        String str_computedHash = null;
        SignerInfo obj_signerInfo = m_objSignedData.getSignerInfos()[0];

        // take the hash stored in signed attribute
        if (obj_signerInfo.getSignedAttributes() != null) {
            // signer certificate of the signerInfo
            obj_certificate = m_objSignedData.getCertificate(obj_signerInfo.getSignerIdentifier());

            // When signed attributes exist, the messageDigest attribute is expected among them. A
            // missing attribute gives null here and a NullPointerException on the chained call.
            str_computedHash = Util.encodeByteArray((byte[]) obj_signerInfo.getSignedAttribute(ObjectID.messageDigest).
                    getAttributeValue().toASN1Object().getValue());
        } // decrypt signature and then take the hash form PKCS1 object
        else {
            // initialize signature value							
            byte[] byte_signature = obj_signerInfo.getSignatureValue();

            // get signature algorithm for the signer info
            AlgorithmID obj_signatureAlgorithm = obj_signerInfo.getSignatureAlgorithm();

            // signer certificate of the signerInfo
            obj_certificate = m_objSignedData.getCertificate(obj_signerInfo.getSignerIdentifier());

            // create and initialize Cipher
            Cipher obj_cipher = Cipher.getInstance(obj_signatureAlgorithm.getImplementationName());
            // The cipher comes from the signature algorithm's implementation name and is
            // initialised with the public key, so doFinal recovers the padded DigestInfo rather
            // than performing a new signature.
            obj_cipher.init(Cipher.DECRYPT_MODE, obj_certificate.getPublicKey());

            // decrypt the signature value
            byte[] b_digest = obj_cipher.doFinal(byte_signature);

            // parse the decrypted byte array as PKCS1 object
            ASN1 obj_asnStruct = new ASN1(b_digest);
            // Decrypting an RSA PKCS#1 v1.5 signature with the public key yields a DigestInfo
            // SEQUENCE of AlgorithmIdentifier and OCTET STRING. Component 1 is that OCTET STRING,
            // the raw digest.
            ASN1Object obj_asn = obj_asnStruct.getComponentAt(1);

            // initialize the hash
            byte[] byte_digest = (byte[]) obj_asn.getValue();

            // convert into base64 encoded string
            str_computedHash = Util.encodeByteArray(byte_digest);
        }

        // The result is the bytes of the encoded text from getBytes with the platform default
        // charset, not the raw digest, so it is not comparable to a digest byte-for-byte.
        return str_computedHash.getBytes();
    }

    /**
     * This method will return the signing time of CMS.
     *
     * @return Signing time of CMS, or null if not present
     * @throws Exception
     */
    public Date getSigningTime() throws Exception {

        // initialize objects
        Date obj_dtSigningDate = null;
        Attribute obj_attrSigningTime = null;
        ASN1Object obj_ans1SigningTime = null;

        if (m_objSignedData.getSignerInfos()[0].getSignedAttributes() != null
                && m_objSignedData.getSignerInfos()[0].getSignedAttributes().length > 0) {

            obj_attrSigningTime = m_objSignedData.getSignerInfos()[0].getSignedAttribute(ObjectID.signingTime);

            if (null != obj_attrSigningTime) {

                obj_ans1SigningTime = obj_attrSigningTime.getAttributeValue().toASN1Object();

                ChoiceOfTime obj_signingTimeOfChoice = new ChoiceOfTime(obj_ans1SigningTime);

                obj_dtSigningDate = obj_signingTimeOfChoice.getDate();

            }
        }
        return obj_dtSigningDate;
    }

    /**
     * This method will return the Algorithm object that is been used for
     * computing signature or verification
     *
     * @return Algorithm object contining algorithm information
     */
    public AlgorithmID getAlgorithmId() {
        // Returns the first digest algorithm declared in the SignedData.
        return m_objSignedData.getDigestAlgorithms()[0];
    }

    /**
     * Method to set Algorithm Id
     *
     * @param m_objAlgorithmId Algorithm Id OBject
     */
    public void setAlgorithmId(AlgorithmID m_objAlgorithmId) {
        this.m_objAlgorithmId = m_objAlgorithmId;
    }

    /**
     * This method will return information of all the signers of the CMS Object
     *
     * @return SignerInfo[] Array of Signer Information.
     */
    public SignerInfo[] getSignerInfo() {
        return m_objSignedData.getSignerInfos();
    }

    /**
     * This method will verify all digital signatures of the CMS Object.
     *
     * @throws Exception
     * @return Certificates of the verified signers
     */
    public X509Certificate[] verify() throws Exception {
        int i_signerInfos;
        SignerInfo[] objSignerInfo = getSignerInfo();
        i_signerInfos = objSignerInfo.length;
        // The result array follows signer info order, entry i for signer i. The first signer that
        // fails verification throws, so no partial array is returned.
        X509Certificate[] objVeririfedCertsList = new X509Certificate[i_signerInfos];
        int loopIndex;

        for (loopIndex = 0; loopIndex < i_signerInfos; loopIndex++) {
            objVeririfedCertsList[loopIndex] = m_objSignedData.verify(loopIndex);
        }

        return objVeririfedCertsList;
    }

    /**
     * This method will verify the signature of given signer certificate. The
     * signer certificate must be incorporated in CMS.
     *
     * @param a_objCertificate Signer Certificate
     * @throws Exception
     * @return SignerInfo Verified signer info of the passed signer certificate.
     */
    public SignerInfo verify(X509Certificate a_objCertificate) throws Exception {
        return m_objSignedData.verify(a_objCertificate);
    }

    /**
     * This method will verify the signature of the first signer. This method
     * needs the original hash to be passed which will verify the signature
     *
     * @param a_byteHash Original hash of the signed CMS designed for single
     * signer.
     * @throws Exception
     * @return Certificate of the first signer of the CMS.
     */
    public X509Certificate verify(byte[] a_byteHash) throws Exception {
        // An empty array is rejected as well as null, so the comparisons below never see an empty
        // hash.
        if (a_byteHash == null || a_byteHash.length == 0) {
            throw new Exception("Hash Cannot be null");
        }
        // Hashes are compared as ASC_Util.encode strings, so the caller's bytes must match the
        // stored bytes exactly, not just decode to the same digest.
        String str_hash = ASC_Util.encode(a_byteHash);

        String str_content = null;
        byte[] byte_content = getContent();

        if (byte_content != null) {
            str_content = ASC_Util.encode(byte_content);
            obj_logger.logDebug("Content " + str_content);
        } else {
            obj_logger.logDebug("Content is null");
        }

        String str_digest = null;

        // take the hash stored in signed attribute
        if (m_objSignedData.getSignerInfos()[0].getSignedAttribute(ObjectID.messageDigest) != null) {
            // The messageDigest attribute value is an OCTET STRING, so its value is the digest
            // bytes.
            byte[] byte_digest = (byte[]) m_objSignedData.getSignerInfos()[0].getSignedAttribute(ObjectID.messageDigest).
                    getAttributeValue().toASN1Object().getValue();
            if (byte_digest != null) {
                str_digest = ASC_Util.encode(byte_digest);
                obj_logger.logDebug("Message digest from signed attributes " + str_digest);
            } else {
                obj_logger.logDebug("Message digest from signed attributes is null");
            }
        } else {
            obj_logger.logDebug("Message digest from signed attributes is null");
        }

        // The order of checks matters. A hash equal to the embedded content means the content is
        // itself the hash, so the full verify(0) runs over it. Otherwise a hash equal to the
        // messageDigest attribute is checked through verifySignature. The manual RSA branch runs
        // only when neither content nor attribute exists. A mismatch against either one ends in
        // the final else.
        if (str_content != null && str_hash.equals(str_content)) {
            obj_logger.logDebug("FIRST TRUE");
            // Verifies only the first signer, against the content carried in the CMS.
            m_objSignedData.verify(0);
        } else if (str_digest != null && str_hash.equals(str_digest)) {
            obj_logger.logDebug("SECONDD TRUE");
            SignerInfo obj_firstSignerInfo = m_objSignedData.getSignerInfos()[0];
            X509Certificate obj_firstSignerCert = m_objSignedData.getCertificate(obj_firstSignerInfo.getSignerIdentifier());
            // The content is not in the CMS here, so the caller's hash is checked directly against
            // the first signer's signature.
            obj_firstSignerInfo.verifySignature(a_byteHash, obj_firstSignerCert.getPublicKey());
        } else if (str_content == null && str_digest == null) {
            // decrypt signature and then take the hash form PKCS1 object	
            SignerInfo obj_signerInfo = m_objSignedData.getSignerInfos()[0];

            // signer certificate of the signerInfo
            X509Certificate obj_certificate = m_objSignedData.getCertificate(obj_signerInfo.getSignerIdentifier());

            // create and initialize Cipher (RSA is assumed)
            Cipher obj_cipher = Cipher.getInstance("RSA");

            // This is the Cipher.init overload that takes a Certificate; the certificate's public
            // key is used for decryption.
            obj_cipher.init(Cipher.DECRYPT_MODE, obj_certificate);

            // decrypt the signature value
            ASN1 obj_asn = new ASN1(obj_cipher.doFinal(obj_signerInfo.getSignatureValue()));

            // initialize the hash
            byte[] byte_hash = ((OCTET_STRING) obj_asn.getComponentAt(1)).getWholeValue();

            // convert into base64 encoded string
            String str_hashBase64 = ASC_Util.encode(byte_hash);
            // This branch checks only that the decrypted digest equals the given hash; no
            // SignedData verify call is made.
            if (!str_hash.equals(str_hashBase64)) {
                throw new Exception("Signature Verification failed");
            }
        } else {
            throw new Exception("Signature Verification failed");
        }
        // The certificate is looked up again from the first signer's identifier, so it is the same
        // one every successful branch relied on.
        return m_objSignedData.getCertificate(m_objSignedData.getSignerInfos()[0].getSignerIdentifier());
    }

    /**
     * This method will verify the signature of the specified signer
     * index. This method needs the original hash to be passed which will verify
     * the signature
     *
     * @param a_byteContentHash Original hash of the signed CMS designed for
     * single signer.
     * @param a_iSignerInfoIndex Signer info index of signer info to be verified
     * @throws Exception
     * @return Certificate of the verified signer.
     */
    public X509Certificate verify(byte[] a_byteContentHash, int a_iSignerInfoIndex) throws Exception {
        if (a_byteContentHash == null || a_byteContentHash.length == 0) {
            throw new Exception("Hash Cannot be null");
        }

        // declare objects
        SignerInfo obj_signerInfo = null;
        PublicKey obj_publicKey = null;
        X509Certificate obj_certificate = null;

        // No range check; an invalid index throws ArrayIndexOutOfBoundsException before any
        // certificate lookup.
        obj_signerInfo = m_objSignedData.getSignerInfos()[a_iSignerInfoIndex];

        // signer certificate of the signerInfo
        obj_certificate = m_objSignedData.getCertificate(obj_signerInfo.getSignerIdentifier());

        // The signer's certificate must be embedded in the CMS; getCertificate is used to find it.
        obj_publicKey = obj_certificate.getPublicKey();

        // verify signature
        obj_signerInfo.verifySignature(a_byteContentHash, obj_publicKey);

        return obj_certificate;
    }

    /**
     * This method will return the signature hash of first signer information
     *
     * @param a_strTemp
     * @return byte array of signature hash
     * @throws Exception
     */
    public byte[] getSignatureHash(String a_strTemp) throws Exception {
        // Always reads the first signer info.
        return m_objSignedData.getSignerInfos()[0].getDigest();
    }

    /**
     * This method will return the signature algorithm as OID string value
     *
     * @return Signature algorithm as OID string
     */
    public String getSignatureAlgorithmOID() {
        // Always reads the first signer info; its signature algorithm, not the digest algorithm,
        // is returned as dotted OID text.
        return m_objSignedData.getSignerInfos()[0].getSignatureAlgorithm().getAlgorithm().getID();
    }

    /**
     * This method will return the signature algorithm as Human readable string
     *
     * @return Signature algorithm as human readable string
     */
    public String getSignatureAlgorithm() {
        return m_objSignedData.getSignerInfos()[0].getSignatureAlgorithm().getName();
    }
    
    /**
     * Method to check weather decoded contents of PKCS7, are 
     * in fact another signed data.
     * @return true if content is Signed Data otherwise false
     * @throws Exception 
     */
    public boolean isContentSignedData()throws Exception
    {   boolean isContentSignedData = false;        
	// A null content does not return early. The parse below then fails on the null array, and the
	// catch blocks turn that into false.
	if( getContent() == null ) isContentSignedData = false;        
        try	
        {                
            // Any parse failure is caught, and of every exception type, so the method only reports
            // true or false and never throws for bad content.
            SignedData objSignedRevision = new SignedData(new ByteArrayInputStream( getContent() ) );            
            isContentSignedData = true;            
            System.out.println("<< Signed Data Created Again " + isContentSignedData);
        }        
        catch(DerInputException d)              { isContentSignedData = false; }
        catch(IOException ioe)                  { isContentSignedData = false; }
        catch(CMSParsingException cmsparsingE)  { isContentSignedData = false; }
        catch(Exception e)	                { isContentSignedData = false; }
        
        return isContentSignedData;
    }
    
    /**
     * Method to return the content as SignedData object
     * @return the signed data object
     * @throws Exception if there is no content or it is not a SignedData
     */
    public SignedData getContentAsSignedData() throws Exception
    {
        // Unlike isContentSignedData, this lets the parse exception reach the caller, including
        // when the content is null.
        return new SignedData(new ByteArrayInputStream( getContent() ) );
    }
    
    /**
     * It will return the Signer Private Key. It should only be used with a 
     * Pfx file.
     * @param a_objPfxfile PFX file to load certificates
     * @return PrivateKey object of the signer
     * @throws Exception 
     */
    public static PrivateKey getPKcs12PrivateKey(PKCS12 a_objPfxfile) throws Exception{
        
        //initialize objects
        PrivateKey obj_signerPrivateKey = null; 
        X509Certificate[] obj_signerCertificateChain;
        PKCS12 obj_pkcs12 = null;
        
        obj_pkcs12 = a_objPfxfile;
        
        // Only the key from the key bag returned by getKeyBag is returned.
        obj_signerPrivateKey = obj_pkcs12.getKeyBag().getPrivateKey();

        // certificate chain is need for certificate verification during signing
        CertificateBag[] obj_certificateBags = obj_pkcs12.getCertificateBags();
        obj_signerCertificateChain = new X509Certificate[obj_certificateBags.length];

        for (int i = 0; i < obj_certificateBags.length; i++) {
            obj_signerCertificateChain[i] = obj_certificateBags[i].getCertificate();
        }

        obj_signerCertificateChain = Util.arrangeCertificateChain(obj_signerCertificateChain, false);
                 
        return obj_signerPrivateKey;
    }
    
    /**
     * It will return the Signer certificate chain from the PFX
     * @param a_objPfxFile PFx input file of Signer
     * @return X509Certificate[] of the Signer.
     * @throws Exception 
     */
    public static X509Certificate [] getPKcs12Certs(PKCS12 a_objPfxFile) throws Exception
    {
        
        //declare and initialize objects
        PKCS12 obj_pkcs12 = null;
        X509Certificate[] obj_signerCertificateChain = null;
        CertificateBag[] obj_certificateBags = null;
        
        obj_pkcs12 = a_objPfxFile;
        
        // certificate chain is need for certificate verification during signing
        obj_certificateBags = obj_pkcs12.getCertificateBags();
        
        obj_signerCertificateChain = new X509Certificate[obj_certificateBags.length];

        for (int i = 0; i < obj_certificateBags.length; i++) {
            obj_signerCertificateChain[i] = obj_certificateBags[i].getCertificate();
        }

        // Bags come in file order, so the certificates are rearranged into a chain before return.
        obj_signerCertificateChain = Util.arrangeCertificateChain(obj_signerCertificateChain, false);
        
        return obj_signerCertificateChain;
    }
    
    /**
     * It is the main function to execute the component internally.
     * @param arg
     * @throws Exception 
     */
    public static void main(String [] arg) throws Exception
    {
       // Position 1 makes the IAIK provider the first consulted for Cipher and other lookups in
       // this process.
       Security.insertProviderAt(new IAIK(), 1);
       
       String str_filePath = "A0WK.pdf";
       byte[] byte_base64pdf = Util.readFile(str_filePath);
       ASC_PdfHandler obj_PDFHandler = new ASC_PdfHandler(byte_base64pdf);
       obj_PDFHandler.process();
       ASC_SignatureInfo [] obj_SignatureInfo = obj_PDFHandler.getSignaturesInfo();
       
       for(int i = 0; i < obj_SignatureInfo.length; i++)
       {
            byte [] byte_hash = obj_SignatureInfo[i].getContentHash();
            String str_hash = ASC_Util.encode(byte_hash);
            System.out.println("Hash of the revision " + str_hash);
            
            byte [] byte_pkcs7 = obj_SignatureInfo[i].getPKCS7();
            String str_content = null;
            // Each signature's PKCS#7 bytes are parsed through the stream constructor.
            ASC_CMSManager obj_cms = new ASC_CMSManager(byte_pkcs7);
            
            byte[] byte_content = obj_cms.getContent();
            if (byte_content != null) {
                str_content = ASC_Util.encode(byte_content);
                System.out.println("Content " + str_content);
            } else {
                System.out.println("Content is null");
            }
            
            String str_digest = null;

            // take the hash stored in signed attribute
            if (obj_cms.getSignerInfo()[0].getSignedAttribute(ObjectID.messageDigest) != null) {
                byte[] byte_digest = (byte[]) obj_cms.getSignerInfo()[0].getSignedAttribute(ObjectID.messageDigest).
                        getAttributeValue().toASN1Object().getValue();
                if (byte_digest != null) {
                    str_digest = ASC_Util.encode(byte_digest);
                    System.out.println("Message digest from signed attributes " + str_digest);
                } else {
                    System.out.println("Message digest from signed attributes is null");
                }
            } else 
            {
                System.out.println("Message digest from signed attributes is null");
            }

            // This mirrors the first two comparisons in verify(byte[]) but only prints which
            // matched; no signature is verified.
            if (str_content != null && str_hash.equals(str_content)) {
                System.out.println("FIRST TRUE");
            } else if (str_digest != null && str_hash.equals(str_digest)) {
                System.out.println("SECONDD TRUE");
            }                     
            else 
            {
                System.out.println("ALL FALSE");
            }			
            
            System.out.println("****************************************************");
       }
       
    }
}
