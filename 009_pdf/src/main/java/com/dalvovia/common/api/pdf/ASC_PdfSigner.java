package com.dalvovia.common.api.pdf;

import com.dalvovia.common.api.pdf.bo.ASC_PdfSignatureAppearanceDesigner;
import com.dalvovia.common.api.pdf.constants.ASC_Constants;
import com.dalvovia.common.api.pdf.util.ASC_Util;
import com.dalvovia.common.api.pdf.vo.ASC_DocumentSecurityStore;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceBorderVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFontVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureAppearanceSettingVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureValidationInformation;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PatchedPdfReader;
import com.lowagie.text.pdf.PdfDocumentSecurityStore;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import java.util.Base64;

/**
 * Two-phase PDF signer: getHash prepares the revision and returns the data to sign, and
 * embedSignature completes it on the same instance. The same instance also adds a document
 * security store and document timestamps.
 */
public class ASC_PdfSigner {

    private byte[] m_byteArrDoc;
    private ASC_PdfSignatureAppearance m_objPdfSignatureAppearance;
    private String m_strFieldName; //signature field name
    private int m_iCertifyPermission;
    private int m_iSigningArea; //standard signing area: 1 top left, 2 top right, 3 center, 4 bottom left, 5 bottom right
    private int m_iSigningPage; //page on which signature field is to placed
    /**
     * Reserved PKCS#7 size in bytes; the placeholder written to the file is twice this plus 2
     * characters.
     */
    private int m_iContentSize = 8192; // reserved size of the PKCS7 object in the document foe signature
    private PdfReader m_objReader;
    private PdfStamper m_objStamper;
    private ByteArrayOutputStream m_objBaos;
    private PdfSignatureAppearance m_objSigApp;
    /**
     * Used only by the enveloping PDF_SIG digest, where populateDictionaries replaces it with
     * SHA1.
     */
    private String m_strHashAlgorithm = "SHA1"; //algorithm to compute hash over PDF byte range
    private byte[] m_byteArrHash; //hash over resulting signature object (PDF byte range)
    private String m_strEncoding = "UTF-16";
    private String m_strSignerName = "N/A";
    private String m_strSigningReason;
    private String m_strSigningLocation;
    private String m_strContactInfo;
    private String m_strCompanyLogo;
    private String m_strHandSignature;
    private Calendar m_calSigningTime;
    private ASC_PdfParser m_objPdfParser;
    private String m_strFontRepository;
    private X509Certificate m_signerCert;
    public static final String PDF_SIG = "PDF_SIG";
    public static final String PADES_SIG = "PADES_SIG";
    private String m_strSignatureType = PDF_SIG;
    // following are parameters to determine the signing location in case of pdf document does not have icon field
    private float m_fX;
    private float m_fY;
    private float m_fWidth;
    private float m_fHeight;
    private int m_iVisibleAttributeAdjustment;
    public static final String SIGNATURE_MODE_ENVELOPING = "ENVELOPING";
    public static final String SIGNATURE_MODE_DETACHED = "DETACHED";
    private String m_strSignatureMode = SIGNATURE_MODE_ENVELOPING;
    private boolean m_bEncryption = false;
    private String m_strOnwerPasswordForDLP;
    private int m_iDocumentLevelPermission;

    /**
     * Constructor of the class.
     * @param a_byteArrDoc PDF document byte array.
     * @throws Exception
     */
    public ASC_PdfSigner(byte[] a_byteArrDoc) throws Exception {
        m_byteArrDoc = a_byteArrDoc;
        // The document is parsed eagerly, so malformed input fails in the constructor.
        m_objPdfParser = new ASC_PdfParser(a_byteArrDoc);
    }

    /**
     * Constructor of the class.
     * @param a_byteArrDoc PDF document byte array.
     * @param a_strFieldName Signature field name.
     * @param a_objPdfSignatureAppearance Signature appearance.
     * @throws Exception Any Exception
     */
    public ASC_PdfSigner(byte[] a_byteArrDoc, String a_strFieldName, ASC_PdfSignatureAppearance a_objPdfSignatureAppearance) throws Exception {
        m_byteArrDoc = a_byteArrDoc;
        m_strFieldName = a_strFieldName;
        m_objPdfSignatureAppearance = a_objPdfSignatureAppearance;
        m_objPdfParser = new ASC_PdfParser(a_byteArrDoc);
    }
    
    /**
     * Constructor of the class.
     * @param a_byteArrDoc PDF document byte array. 
     * @param a_iSigningArea Signature area.  
     * @param a_iPageNumber Signature page number.
     * @param a_objPdfSignatureAppearance Signature appearance.
     * @throws Exception Any Exception
     */
    public ASC_PdfSigner(byte[] a_byteArrDoc, int a_iSigningArea, int a_iPageNumber, ASC_PdfSignatureAppearance a_objPdfSignatureAppearance) throws Exception {
        m_byteArrDoc = a_byteArrDoc;
        m_iSigningArea = a_iSigningArea;
        m_iSigningPage = a_iPageNumber;
        m_objPdfSignatureAppearance = a_objPdfSignatureAppearance;
        m_objPdfParser = new ASC_PdfParser(a_byteArrDoc);
    }

    public ASC_PdfParser getParser() {
        return m_objPdfParser;
    }

    /**
     * Sets signature type. It can be PDF_SIG or PADES_SIG.
     * @param a_strSignatureType Signature Type.
     */
    public void setSignatureType(String a_strSignatureType) {
        m_strSignatureType = a_strSignatureType;
    }

    /**
     * Sets the certification level of the signature, 0 for a signature that does not certify the document.
     * @param a_iCertifyPermission Permrission type.
     */
    public void setCertifyPermission(int a_iCertifyPermission) {
        m_iCertifyPermission = a_iCertifyPermission;
    }

