/*
 * Builds the visible look of a PDF signature from a settings VO by drawing each configured field
 * into an off-screen template, then scaling that template into layer 2 of the signature appearance
 * without changing its aspect ratio, with an optional outer border. Image fields (COMPANY_LOGO,
 * HAND_SIGNATURE) are decoded and fitted into their boxes, and other fields are written as text
 * with an optional label. Callers must set the font repository and the visible-attribute
 * adjustment before calling setAppearance, because it reads both. A nonzero adjustment snaps text
 * fields that have values to a common left edge and moves them up into the Y slots of empty text
 * fields, using the instance state below. Field positions are measured downward from the
 * template's top-left corner and are flipped into PDF's bottom-up coordinates before drawing.
 */
package com.dalvovia.common.api.pdf.bo;

import com.dalvovia.common.api.pdf.ASC_PdfParser;
import com.dalvovia.common.api.pdf.util.ASC_Util;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceBorderVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFontVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureAppearanceSettingVO;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PatchedPdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;

public class ASC_PdfSignatureAppearanceDesigner
{
	private PdfSignatureAppearance m_objPdfSigApp;
	private String m_strFontRepository;
	
    /**
     * Supplies the template size, the fields keyed by name, and the outer border flag and colour.
     */
    ASC_SignatureAppearanceSettingVO m_objSigAppSettingVO;
	/**
	 * Zero turns off all repositioning. Otherwise a valued field within this distance of the base
	 * X is snapped to it.
	 */
	private float m_fVisibleAttributeAdjustment;
	/**
	 * Common left edge for snapped fields, where 0 means not yet set. It starts as the X of the
	 * empty fields and is lowered to the valued fields' minimum when that is smaller.
	 */
	private float m_fBasePosition;
	/**
	 * Y of the highest free slot among m_htAvailableObjects, refreshed as a side effect of
	 * getAvailableMinimumFieldPosition. A value of 0 means no slot is free.
	 */
	private float m_fAvailableMinimumY; 
	/**
	 * Empty text fields keyed by name, whose positions are free slots. A moved field's old
	 * position is added back here as a clone.
	 */
	private Hashtable<String, ASC_SigAppearanceFieldVO> m_htAvailableObjects = new Hashtable<String,ASC_SigAppearanceFieldVO>();
	/**
	 * Text fields with a non-empty value that still wait to be drawn in the repositioning pass.
	 */
	private List<ASC_SigAppearanceFieldVO> m_listValuedObjects = new ArrayList<ASC_SigAppearanceFieldVO>();
	private ASC_PdfParser m_objPdfParser;

	public ASC_PdfSignatureAppearanceDesigner(PdfSignatureAppearance a_objPdfSigApp, ASC_SignatureAppearanceSettingVO a_objSigAppSettingVO,  ASC_PdfParser a_objPdfParser)
	{
		this.m_objPdfSigApp = a_objPdfSigApp;
		this.m_objSigAppSettingVO = a_objSigAppSettingVO;
		this.m_objPdfParser = a_objPdfParser;
	}

