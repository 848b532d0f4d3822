/*
 * Parses a PDF once, from bytes or a stream, into one PdfReader and answers page count, page
 * geometry, rotation, encryption, certification level and revision queries by delegating to it;
 * the constructors throw if parsing fails.
 */
package com.dalvovia.common.api.pdf.bo;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfReader;

import java.io.InputStream;

public class ASC_PdfParser {
    
    private PdfReader m_objPdfReader;

    public ASC_PdfParser(byte a_byteArrDoc[]) throws Exception {
        m_objPdfReader = new PdfReader(a_byteArrDoc);
    }

    public ASC_PdfParser(InputStream a_is) throws Exception {
        m_objPdfReader = new PdfReader(a_is);
    }
    
    public int getCertifyPermission(){
        return m_objPdfReader.getCertificationLevel();
    }
    
    public int getNumberOfPages() {
        return m_objPdfReader.getNumberOfPages();
    }
    
    public int getTotalRevisions() {
        return m_objPdfReader.getAcroFields().getTotalRevisions();
    }

    public int getPageRotation(int a_iPageNum) {
        return m_objPdfReader.getPageRotation(a_iPageNum);
    }

    public Rectangle getPageSize(PdfDictionary a_objPDFDic){
        return m_objPdfReader.getPageSize(a_objPDFDic);
    }
    
    /**
     * Applies the page rotation to the unrotated page box with one rotate() per 90 degrees, so 90
     * or 270 swaps width and height and 180 leaves them as before; normalize() then orders the
     * corners so lower-left is below and left of upper-right.
     */
    public Rectangle getPageSize(int a_iPageNum) {
        Rectangle obj_rect = m_objPdfReader.getPageSize(a_iPageNum);
        int i_rotation = m_objPdfReader.getPageRotation(a_iPageNum);
        // Rotate the page rectangle once per 90 degrees of page rotation
        while (i_rotation >0) {
            obj_rect = obj_rect.rotate();
            i_rotation -= 90;
        }
        obj_rect.normalize();
        return obj_rect;
    }

    public Rectangle getPageSizeWithRotation(int a_iPageNum) {
        return m_objPdfReader.getPageSizeWithRotation(a_iPageNum);
    }
        
    public boolean isPDFDocumentEncrypted() {
        return m_objPdfReader.isEncrypted();
    }
    
    /**
     * Checks only the upper bound: with 5 pages, 5 gives true and 6 gives false.
     */
    public boolean isPageExist(int a_iPageNumber){
        boolean b_pageExist = true;
        int i_pagesInPDF = getNumberOfPages();
        if(a_iPageNumber > i_pagesInPDF){
            b_pageExist = false;
        }
        return b_pageExist;
    }
}