    /**
     * This method returns the data of the PDF document that needs to be signed: the hash value of the byte range
     * for enveloping PDF signatures, otherwise the byte range data itself.
     * This data is then taken by client applications, which creates a PKCS#7 object out of it after incorporating
     * signer's certificate, its possession (i.e. signed attributes of PKCS#7) and signature (encrypted hash).
     * Once the PKCS#7 object is thus created, it is embedded into the PDF document.
     * @return Data of the PDF document to be signed.
     * @throws Exception
     */
    public byte[] getHash() throws Exception {
        // Runs first so a refused document fails before any reader, stamper or output buffer is
        // created.
        checkCertifyPermissions();


        if (m_signerCert != null) {
            // A certificate takes precedence over any name given through setSignedBy, because it
            // overwrites m_strSignerName at signing time.
            m_strSignerName = ASC_Util.createSubjectAlias(m_signerCert.getSubjectDN().toString());
        }

        // A null signing time, including one passed to setSigningTime, means the current time when
        // signing starts.
        if (m_calSigningTime == null) {
            m_calSigningTime = Calendar.getInstance();
        }

        m_objBaos = new ByteArrayOutputStream();
        // creates the reader
        
        m_objReader = new PdfReader(m_byteArrDoc);
        // Appending is turned off when encrypting, so the whole file is rewritten with the new
        // encryption. Otherwise the signature is added as an incremental update, which leaves the
        // bytes covered by earlier signatures untouched.
        if (m_bEncryption) {
            m_objStamper = PdfStamper.createSignature(m_objReader, m_objBaos, '\0', null, false);
        } else {
            m_objStamper = PdfStamper.createSignature(m_objReader, m_objBaos, '\0', null, true);  // creates the stamper
        }
        
        m_objStamper.setFullCompression();
        String str_pdfXConformance = PatchedPdfReader.getPdfXConformance(m_objReader);
        // PDF/A conformance is set only when a font repository is configured and the source
        // declares a version starting with "1", e.g. "1B" gives PDFA1B. Without a repository the
        // output is marked PDFXNONE and an empty path becomes null.
        if (m_strFontRepository != null && !m_strFontRepository.equalsIgnoreCase("")) {
            if (str_pdfXConformance != null && !str_pdfXConformance.equalsIgnoreCase("") && str_pdfXConformance.startsWith("1")) {
                if (str_pdfXConformance.contains("A")) {
                    m_objStamper.getWriter().setPDFXConformance(PdfWriter.PDFA1A);
                } else if (str_pdfXConformance.contains("B")) {
                    m_objStamper.getWriter().setPDFXConformance(PdfWriter.PDFA1B);
                }
            }
        } else {
            m_objStamper.getWriter().setPDFXConformance(PdfWriter.PDFXNONE);
            m_strFontRepository = null;
        }

        //encrypt pdf document if needed
        if (m_bEncryption) {
            // The user password is null and the owner password is converted with the platform
            // default charset.
            m_objStamper.setEncryption(null, m_strOnwerPasswordForDLP.getBytes(), m_iDocumentLevelPermission, PdfWriter.ENCRYPTION_AES_128);
        }
        m_objSigApp = m_objStamper.getSignatureAppearance(); //get the signature appearence for pdf
        m_objSigApp.setCertificationLevel(m_iCertifyPermission);
        
        // Placement precedence: a standard signing area wins, then explicit coordinates, then an
        // existing field named m_strFieldName. Without an appearance object none of them runs and
        // no visible location is set.
        if (m_objPdfSignatureAppearance != null) {
            if (m_iSigningArea != 0) {
                // The generated name replaces any field name given through setSignatureFieldName
                // or the constructor.
                m_strFieldName = "Signature-" + ASC_Util.createRandomNumber(10, 10);
                setVisibleSignatureLocation(m_iSigningArea, m_iSigningPage, m_strFieldName, m_objPdfSignatureAppearance);
            } else if (m_fX != 0 && m_fY != 0) {    // in case present pdf document does not contain icon field and icon location parameters set with x and y axis
                setVisibleSignatureLocation(m_fX, m_fY, m_fWidth, m_fHeight, m_iSigningPage, m_strFieldName, m_objPdfSignatureAppearance);
            } else {    // setting up empty signature to sign on icon field
                setEmptySignatureToSign(m_strFieldName, m_objPdfSignatureAppearance);
            }
        }
        // Must follow the appearance step; see getOverriddenSignatureAppearanceVO, which can fill
        // reason, location and contact info from the appearance settings.
        populateDictionaries(m_strSignerName, m_strSigningReason, m_strSigningLocation, m_calSigningTime, m_strContactInfo, m_strHashAlgorithm);

        return m_byteArrHash;
    }

    /**
     * After receiving PKCS#7 object from client applications, it is to bet put in signature object by this method.
     * @param a_btPKCS7
     * @throws Exception
     */
    public void embedSignature(byte[] a_btPKCS7) throws Exception {

        // The PKCS#7 is zero-padded to exactly m_iContentSize bytes so that, written as hex, it
        // fills the m_iContentSize * 2 + 2 characters reserved by preClose. A PKCS#7 longer than
        // m_iContentSize throws ArrayIndexOutOfBoundsException here, before anything is written,
        // so the content size must be unchanged between getHash and this call.
        byte[] bt_pkcs7 = new byte[m_iContentSize];
        for (int i = 0; i < a_btPKCS7.length; i++) {
            bt_pkcs7[i] = a_btPKCS7[i];
        }
        /*
         * for creating pdf signature to copy bt_pkcs7 object to the content byte array
         * and close PdfSigner to finalize it
         */
        PdfDictionary obj_Dic = new PdfDictionary();
        PdfString obj_pdfString = new PdfString(bt_pkcs7).setHexWriting(true);
        obj_Dic.put(PdfName.CONTENTS, obj_pdfString);
        // Must run on the same instance after getHash, because m_objSigApp comes from that call.
        // Closing writes the signed revision into m_objBaos, which getSignedDocument then returns.
        m_objSigApp.close(obj_Dic);

    }

