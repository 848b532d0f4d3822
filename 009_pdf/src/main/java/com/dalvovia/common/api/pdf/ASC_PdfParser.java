/*
 * Loads one PDF into memory and answers questions about it through a com.lowagie PdfReader: page
 * sizes and rotation, blank and signed signature fields, the Document Security Store, document
 * timestamps, embedded fonts and embedded file attachments. Both constructors parse the bytes once
 * and build the reader, its AcroFields and an ASC_InteractiveFieldManager, which every later query
 * shares. Most result getters compute lazily on their first call, store the result in a field and
 * return that same object afterwards. getFilledSignatureFields calls getDocumentSecurityStore
 * first and hands the one store to every field it builds. getAttachments works on a second reader
 * over the original bytes and writes a rewritten copy that getUpdatedDocument returns afterwards.
 */
package com.dalvovia.common.api.pdf;

import com.dalvovia.common.api.pdf.form.ASC_InteractiveFieldManager;
import com.dalvovia.common.api.pdf.util.ASC_Util;
import com.dalvovia.common.api.pdf.vo.ASC_DocumentSecurityStore;
import com.dalvovia.common.api.pdf.vo.ASC_EmptySignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_FileAttachment;
import com.dalvovia.common.api.pdf.vo.ASC_FilledSignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureInfo;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureValidationInformation;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Description: PDF Parser, used to parse a given PDF document to get different
 * things. i.e. to get list of empty and signed signature fields.
 */
public class ASC_PdfParser {

    /**
     * Built once by the constructor over the input bytes; every page, signature, DSS and font
     * query reads through this one instance.
     */
    private PdfReader m_objPdfReader;
    /**
     * Public and created in the constructor after the AcroFields, since it is given both the
     * reader and those fields.
     */
    public ASC_InteractiveFieldManager m_objInteractiveFieldManager = null;
    /**
     * AcroFields taken from the reader at construction; getFieldsFonts returns at once when it is
     * null, while the signature methods fetch AcroFields from the reader again.
     */
    private AcroFields m_objAcroFields = null;
    /**
     * Cache for getEmbeddedFonts, null until its first call; keys are font object numbers, values
     * are PostScript font names with any text up to the first "+" dropped.
     */
    private Hashtable m_htEmbeddedFonts;
    /**
     * Cache for getEmptySignatureFields; an empty array, not null, once computed for a document
     * with no blank signature fields.
     */
    private ASC_EmptySignatureFieldVO[] m_objEmtpySignatureFields;
    /**
     * Cache for getFilledSignatureFields, assigned on the first call and returned on every later
     * one.
     */
    private ASC_FilledSignatureFieldVO[] m_objFilledSignatureFields;
    /**
     * Cache for getAttachments; it stays null when the catalog has no Names or EmbeddedFiles
     * entry, so each call then parses again.
     */
    private List<ASC_FileAttachment> m_listAttachments;
    /**
     * Bytes written by the stamper pass in getAttachments; null until that method has run.
     */
    private byte[] m_byteArrUpdatedDoc;
    /**
     * Kept so getAttachments can open its own reader and alter that one without touching
     * m_objPdfReader.
     */
    private byte[] m_byteArrInputDoc;
    /**
     * Cache for getDocumentSecurityStore; stays null when the catalog has no DSS dictionary, so
     * the lookup repeats on each call.
     */
    private ASC_DocumentSecurityStore m_objDocSecurityStore;
    /**
     * Cache for getDocumentTimeStamps, holding only document timestamp entries in sorted order.
     */
    private ArrayList<ASC_SignatureInfo> m_listDocTimeStampsSigInfo;

    /**
     *
     * @param a_byteArrDoc
     * @throws Exception
     */
    public ASC_PdfParser(byte a_byteArrDoc[]) throws Exception {
        // The array is stored as passed in; getAttachments later opens a second reader over this
        // same array.
        m_byteArrInputDoc = a_byteArrDoc;
        // The whole document is parsed here, so unreadable or non-PDF input makes the constructor
        // throw and no parser exists.
        m_objPdfReader = new PdfReader(m_byteArrInputDoc);
        m_objAcroFields = m_objPdfReader.getAcroFields();
        //create interactive field manager
        m_objInteractiveFieldManager = new ASC_InteractiveFieldManager(m_objPdfReader, m_objAcroFields);
    }

    /**
     *
     * @param a_is
     * @throws Exception
     */
    public ASC_PdfParser(InputStream a_is) throws Exception {
        // The stream is read fully into memory first, after which this constructor does exactly
        // what the byte-array constructor does.
        m_byteArrInputDoc = ASC_Util.readStream(a_is);
        m_objPdfReader = new PdfReader(m_byteArrInputDoc);
        m_objAcroFields = m_objPdfReader.getAcroFields();
        //create interactive field manager
        m_objInteractiveFieldManager = new ASC_InteractiveFieldManager(m_objPdfReader, m_objAcroFields);
    }

    /**
     * When you want full control over the document, use this method to get
     * Reader object.
     *
     * @return
     */
    public PdfReader getReader() {

        // This is the same reader the parser uses, so changes made through it are seen by later
        // queries, while results already cached are not recomputed.
        return m_objPdfReader;
    }

    /**
     * Return certification level for PDF document.
     *
     * @return
     */
    public int getCertifyPermission() {
        // The level is read from the reader for the document as a whole, unlike
        // getCertificationLevel below, which reads one signature dictionary.
        return m_objPdfReader.getCertificationLevel();
    }

    /**
     * Get number of pages in the PDF document.
     *
     * @return
     */
    public int getNumberOfPages() {
        return m_objPdfReader.getNumberOfPages();
    }

    /**
     * Return number of Digital Signatures in PDF document
     *
     * @return get number of signature fields in the PDF.
     */
    public int getTotalRevisions() {
        // A fresh AcroFields lookup from the reader supplies the count, which counts revisions
        // tied to signatures rather than pages or fields.
        return m_objPdfReader.getAcroFields().getTotalRevisions();
    }

    /**
     * Get page rotation of given page number.
     *
     * @param a_iPageNum
     * @return
     */
    public int getPageRotation(int a_iPageNum) {
        // The rotation is returned in degrees exactly as the reader reports it for that page
        // number.
        return m_objPdfReader.getPageRotation(a_iPageNum);
    }

    /**
     * Get size of PDF page
     *
     * @param a_objPDFDic
     * @return
     */
    private Rectangle getPageSize(PdfDictionary a_objPDFDic) {
        // Resolves a size from a page dictionary instead of a page number, using the reader's own
        // overload.
        return m_objPdfReader.getPageSize(a_objPDFDic);
    }

    /**
     * Return page size by taking in account rotation if it is present.
     *
     * @param a_iPageNum
     * @return
     */
    public Rectangle getPageSize(int a_iPageNum) {
        // The unrotated page box is the starting point; rotation is applied below in 90 degree
        // steps.
        Rectangle obj_rect = m_objPdfReader.getPageSize(a_iPageNum);
        int i_rotation = m_objPdfReader.getPageRotation(a_iPageNum);
        // Each step turns the rectangle by 90 degrees, swapping width and height; for a 612 by 792
        // page with rotation 270 the loop runs three times and ends at 792 by 612.
        while (i_rotation > 0) {
            obj_rect = obj_rect.rotate();
            i_rotation -= 90;
        }
        // normalize orders the corners so the lower-left corner really is lower-left after the
        // rotations.
        obj_rect.normalize();
        return obj_rect;
    }

