package com.dalvovia.common.api.pdf;

import com.dalvovia.common.api.pdf.util.ASC_Util;
import com.dalvovia.common.api.pdf.vo.ASC_EmptySignatureFieldVO;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfAppearance;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Adds empty signature fields to a PDF, one incremental revision per field; the result of each
 * pass is re-read so the next field is stamped onto it.
 */
public class ASC_PdfEmptySignature
{
    private PdfReader 	m_objPdfReader;
    private byte[] m_byteArrOutput;
    private boolean m_bUsePdfCoordinates;
    
    public static final int TOP_LEFT=1;
    public static final int TOP_RIGHT=2;
    public static final int CENTER=3;
    public static final int BOTTOM_LEFT=4;
    public static final int BOTTOM_RIGHT=5;
    
    public ASC_PdfEmptySignature(byte[] a_byteArrDoc) throws Exception
    {
	m_objPdfReader =new PdfReader(a_byteArrDoc);
    }//--end constructor--
    
    public ASC_PdfEmptySignature(InputStream a_is) throws Exception
    {
	m_objPdfReader =new PdfReader(a_is);
    }//--end constructor--
    
    public void setUsePdfCoordinates(boolean a_bUsePdfCoordinates) {
        m_bUsePdfCoordinates = a_bUsePdfCoordinates;
    }