    /**
     * This method find the signature field location in the pdf document as well as
     * applies the icon details on the signature field if present in pdf document.
     * @param a_fX X axis value of signature field
     * @param a_fY Y axis value of signature field
     * @param a_fWidth Widht of the signature field
     * @param a_fHeight Height of the signature field
     * @param a_iPageNumber Page number of the signature field
     * @param a_strFieldName Name of the signature field
     * @param a_objPdfSignatureAppearance Icon details to be applied on signature field.
     * @throws Exception
     */
    private void setVisibleSignatureLocation(float a_fX, float a_fY, float a_fWidth, float a_fHeight, int a_iPageNumber, String a_strFieldName, ASC_PdfSignatureAppearance a_objPdfSignatureAppearance) throws Exception {
        // Page numbers are checked against the parser before the stamper is touched, so an unknown
        // page fails without changing the signature appearance.
        if (!m_objPdfParser.isPageExist(a_iPageNumber)) {
            throw new Exception("Page '" + a_iPageNumber + "' does not exist");
        }
        // Get the "crop" box for the page, as an array of four floats:
        // lower left x, lower left y, upper right x, upper right y.
        // The crop box is only a "window" into the mediabox.
        Rectangle obj_pageSize = m_objPdfParser.getReader().getBoxSize(a_iPageNumber, "crop");
        if (obj_pageSize == null) {   // if crop box (window into the mediabox) is not present
            obj_pageSize = m_objPdfParser.getReader().getPageSize(a_iPageNumber);   // get the mediabox size i.e. the whole page size
        }
        
        int i_rotation = m_objPdfParser.getReader().getPageRotation(a_iPageNumber);      //rotate the box as set by the pdf
        while (i_rotation > 0) {
            obj_pageSize = obj_pageSize.rotate();
            i_rotation -= 90;
        }
        obj_pageSize.normalize();      //normalize the rotated box

        // x and y are the lower-left corner. For example x = 50, y = 60, width 200, height 100
        // gives (50, 60)-(250, 160).
        Rectangle obj_signatureRect = new Rectangle(a_fX, a_fY, a_fX + a_fWidth, a_fY + a_fHeight); //get the boundries of icon
        //add icon to signature field
        m_objSigApp.setVisibleSignature(obj_signatureRect, a_iPageNumber, a_strFieldName);
        ASC_SignatureAppearanceSettingVO obj_sigAppSettingsVO = getOverriddenSignatureAppearanceVO(a_objPdfSignatureAppearance.getSignatureAppearanceSetting());
        ASC_PdfSignatureAppearanceDesigner obj_pdfSigAppDesigner = new ASC_PdfSignatureAppearanceDesigner(m_objSigApp, obj_sigAppSettingsVO, m_objPdfParser);
        obj_pdfSigAppDesigner.setFontRepository(m_strFontRepository);
        obj_pdfSigAppDesigner.setVisibleAttributeAdjustment(m_iVisibleAttributeAdjustment);
        obj_pdfSigAppDesigner.setAppearance();
    }

    /**
     * It places the signature field at standard (top-left, top-right, bottom-left, 
     * bottom-right, center) location in PDF document and applies the passed icon
     * details on it to draw it.
     * @param a_iSigningArea Area on which signature field to be placed in pdf.
     * @param a_iPageNumber Page number to place the signature.
     * @param a_strFieldName Signature name
     * @param a_objPdfSignatureAppearance Signature Appearance to design the icon on signature
     * @throws Exception
     */
    private void setVisibleSignatureLocation(int a_iSigningArea, int a_iPageNumber, String a_strFieldName, ASC_PdfSignatureAppearance a_objPdfSignatureAppearance) throws Exception {
        if (!m_objPdfParser.isPageExist(a_iPageNumber)) {
            throw new Exception("Page '" + a_iPageNumber + "' does not exist");
        }
        // The page size comes from m_objPdfParser, which parsed the same bytes separately from the
        // reader the stamper uses.
        Rectangle obj_pageSize = m_objPdfParser.getPageSize(a_iPageNumber);

        float f_x1 = 0, f_y1 = 0, f_x2 = 0, f_y2 = 0;
        // The box is always 200 x 100 points. For a 595 x 842 page, TOP_RIGHT gives (395,
        // 742)-(595, 842) and CENTER gives (197.5, 371)-(397.5, 471).
        float f_width = 200;     //signature width
        float f_height = 100;    //signature height

        if (a_iSigningArea == ASC_Constants.TOP_LEFT) {    // top left
            f_x1 = 0;
            f_y1 = obj_pageSize.getHeight() - f_height;
            f_x2 = f_width;
            f_y2 = obj_pageSize.getHeight();
        } else if (a_iSigningArea == ASC_Constants.TOP_RIGHT) {    // top right
            f_x1 = obj_pageSize.getWidth() - f_width;
            f_y1 = obj_pageSize.getHeight() - f_height;
            f_x2 = obj_pageSize.getWidth();
            f_y2 = obj_pageSize.getHeight();
        } else if (a_iSigningArea == ASC_Constants.CENTER) {    // center
            f_x1 = obj_pageSize.getWidth() / 2 - f_width / 2;
            f_y1 = obj_pageSize.getHeight() / 2 - f_height / 2;
            f_x2 = obj_pageSize.getWidth() / 2 + f_width / 2;
            f_y2 = obj_pageSize.getHeight() / 2 + f_height / 2;
        } else if (a_iSigningArea == ASC_Constants.BOTTOM_LEFT) {    // bottom left
            f_x1 = 0;
            f_y1 = 0;
            f_x2 = f_width;
            f_y2 = f_height;
        } else if (a_iSigningArea == ASC_Constants.BOTTOM_RIGHT) {    // bottom right
            f_x1 = obj_pageSize.getWidth() - f_width;
            f_y1 = 0;
            f_x2 = obj_pageSize.getWidth();
            f_y2 = f_height;
        }

        // An area value matching none of the constants leaves all four corners at 0, giving an
        // empty rectangle.
        Rectangle obj_signatureRect = new Rectangle(f_x1, f_y1, f_x2, f_y2);
        m_objSigApp.setVisibleSignature(obj_signatureRect, a_iPageNumber, a_strFieldName);
        ASC_SignatureAppearanceSettingVO obj_sigAppSettingsVO = getOverriddenSignatureAppearanceVO(a_objPdfSignatureAppearance.getSignatureAppearanceSetting());
        ASC_PdfSignatureAppearanceDesigner obj_pdfSigAppDesigner = new ASC_PdfSignatureAppearanceDesigner(m_objSigApp, obj_sigAppSettingsVO, m_objPdfParser);
        obj_pdfSigAppDesigner.setFontRepository(m_strFontRepository);
        obj_pdfSigAppDesigner.setVisibleAttributeAdjustment(m_iVisibleAttributeAdjustment);
        obj_pdfSigAppDesigner.setAppearance();
    }

