/*
 * Reads check box state from a loaded PDF's AcroForm through the lowagie PDF library. The field
 * item is either looked up by name or passed in, and each query inspects only the first dictionary
 * in the item's values list. Kid widgets carry no names of their own, so they are addressed by
 * their position in the /Kids array, with indirect references resolved before each cast. PDF names
 * come back with their leading slash removed, and "On" is the fallback when nothing matches.
 */
package com.dalvovia.common.api.pdf.form;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.util.ArrayList;
import java.util.Iterator;

public class ASC_CheckBoxInteractive extends ASC_InteractiveFieldImpl {
	private String m_strFieldName;
	private PdfReader m_objPdfReader;
	private AcroFields m_objAcroFields;
	private AcroFields.Item m_objItem;

	public ASC_InteractiveFieldImpl getFieldType() {
		return this;
	}

	public String getFieldName() {
		return m_strFieldName;
	}
	
	/**
	 * Looks up the field item by name through the AcroFields obtained from the superclass; the
	 * other constructor takes the item directly and skips this lookup.
	 */
	public ASC_CheckBoxInteractive(String a_strFieldName, PdfReader a_objPdfReader) {
		super(a_strFieldName, a_objPdfReader);
		this.setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = this.getAcroFields();
		m_objItem = m_objAcroFields.getFieldItem(a_strFieldName);
	}

	/**
	 * The supplied item is used as is, so the name is only stored and handed to the superclass.
	 */
	public ASC_CheckBoxInteractive(String a_strFieldName, PdfReader a_objPdfReader, AcroFields.Item a_objItem){
		super(a_strFieldName, a_objPdfReader, a_objItem);
		m_objItem = a_objItem;
		this.setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = this.getAcroFields();		
	}

	//export the current state for a particular child
	public String getChildCurrentOption(int a_iIndex){
		ArrayList itemValues = m_objItem.values;
		String[] str_values = null;

		// The loop runs once, so only the first merged dictionary of the item is consulted.
		for (int i = 0; i < 1; ++i) {
			PdfDictionary pdfDic = (PdfDictionary)itemValues.get(i);
			PdfObject pdfObj = pdfDic.get(PdfName.KIDS);
			/* In case of no childs we need to import the default option only */
			if(pdfObj == null){
				PdfObject		obj_pdfObj3;
				PdfName			obj_pdfName3;

				// The /AS entry names the widget's current appearance and must be present, since
				// its type is read without a null check. Example: a stored name prints as "/Yes"
				// and is returned as "Yes".
				obj_pdfObj3 = pdfDic.get(PdfName.AS);
				if (obj_pdfObj3.type() == PdfObject.INDIRECT)		obj_pdfName3 = (PdfName)m_objPdfReader.getPdfObject(obj_pdfObj3);
				else						obj_pdfName3 = (PdfName)obj_pdfObj3;
				
				String str_On3 = obj_pdfName3.toString();

				if(str_On3.indexOf("/") == -1) return str_On3;
				else return str_On3.substring(1);
			}
			PdfArray pdfArray;
			if (pdfObj.type() == PdfObject.INDIRECT) pdfArray = (PdfArray) PdfReader.getPdfObject(pdfObj);
			else					pdfArray = (PdfArray) pdfObj;

			ArrayList kidList = pdfArray.getArrayList();

			// Walking the list and skipping every other position amounts to direct indexing; an
			// a_iIndex outside the array leaves the loop and yields "On".
			for (int r = 0; r < kidList.size(); ++r) {
				if(r != a_iIndex) continue;
	
				PdfObject pdfObj12 = (PdfObject) kidList.get(r);	
				PdfDictionary pdfDic2;		
				if (pdfObj12.type() == PdfObject.INDIRECT) pdfDic2 = (PdfDictionary) PdfReader.getPdfObject(pdfObj12);
				else							pdfDic2 = (PdfDictionary) pdfObj12;
				
				PdfObject		obj_pdfObj;
				PdfName			obj_pdfName;
				
				obj_pdfObj = pdfDic2.get(PdfName.AS);
				if (obj_pdfObj.type() == PdfObject.INDIRECT)		obj_pdfName = (PdfName)m_objPdfReader.getPdfObject(obj_pdfObj);
				else						obj_pdfName = (PdfName)obj_pdfObj;
				
				String str_On = obj_pdfName.toString();

				if(str_On.indexOf("/") == -1) return str_On;
				else return str_On.substring(1);
			}
		}
		return "On";
	}
	