    /**
     * Return page size with rotation as reported by the reader.
     *
     * @param a_iPageNum
     * @return
     */
    public Rectangle getPageSizeWithRotation(int a_iPageNum) {

        // The reader applies the page's rotation itself here, unlike getPageSize(int), which
        // rotates and normalizes step by step.
        return m_objPdfReader.getPageSizeWithRotation(a_iPageNum);
    }

    /**
     * Return true if the PDF document is encrypted, false if it is not.
     *
     * @return
     */
    public boolean isPdfDocumentEncrypted() {
        // Reflects what the reader found while parsing; the reader already opened the document in
        // the constructor either way.
        return m_objPdfReader.isEncrypted();
    }

    /**
     * Check if page rotation is for landscape or not.
     *
     * @param a_iPageNo
     * @return
     */
    public boolean isPageLandscape(int a_iPageNo) {
        // The answer depends on rotation alone: a page whose box is wider than tall but has
        // rotation 0 returns false, and one with rotation 90 or 270 returns true.
        int i_rotation = m_objPdfReader.getPageRotation(a_iPageNo);
        if ((i_rotation == 90) || (i_rotation == 270)) {
            return true;
        }
        return false;
    }

    /**
     * check if specified page exists in pdf
     *
     * @param a_iPageNumber
     * @return
     */
    public boolean isPageExist(int a_iPageNumber) {
        // Only the upper bound is compared with the page count; for a 3-page document, 4 gives
        // false, while 0 or a negative number gives true.
        boolean b_pageExist = true;
        int i_pagesInPDF = getNumberOfPages();
        if (a_iPageNumber > i_pagesInPDF) {
            b_pageExist = false;
        }
        return b_pageExist;
    }

    /**
     * Return all empty signature fields, if you need page dimension, please use
     * PDFReader.getPageSize(int) method to get page height and width. Point of
     * origin which is located at bottom left will be transferred to top left
     * that will be used by Java and other search engines for document.
     *
     * @return Empty Signature Fields of PDF
     */
    public ASC_EmptySignatureFieldVO[] getEmptySignatureFields() {
        // Computed once; later calls return the same array, including any changes callers made to
        // its elements.
        if (m_objEmtpySignatureFields == null) {
            AcroFields obj_acroFields = m_objPdfReader.getAcroFields();
            // getBlankSignatureNames yields signature fields that carry no signature value yet.
            ArrayList obj_emptySigNamesLst = obj_acroFields
                    .getBlankSignatureNames();
            // Sized to the number of blank fields, so a document without any gets a zero-length
            // array.
            m_objEmtpySignatureFields = new ASC_EmptySignatureFieldVO[obj_emptySigNamesLst
                    .size()];
            for (int i = 0; i < obj_emptySigNamesLst.size(); i++) {
                m_objEmtpySignatureFields[i] = new ASC_EmptySignatureFieldVO();
                m_objEmtpySignatureFields[i].setName(obj_emptySigNamesLst.get(i)
                        .toString());
                // Positions come in groups of five floats (page, llx, lly, urx, ury) per widget;
                // only the first widget's group is read here, so a field shown on several pages
                // reports its first placement.
                float[] f_position = obj_acroFields.getFieldPositions(obj_emptySigNamesLst.get(i)
                        .toString());
                Rectangle rect = new Rectangle(f_position[1], f_position[2],
                        f_position[3], f_position[4]);
                // The crop box is preferred because it is the visible area; when the page has none
                // the page size from the reader is used instead.
                Rectangle pageSize = m_objPdfReader.getBoxSize((int) f_position[0], "crop");
                if (pageSize == null) {
                    pageSize = m_objPdfReader.getPageSize((int) f_position[0]);
                }

                // The page box is turned as in getPageSize(int), so the conversion works with the
                // page as it is displayed.
                int rotation = m_objPdfReader.getPageRotation((int) f_position[0]);
                while (rotation > 0) {
                    pageSize = pageSize.rotate();
                    rotation -= 90;
                }
                pageSize.normalize();
                // The field rectangle and the rotated page box go to ASC_Util.pdfRectToScreenRect,
                // and its java.awt.Rectangle supplies the X, Y, width and height stored below.
                java.awt.Rectangle obj_screenRect = ASC_Util.pdfRectToScreenRect(rect,
                        pageSize);
                // The page number is held as a float in the position array and is truncated to an
                // int here.
                m_objEmtpySignatureFields[i].setPageNo((int) f_position[0]);
                m_objEmtpySignatureFields[i].setX((float) obj_screenRect.getX());
                m_objEmtpySignatureFields[i].setY((float) obj_screenRect.getY());
                m_objEmtpySignatureFields[i].setWidth((float) obj_screenRect.getWidth());
                m_objEmtpySignatureFields[i].setHeight((float) obj_screenRect.getHeight());
            }
        }
        return m_objEmtpySignatureFields;
    }