    /**
     * It sets the field location on which signature can be placed if pdf document does not have signature field already in it.
     * @param a_fX X axis of the location of signature field.
     * @param a_fY Y axis of the location of signature field.
     * @param a_fWidth Width of the location signture field.
     * @param a_fHeight Height of the location signture field
     */
    public void setEmptyFieldLocation(float a_fX, float a_fY, float a_fWidth, float a_fHeight) {
        m_fX = a_fX;
        m_fY = a_fY;
        m_fWidth = a_fWidth;
        m_fHeight = a_fHeight;
    }

    /**
     * Uses an existing signature field in pdf document for signing.
     * @param a_strFieldName Signature name.
     * @param a_objPdfSignatureAppearance Signature appearance.
     * @throws Exception
     */
    private void setEmptySignatureToSign(String a_strFieldName, ASC_PdfSignatureAppearance a_objPdfSignatureAppearance) throws Exception {
        m_objSigApp.setVisibleSignature(a_strFieldName);
        ASC_SignatureAppearanceSettingVO obj_sigAppSettingsVO = getOverriddenSignatureAppearanceVO(a_objPdfSignatureAppearance.getSignatureAppearanceSetting());
        ASC_PdfSignatureAppearanceDesigner obj_pdfSigAppDesigner = new ASC_PdfSignatureAppearanceDesigner(m_objSigApp, obj_sigAppSettingsVO, m_objPdfParser);
        obj_pdfSigAppDesigner.setFontRepository(m_strFontRepository);
        obj_pdfSigAppDesigner.setVisibleAttributeAdjustment(m_iVisibleAttributeAdjustment);
        obj_pdfSigAppDesigner.setAppearance();
    }

    /**
     * Set all the passed signature appearance parameter with user passed values.
     * @param a_objSigAppSettingsVO Signature Appearance
     * @return Signature Appearance VO
     */
    private ASC_SignatureAppearanceSettingVO getOverriddenSignatureAppearanceVO(ASC_SignatureAppearanceSettingVO a_objSigAppSettingsVO) {
        // Builds a fresh settings object with freshly built per-field entries, fonts and borders,
        // so the value overrides below do not write into the field objects of the caller's
        // settings.
        ASC_SignatureAppearanceSettingVO obj_copySigAppearanceSettingVO = new ASC_SignatureAppearanceSettingVO();
        obj_copySigAppearanceSettingVO.setName(a_objSigAppSettingsVO.getName());
        obj_copySigAppearanceSettingVO.setHeight(a_objSigAppSettingsVO.getHeight());
        obj_copySigAppearanceSettingVO.setWidth(a_objSigAppSettingsVO.getWidth());
        obj_copySigAppearanceSettingVO.setSigAppearanceBorder(a_objSigAppSettingsVO.getSigAppearanceBorder());
        obj_copySigAppearanceSettingVO.setR(a_objSigAppSettingsVO.getR());
        obj_copySigAppearanceSettingVO.setG(a_objSigAppSettingsVO.getG());
        obj_copySigAppearanceSettingVO.setB(a_objSigAppSettingsVO.getB());
        
        //apply field settings from signature setting on parameter signature appearance VO fields
        Hashtable<String, ASC_SigAppearanceFieldVO> ht_tempSigAppearanceFields = new Hashtable<String, ASC_SigAppearanceFieldVO>();
        // Each key maps to an ASC_SigAppearanceFieldVO; any other value type fails the cast below.
        Hashtable ht_sigAppFields = a_objSigAppSettingsVO.getSigAppearanceFields();
        Enumeration enum_fields = ht_sigAppFields.keys();
        while (enum_fields.hasMoreElements()) {
            String str_field = (String) enum_fields.nextElement();
        
            //create a signature field for each field key.
            ASC_SigAppearanceFieldVO obj_sigAppField = new ASC_SigAppearanceFieldVO();
            //get the configured field whose settings are copied into the new appearance field
            ASC_SigAppearanceFieldVO obj_sigFieldSetting = (ASC_SigAppearanceFieldVO) ht_sigAppFields.get(str_field);
            obj_sigAppField.setName(obj_sigFieldSetting.getName());
            obj_sigAppField.setLabelName(obj_sigFieldSetting.getLabelName());
            obj_sigAppField.setValue(obj_sigFieldSetting.getValue());
            obj_sigAppField.setShowLabel(obj_sigFieldSetting.isShowLabel());
            obj_sigAppField.setShowBorder(obj_sigFieldSetting.isShowBorder());
            obj_sigAppField.setX(obj_sigFieldSetting.getX());
            obj_sigAppField.setY(obj_sigFieldSetting.getY());
            obj_sigAppField.setHeight(obj_sigFieldSetting.getHeight());
            obj_sigAppField.setWidth(obj_sigFieldSetting.getWidth());
            ASC_SigAppearanceFontVO obj_sigAppFont = null;
            ASC_SigAppearanceFontVO obj_sigFieldFont = obj_sigFieldSetting.getSigAppearanceFont();
            //check if this signature appearance field has a font settings
            if (obj_sigFieldFont != null) {
                obj_sigAppFont = new ASC_SigAppearanceFontVO();
                obj_sigAppFont.setR(obj_sigFieldFont.getR());
                obj_sigAppFont.setG(obj_sigFieldFont.getG());
                obj_sigAppFont.setB(obj_sigFieldFont.getB());
                obj_sigAppFont.setFontName(obj_sigFieldFont.getFontName());
                obj_sigAppFont.setFontSize(obj_sigFieldFont.getFontSize());
            }
            obj_sigAppField.setSigAppearanceFont(obj_sigAppFont);
            
            ASC_SigAppearanceBorderVO obj_sigBorder = obj_sigFieldSetting.getSigAppearanceBorder();
            ASC_SigAppearanceBorderVO obj_sigAppBorder = null;
            if (obj_sigBorder != null) {
                obj_sigAppBorder = new ASC_SigAppearanceBorderVO();
                obj_sigAppBorder.setX(obj_sigBorder.getX());
                obj_sigAppBorder.setY(obj_sigBorder.getY());
                obj_sigAppBorder.setWidth(obj_sigBorder.getWidth());
                obj_sigAppBorder.setHeight(obj_sigBorder.getHeight());
                obj_sigAppBorder.setR(obj_sigBorder.getR());
                obj_sigAppBorder.setG(obj_sigBorder.getG());
                obj_sigAppBorder.setB(obj_sigBorder.getB());
            }
            obj_sigAppField.setSigAppearanceBorder(obj_sigAppBorder);
            ht_tempSigAppearanceFields.put(str_field, obj_sigAppField);
        }
        
        //set signer's name
        if (ht_tempSigAppearanceFields.containsKey("SIGNED_BY")) {
            ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = ht_tempSigAppearanceFields.get("SIGNED_BY");
            // Always overwritten, even with the default "N/A" when neither a certificate nor
            // setSignedBy supplied a name.
            obj_sigAppearanceFieldVO.setValue(m_strSignerName);
        }
        //set signing reason
        if (ht_tempSigAppearanceFields.containsKey("SIGNING_REASON")) {
            ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = ht_tempSigAppearanceFields.get("SIGNING_REASON");
            if (m_strSigningReason != null && !m_strSigningReason.equalsIgnoreCase("")) {
                obj_sigAppearanceFieldVO.setValue(m_strSigningReason);
            } else {
                // The value flows back as well: when no reason was set, the field's configured
                // text becomes m_strSigningReason, and populateDictionaries, which runs after the
                // appearance is built, writes it into the signature dictionary. Moving
                // populateDictionaries ahead of the appearance step would drop these defaults.
                m_strSigningReason = obj_sigAppearanceFieldVO.getValue();
            }
        }

        //set signing location
        if (ht_tempSigAppearanceFields.containsKey("SIGNING_LOCATION")) {
            ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = ht_tempSigAppearanceFields.get("SIGNING_LOCATION");
            if (m_strSigningLocation != null && !m_strSigningLocation.equalsIgnoreCase("")) {
                obj_sigAppearanceFieldVO.setValue(m_strSigningLocation);
            } else {
                m_strSigningLocation = obj_sigAppearanceFieldVO.getValue();
            }
        }

        //set contact info
        if (ht_tempSigAppearanceFields.containsKey("CONTACT_INFO")) {
            ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = ht_tempSigAppearanceFields.get("CONTACT_INFO");
            if (m_strContactInfo != null && !m_strContactInfo.equalsIgnoreCase("")) {
                obj_sigAppearanceFieldVO.setValue(m_strContactInfo);
            } else {
                m_strContactInfo = obj_sigAppearanceFieldVO.getValue();
            }
        }
        
        //set company logo
        if (ht_tempSigAppearanceFields.containsKey("COMPANY_LOGO")) {
            // Logo and hand signature only flow one way: a configured field value is never copied
            // back into the signer's fields.
            ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = ht_tempSigAppearanceFields.get("COMPANY_LOGO");
            if (m_strCompanyLogo != null && !m_strCompanyLogo.equalsIgnoreCase("")) {
                obj_sigAppearanceFieldVO.setValue(m_strCompanyLogo);
            }
        }
        
        //set hand signature
        if (ht_tempSigAppearanceFields.containsKey("HAND_SIGNATURE")) {
            ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = ht_tempSigAppearanceFields.get("HAND_SIGNATURE");
            if (m_strHandSignature != null && !m_strHandSignature.equalsIgnoreCase("")) {
                obj_sigAppearanceFieldVO.setValue(m_strHandSignature);
            }
        }
        
        obj_copySigAppearanceSettingVO.setSigAppearanceFields(ht_tempSigAppearanceFields);
        return obj_copySigAppearanceSettingVO;
    }