	//export the default "on" state for a particular child
	public String getChildOnOption(int a_iIndex){
		ArrayList itemValues = m_objItem.values;
		String[] str_values = null;

		for (int i = 0; i < 1; ++i) {
			PdfDictionary pdfDic = (PdfDictionary)itemValues.get(i);
			PdfObject pdfObj = pdfDic.get(PdfName.KIDS);
			/* In case of no childs we need to import the default option only */
			if(pdfObj == null){
				PdfObject		obj_pdfObj3;
				PdfDictionary	obj_pdfDic3;
				PdfObject		obj_pdfObj23;
				PdfDictionary	obj_pdfDic23;

				// The on-state name is taken from the keys of the appearance dictionary,
				// preferring the down appearances /D and falling back to the normal ones /N.
				obj_pdfObj3 = pdfDic.get(PdfName.AP);
				if (obj_pdfObj3.type() == PdfObject.INDIRECT)		obj_pdfDic3 = (PdfDictionary)m_objPdfReader.getPdfObject(obj_pdfObj3);
				else						obj_pdfDic3 = (PdfDictionary)obj_pdfObj3;
				
				obj_pdfObj23 = obj_pdfDic3.get(PdfName.D);
				if(obj_pdfObj23 == null)	obj_pdfObj23 = obj_pdfDic3.get(PdfName.N);
				if (obj_pdfObj23.type() == PdfObject.INDIRECT)		obj_pdfDic23 = (PdfDictionary)m_objPdfReader.getPdfObject(obj_pdfObj23);
				else						obj_pdfDic23 = (PdfDictionary)obj_pdfObj23;
									
				final Iterator obj_itrtr3 = obj_pdfDic23.getKeys().iterator(); 
				while (obj_itrtr3.hasNext()){				
					String str_On3 = obj_itrtr3.next().toString();
	
					// "/Off" is skipped and the first other key wins, so a widget whose states are
					// "/Off" and "/Yes" yields "Yes"; with several on-states the result depends on
					// the dictionary's key order.
					if(str_On3.equals("/Off")) continue;
					if(str_On3.indexOf("/") == -1) return str_On3;
					else return str_On3.substring(1);
				
				}
				// Reached when the appearance dictionary has no key other than "/Off".
				return "On";
			}
			PdfArray pdfArray;
			if (pdfObj.type() == PdfObject.INDIRECT) pdfArray = (PdfArray) PdfReader.getPdfObject(pdfObj);
			else					pdfArray = (PdfArray) pdfObj;

			ArrayList kidList = pdfArray.getArrayList();

			for (int r = 0; r < kidList.size(); ++r) {
				if(r != a_iIndex) continue;
	
				PdfObject pdfObj12 = (PdfObject) kidList.get(r);	
				PdfDictionary pdfDic2;		
				if (pdfObj12.type() == PdfObject.INDIRECT) pdfDic2 = (PdfDictionary) PdfReader.getPdfObject(pdfObj12);
				else							pdfDic2 = (PdfDictionary) pdfObj12;
				
				PdfObject		obj_pdfObj;
				PdfDictionary	obj_pdfDic;
				PdfObject		obj_pdfObj2;
				PdfDictionary	obj_pdfDic2;
				
				obj_pdfObj = pdfDic2.get(PdfName.AP);
				if (obj_pdfObj.type() == PdfObject.INDIRECT)		obj_pdfDic = (PdfDictionary)m_objPdfReader.getPdfObject(obj_pdfObj);
				else						obj_pdfDic = (PdfDictionary)obj_pdfObj;
				
				obj_pdfObj2 = obj_pdfDic.get(PdfName.D);
				if(obj_pdfObj2 == null)	obj_pdfObj2 = obj_pdfDic.get(PdfName.N);
				if (obj_pdfObj2.type() == PdfObject.INDIRECT)		obj_pdfDic2 = (PdfDictionary)m_objPdfReader.getPdfObject(obj_pdfObj2);
				else						obj_pdfDic2 = (PdfDictionary)obj_pdfObj2;
									
				final Iterator obj_itrtr = obj_pdfDic2.getKeys().iterator(); 
				while (obj_itrtr.hasNext()){				
					String str_On = obj_itrtr.next().toString();
	
					// Same rule as the case without kids; if only "/Off" is found, the outer loops
					// run out and the method returns "On".
					if(str_On.equals("/Off")) continue;
					if(str_On.indexOf("/") == -1) return str_On;
					else return str_On.substring(1);
				}

			}
		}
		return "On";
	}