	public void setAppearance()throws Exception
	{
	     	
		  	// Only layer 2 is drawn on below.
		  	m_objPdfSigApp.setAcro6Layers(true);

			String str_signerAlias = "";
	        
	        PdfTemplate layer = m_objPdfSigApp.getLayer(2);
	        // Fields are laid out in this template at the settings size. The template is scaled
	        // into the layer once all fields are drawn.
	        PdfTemplate sigTemplate = layer.createTemplate(m_objSigAppSettingVO.getWidth(), m_objSigAppSettingVO.getHeight());
	        
	        // With a repository, fonts are looked up there and embedded as Identity-H (see
	        // getBaseFont).
	        if(m_strFontRepository != null && !m_strFontRepository.equalsIgnoreCase(""))
	        {
				FontFactory.registerDirectory(m_strFontRepository);
	        }
	
			Hashtable ht_sigAppearanceFields = m_objSigAppSettingVO.getSigAppearanceFields();
			Enumeration obj_keys = ht_sigAppearanceFields.keys();
			
			// The SIGNED_BY value is captured once and passed to every draw call, so the signer
			// text comes from the settings and not from any moved clone.
			if(m_objSigAppSettingVO.getSigAppearanceFields().containsKey("SIGNED_BY"))
			{
				ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = (ASC_SigAppearanceFieldVO)m_objSigAppSettingVO.getSigAppearanceFields().get("SIGNED_BY");
			 	str_signerAlias = obj_sigAppearanceFieldVO.getValue(); 
			}
				
			if(m_fVisibleAttributeAdjustment != 0)
			{
				// Fills m_listValuedObjects as a side effect and keeps only the empty text fields
				// as free slots.
				m_htAvailableObjects = getAvailableSigAppearanceObjects(m_objSigAppSettingVO.getSigAppearanceFields());
				m_fBasePosition = getAvailableMinimumFieldPosition(m_htAvailableObjects);
			}
						
			while(obj_keys.hasMoreElements())
			{
				ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = (ASC_SigAppearanceFieldVO)ht_sigAppearanceFields.get((String)obj_keys.nextElement());
				// While valued fields are still pending, a field outside the list (an image or an
				// empty text field) is drawn where it stands. Once the list has been emptied, every
				// later field falls through to the else branch.
				if(m_fVisibleAttributeAdjustment != 0 && m_listValuedObjects.size() > 0 )
				{
					if(m_listValuedObjects.contains(obj_sigAppearanceFieldVO))
					{
						// The first valued field met triggers a pass that draws the whole list in
						// its sorted order. Other valued fields met later are skipped, because the
						// list is empty by then.
						Collections.sort(m_listValuedObjects);
						float f_valueMinX = getValuedMinimumFieldPosition(m_listValuedObjects); 
						if((m_fBasePosition == 0) || (m_fBasePosition > f_valueMinX))
						{
							m_fBasePosition = f_valueMinX;
						}
						
						while(m_listValuedObjects.size() != 0)
						{
							obj_sigAppearanceFieldVO = m_listValuedObjects.get(0);
							// refreshes m_fAvailableMinimumY from the remaining empty fields
							getAvailableMinimumFieldPosition(m_htAvailableObjects);
							// With a positive adjustment this holds whenever X is at most base +
							// adjustment. For example, with base 10 and adjustment 5, a field at X
							// 14 snaps to 10, while a field at X 20 keeps its X.
							if((obj_sigAppearanceFieldVO.getX() <= (m_fBasePosition - m_fVisibleAttributeAdjustment)) || (obj_sigAppearanceFieldVO.getX() <= (m_fBasePosition + m_fVisibleAttributeAdjustment)))
							{
								obj_sigAppearanceFieldVO.setX(m_fBasePosition);
								// The field moves up only when a free slot lies above it, meaning
								// a smaller Y.
								if((m_fAvailableMinimumY != 0)&&(m_fAvailableMinimumY<obj_sigAppearanceFieldVO.getY()))
								{
									// The clone is taken after the X snap, so the freed slot keeps
									// the base X and the field's old Y.
									ASC_SigAppearanceFieldVO obj_sig = getSigAppearanceClone(obj_sigAppearanceFieldVO);
									m_htAvailableObjects.put(obj_sig.getName(), obj_sig);
									obj_sigAppearanceFieldVO.setY(m_fAvailableMinimumY);
									// Drops the slot just taken, so the next field gets the
									// following free Y.
									removeSigAppearanceObject(m_htAvailableObjects,m_fAvailableMinimumY);
								}
							}
							addSigAppearanceObject(sigTemplate,obj_sigAppearanceFieldVO, str_signerAlias);
							m_listValuedObjects.remove(obj_sigAppearanceFieldVO);
						}
					}
					else
					{
						addSigAppearanceObject(sigTemplate,obj_sigAppearanceFieldVO, str_signerAlias);
					}
				}
				else
				{
					addSigAppearanceObject(sigTemplate,obj_sigAppearanceFieldVO, str_signerAlias);	
				}
			}
					
	        Image obj_img = Image.getInstance(sigTemplate);
	        Rectangle resultantRect = new Rectangle();
	  
            // Fits the template into the layer's box without changing its aspect ratio and centres
            // it. For a 200x100 template in a 100x100 box, sourceAspect 2 > destAspect 1 gives x
            // 0, y 25, width 100 and height 50. A taller template is centred horizontally instead.
            float sourceAspect = obj_img.getWidth() / obj_img.getHeight();
            float destAspect = layer.getBoundingBox().getWidth() / layer.getBoundingBox().getHeight();
	
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;

			if ( sourceAspect > destAspect ) {
					x = 0;
					y = (int)( layer.getBoundingBox().getHeight() - (layer.getBoundingBox().getWidth() / sourceAspect) ) / 2;
					width = (int)layer.getBoundingBox().getWidth();
					height = (int)( layer.getBoundingBox().getWidth() / sourceAspect );
					resultantRect.setBounds(x, y, width, height );
		        } else {
					x = (int) ( layer.getBoundingBox().getWidth() - ( layer.getBoundingBox().getHeight() * sourceAspect) ) / 2;
					y = 0;
					width =(int) ( layer.getBoundingBox().getHeight() * sourceAspect );
					height =(int) layer.getHeight() ;
					resultantRect.setBounds(x, y, width, height );
		        }
	
			obj_img.setAbsolutePosition((int)resultantRect.getX(),(int)resultantRect.getY());
	        obj_img.scaleAbsolute((int)resultantRect.getWidth(),(int)resultantRect.getHeight());
		 	
	        layer.addImage(obj_img);

		 	// Adds a 1-point box around the whole layer in the settings' RGB colour.
		 	if(m_objSigAppSettingVO.getSigAppearanceBorder())
		 	{
		 		com.lowagie.text.Rectangle obj_rect = layer.getBoundingBox();
		 		obj_rect.setBorder(com.lowagie.text.Rectangle.BOX);
		 		Color obj_color = new Color(m_objSigAppSettingVO.getR(),m_objSigAppSettingVO.getG(),m_objSigAppSettingVO.getB());
		 		obj_rect.setBorderColor(obj_color);
		 		obj_rect.setBorderWidth(1.0f);
		 		layer.rectangle(layer.getBoundingBox());
		 	}
	}
	