    /**
     * to check if the signature workflow has the permission to certify
     * @throws Exception
     */
    private void checkCertifyPermissions() throws Exception {
        // An existing certification blocks a second certifying signature. A "no changes"
        // certification blocks every further signature; other certification levels still allow
        // approval signatures.
        int i_certifyPermission = m_objPdfParser.getCertifyPermission();
        if (i_certifyPermission != 0) {
            if (m_iCertifyPermission != 0) {
                throw new Exception("PDF Document is already certified");
            }
            if (i_certifyPermission == PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED) {
                throw new Exception("Certified PDF document with 'no changes permissions' can not be used for signing");
            }
        }
    }

    /**
     * Populates the signature dictionary with signer name, signing reason, signing location, signing date and
     * contact details, and computes the data to be signed.
     * @param a_strSignerName Signature name.
     * @param a_strReason Signing reason.
     * @param a_strLocation Signing location.
     * @param a_objSigningTime Signing date.
     * @param a_strContactDetails Contact details.
     * @param a_strHashAlgorithm Hash Algorithm.
     * @throws Exception Any exception
     */
    private void populateDictionaries(String a_strSignerName, String a_strReason, String a_strLocation, Calendar a_objSigningTime, String a_strContactDetails, String a_strHashAlgorithm) throws Exception {

        PdfDictionary obj_dic = new PdfDictionary();

        obj_dic.put(PdfName.FT, PdfName.SIG);
        //PdfName.ADOBE_PPKLITE for pdf signatures
        obj_dic.put(PdfName.FILTER, new PdfName("Adobe.PPKLite"));
        
        // A signature type other than PDF_SIG or PADES_SIG leaves the dictionary without a
        // SubFilter.
        if (m_strSignatureType.equals(PDF_SIG)) {
            if(m_strSignatureMode.equalsIgnoreCase(SIGNATURE_MODE_ENVELOPING)) {
                obj_dic.put(PdfName.SUBFILTER, new PdfName("adbe.pkcs7.sha1"));  //PdfName.ADBE_PKCS7_SHA1 for pdf signatures
                // Enveloping mode always digests with SHA1, whatever setHashAlgorithm stored, so
                // that the digest matches the adbe.pkcs7.sha1 subfilter. The configured algorithm
                // is only read here, so in the other modes it has no effect.
                a_strHashAlgorithm = "SHA1";
            } else {
                //adbe.pkcs7.detached signature mode is for detached signature
                obj_dic.put(PdfName.SUBFILTER, new PdfName("adbe.pkcs7.detached"));
            }
        } else if (m_strSignatureType.equals(PADES_SIG)) {
            obj_dic.put(PdfName.SUBFILTER, new PdfName("ETSI.CAdES.detached"));
        }
        

        // Blank or whitespace-only strings are left out of the dictionary, not written as empty
        // entries.
        if (a_strSignerName != null && a_strSignerName.trim().length() > 0) {
            obj_dic.put(PdfName.NAME, new PdfString(a_strSignerName, m_strEncoding));
        }
        if (a_strReason != null && a_strReason.trim().length() > 0) {
            obj_dic.put(PdfName.REASON, new PdfString(a_strReason, m_strEncoding));
        }
        if (a_strLocation != null && a_strLocation.trim().length() > 0) {
            obj_dic.put(PdfName.LOCATION, new PdfString(a_strLocation, m_strEncoding));
        }

        if (a_objSigningTime != null) {
            obj_dic.put(PdfName.M, new PdfDate(a_objSigningTime));
        }

        if (a_strContactDetails != null && a_strContactDetails.trim().length() > 0) {
            obj_dic.put(PdfName.CONTACTINFO, new PdfString(a_strContactDetails, m_strEncoding));
        }

        m_objSigApp.setCryptoDictionary(obj_dic);

        //HashMap to provide the reserved content size (m_iContentSize * 2 + 2)
        //  one byte instance is used for 2 hexadecimal characters (hence *2), and two extra bytes for the enclosing "<" and ">" that stand for hexadecimal string.
        HashMap exc = new HashMap();
        exc.put(PdfName.CONTENTS,
                new Integer(m_iContentSize * 2 + 2));
        // preClose fixes the byte layout: with the default 8192 bytes the Contents placeholder is
        // 8192 * 2 + 2 = 16386 characters, and every byte outside it becomes the signed byte
        // range. Nothing in the dictionary may change after this point, or the hash no longer
        // matches the file.
        m_objSigApp.preClose(exc);

        //InputStream instance of the signature field
        InputStream inp = m_objSigApp.getRangeStream();

        // enveloping PDF signatures get the hash of the byte range, the other modes get the byte range data itself
        if (m_strSignatureType.equalsIgnoreCase(PDF_SIG)) {
            if(m_strSignatureMode.equalsIgnoreCase(SIGNATURE_MODE_ENVELOPING)) {
                MessageDigest messageDigest = MessageDigest.getInstance(a_strHashAlgorithm);
                byte buf[] = new byte[8192];
                int n;
                while ((n = inp.read(buf)) > 0) {
                    messageDigest.update(buf, 0, n);
                }
                m_byteArrHash = messageDigest.digest();
            }else {
                m_byteArrHash = ASC_Util.readStream(inp);
            }
        }else {
            m_byteArrHash = ASC_Util.readStream(inp);
        }
    }