	//export the default "off" state for a particular child
	public String getChildOffOption(int a_iIndex){
		// Returns "Off" for every index, independent of the document.
		return "Off";
	}

	//extract the position of a particular child
	//Important point is that as the child could be multiple on a single page and as they are in 
	//multipule kids they do not consist of any name, so we cab exctract them by their index number 
	//given to then during structural extraction
	public Rectangle getChildCheckBoxPositionSize(int a_iIndex){
		ArrayList itemValues = m_objItem.values;
		String[] str_values = null;

		for (int i = 0; i < 1; ++i) {
			PdfDictionary pdfDic = (PdfDictionary)itemValues.get(i);
			PdfObject pdfObj = pdfDic.get(PdfName.KIDS);			
			
			// A field without kids has no indexed children, so null is returned rather than the
			// field's own rectangle.
			if(pdfObj == null) return null;

			PdfArray pdfArray;
			if (pdfObj.type() == PdfObject.INDIRECT) pdfArray = (PdfArray) PdfReader.getPdfObject(pdfObj);
			else					pdfArray = (PdfArray) pdfObj;

			ArrayList kidList = pdfArray.getArrayList();
				
			for (int r = 0; r < kidList.size(); ++r) {
				if(r != a_iIndex) continue;
	
				PdfObject pdfObj12 = (PdfObject) kidList.get(r);	
				PdfDictionary pdfDic2;		
				if (pdfObj12.type() == PdfObject.INDIRECT) pdfDic2 = (PdfDictionary) PdfReader.getPdfObject(pdfObj12);
				else							pdfDic2 = (PdfDictionary) pdfObj12;
				
				PdfObject pdfObj2 = pdfDic2.get(PdfName.RECT);
				PdfArray pdfArray2;
				if (pdfObj2.type() == PdfObject.INDIRECT) pdfArray2 = (PdfArray) PdfReader.getPdfObject(pdfObj2);
				else pdfArray2 = (PdfArray) pdfObj2;

				ArrayList rectList = pdfArray2.getArrayList();

				float[] fl_posSize = new float[rectList.size()];

				for (int k = 0; k < rectList.size(); ++k) {
					PdfNumber pdfNum = (PdfNumber) rectList.get(k);
					fl_posSize[k] = pdfNum.floatValue();
				}

				// /Rect holds lower-left x, lower-left y, upper-right x and upper-right y in that
				// order; fewer than four numbers would throw here.
				Rectangle obj_rect = new Rectangle( fl_posSize[0],fl_posSize[1],fl_posSize[2],fl_posSize[3]);

				// The rectangle is rotated once for each 90 degrees of page 1's rotation, for
				// every kid whatever page it sits on; a rotation of 270 applies three rotate calls
				// and 0 applies none.
				for(int i_rotation = this.m_objPdfReader.getPageRotation(1); i_rotation > 0; 
					i_rotation -= 90){
					obj_rect = obj_rect.rotate();			
				}
				// normalize reorders the corners after rotation so that the lower-left values are
				// the smaller ones.
				obj_rect.normalize();
				return obj_rect;
			}
		}
		return null;
	}

	public String getSelectedValue() {
		// Any on-state name as value reports "On"; "Off" or no value reports "Off".
		if(m_objAcroFields.getField(m_strFieldName) != null && m_objAcroFields.getField(m_strFieldName).length() > 0 &&
			!m_objAcroFields.getField(m_strFieldName).equals("Off")){
			return "On";
		}else
			return "Off";
	}
}