	private void addSigAppearanceObject(PdfTemplate a_pdfTemplate, ASC_SigAppearanceFieldVO a_sigAppearanceFieldVO, String a_signerAlias)throws Exception
	{
		// Image fields are chosen by name, matched case-insensitively here, and their value is
		// decoded into image bytes.
		if(a_sigAppearanceFieldVO.getName().equalsIgnoreCase("COMPANY_LOGO") || a_sigAppearanceFieldVO.getName().equalsIgnoreCase("HAND_SIGNATURE"))
		{
			byte[] obj_image = null;
			obj_image = ASC_Util.decode(a_sigAppearanceFieldVO.getValue());
			ImageIcon obj_imgIcon = new ImageIcon(obj_image);
			
			Dimension obj_imageDimension = new Dimension(obj_imgIcon.getIconWidth(),obj_imgIcon.getIconHeight());
			Dimension obj_calDimension = new Dimension((int)a_sigAppearanceFieldVO.getWidth(),(int)a_sigAppearanceFieldVO.getHeight());
			
			// The fitted size keeps the image's aspect ratio inside the field box and is used to
			// centre the image.
			Dimension obj_calculatedDime = scaleToFit(obj_imageDimension, obj_calDimension);
			
			java.awt.Image obj_imgActualImage= obj_imgIcon.getImage();		
			java.awt.Image obj_imgScaledImage = obj_imgActualImage.getScaledInstance((int)obj_calculatedDime.getWidth(), (int)obj_calculatedDime.getHeight() , java.awt.Image.SCALE_SMOOTH);
			
			// The scaled AWT image is converted to an iText image before it is positioned.
			Image imgiText = Image.getInstance(obj_imgScaledImage, null);
			// Both rectangles come from the same field and are equal. One gets the border styling
			// and the other gives the fit bounds.
			com.lowagie.text.Rectangle obj_borderRect = screenRectToPdfRect(a_sigAppearanceFieldVO, a_pdfTemplate.getBoundingBox());
			com.lowagie.text.Rectangle obj_imgRect = screenRectToPdfRect(a_sigAppearanceFieldVO, a_pdfTemplate.getBoundingBox());
			
			if(a_sigAppearanceFieldVO.isShowBorder())
			{
				// Centres the image in the field box. A 50x25 image in a box with left 10, bottom
				// 65, width 60 and height 30 lands at (15, 67.5).
				imgiText.setAbsolutePosition(obj_borderRect.getLeft() + ((obj_borderRect.getWidth()/2.0f) - ((float)obj_calculatedDime.getWidth()/2.0f)),obj_borderRect.getBottom() + ((obj_borderRect.getHeight()/2.0f)-((float)obj_calculatedDime.getHeight()/2.0f)));
				imgiText.scaleToFit(obj_imgRect.getWidth(),obj_imgRect.getHeight());		 
				obj_borderRect.setBorder(com.lowagie.text.Rectangle.BOX);
				Color border_color = new Color(a_sigAppearanceFieldVO.getSigAppearanceBorder().getR(),a_sigAppearanceFieldVO.getSigAppearanceBorder().getG(),a_sigAppearanceFieldVO.getSigAppearanceBorder().getB());
				obj_borderRect.setBorderColor(border_color);
				// The field's own border uses the colour from its border VO and is much thinner
				// than the 1-point outer border.
				obj_borderRect.setBorderWidth(0.2f);
				a_pdfTemplate.rectangle(obj_borderRect);	
			}	
			else
			{
				imgiText.setAbsolutePosition(obj_borderRect.getLeft() + ((obj_borderRect.getWidth()/2.0f) - ((float)obj_calculatedDime.getWidth()/2.0f)),obj_borderRect.getBottom() + ((obj_borderRect.getHeight()/2.0f)-((float)obj_calculatedDime.getHeight()/2.0f)));
				imgiText.scaleToFit(obj_imgRect.getWidth(),obj_imgRect.getHeight());	
			}	
			
			a_pdfTemplate.addImage(imgiText);
		}
		else
		{ 
			
			// Empty text fields draw nothing. Under repositioning they only act as free slots.
			if(a_sigAppearanceFieldVO.getValue() == null || a_sigAppearanceFieldVO.getValue().equals(""))
			{
				return;
			}
			
			StringBuffer content = new StringBuffer("");
			
			if(a_sigAppearanceFieldVO.isShowLabel())
			{
				content.append(a_sigAppearanceFieldVO.getLabelName());
				content.append(": ");
			}
			
			if(a_sigAppearanceFieldVO.getName().equalsIgnoreCase("SIGNED_BY"))
			{
				content.append(a_signerAlias);
			}
			else if(a_sigAppearanceFieldVO.getName().equalsIgnoreCase("SIGNING_DATE"))
			{
				// Formats the current time, passing the field value to ASC_Util.selectDateType, so
				// for SIGNING_DATE the value is not shown literally.
				content.append(ASC_Util.selectDateType(GregorianCalendar.getInstance(), a_sigAppearanceFieldVO.getValue()));
			}
			else
			{
				content.append(a_sigAppearanceFieldVO.getValue());
			}
				
			ASC_SigAppearanceFontVO obj_sigAppFontVO = a_sigAppearanceFieldVO.getSigAppearanceFont();
			Color obj_color = new Color(obj_sigAppFontVO.getR(),obj_sigAppFontVO.getG(),obj_sigAppFontVO.getB());
			a_pdfTemplate.setColorFill(obj_color);

			// The content is passed in so that a font already embedded in the document is reused
			// only when it covers every character.
			BaseFont obj_bf = getBaseFont(obj_sigAppFontVO, content.toString());
			
			com.lowagie.text.Rectangle obj_textRect = screenRectToPdfRect(a_sigAppearanceFieldVO, a_pdfTemplate.getBoundingBox());
			
			a_pdfTemplate.beginText();
			a_pdfTemplate.setFontAndSize(obj_bf, obj_sigAppFontVO.getFontSize());
			// The baseline is set at the field box's bottom edge in PDF coordinates.
			a_pdfTemplate.setTextMatrix(obj_textRect.getLeft(), obj_textRect.getBottom());
			a_pdfTemplate.showText(content.toString());
			a_pdfTemplate.endText();
		}
	}
	