    /**
     * It is to increase the value of content size for signature field.
     * This situation may arise when the default content size is not sufficient to accommodate the signature data in it because of longer chains.
     * @param a_iContentSize Content size.
     */
    public void setContentSize(int a_iContentSize) {
        // Adds to the current size instead of replacing it: two calls with 4096 give 8192 + 4096 +
        // 4096 = 16384. The total must be set before getHash and left unchanged until
        // embedSignature.
        m_iContentSize += a_iContentSize;
    }

    /**
     * @return Content size reserved for the signature.
     */
    public int getContentSize() {
        return m_iContentSize;
    }

    /**
     * This method returns the final signed PDF document.
     * @return signed pdf document.
     */
    public byte[] getSignedDocument() {
        // Null until getHash or one of the embed methods has created the output buffer. After
        // getHash alone it holds an unfinished document; it is complete only after embedSignature.
        return m_objBaos.toByteArray();
    }

    /**
     * Sets the path of font repository from where font will be taked to generate signature appearence.
     * @param a_strFontRepository External Font repository.
     */
    public void setFontRepository(String a_strFontRepository) {
        // Null or empty input is ignored here and in the setters below, so a value cannot be
        // cleared once set.
        if (a_strFontRepository != null && !a_strFontRepository.equalsIgnoreCase("")) {
            m_strFontRepository = a_strFontRepository;
        }
    }

    /**
     * Sets the sigjint reason.
     * @param a_strSigningReason Signing Resason.
     */
    public void setSigningReason(String a_strSigningReason) {
        if (a_strSigningReason != null && !a_strSigningReason.equalsIgnoreCase("")) {
            m_strSigningReason = a_strSigningReason;
        }
    }

    /**
     * Sets signing location.
     * @param a_strSigningLocation Signing location.
     */
    public void setSigningLocation(String a_strSigningLocation) {
        if (a_strSigningLocation != null && !a_strSigningLocation.equalsIgnoreCase("")) {
            m_strSigningLocation = a_strSigningLocation;
        }
    }

    /**
     * Sets Contact Details.
     * @param a_strContactInfo Contact Details.
     */
    public void setContactInfo(String a_strContactInfo) {
        if (a_strContactInfo != null && !a_strContactInfo.equalsIgnoreCase("")) {
            m_strContactInfo = a_strContactInfo;
        }
    }

    /**
    * Sets logo as signature appearence item.
     * @param a_strCompanyLogo Company logo.
     */
    public void setCompanyLogo(String a_strCompanyLogo) {
        if (a_strCompanyLogo != null && !a_strCompanyLogo.equalsIgnoreCase("")) {
            m_strCompanyLogo = a_strCompanyLogo;
        }
    }
    
    /**
    * Sets hand signature as signature appearence item.
     * @param a_strHandSignature Hand signature.
     */
    public void setHandSignature(String a_strHandSignature) {
        if (a_strHandSignature != null && !a_strHandSignature.equalsIgnoreCase("")) {
            m_strHandSignature = a_strHandSignature;
        }
    }