    /**
     * Adds one or more empty signature field(s) to PDF.
     * 
     * @param a_objEmptySigFields
     *            An array of empty signature fields.
     * @throws Exception
     */
    public void createEmptyFields(ASC_EmptySignatureFieldVO[] a_objEmptySigFields) throws Exception
    {
	for(ASC_EmptySignatureFieldVO obj_emptySigField:a_objEmptySigFields)
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // The final true opens the stamper in append mode, so earlier revisions and any existing
	    // signatures stay byte-for-byte intact.
	    PdfStamper obj_pdfStamper = new PdfStamper(m_objPdfReader, baos, '\0', true);
	    PdfFormField obj_signature = PdfFormField.createSignature(obj_pdfStamper.getWriter());
	    
	    // The crop box is preferred because that is the visible area; the media box is only a
	    // fallback when no crop box is set.
	    com.lowagie.text.Rectangle pageSize = m_objPdfReader.getBoxSize(obj_emptySigField.getPageNo(), "crop");	    
	    if (pageSize==null)
	        pageSize = m_objPdfReader.getPageSize(obj_emptySigField.getPageNo());
	    int rotation = m_objPdfReader.getPageRotation(obj_emptySigField.getPageNo());
	    // Each pass swaps width and height for 90 degrees, so a 270 rotation turns three times;
	    // only positive rotations are handled.
	    while (rotation > 0) {
	        pageSize = pageSize.rotate();
	        rotation -=90;
	    }
	    // Normalizing keeps left below right and bottom below top, so width and height come out
	    // positive.
	    pageSize.normalize();

	    //for a preset location, the provided coordinates are replaced
	    if(obj_emptySigField.getLocation()!=0)
	    {
		// Preset locations use a fixed 180 by 90 box, replacing any supplied position and size.
		float f_width=180;
		float f_height=90;
		
		// These checks use the size supplied by the caller, not the fixed box that replaces it
		// below.
		if(obj_emptySigField.getWidth() > pageSize.getWidth())
		{
		    throw new Exception("Signature Area width cannot be greater than the page width");
		}
		if(obj_emptySigField.getHeight() > pageSize.getHeight())
		{
		    throw new Exception("Signature Area height cannot be greater than the page height");
		}
		
		// With swing coordinates the origin is the top left corner, so Y of 0 means the top of the
		// page.
		if(obj_emptySigField.getLocation()==ASC_PdfEmptySignature.TOP_LEFT)
		{
		    obj_emptySigField.setX(0);
		    obj_emptySigField.setY(0);
		    
		    obj_emptySigField.setWidth(f_width);
		    obj_emptySigField.setHeight(f_height);
		}
		else if(obj_emptySigField.getLocation()==ASC_PdfEmptySignature.TOP_RIGHT)
		{
		    obj_emptySigField.setX(pageSize.getWidth()-f_width);
		    obj_emptySigField.setY(0);
		    
		    obj_emptySigField.setWidth(f_width);
		    obj_emptySigField.setHeight(f_height);
		}
		else if(obj_emptySigField.getLocation()==ASC_PdfEmptySignature.CENTER)
		{
		    // Example: on a 612 by 792 page the box starts at 216, 351.
		    obj_emptySigField.setX((pageSize.getWidth()/2)-(f_width/2));
		    obj_emptySigField.setY((pageSize.getHeight()/2)-(f_height/2));
		    
		    obj_emptySigField.setWidth(f_width);
		    obj_emptySigField.setHeight(f_height);
		}
		else if(obj_emptySigField.getLocation()==ASC_PdfEmptySignature.BOTTOM_LEFT)
		{
		    obj_emptySigField.setX(0);
		    obj_emptySigField.setY(pageSize.getHeight()-f_height);
		 
		    obj_emptySigField.setWidth(f_width);
		    obj_emptySigField.setHeight(f_height);
		}
		else if(obj_emptySigField.getLocation()==ASC_PdfEmptySignature.BOTTOM_RIGHT)
		{
		    obj_emptySigField.setX(pageSize.getWidth()-f_width);
		    obj_emptySigField.setY(pageSize.getHeight()-f_height);
		    
		    obj_emptySigField.setWidth(f_width);
		    obj_emptySigField.setHeight(f_height);
		}
	    }
	    
	    // A location value outside 1 to 5 but not 0 leaves the supplied coordinates unchanged.
	    Rectangle rect = null; 
            if (m_bUsePdfCoordinates && (obj_emptySigField.getLocation() < TOP_LEFT || obj_emptySigField.getLocation() > BOTTOM_RIGHT)) {
                // In PDF mode the four values are taken as left, bottom, right and top, not as
                // width and height; fractions are dropped by the int casts. A preset location is
                // set as X, Y, width and height from the top left, so it takes the swing branch.
                rect = new Rectangle((int)obj_emptySigField.getX(), (int)obj_emptySigField.getY(), 
                    (int)obj_emptySigField.getWidth(), (int)obj_emptySigField.getHeight());
            } else {   // use swing coordinates
                java.awt.Rectangle obj_customRect=new java.awt.Rectangle((int)obj_emptySigField.getX(), 
                           (int)obj_emptySigField.getY(), (int)obj_emptySigField.getWidth(), (int)obj_emptySigField.getHeight());
                // In swing mode the values are X, Y, width and height from the top left corner and
                // are converted against the rotated page size.
                rect = ASC_Util.screenRectToPDFRect(obj_customRect, pageSize);
            }
	    
	    obj_signature.setWidget(rect, null);
	    obj_signature.setFlags(PdfAnnotation.FLAGS_PRINT);
	    // The default appearance is required for a form field; a zero font size means the size is
	    // chosen automatically.
	    obj_signature.put(PdfName.DA, new PdfString("/Helv 0 Tf 0 g"));
	    obj_signature.setFieldName(obj_emptySigField.getName());

	    // The appearance box is sized to the widget's width and height.
	    PdfAppearance obj_pdfApp = PdfAppearance.createAppearance(obj_pdfStamper.getWriter(), rect.getWidth(), rect.getHeight());
	    obj_signature.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, obj_pdfApp);

	    obj_signature.setPage(obj_emptySigField.getPageNo());
	    obj_pdfStamper.addAnnotation(obj_signature, obj_emptySigField.getPageNo());
	    // Closing the stamper writes the revision into baos; reading the bytes before this would
	    // give an incomplete PDF.
	    obj_pdfStamper.close();
	    
	    m_byteArrOutput = baos.toByteArray();
	    // The reader is replaced so the next field goes onto a revision that already holds this
	    // one. With an empty array, getOutput stays null.
	    m_objPdfReader = new PdfReader(m_byteArrOutput);
	}//--end for loop--
	
    }//--end createEmptyFields--

    /**
     * Returns a byte array of the PDF which contains one or more empty signature field.
     * 
     * @return A byte array of the PDF which contains one or more empty signature field.
     */
    public byte[] getOutput()
    {
	return m_byteArrOutput;
    }//--end getOutput--
    
}//--end class--