	/**
	 * Returns the largest size with the image's aspect ratio that fits the box. The test compares
	 * cross-products to avoid dividing. For a 400x100 image in a 200x100 box, 100*400 > 200*100,
	 * so width fills the box and the result is 200x50. Otherwise height fills the box.
	 */
	private Dimension scaleToFit ( Dimension a_imageDimension, Dimension a_calDimension )
	{
		if ( (a_calDimension.getHeight()) * (a_imageDimension.getWidth()) > (a_calDimension.getWidth())  * (a_imageDimension.getHeight()) )
				{
				  return new Dimension( (int)a_calDimension.getWidth(), (int)(((a_calDimension.getWidth()) * (a_imageDimension.getHeight()))/(a_imageDimension.getWidth())));
				}
		 else
		 		{
				  return new Dimension((int)( ((a_calDimension.getHeight() * a_imageDimension.getWidth() )/ a_imageDimension.getHeight())), (int)a_calDimension.getHeight() );	
				}
	}
	
	/**
	 * Field coordinates run downward from the top-left of a_rect2Pdf. The rectangle returned is in
	 * PDF bottom-up space. With a box from 0 to 200 by 0 to 100 and a field at x 10, y 20, w 50, h
	 * 15, the result is llx 10, lly 65, urx 60 and ury 80.
	 */
	private com.lowagie.text.Rectangle screenRectToPdfRect(ASC_SigAppearanceFieldVO a_sigAppearanceFieldVO,com.lowagie.text.Rectangle a_rect2Pdf)
	{
		float f_left = a_sigAppearanceFieldVO.getX();
		float f_top = a_sigAppearanceFieldVO.getY();
		float f_right = a_sigAppearanceFieldVO.getX() + a_sigAppearanceFieldVO.getWidth();
		float f_bottom = a_sigAppearanceFieldVO.getY() + a_sigAppearanceFieldVO.getHeight();
		com.lowagie.text.Rectangle obj_resultRect = new com.lowagie.text.Rectangle((f_left + a_rect2Pdf.getLeft()),(a_rect2Pdf.getTop() - f_bottom),(f_right + a_rect2Pdf.getLeft()),(a_rect2Pdf.getTop() - f_top));
		return obj_resultRect;
	}
	