    /**
     * Return every signed signature fields. if you need page dimension, please
     * use PDFReader.getPageSize(int) method to get page height and width. Point
     * of origin which is located at bottom left will be transferred to top left
     * that will be used by Java and other search engines for document.
     *
     * @return
     * @throws Exception
     */
    public ASC_FilledSignatureFieldVO[] getFilledSignatureFields() throws Exception {
        // Computed once; later calls return the same array.
        if (m_objFilledSignatureFields == null) {
            // The store is loaded before the loop so the same ASC_DocumentSecurityStore object is
            // attached to every filled field built below.
            ASC_DocumentSecurityStore obj_docSecStore = getDocumentSecurityStore();
            AcroFields obj_acroFields = m_objPdfReader.getAcroFields();
            // getSignatureNames returns the fields that do hold a signature value, in the order
            // AcroFields gives them.
            ArrayList obj_Names = obj_acroFields.getSignatureNames();
            m_objFilledSignatureFields = new ASC_FilledSignatureFieldVO[obj_Names.size()];

            for (int i = 0; i < obj_Names.size(); i++) {
                String str_FieldName = (String) obj_Names.get(i);
                float[] ft_FieldPosition = obj_acroFields.getFieldPositions(str_FieldName);
                // verifySignature parses the signature's PKCS#7 data; reason, location, signing
                // time, signer name and algorithms below all come from this object.
                PdfPKCS7 obj_pkcs7 = obj_acroFields.verifySignature(str_FieldName);

                PdfDictionary obj_pdfSigDic = obj_acroFields.getSignatureDictionary(str_FieldName);

                // The first certificate in the PKCS#7 set is taken as the signer's; if the set is
                // missing or empty the exception is swallowed, cert stays null and the signer and
                // certificate setters below are skipped.
                X509Certificate cert = null;
                try {
                    cert = (X509Certificate) obj_pkcs7.getCertificates()[0];
                } catch (Exception ex) {
                }

                m_objFilledSignatureFields[i] = new ASC_FilledSignatureFieldVO();

                m_objFilledSignatureFields[i].setDocumentSecurityStore(obj_docSecStore);
                // A Type of /DocTimeStamp marks a document timestamp rather than a signature by a
                // person; any other or missing Type leaves the flag at its default.
                PdfObject obj_pdfObject = obj_pdfSigDic.get(PdfName.TYPE);
                if (obj_pdfObject != null && obj_pdfObject.toString().equalsIgnoreCase("/DocTimeStamp")) {
                    m_objFilledSignatureFields[i].setDocumentTimeStamp(true);
                }

                // Records whether this signature's byte range covers the entire file, which is
                // false for signatures followed by later incremental updates.
                m_objFilledSignatureFields[i].setSignatureCoversWholeDocument(obj_acroFields.signatureCoversWholeDocument(str_FieldName));


                m_objFilledSignatureFields[i].setName(str_FieldName);
                // Fields without a position keep the value object's default page number and
                // geometry.
                if (ft_FieldPosition != null && ft_FieldPosition.length > 0) {
                    m_objFilledSignatureFields[i].setPageNo((int) ft_FieldPosition[0]);
                    Rectangle rect = new Rectangle(ft_FieldPosition[1], ft_FieldPosition[2],
                            ft_FieldPosition[3], ft_FieldPosition[4]);
                    // As for blank fields, the crop box is preferred and the page size is the
                    // fallback.
                    Rectangle pageSize = m_objPdfReader.getBoxSize((int) ft_FieldPosition[0],
                            "crop");
                    if (pageSize == null) {
                        pageSize = m_objPdfReader.getPageSize((int) ft_FieldPosition[0]);
                    }
                    // The page box is turned once per 90 degrees of rotation before the
                    // conversion.
                    int rotation = m_objPdfReader.getPageRotation((int) ft_FieldPosition[0]);
                    while (rotation > 0) {
                        pageSize = pageSize.rotate();
                        rotation -= 90;
                    }
                    // Here the field rectangle is normalized, whereas the blank-field path
                    // normalizes the page box.
                    rect.normalize();
                    java.awt.Rectangle obj_screenRect = ASC_Util.pdfRectToScreenRect(rect,
                            pageSize);
                    m_objFilledSignatureFields[i].setPageNo((int) ft_FieldPosition[0]);
                    m_objFilledSignatureFields[i].setX((float) obj_screenRect.getX());
                    m_objFilledSignatureFields[i].setY((float) obj_screenRect.getY());
                    m_objFilledSignatureFields[i].setWidth((float) obj_screenRect.getWidth());
                    m_objFilledSignatureFields[i].setHeight((float) obj_screenRect.getHeight());
                }
                if (cert != null) {
                    m_objFilledSignatureFields[i].setSigner(cert.getSubjectDN().toString());
                    m_objFilledSignatureFields[i].setSigningCertificate(cert);
                    m_objFilledSignatureFields[i].setCertificateChain((X509Certificate[]) obj_pkcs7.getCertificates());
                }
                m_objFilledSignatureFields[i].setDictionary(obj_pdfSigDic);
                // The filter is stored as PdfName text, which keeps the leading slash, for example
                // "/Adobe.PPKLite".
                m_objFilledSignatureFields[i].setFilter(obj_pdfSigDic.get(PdfName.FILTER).toString());

                // The subfilter drops its leading slash: "/adbe.pkcs7.detached" becomes
                // "adbe.pkcs7.detached", so the two values differ in form.
                String str_Filter = obj_pdfSigDic.get(PdfName.SUBFILTER).toString();
                m_objFilledSignatureFields[i].setSubFilter(str_Filter.substring(1, str_Filter.length()));


                m_objFilledSignatureFields[i].setSigningReason(obj_pkcs7.getReason());
                m_objFilledSignatureFields[i].setSigningLocation(obj_pkcs7.getLocation());
                // Contact information is decoded by getContactInformation, giving "" when the
                // dictionary has no ContactInfo entry.
                m_objFilledSignatureFields[i].setContactInfo(getContactInformation(obj_pdfSigDic));
                m_objFilledSignatureFields[i].setSigningTime(obj_pkcs7.getSignDate());
                // The revision number and the revision content are both looked up by field name in
                // AcroFields.
                m_objFilledSignatureFields[i].setRevisionNo(obj_acroFields.getRevision(str_FieldName));
                m_objFilledSignatureFields[i].setRevision(obj_acroFields.extractRevision(str_FieldName));
                // Contents is the signature blob; getOriginalBytes returns the bytes as they were
                // read, before any decryption by the reader.
                PdfString contents = obj_pdfSigDic.getAsString(PdfName.CONTENTS);
                byte[] byteArr_originalBytes = contents.getOriginalBytes();
                m_objFilledSignatureFields[i].setSignature(byteArr_originalBytes);
                // PdfPKCS7 gives the combined digest-and-encryption algorithm name here, while the
                // next line stores the hash algorithm name alone.
                m_objFilledSignatureFields[i].setSignatureAlogrithm(obj_pkcs7.getDigestAlgorithm());
                m_objFilledSignatureFields[i].setHashAlgorithm(obj_pkcs7.getHashAlgorithm());
               
                 m_objFilledSignatureFields[i].setSignerName(obj_pkcs7.getSignName());
               // Read from this signature's own dictionary, so it is 0 for signatures that carry
               // no transform parameters.
               m_objFilledSignatureFields[i].setCertificationLevel(getCertificationLevel(obj_pdfSigDic));

            }
        }

        return m_objFilledSignatureFields;
    }