    /**
     * Sets logo as signature appearence item.
     * @param a_byteArrCompanyLogo Company logo.
     */
    public void setCompanyLogo(byte[] a_byteArrCompanyLogo) {
        if (a_byteArrCompanyLogo != null && a_byteArrCompanyLogo.length > 0) {
            // Stored as Base64 text in the same field as the string overload, so the last call of
            // either form wins.
            setCompanyLogo(Base64.getEncoder().encodeToString(a_byteArrCompanyLogo));
        }
    }

    /**
     * Sets hand signature as signature appearence item.
     * @param a_byteArrHandSignature Hand signature.
     */
    public void setHandSignature(byte[] a_byteArrHandSignature) {
        if (a_byteArrHandSignature != null && a_byteArrHandSignature.length > 0) {
            setHandSignature(Base64.getEncoder().encodeToString(a_byteArrHandSignature));
        }
    }

    /**
     * Sets the Hash algorithium.
     * @param a_strHashAlgorithm Hash algorithm.
     */
    public void setHashAlgorithm(String a_strHashAlgorithm) {
        if (a_strHashAlgorithm != null && !a_strHashAlgorithm.equalsIgnoreCase("")) {
            m_strHashAlgorithm = a_strHashAlgorithm;
        }
    }

    /**
     * Sets Signature Name.
     * @param a_strSignerName Signature Name
     */
    public void setSignedBy(String a_strSignerName) {
        if (a_strSignerName != null && !a_strSignerName.equalsIgnoreCase("")) {
            m_strSignerName = a_strSignerName;
        }
    }

    /**
     * Sets Signature Certificate.
     * @param a_signerCert Signature Certificate
     */
    public void setSignerCertificate(X509Certificate a_signerCert) {
        if (a_signerCert != null) {
            m_signerCert = a_signerCert;
        }
    }

    /**
     * Sets Signature Appearance.
     * @param a_objPdfSignatureAppearance Signature Appearance.
     */
    public void setSignatureAppearance(ASC_PdfSignatureAppearance a_objPdfSignatureAppearance) {
        if (a_objPdfSignatureAppearance != null) {
            m_objPdfSignatureAppearance = a_objPdfSignatureAppearance;
        }
    }

    /**
     * Sets signature field name.
     * @param a_strFieldName Signature field name.
     */
    public void setSignatureFieldName(String a_strFieldName) {
        if (a_strFieldName != null && !a_strFieldName.equalsIgnoreCase("")) {
            m_strFieldName = a_strFieldName;
        }
    }

    /**
     * Sets area for sigature field.
     * @param a_iSigningArea Area for pdf signature field.
     */
    public void setSigningArea(int a_iSigningArea) {
        if (a_iSigningArea != 0) {
            m_iSigningArea = a_iSigningArea;
        }
    }

    /**
     * Sets the page number for signature.
     * @param a_iSigningPage Page number for signature.
     */
    public void setSigningPage(int a_iSigningPage) {
        if (a_iSigningPage != 0) {
            m_iSigningPage = a_iSigningPage;
        }
    }

    /**
     * Sets Signing Date.
     * @param a_objSigningDate Signing Date.
     */
    public void setSigningTime(Calendar a_objSigningDate) {
        m_calSigningTime = a_objSigningDate;
    }

    /**
     * Sets the visible attribute adjustment passed to the signature appearance designer.
     * @param a_iVisibleAttributeAdjustment Visible attribute adjustment.
     */
    public void setVisibleAttributeAdjustment(int a_iVisibleAttributeAdjustment) {
        m_iVisibleAttributeAdjustment = a_iVisibleAttributeAdjustment;
    }
    
    /**
     * Sets the signature mode like Detached PDF signature or Enveloped PDF signature 
     * @param a_strSignatureMode Signature Mode
     */
    public void setSignatureMode(String a_strSignatureMode) {
        // Compared case-insensitively with ENVELOPING; any other value, null excepted, selects the
        // detached path.
        m_strSignatureMode = a_strSignatureMode;
    }
    
    /**
     * This method will embed Document Security Store in PDF Document.
     * @param a_byteArrDoc PDF Document.
     * @param a_objSecurityStore ASC_DocumentSecurityStore object.
     * @throws Exception
     */
    public void embedSecurityStore(byte[] a_byteArrDoc, ASC_DocumentSecurityStore a_objSecurityStore) throws Exception {
        // With no validation entries nothing happens: m_objBaos and m_objPdfParser keep their
        // previous values, so getSignedDocument still returns the earlier result.
        if (a_objSecurityStore.getSignaturesValidationInfo().size() > 0) {
            m_objPdfParser = new ASC_PdfParser(a_byteArrDoc);        
            m_objBaos = new ByteArrayOutputStream();
            // Append mode keeps the existing signatures' byte ranges intact while the security
            // store is added as a new revision.
            m_objStamper = new PdfStamper(m_objPdfParser.getReader(), m_objBaos, '\0', true); // appending=true
            PdfDocumentSecurityStore obj_pdfDocSecStore = new PdfDocumentSecurityStore();
            
            for (int i = 0; i < a_objSecurityStore.getSignaturesValidationInfo().size(); i++) {
                int[] i_certs = null;
                int[] i_crls = null;
                int[] i_ocsps = null;
                
                ASC_SignatureValidationInformation obj_sigValidInfo = a_objSecurityStore.getSignaturesValidationInfo().get(i);
                List<byte[]> list_certificates = obj_sigValidInfo.getCerts();
                if (list_certificates != null && list_certificates.size() > 0) {
                    i_certs = new int[list_certificates.size()];
                    for (int j = 0; j < list_certificates.size(); j++) {
                        i_certs[j] = obj_pdfDocSecStore.registerCertificate(list_certificates.get(j));
                    }
                }
                
                List<byte[]> list_crls = obj_sigValidInfo.getCrls();
                if (list_crls != null && list_crls.size() > 0) {
                    i_crls = new int[list_crls.size()];
                    for (int k = 0; k < list_crls.size(); k++) {
                        i_crls[k] = obj_pdfDocSecStore.registerCrl(list_crls.get(k));
                    }
                }
                
                List<byte[]> list_ocspResponses = obj_sigValidInfo.getOcspResponses();
                if (list_ocspResponses != null && list_ocspResponses.size() > 0) {
                    i_ocsps = new int[list_ocspResponses.size()];
                    for (int l = 0; l < list_ocspResponses.size(); l++) {
                        i_ocsps[l] = obj_pdfDocSecStore.registerOcspResp(list_ocspResponses.get(l));
                    }
                }
                // An index array stays null when its list is null or empty. Each index refers to
                // the item registered in the shared store, so one store can serve every signature
                // in the loop.
                obj_pdfDocSecStore.registerSignature(obj_sigValidInfo.getSignature(), i_certs, i_ocsps, i_crls);
            }
            
            PdfDocumentSecurityStore.addDocumentSecurityStore(m_objStamper, obj_pdfDocSecStore);
            m_objStamper.close();
        }
    }
    