	/**
	 * Both setAppearance and getBaseFont read this, so it must be set before setAppearance.
	 */
	public void setFontRepository(String a_strFontRepository)
	{
		this.m_strFontRepository = a_strFontRepository;
	}
	
	/**
	 * Must be called before setAppearance. Leaving it at 0 draws every field where it stands.
	 */
	public void setVisibleAttributeAdjustment(int a_iVisibleAttributeAdjustment)
	{
		m_fVisibleAttributeAdjustment = (float)a_iVisibleAttributeAdjustment;
	}
	
	/**
	 * Returns the smallest X among non-image fields and also stores their smallest Y in
	 * m_fAvailableMinimumY. Zero serves as the not-yet-set marker. An empty table returns 0 and
	 * leaves the stored Y untouched. Names here are matched case-sensitively.
	 */
	private float getAvailableMinimumFieldPosition(Hashtable a_htSigAppearanceFields)
	{
		float f_minimumPosition = 0;
		
		Enumeration e_sigFields = a_htSigAppearanceFields.keys();
		while(e_sigFields.hasMoreElements())
		{
			ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = (ASC_SigAppearanceFieldVO)a_htSigAppearanceFields.get((String)e_sigFields.nextElement()); 
			if(obj_sigAppearanceFieldVO.getName().equals("COMPANY_LOGO") || obj_sigAppearanceFieldVO.getName().equals("HAND_SIGNATURE"))
				{
					continue;
				}
				 
			if(f_minimumPosition != 0)
			{
				if(f_minimumPosition > obj_sigAppearanceFieldVO.getX())
				{
					f_minimumPosition = obj_sigAppearanceFieldVO.getX();
				}
						
				if(m_fAvailableMinimumY > obj_sigAppearanceFieldVO.getY())
				{
					m_fAvailableMinimumY = obj_sigAppearanceFieldVO.getY();
				}		
			}
			else
			{
				f_minimumPosition = obj_sigAppearanceFieldVO.getX();
				m_fAvailableMinimumY = obj_sigAppearanceFieldVO.getY(); 
			}
		}
		
		return f_minimumPosition;
	}
	