    /**
     *
     * @param a_objPdfDictionary
     * @return
     */
    private boolean isEmptySignature(PdfDictionary a_objPdfDictionary) {
        // True only when the dictionary is a signature field (FT is /Sig) and has no V value; any
        // other field type, or a dictionary with no FT, gives false.
        if (a_objPdfDictionary.contains(PdfName.FT)) {
            if (a_objPdfDictionary.get(PdfName.FT).toString().equals("/Sig")) {
                if (!a_objPdfDictionary.contains(PdfName.V)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     *
     * @param a_objPdfDictionary
     * @return
     */
    private String getContactInformation(PdfDictionary a_objPdfDictionary) {
        // A missing ContactInfo entry gives an empty string rather than null.
        PdfObject obj_ci = a_objPdfDictionary.get(PdfName.CONTACTINFO);
        if (obj_ci == null) {
            return "";
        }

        // This decode with the platform default charset serves only as a test of whether the raw
        // bytes are plain single-byte text.
        String str_string = new String(obj_ci.getBytes());
        try {
            // When the character count differs from the UTF-8 byte count the bytes are read as
            // UTF-16, otherwise as UTF-8; bytes for "abc" give 3 characters and 3 UTF-8 bytes, so
            // they are read as UTF-8.
            return isUnicodeEncoding(str_string)
                    ? new String(obj_ci.getBytes(), "UTF-16")
                    : new String(obj_ci.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 and UTF-16 are charsets every Java platform must provide, so this branch only
            // prints and then falls through to the empty string.
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Check whether the given string holds characters that need more than one
     * byte in UTF-8.
     *
     * @param a_strUniCode
     * @return
     */
    public boolean isUnicodeEncoding(String a_strUniCode) {
        // Compares the character count with the UTF-8 byte count: "abc" gives 3 and 3 and so
        // false, while "é" gives 1 and 2 and so true.
        try {
            int charLength = a_strUniCode.length();
            int UTF8CharLength = a_strUniCode.getBytes("UTF-8").length;
            return charLength != UTF8CharLength;
        } catch (Exception e) {
            // Any failure, including a null argument, gives false rather than an exception.
            return false;
        }
    }

    /**
     * Get ASC_DocumentSecurityStore for the PDF document.
     *
     * @return
     * @throws Exception
     */
    public ASC_DocumentSecurityStore getDocumentSecurityStore() throws Exception {

        // Built once; the result stays null for a document whose catalog has no DSS dictionary.
        if (m_objDocSecurityStore == null) {
            // getAsDict resolves the DSS entry whether it is stored directly or through a
            // reference.
            PdfDictionary obj_dssDic = this.m_objPdfReader.getCatalog().getAsDict(new PdfName("DSS"));
            if (obj_dssDic != null) {
                m_objDocSecurityStore = new ASC_DocumentSecurityStore();


                // When DSS is an indirect reference the dictionary is fetched again by object
                // number; a direct DSS dictionary is used as it is.
                PdfIndirectReference dssRef = this.m_objPdfReader.getCatalog().getAsIndirectObject(new PdfName("DSS"));
                PdfDictionary obj_dssDicValue = null;
                if (dssRef != null) {
                    obj_dssDicValue = (PdfDictionary) this.m_objPdfReader.getPdfObject(dssRef.getNumber());
                } else {
                    obj_dssDicValue = obj_dssDic;
                }

                // The Certs array may be referenced indirectly or stored inline; both forms are
                // handled, and CRLs and OCSPs below follow the same pattern.
                PdfIndirectReference obj_certsDicRef = obj_dssDicValue.getAsIndirectObject(new PdfName("Certs"));
                PdfArray obj_certArr = null;
                if (obj_certsDicRef != null) {
                    obj_certArr = (PdfArray) this.m_objPdfReader.getPdfObject(obj_certsDicRef.getNumber());
                } else {
                    obj_certArr = obj_dssDicValue.getAsArray(new PdfName("Certs"));
                }
                if (obj_certArr != null) {
                    List<byte[]> list_certs = new ArrayList<byte[]>();
                    for (int i = 0; i < obj_certArr.size(); i++) {
                        // Each array entry is expected to be an indirect reference to a stream;
                        // getStreamBytes returns the decoded stream content, so the list keeps the
                        // array's order.
                        PdfIndirectReference obj_certRef = obj_certArr.getAsIndirectObject(i);
                        PRStream obj_certStream = (PRStream) this.m_objPdfReader.getPdfObject(obj_certRef.getNumber());
                        list_certs.add(m_objPdfReader.getStreamBytes(obj_certStream));
                    }
                    m_objDocSecurityStore.setCerts(list_certs);
                }

                // CRLs are gathered exactly as the certificates are, into their own list.
                PdfIndirectReference obj_crlsDicRef = obj_dssDicValue.getAsIndirectObject(new PdfName("CRLs"));
                PdfArray obj_crlArr = null;
                if (obj_crlsDicRef != null) {
                    obj_crlArr = (PdfArray) this.m_objPdfReader.getPdfObject(obj_crlsDicRef.getNumber());
                } else {
                    obj_crlArr = obj_dssDicValue.getAsArray(new PdfName("CRLs"));
                }
                if (obj_crlArr != null) {
                    List<byte[]> list_crls = new ArrayList<byte[]>();
                    for (int i = 0; i < obj_crlArr.size(); i++) {
                        PdfIndirectReference obj_crlRef = obj_crlArr.getAsIndirectObject(i);
                        PRStream obj_crlStream = (PRStream) this.m_objPdfReader.getPdfObject(obj_crlRef.getNumber());
                        list_crls.add(m_objPdfReader.getStreamBytes(obj_crlStream));
                    }
                    m_objDocSecurityStore.setCrls(list_crls);
                }

                // OCSP responses are gathered the same way and stored through setOcspResponses.
                PdfIndirectReference obj_ocspDicRef = obj_dssDicValue.getAsIndirectObject(new PdfName("OCSPs"));
                PdfArray obj_ocspArr = null;
                if (obj_ocspDicRef != null) {
                    obj_ocspArr = (PdfArray) this.m_objPdfReader.getPdfObject(obj_ocspDicRef.getNumber());
                } else {
                    obj_ocspArr = obj_dssDicValue.getAsArray(new PdfName("OCSPs"));
                }
                if (obj_ocspArr != null) {
                    List<byte[]> list_ocspResponses = new ArrayList<byte[]>();
                    for (int i = 0; i < obj_ocspArr.size(); i++) {
                        PdfIndirectReference obj_ocspRef = obj_ocspArr.getAsIndirectObject(i);
                        PRStream obj_ocspStream = (PRStream) this.m_objPdfReader.getPdfObject(obj_ocspRef.getNumber());
                        list_ocspResponses.add(m_objPdfReader.getStreamBytes(obj_ocspStream));
                    }
                    m_objDocSecurityStore.setOcspResponses(list_ocspResponses);
                }
                // VRI may be stored indirectly or directly in the DSS dictionary.
                PdfIndirectReference obj_vriRef = obj_dssDicValue.getAsIndirectObject(new PdfName("VRI"));
                // VRI is processed when it is either an indirect reference or a direct dictionary;
                // otherwise the store keeps only the certs, CRLs and OCSPs above.
                if (obj_vriRef != null || obj_dssDicValue.getAsDict(new PdfName("VRI")) != null) {
                    PdfDictionary obj_vriDic = (obj_vriRef != null) ? (PdfDictionary) this.m_objPdfReader.getPdfObject(obj_vriRef.getNumber())
                            : obj_dssDicValue.getAsDict(new PdfName("VRI"));
                    // An empty VRI dictionary adds no validation entries.
                    if (obj_vriDic != null && obj_vriDic.size() > 0) {
                        Iterator iter_sigs = obj_vriDic.getKeys().iterator();
                        while (iter_sigs.hasNext()) {
                            // Each key names the VRI entry of one signature; one
                            // ASC_SignatureValidationInformation is built per key.
                            PdfName obj_pdfName = (PdfName) iter_sigs.next();
                            PdfIndirectReference obj_sigKeyIdent = obj_vriDic.getAsIndirectObject(obj_pdfName);
                            PdfDictionary obj_vriEntry = null;
                            // A direct value that is not a dictionary is skipped; an indirect one
                            // is fetched by object number.
                            if (obj_sigKeyIdent == null) {
                                obj_vriEntry = obj_vriDic.getAsDict(obj_pdfName);
                                if (obj_vriEntry==null)
                                    continue;
                            } else {
                                obj_vriEntry = (PdfDictionary) this.m_objPdfReader.getPdfObject(obj_sigKeyIdent.getNumber());
                            }
                            ASC_SignatureValidationInformation obj_sigValidInfo = new ASC_SignatureValidationInformation();
                            // The key's PdfName bytes are stored as they are, and PdfName keeps
                            // its leading slash in those bytes.
                            obj_sigValidInfo.setSignature(obj_pdfName.getBytes());
                                                        
                            PdfIndirectReference obj_sigCertIdent = obj_vriEntry.getAsIndirectObject(new PdfName("Cert"));
                            PdfArray obj_certSigArr = null;
                            if (obj_sigCertIdent != null) {
                                obj_certSigArr = (PdfArray) this.m_objPdfReader.getPdfObject(obj_sigCertIdent.getNumber());
                            } else {
                                obj_certSigArr = obj_vriEntry.getAsArray(new PdfName("Cert"));
                            }
                            if (obj_certSigArr != null) {
                                List<byte[]> list_certs = new ArrayList<byte[]>();
                                // The object numbers and the stream bytes are kept in parallel:
                                // index i of the numbers matches entry i of the bytes list.
                                int[] i_certsRef = new int[obj_certSigArr.size()];
                                for (int i = 0; i < obj_certSigArr.size(); i++) {
                                    i_certsRef[i] = obj_certSigArr.getAsIndirectObject(i).getNumber();
                                    PRStream obj_certStream = (PRStream) this.m_objPdfReader.getPdfObject(i_certsRef[i]);
                                    list_certs.add(m_objPdfReader.getStreamBytes(obj_certStream));
                                }
                                obj_sigValidInfo.setCerts(list_certs);
                                obj_sigValidInfo.setCertsRefs(i_certsRef);
                            }
                            // The entry's CRL array is read in the same direct or indirect way as
                            // its Cert array above.
                            PdfIndirectReference obj_sigCrlIdent = obj_vriEntry.getAsIndirectObject(new PdfName("CRL"));
                            PdfArray obj_crlSigArr = null;
                            if (obj_sigCrlIdent != null) {
                                obj_crlSigArr = (PdfArray) this.m_objPdfReader.getPdfObject(obj_sigCrlIdent.getNumber());
                            } else {
                                obj_crlSigArr = obj_vriEntry.getAsArray(new PdfName("CRL"));
                            }
                            if (obj_crlSigArr != null) {
                                List<byte[]> list_crls = new ArrayList<byte[]>();
                                int[] i_crlsRef = new int[obj_crlSigArr.size()];
                                for (int i = 0; i < obj_crlSigArr.size(); i++) {
                                    i_crlsRef[i] = obj_crlSigArr.getAsIndirectObject(i).getNumber();
                                    PRStream obj_crlStream = (PRStream) this.m_objPdfReader.getPdfObject(i_crlsRef[i]);
                                    list_crls.add(m_objPdfReader.getStreamBytes(obj_crlStream));
                                }
                                obj_sigValidInfo.setCrls(list_crls);
                                obj_sigValidInfo.setCrlsRefs(i_crlsRef);
                            }

                            // OCSP responses for this signature follow the same pattern, keeping
                            // object numbers alongside bytes.
                            PdfIndirectReference obj_sigOcspIdent = obj_vriEntry.getAsIndirectObject(new PdfName("OCSP"));
                            PdfArray obj_ocspSigArr = null;
                            if (obj_sigOcspIdent != null) {
                                obj_ocspSigArr = (PdfArray) this.m_objPdfReader.getPdfObject(obj_sigOcspIdent.getNumber());
                            } else {
                                obj_ocspSigArr = obj_vriEntry.getAsArray(new PdfName("OCSP"));
                            }
                            if (obj_ocspSigArr != null) {
                                List<byte[]> list_ocspResponses = new ArrayList<byte[]>();
                                int[] i_ocspsRef = new int[obj_ocspSigArr.size()];
                                for (int i = 0; i < obj_ocspSigArr.size(); i++) {
                                    i_ocspsRef[i] = obj_ocspSigArr.getAsIndirectObject(i).getNumber();
                                    PRStream obj_ocspStream = (PRStream) this.m_objPdfReader.getPdfObject(i_ocspsRef[i]);
                                    list_ocspResponses.add(m_objPdfReader.getStreamBytes(obj_ocspStream));
                                }
                                obj_sigValidInfo.setOcspResponses(list_ocspResponses);
                                obj_sigValidInfo.setOcspResponseRefs(i_ocspsRef);
                            }
                            // TU is stored as its Unicode text, without being parsed into a date.
                            PdfString obj_dateString = obj_vriEntry.getAsString(new PdfName("TU"));
                            if (obj_dateString != null) {
                                obj_sigValidInfo.setDateTime(obj_dateString.toUnicodeString());
                            }
                            // Every processed VRI entry is added to the store, even one that had
                            // none of Cert, CRL, OCSP or TU.
                            m_objDocSecurityStore.addSignaturesValidationInfo(obj_sigValidInfo);
                        }
                    }

                }
            }
        }
        return m_objDocSecurityStore;
    }

    /**
     *
     * @return
     * @throws Exception
     */
    public ArrayList<ASC_SignatureInfo> getDocumentTimeStamps() throws Exception {
        // The list is created before the loop, so a document without document timestamps yields an
        // empty list, not null.
        if (m_listDocTimeStampsSigInfo == null) {
            m_listDocTimeStampsSigInfo = new ArrayList<ASC_SignatureInfo>();
            AcroFields obj_acroFields = m_objPdfReader.getAcroFields();
            ArrayList obj_Names = obj_acroFields.getSignatureNames();
            ASC_SignatureInfo obj_sigInfo = null;
            for (int i = 0; i < obj_Names.size(); i++) {
                obj_sigInfo = new ASC_SignatureInfo();
                String str_fieldName = (String) obj_Names.get(i);
                // Every signed field is visited, but only those whose signature dictionary has
                // Type /DocTimeStamp are kept.
                PdfDictionary obj_pdfSigDic = obj_acroFields.getSignatureDictionary(str_fieldName);
                PdfObject obj_pdfObject = obj_pdfSigDic.get(PdfName.TYPE);
                if (obj_pdfObject != null && obj_pdfObject.toString().equalsIgnoreCase("/DocTimeStamp")) {
                    obj_sigInfo.setFieldName(str_fieldName);
                    // The Contents bytes are taken as the timestamp token's CMS data and also kept
                    // on the info object for getLatestDocumentTimeStamp.
                    obj_sigInfo.setPKCS7(obj_pdfSigDic.get(PdfName.CONTENTS).getBytes());
                    // BouncyCastle parses the CMS structure and then the timestamp token; data
                    // that is not a valid token throws out of this method.
                    CMSSignedData obj_signedData = new CMSSignedData(obj_sigInfo.getPKCS7());
                    TimeStampToken obj_tsToken = new TimeStampToken(obj_signedData);
                    // The signing time is the generation time recorded inside the token, not a
                    // time from the PDF dictionary.
                    obj_sigInfo.setSigningTime(obj_tsToken.getTimeStampInfo().getGenTime());
                    m_listDocTimeStampsSigInfo.add(obj_sigInfo);
                }
            }
            if (m_listDocTimeStampsSigInfo != null) {
                // Sorted by the order ASC_SignatureInfo defines for itself.
                Collections.sort(m_listDocTimeStampsSigInfo);
            }
        }
        return m_listDocTimeStampsSigInfo;
    }

    /**
     * Takes element 0 of the sorted list from getDocumentTimeStamps and returns its raw CMS bytes;
     * null when the document has no document timestamp.
     */
    public byte[] getLatestDocumentTimeStamp() throws Exception {
        byte[] byteArrTimeStampToken = null;
        ArrayList<ASC_SignatureInfo> lst_docTimeStampsSigInfo = getDocumentTimeStamps();
        if (lst_docTimeStampsSigInfo != null && lst_docTimeStampsSigInfo.size() > 0) {
            ASC_SignatureInfo obj_sigInfo = lst_docTimeStampsSigInfo.get(0);
            byteArrTimeStampToken = obj_sigInfo.getPKCS7();
        }
        return byteArrTimeStampToken;
    }

    /**
     * Return all interactive fields such as widget annotations.
     *
     * @return
     */
    public ArrayList[] getInteractiveFieldsAccordingToPageNo() {
        // Delegates to ASC_InteractiveFieldManager, which was built from this parser's reader and
        // AcroFields.
        return m_objInteractiveFieldManager.getInteractiveFields();
    }

    /**
     * Return number of pages containing widget annotations.
     *
     * @return
     */
    public int getNoOfPagesContainningWidgets() {
        // Reads the manager's public counter directly, so the value is whatever state the manager
        // holds at the time of the call.
        return m_objInteractiveFieldManager.m_iNumberofPagesWithWidgets;
    }

    /**
     * Method to Get Fonts used Thorugh the Document
     *
     * @return
     */
    public Hashtable getEmbeddedFonts() {
        // Built once; if an exception is thrown partway, whatever was gathered before it stays
        // cached and is returned on later calls.
        if (m_htEmbeddedFonts == null) {
            m_htEmbeddedFonts = new Hashtable();
            try {
                // Fonts found in form field appearances are collected first, then fonts from page
                // resources are merged in.
                getFieldsFonts(m_htEmbeddedFonts);
                Hashtable docFonts = getDocumentFonts(this.getReader());
                for (Object obj_font : docFonts.keySet()) {
                    Integer i_font = (Integer) obj_font;
                    if (!m_htEmbeddedFonts.contains(i_font)) {
                        // Keys are int object numbers boxed into Integer, matching the keys
                        // getFieldsFonts and addFont use.
                        m_htEmbeddedFonts.put(i_font.intValue(), docFonts.get(i_font));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return m_htEmbeddedFonts;
    }

    /**
     * Reads fonts from each field widget's normal appearance: a Font resource dictionary is read
     * directly, otherwise the XObject resources are searched via getSigFieldFonts.
     */
    private void getFieldsFonts(Hashtable a_htEmbeddedFonts) {
        if (m_objAcroFields == null) {
            return;
        }

        // Each field is handled in its own try block, so a field that fails to parse is printed
        // and the rest still get processed.
        for (Object entry : m_objAcroFields.getFields().keySet()) {
            try {

                AcroFields.Item item = (AcroFields.Item) m_objAcroFields.getFields().get(entry);
                if (item == null) {
                    continue;
                }
                for (int k = 0; k < item.size(); k++) {
                    // getMerged gives the field and widget dictionaries combined for the k-th
                    // widget.
                    PdfDictionary merged = item.getMerged(k);
                    if (merged != null) {
                        PdfDictionary ap = merged.getAsDict(PdfName.AP);
                        if (ap != null) {
                            // Only an indirect N appearance is followed; a field without one adds
                            // no fonts.
                            PdfIndirectReference ir_n = ap.getAsIndirectObject(PdfName.N);
                            if (ir_n != null) {
                                PdfDictionary dic_n = (PdfDictionary) PdfReader.getPdfObject(ir_n);
                                if (dic_n != null) {
                                    PdfDictionary dic_n2_rex = dic_n.getAsDict(PdfName.RESOURCES);
                                    if (dic_n2_rex != null) {
                                        PdfDictionary fontRefDic = dic_n2_rex.getAsDict(PdfName.FONT);
                                        if (fontRefDic == null) {
                                            PdfDictionary xObject = dic_n2_rex.getAsDict(PdfName.XOBJECT);
                                            if (xObject != null) {
                                                getSigFieldFonts(xObject, a_htEmbeddedFonts);
                                            }
                                        } else {
                                            for (Object obj : fontRefDic.getKeys()) {
                                                PdfName f = (PdfName) obj;
                                                PRIndirectReference fontReferance = (PRIndirectReference) fontRefDic.getAsIndirectObject(f);
                                                if (fontReferance == null) {
                                                    continue;
                                                }
                                                PdfDictionary fontDic = (PdfDictionary) PdfReader.getPdfObject(fontReferance);
                                                if (fontDic == null) {
                                                    continue;
                                                }
                                                PdfDictionary fd = (PdfDictionary) PdfReader.getPdfObjectRelease(fontDic.get(PdfName.FONTDESCRIPTOR));
                                                // A font counts as embedded only when its descriptor
                                                // has FontFile, FontFile2 or FontFile3, that is, a
                                                // font program stored in the file.
                                                if (fd != null && (fd.get(PdfName.FONTFILE) != null || fd.get(PdfName.FONTFILE2) != null || fd.get(PdfName.FONTFILE3) != null)) {

                                                    BaseFont bf = BaseFont.createFont(fontReferance);
                                                    if (bf != null && !a_htEmbeddedFonts.contains(fontReferance.getNumber())) {
                                                        // Splitting on "+" drops a subset prefix:
                                                        // "ABCDEF+Helvetica" gives "Helvetica", while a name
                                                        // without "+" is kept whole.
                                                        String[] fname = ASC_Util.split(bf.getPostscriptFontName(), "+");
                                                        if (fname != null && fname.length > 1) {
                                                            // The font's object number is the key, so the same
                                                            // font used by several fields appears once.
                                                            a_htEmbeddedFonts.put(fontReferance.getNumber(), fname[1]);
                                                        } else {
                                                            a_htEmbeddedFonts.put(fontReferance.getNumber(), fname[0]);
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Collect embedded fonts used on the document pages.
     *
     * @param reader
     * @return
     */
    private Hashtable getDocumentFonts(PdfReader reader) {
        // Walks every page from 1 to the page count through recourseFonts and returns the fonts
        // table it fills.
        Hashtable hits = new Hashtable();
        Hashtable fonts = new Hashtable();
        int npages = reader.getNumberOfPages();
        for (int k = 1; k <= npages; ++k) {
            recourseFonts(reader.getPageN(k), hits, fonts, 1);
        }
        return fonts;
    }

    /**
     * Reads every entry of a Font resource dictionary, handling both simple fonts and composite
     * fonts whose descriptor sits on a descendant font.
     */
    private void readFontDictionary(PdfDictionary fontDictionary, Hashtable a_htEmbeddedFonts) {
        for (Object key : fontDictionary.getKeys()) {

            String tmp = key.toString();
            // The key's text is passed through ASC_Util.removeCharacter with "/" before it becomes
            // a PdfName for the lookup.
            PdfObject obj = fontDictionary.get(new PdfName(ASC_Util.removeCharacter(tmp, "/")));
            // Only fonts stored by indirect reference are examined; their object number becomes
            // the key.
            if (obj instanceof PRIndirectReference) {
                PdfDictionary sig_font = (PdfDictionary) PdfReader.getPdfObject(obj);
                PdfObject type = sig_font.get(PdfName.TYPE);
                // Entries whose Type is not /Font are ignored.
                if (type.equals(PdfName.FONT)) {
                    PdfDictionary fd = (PdfDictionary) PdfReader.getPdfObjectRelease(sig_font.get(PdfName.FONTDESCRIPTOR));
                    // A font with no FontDescriptor is treated as composite and its
                    // DescendantFonts are checked for an embedded font program.
                    if (fd == null) {
                        PdfArray descendantFont = (PdfArray) PdfReader.getPdfObjectRelease(sig_font.get(PdfName.DESCENDANTFONTS));
                        if (descendantFont == null) {
                            continue;
                        }
                        for (int x = 0; x < descendantFont.getArrayList().size(); x++) {
                            PdfObject des_obj = descendantFont.getPdfObject(x);
                            if (des_obj instanceof PRIndirectReference) {
                                PdfDictionary descend_font = (PdfDictionary) PdfReader.getPdfObject(des_obj);
                                if (descend_font != null) {
                                    PdfDictionary des_fd = (PdfDictionary) PdfReader.getPdfObjectRelease(descend_font.get(PdfName.FONTDESCRIPTOR));
                                    if (des_fd != null && (des_fd.get(PdfName.FONTFILE) != null
                                            || des_fd.get(PdfName.FONTFILE2) != null
                                            || des_fd.get(PdfName.FONTFILE3) != null)) {
                                        // The BaseFont is created from the parent font reference,
                                        // and the parent's object number is the key, even though
                                        // the embedding was found on a descendant.
                                        BaseFont bf = BaseFont.createFont((PRIndirectReference) obj);
                                        if (bf != null && !a_htEmbeddedFonts.contains(((PRIndirectReference) obj).getNumber())) {
                                            String[] fname = ASC_Util.split(bf.getPostscriptFontName(), "+");
                                            if (fname != null && fname.length > 1) {
                                                a_htEmbeddedFonts.put(((PRIndirectReference) obj).getNumber(), fname[1]);
                                            } else {
                                                a_htEmbeddedFonts.put(((PRIndirectReference) obj).getNumber(), fname[0]);
                                            }

                                        }
                                    }
                                }
                            }
                        }

                    } else if (fd.get(PdfName.FONTFILE) != null
                            || fd.get(PdfName.FONTFILE2) != null
                            || fd.get(PdfName.FONTFILE3) != null) {
                        BaseFont bf = BaseFont.createFont((PRIndirectReference) obj);
                        if (bf != null && !a_htEmbeddedFonts.contains(((PRIndirectReference) obj).getNumber())) {
                            String[] fname = ASC_Util.split(bf.getPostscriptFontName(), "+");
                            if (fname.length > 1) {
                                a_htEmbeddedFonts.put(((PRIndirectReference) obj).getNumber(), fname[1]);
                            } else {
                                a_htEmbeddedFonts.put(((PRIndirectReference) obj).getNumber(), fname[0]);
                            }
                        }
                    }
                }
            }
        }
    }

    // getting fonts used in signature fields
    private void getSigFieldFonts(PdfDictionary xObject, Hashtable a_htEmbeddedFonts) {
        // Follows one fixed chain of appearance XObjects, FRM then n2, and from n2 either its Font
        // resources or, failing that, the Font resources of the Xf1 XObject inside it.
        try {
            PdfIndirectReference ir_frm = xObject.getAsIndirectObject(PdfName.FRM);
            // Any missing link in the chain throws, and the catch below returns quietly with
            // nothing added.
            PdfDictionary dic_frm = (PdfDictionary) PdfReader.getPdfObject(ir_frm);
            PdfDictionary dic_frm_rex = dic_frm.getAsDict(PdfName.RESOURCES);
            PdfDictionary dic_frm_rex_xobj = dic_frm_rex.getAsDict(PdfName.XOBJECT);
            PdfIndirectReference ir_n2 = dic_frm_rex_xobj.getAsIndirectObject(PdfName.N2);
            PdfDictionary dic_n2 = (PdfDictionary) PdfReader.getPdfObject(ir_n2);
            PdfDictionary dic_n2_rex = dic_n2.getAsDict(PdfName.RESOURCES);
            PdfDictionary dic_n2_rex_font = dic_n2_rex.getAsDict(PdfName.FONT);
            if (dic_n2_rex_font != null) {
                readFontDictionary(dic_n2_rex_font, a_htEmbeddedFonts);
            } else {

                PdfDictionary dic_n2_rex_xobj = dic_n2_rex.getAsDict(PdfName.XOBJECT);

                // The XObject named Xf1 under n2 is the only one checked on this path.
                PdfIndirectReference xf1 = dic_n2_rex_xobj.getAsIndirectObject(new PdfName("Xf1"));
                PdfDictionary xf1_Dic_rex = (PdfDictionary) PdfReader.getPdfObject(xf1);
                PdfDictionary xf1_rex = xf1_Dic_rex.getAsDict(PdfName.RESOURCES);
                PdfDictionary xf1_rex_fnt = xf1_rex.getAsDict(PdfName.FONT);
                if (xf1_rex_fnt == null) {
                    return;
                }
                readFontDictionary(xf1_rex_fnt, a_htEmbeddedFonts);
            }

        } catch (Exception ex) {
            // Errors are swallowed so a field with a different appearance layout adds no fonts
            // instead of failing the whole font scan.
            return;
        }
    }

    /**
     * Records one font from page resources when it is a Type1 or TrueType font with an embedded
     * program, keyed by object number.
     */
    private static void addFont(PRIndirectReference fontRef,
            Hashtable hits, Hashtable fonts) {
        PdfObject obj = PdfReader.getPdfObject(fontRef);

        // A reference that resolves to nothing or to a non-dictionary is ignored.
        if (obj == null || !obj.isDictionary()) {
            return;
        }

        PdfDictionary font = (PdfDictionary) obj;
        PdfName subtype = font.getAsName(PdfName.SUBTYPE);
        // Only Type1 and TrueType subtypes are considered here; Type0, Type3 and other subtypes
        // return without being recorded.
        if (!(PdfName.TYPE1.equals(subtype) || PdfName.TRUETYPE.equals(subtype))) {
            return;
        }
        PdfDictionary fd = font.getAsDict(PdfName.FONTDESCRIPTOR);
        if (fd == null) {
            return;
        }
        if (fd != null && (fd.get(PdfName.FONTFILE) != null
                || fd.get(PdfName.FONTFILE2) != null
                || fd.get(PdfName.FONTFILE3) != null)) {
            BaseFont bf = BaseFont.createFont(fontRef);
            if (bf == null) {
                return;
            }
            if (!fonts.contains(fontRef.getNumber())) {
                // As in the other readers, "ABCDEF+Arial" is stored as "Arial", and a name without
                // "+" is stored unchanged.
                String[] fname = ASC_Util.split(bf.getPostscriptFontName(), "+");
                if (fname != null && fname.length > 1) {
                    fonts.put(fontRef.getNumber(), fname[1]);
                } else {
                    fonts.put(fontRef.getNumber(), fname[0]);
                }

            }
        }

    }

    /**
     * Recursively collects embedded Type1 and TrueType fonts from the page
     * resources and nested XObjects, down to a fixed nesting depth.
     *
     * @param page
     * @param hits
     * @param fonts
     * @param level
     */
    private static void recourseFonts(PdfDictionary page, Hashtable hits, Hashtable fonts, int level) {
        // level is raised before the check; the top call passes 1, which becomes 2, so nesting
        // stops after 49 levels and cyclic XObject references cannot recurse forever.
        if (++level > 50) {
            return;
        }
        if (page == null) {
            return;
        }
        // A dictionary without Resources, such as an image XObject, ends the walk at this point.
        PdfDictionary resources = page.getAsDict(PdfName.RESOURCES);
        if (resources == null) {
            return;
        }
        PdfDictionary font = resources.getAsDict(PdfName.FONT);
        if (font != null) {
            for (Object obj_key : font.getKeys()) {
                PdfName key = (PdfName) obj_key;

                PdfObject ft = font.get(key);
                // Only indirect font entries are handled; one whose object number is already in
                // hits is skipped.
                if (ft != null && ft.isIndirect()) {
                    int hit = ((PRIndirectReference) ft).getNumber();
                    if (hits.containsKey(hit)) {
                        continue;
                    }

                    addFont((PRIndirectReference) ft, hits, fonts);

                }
            }
        }
        // Form XObjects carry their own resources, so each XObject is walked with the same rules
        // at the next level.
        PdfDictionary xobj = resources.getAsDict(PdfName.XOBJECT);
        if (xobj != null) {
            for (Object obj_key : xobj.getKeys()) {
                PdfName key = (PdfName) obj_key;

                // level is passed by value, so sibling XObjects each start from the same depth.
                recourseFonts(xobj.getAsDict(key), hits, fonts, level);
            }
        }
    }

    /**
     * @param a_objPdfDictionary signature dictionary
     * @return Returns the Certification level <p> No Changes Allowed = 1<br>
     * Form Data Insertion = 2<br> Form Data Insertion + Template Creation = 3
     */
    public int getCertificationLevel(PdfDictionary a_objPdfDictionary) {
        // Follows the signature dictionary's Reference array to the first reference's
        // TransformParams and returns its P value.
        PdfArray references = (PdfArray) PdfReader.getPdfObject(a_objPdfDictionary.get(PdfName.REFERENCE));
        // A missing or empty Reference array gives 0, as does any missing link below.
        if (references == null || references.size() <= 0) {
            return 0;
        }
        PdfDictionary reference = (PdfDictionary) PdfReader.getPdfObject(references.getPdfObject(0));
        if (reference == null) {
            return 0;
        }
        PdfDictionary tp = (PdfDictionary) PdfReader.getPdfObject(reference.get(PdfName.TRANSFORMPARAMS));
        if (tp == null) {
            return 0;
        }
        // For a DocMDP reference whose P is 2, the method returns 2.
        PdfNumber p = (PdfNumber) PdfReader.getPdfObject(tp.get(PdfName.P));
        if (p == null) {
            return 0;
        }
        return p.intValue();
    }

    /**
     * whether the pdf is a collection or not
     *
     * @return
     */
    public boolean isCollection() {
        try {
            // This calls getAttachments, so it also fills the attachment cache and builds the
            // updated document as a side effect.
            List list_attachments = getAttachments();
            if (list_attachments != null && list_attachments.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any failure while reading attachments is reported as false rather than thrown.
            return false;
        }
    }

    /**
     * Get list of attachments used with PDF document.
     *
     * @return
     * @throws Exception
     */
    public List<ASC_FileAttachment> getAttachments() throws Exception {
        if (m_listAttachments == null) {
            // A separate reader over the original bytes is used because killIndirect below changes
            // that reader's objects; m_objPdfReader stays untouched.
            PdfReader obj_pdfReader = new PdfReader(m_byteArrInputDoc);
            PdfDictionary root = obj_pdfReader.getCatalog();
            PdfDictionary documentnames = root.getAsDict(PdfName.NAMES);
            if (documentnames != null) {
                PdfDictionary embeddedfiles = documentnames.getAsDict(PdfName.EMBEDDEDFILES);
                if (embeddedfiles != null) {
                    m_listAttachments = new ArrayList<ASC_FileAttachment>();
                    // readTree flattens the EmbeddedFiles name tree into a map from name to value.
                    HashMap<String, PdfObject> embMap = PdfNameTree.readTree(embeddedfiles);
                    for (Iterator<String> j = embMap.keySet().iterator(); j.hasNext();) {
                        String str_fileName = j.next();
                        ASC_FileAttachment obj_fileAttach = null;
                        // Only file specifications stored by indirect reference are examined;
                        // inline ones are left alone.
                        if (embMap.get(str_fileName) instanceof PRIndirectReference) {
                            obj_fileAttach = new ASC_FileAttachment(ASC_FileAttachment.ATTACHMENT_TYPE_DOCUMENT);
                            PRIndirectReference mainRef = (PRIndirectReference) embMap.get(str_fileName);
                            PdfDictionary fileSpec = (PdfDictionary) PdfReader.getPdfObject(mainRef);
                            PdfDictionary ef = (PdfDictionary) PdfReader.getPdfObject(fileSpec.get(PdfName.EF));
                            // The attachment's name is taken from the F entry of the file
                            // specification.
                            PdfString fn = (PdfString) PdfReader.getPdfObject(fileSpec.get(PdfName.F));
                            obj_fileAttach.setName(fn.toUnicodeString());
                            // EF/F holds the embedded file stream; its decoded bytes are what is
                            // tested and stored.
                            PRStream prs = (PRStream) PdfReader.getPdfObject(ef.get(PdfName.F));
                            if (prs != null) {
                                byte[] byteArrFileContent = PdfReader.getStreamBytes(prs);
                                PdfReader obj_reader = null;
                                try {
                                    //test if its a pdf
                                    obj_reader = new PdfReader(byteArrFileContent);
                                    obj_fileAttach.setData(byteArrFileContent);
                                    m_listAttachments.add(obj_fileAttach);
                                    // killIndirect clears the file specification object in the
                                    // second reader, so the stamped copy below no longer carries
                                    // that attachment.
                                    PdfReader.killIndirect(mainRef);

                                } catch (IOException ex) {
                                } finally {
                                    if (obj_reader != null) {
                                        // The probe reader is closed whether or not parsing
                                        // succeeded.
                                        obj_reader.close();
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // The stamper writes the second reader, with its cleared objects, to memory; this runs
            // even when nothing was removed, so the updated document is always a rewritten copy
            // once this block runs.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            PdfStamper obj_stamper = new PdfStamper(obj_pdfReader, baos);
            obj_stamper.close();
            m_byteArrUpdatedDoc = baos.toByteArray();
        }
        // null when the document has no EmbeddedFiles; an empty list when there are embedded files
        // but none of them is a PDF.
        return m_listAttachments;
    }

    /**
     * Return updated document without the attachments which are pdf
     * documents. It is null until getAttachments() has been called.
     *
     * @return
     */
    public byte[] getUpdatedDocument() {
        // Returns the copy written by getAttachments, without the PDF attachments it removed.
        return m_byteArrUpdatedDoc;
    }

    /**
     *
     * @param args
     */
    public static void main(String args[]) {
        try {
            // The BouncyCastle provider is registered before parsing, since the signature and
            // timestamp code in this class relies on BouncyCastle classes.
            Security.addProvider(new BouncyCastleProvider());
            ASC_PdfParser obj_pdfParser = new ASC_PdfParser(ASC_Util.readFile("/home/sample.user/1.pdf"));

            // Prints each signed field's name and its geometry as computed by
            // getFilledSignatureFields.
            for (ASC_FilledSignatureFieldVO obj1 : obj_pdfParser.getFilledSignatureFields()) {
                System.out.println("Signed Name : " + obj1.getName());
                System.out.println("X: " + obj1.getX());
                System.out.println("Y : " + obj1.getY());
                System.out.println("Width : " + obj1.getWidth());
                System.out.println("Height : " + obj1.getHeight());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