     /**
     * This method will be used to generate the byte range data to be time stamped for a document timestamp.
     * @param a_byteArrDoc pdf document
     * @return byte range data to be time stamped
     * @throws Exception
     */
    public byte[] getDocumentTimeStampData(byte[] a_byteArrDoc) throws Exception {
        m_objPdfParser = new ASC_PdfParser(a_byteArrDoc);
        
        m_objBaos = new ByteArrayOutputStream();
        m_objStamper = PdfStamper.createSignature(m_objPdfParser.getReader(), m_objBaos, '\0', null, true);  // creates the stamper        
        m_objSigApp = m_objStamper.getSignatureAppearance();  //get the signature appearence for pdf
        
        // A document timestamp uses the ETSI.RFC3161 subfilter with type DocTimeStamp, so the
        // returned byte range is what the timestamp authority stamps.
        PdfSignature obj_timeStampSignature = new PdfSignature(PdfName.ADOBE_PPKLITE, new PdfName("ETSI.RFC3161"));
        obj_timeStampSignature.put(PdfName.V, new PdfNumber(0));
        obj_timeStampSignature.put(PdfName.TYPE, new PdfName("DocTimeStamp"));
        obj_timeStampSignature.put(PdfName.M, new PdfDate(Calendar.getInstance()));
        m_objSigApp.setCryptoDictionary(obj_timeStampSignature);
        
        // Fixed at 8192 regardless of setContentSize. embedDocumentTimeStamp pads to the same
        // 8192, and the two values must stay equal.
        int i_csize = 8192;
        HashMap obj_hmExc = new HashMap();
        obj_hmExc.put(PdfName.CONTENTS, new Integer(i_csize * 2 + 2));
        m_objSigApp.preClose(obj_hmExc);
        InputStream obj_is = m_objSigApp.getRangeStream();
        
        return ASC_Util.readStream(obj_is);
    }
    
    /**
     * This method will embed document time stamp token in the pdf document.
     * @param a_byteArrDoc Pdf document.
     * @param a_byteArrTimeStampToken Time stamp token in byte array.
     * @throws Exception
     */
    public void embedDocumentTimeStamp(byte[] a_byteArrDoc, byte[] a_byteArrTimeStampToken) throws Exception {
        m_objPdfParser = new ASC_PdfParser(a_byteArrDoc);
        // reserved content size
        int i_csize = 8192;

        byte[] byte_arrOutc = new byte[i_csize];     
       
        /*
         * for creating pdf signature to copy time stamp token to the content byte array
         * and close PdfSigner to finalize it
         */
        PdfDictionary obj_pdfDic = new PdfDictionary();  //dictonary of PDF signature
        // A token longer than 8192 bytes makes arraycopy throw IndexOutOfBoundsException. The
        // passed document only rebuilds m_objPdfParser; the output is written through the
        // m_objSigApp created by getDocumentTimeStampData, which must have run first on this
        // instance.
        System.arraycopy(a_byteArrTimeStampToken, 0, byte_arrOutc, 0, a_byteArrTimeStampToken.length);        
        obj_pdfDic.put(PdfName.CONTENTS, new PdfString(byte_arrOutc).setHexWriting(true));
        m_objSigApp.close(obj_pdfDic);
    }
    
    /**
     * It will be used to specify document level permissions for the pdf document.
     * The document is encrypted with the owner password and the given permissions when it is signed.
     * @param a_strOwnerPassword the owner password.
     * @param a_strDocumentLevelPermissions user defined document level permissions.
     * @throws Exception Any exception
     */
    public void setPdfDocumentLevelPermission(String a_strOwnerPassword, String[] a_strDocumentLevelPermissions) throws Exception {
        // Encryption is switched on even when no permission names are given; the permission mask
        // then stays 0 unless set by an earlier call.
        m_bEncryption = true;
        m_strOnwerPasswordForDLP = a_strOwnerPassword;
        
        if (a_strDocumentLevelPermissions != null && a_strDocumentLevelPermissions.length > 0) {
            for (int i = 0; i < a_strDocumentLevelPermissions.length; i++) {
                String str_dlp = a_strDocumentLevelPermissions[i];
                
                if (str_dlp.equalsIgnoreCase("ASSEMBLY")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_ASSEMBLY;
                }
                if (str_dlp.equalsIgnoreCase("COPY")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_COPY;
                }
                if (str_dlp.equalsIgnoreCase("DEGRADED_PRINTING")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_DEGRADED_PRINTING;
                }
                if (str_dlp.equalsIgnoreCase("FILL_IN")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_FILL_IN;
                }
                if (str_dlp.equalsIgnoreCase("MODIFY_ANNOTATIONS")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_MODIFY_ANNOTATIONS;
                }
                if (str_dlp.equalsIgnoreCase("MODIFY_CONTENTS")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_MODIFY_CONTENTS;
                }
                if (str_dlp.equalsIgnoreCase("PRINTING")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_PRINTING;
                }
                if (str_dlp.equalsIgnoreCase("SCREENREADERS")) {
                    m_iDocumentLevelPermission |= PdfWriter.ALLOW_SCREENREADERS;
                }
                // READ_ONLY clears only the flags gathered so far; entries after it in the array
                // still add theirs. For example {"PRINTING", "READ_ONLY", "COPY"} ends with only
                // ALLOW_COPY. Flags also accumulate across repeated calls, because the field is
                // never reset.
                if (str_dlp.equalsIgnoreCase("READ_ONLY")) {
                    m_iDocumentLevelPermission = 0;
                }
            }
        }
    }
}