	/**
	 * Smallest X in the list, with 0 as the not-yet-set marker, so an empty list returns 0.
	 */
	private float getValuedMinimumFieldPosition(List a_listSigAppFields)
	{
		float f_minimumPosition = 0;
		for(int i=0;i<a_listSigAppFields.size();i++)
		{

			ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = (ASC_SigAppearanceFieldVO)a_listSigAppFields.get(i);  
			
			if(f_minimumPosition != 0)
			{
				if(f_minimumPosition > obj_sigAppearanceFieldVO.getX())
				{
					f_minimumPosition = obj_sigAppearanceFieldVO.getX();
				}				
			}
			else
			{
				f_minimumPosition = obj_sigAppearanceFieldVO.getX();				
			}
		}
		
		return f_minimumPosition;
	}
	
	/**
	 * Splits non-image fields by value: valued ones are appended to m_listValuedObjects, empty
	 * ones are returned keyed by name. A later field with the same name replaces an earlier one.
	 */
	private Hashtable getAvailableSigAppearanceObjects(Hashtable a_htSigAppearanceFields)
	{
		Hashtable<String,ASC_SigAppearanceFieldVO> ht_sigAppObjects = new Hashtable<String,ASC_SigAppearanceFieldVO>();
		
		Enumeration e_sigFields = a_htSigAppearanceFields.keys();
		while(e_sigFields.hasMoreElements())
		{
			ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = (ASC_SigAppearanceFieldVO)a_htSigAppearanceFields.get((String)e_sigFields.nextElement());
			if(obj_sigAppearanceFieldVO.getName().equals("COMPANY_LOGO") || obj_sigAppearanceFieldVO.getName().equals("HAND_SIGNATURE"))
			{
				continue;
			}
			else
			{
				if(obj_sigAppearanceFieldVO.getValue() != null && !obj_sigAppearanceFieldVO.getValue().equals(""))
				{
					m_listValuedObjects.add(obj_sigAppearanceFieldVO);
				}
				else
				{
					ht_sigAppObjects.put(obj_sigAppearanceFieldVO.getName(),obj_sigAppearanceFieldVO);
				}
			}
		}
		
		return ht_sigAppObjects;
	}
	
	/**
	 * Removes only the first field in enumeration order whose Y equals the given value. An exact
	 * float match works because the value was read from one of these fields. The loop stops right
	 * after removing, and emptying the table clears the free-slot Y.
	 */
	private void removeSigAppearanceObject(Hashtable a_htSigAppearanceFields, float a_fMinimumValue)
	{
		Enumeration e_sigFields = a_htSigAppearanceFields.keys();
		while(e_sigFields.hasMoreElements())
		{
			ASC_SigAppearanceFieldVO obj_sigAppearanceFieldVO = (ASC_SigAppearanceFieldVO)a_htSigAppearanceFields.get((String)e_sigFields.nextElement());
			if(obj_sigAppearanceFieldVO.getY() == a_fMinimumValue)
			{
				a_htSigAppearanceFields.remove(obj_sigAppearanceFieldVO.getName());
				
				if(a_htSigAppearanceFields.size() == 0)
				{
					m_fAvailableMinimumY = 0;
				}
				
				break;
			}
		}
	}
	
	/**
	 * The font VO is always copied, so the font must not be null. The border VO is copied only
	 * when the border is shown.
	 */
	private ASC_SigAppearanceFieldVO getSigAppearanceClone(ASC_SigAppearanceFieldVO a_objSigAppField)
	{
		ASC_SigAppearanceFieldVO obj_sigAppField = new ASC_SigAppearanceFieldVO();
		obj_sigAppField.setName(a_objSigAppField.getName());
		obj_sigAppField.setShowLabel(a_objSigAppField.isShowLabel());
		obj_sigAppField.setShowBorder(a_objSigAppField.isShowBorder());
		obj_sigAppField.setValue(a_objSigAppField.getValue());
		obj_sigAppField.setLabelName(a_objSigAppField.getLabelName());
		obj_sigAppField.setX(a_objSigAppField.getX());
		obj_sigAppField.setY(a_objSigAppField.getY());
		obj_sigAppField.setHeight(a_objSigAppField.getHeight());
		obj_sigAppField.setWidth(a_objSigAppField.getWidth());
		obj_sigAppField.setImageName(a_objSigAppField.getImageName());
		
		ASC_SigAppearanceFontVO obj_sigAppFont = new ASC_SigAppearanceFontVO();
		obj_sigAppFont.setFontName(a_objSigAppField.getSigAppearanceFont().getFontName());
		obj_sigAppFont.setFontSize(a_objSigAppField.getSigAppearanceFont().getFontSize());
		obj_sigAppFont.setR(a_objSigAppField.getSigAppearanceFont().getR());
		obj_sigAppFont.setG(a_objSigAppField.getSigAppearanceFont().getG());
		obj_sigAppFont.setB(a_objSigAppField.getSigAppearanceFont().getB());
		obj_sigAppField.setSigAppearanceFont(obj_sigAppFont);
		
		if(a_objSigAppField.isShowBorder())
		{
			ASC_SigAppearanceBorderVO obj_sigAppBorder = new ASC_SigAppearanceBorderVO();
			obj_sigAppBorder.setX(a_objSigAppField.getSigAppearanceBorder().getX());
			obj_sigAppBorder.setY(a_objSigAppField.getSigAppearanceBorder().getY());
			obj_sigAppBorder.setWidth(a_objSigAppField.getSigAppearanceBorder().getWidth());
			obj_sigAppBorder.setHeight(a_objSigAppField.getSigAppearanceBorder().getHeight());
			obj_sigAppBorder.setR(a_objSigAppField.getSigAppearanceBorder().getR());
			obj_sigAppBorder.setG(a_objSigAppField.getSigAppearanceBorder().getG());
			obj_sigAppBorder.setB(a_objSigAppField.getSigAppearanceBorder().getB());
			obj_sigAppField.setSigAppearanceBorder(obj_sigAppBorder);
		}
		
		return obj_sigAppField;		
	}
  
	/**
	 * Without a repository, the font is looked up by name as WinAnsi and not embedded. With one,
	 * it uses Identity-H with embedding.
	 */
	private BaseFont getBaseFont(ASC_SigAppearanceFontVO obj_sigAppFont, String a_strContent) {
		
		Font obj_font = null;

        if(m_strFontRepository != null && !m_strFontRepository.equalsIgnoreCase(""))
        {
			obj_font = FontFactory.getFont(obj_sigAppFont.getFontName(),BaseFont.IDENTITY_H , true, obj_sigAppFont.getFontSize());
        }
        else
        {
			obj_font = FontFactory.getFont(obj_sigAppFont.getFontName(),BaseFont.WINANSI , false, obj_sigAppFont.getFontSize());
        }

		BaseFont obj_bf = obj_font.getCalculatedBaseFont(false);

        if(m_strFontRepository != null && !m_strFontRepository.equalsIgnoreCase(""))
        {
			// A return of -1 means the document has no embedded font with this PostScript name.
			int i_fontEmbedCode = ASC_Util.isFontAlreadyEmbedded(m_objPdfParser, obj_bf.getPostscriptFontName());
			if(i_fontEmbedCode != -1)
			{
				// Points at the existing font object, using generation 0, so that object is used
				// instead of embedding another copy of the font.
				PRIndirectReference obj_indirectRef = PatchedPdfReader.newPRIndirectReference(m_objPdfParser.getReader(), i_fontEmbedCode, 0);
				
				obj_bf = BaseFont.createFont(obj_indirectRef);
				
				if( ASC_Util.fontHasAllChars(obj_bf, a_strContent)) {
					return obj_bf;
				}

				// The embedded font lacks some glyphs of the text, so the font loaded from the
				// repository is used.
				obj_bf = obj_font.getCalculatedBaseFont(false);
			}
	    }

		return obj_bf;
		
	}
}
