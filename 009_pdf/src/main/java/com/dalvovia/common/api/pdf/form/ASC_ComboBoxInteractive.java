/*
 * Reads a PDF choice field from a loaded AcroForm with the lowagie library. It builds the display
 * list from the field's /OPT array, reports the widget rectangle adjusted for page rotation, and
 * maps the stored /V value onto that list. Like the check box reader, it looks only at the first
 * dictionary of the field item. getSelectedValue fills m_strComboValues on first use, while
 * getComboValues rebuilds it on every call.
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
import com.lowagie.text.pdf.PdfString;

import java.util.ArrayList;
import java.util.Vector;

public class ASC_ComboBoxInteractive extends ASC_InteractiveFieldImpl {
	private String m_strFieldName;
	private PdfReader m_objPdfReader;
	private AcroFields m_objAcroFields;
	public Vector m_vSelectionIndicator;
	public String[] m_strComboValues;
	private AcroFields.Item m_objItem;

	public ASC_InteractiveFieldImpl getFieldType() {
		return this;
	}
	
	public ASC_ComboBoxInteractive(String a_strFieldName, PdfReader a_objPdfReader) {
		super(a_strFieldName, a_objPdfReader);
		this.setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = this.getAcroFields();
		m_objItem = m_objAcroFields.getFieldItem(a_strFieldName);
		m_vSelectionIndicator = new Vector();
	}

	public ASC_ComboBoxInteractive(String a_strFieldName, PdfReader a_objPdfReader, AcroFields.Item a_objItem){
		super(a_strFieldName, a_objPdfReader, a_objItem);
		m_objItem = a_objItem;
		this.setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = this.getAcroFields();
		m_vSelectionIndicator = new Vector();		
	}	

	//extract the position of the field itself, or of its first kid widget
	public Rectangle getPositionSize(){

		ArrayList itemValues = m_objItem.values;
		String[] str_values = null;

		for (int i = 0; i < 1; ++i) {
			PdfDictionary pdfDic = (PdfDictionary)itemValues.get(i);		
			
			PdfObject pdfObj = pdfDic.get(PdfName.KIDS);			
			
			// A field without /Kids is its own widget, so its own /Rect is used; otherwise only
			// the first kid's rectangle is returned, and an empty /Kids array gives null.
			if(pdfObj == null) return getComboBoxPositionSize(pdfDic);
			
			PdfArray pdfArray;
			if (pdfObj.type() == PdfObject.INDIRECT) pdfArray = (PdfArray) PdfReader.getPdfObject(pdfObj);
			else					pdfArray = (PdfArray) pdfObj;

			ArrayList kidList = pdfArray.getArrayList();
				
			for (int k = 0; k < kidList.size(); ++k) {
				PdfObject pdfObj2 = (PdfObject) kidList.get(k);	
				PdfDictionary pdfDic2;		
				if (pdfObj2.type() == PdfObject.INDIRECT) pdfDic2 = (PdfDictionary) PdfReader.getPdfObject(pdfObj2);
				else							pdfDic2 = (PdfDictionary) pdfObj2;

				return getComboBoxPositionSize(pdfDic2);	
			}
		}	
		return null;	
	}

	private Rectangle getComboBoxPositionSize(PdfDictionary a_objPDFDic){
		PdfObject pdfObj3 = a_objPDFDic.get(PdfName.RECT);
		PdfArray pdfArray2;
		if (pdfObj3.type() == PdfObject.INDIRECT) pdfArray2 = (PdfArray) PdfReader.getPdfObject(pdfObj3);
		else pdfArray2 = (PdfArray) pdfObj3;

		ArrayList rectList = pdfArray2.getArrayList();

		float[] fl_posSize = new float[rectList.size()];
	
		for (int r = 0; r < rectList.size(); ++r) {
			PdfNumber pdfNum = (PdfNumber) rectList.get(r);
			fl_posSize[r] = pdfNum.floatValue();
		}

			Rectangle obj_rect = new Rectangle( fl_posSize[0],fl_posSize[1],fl_posSize[2],fl_posSize[3]);

			// The rectangle is rotated once per 90 degrees of page 1's rotation, whatever page the
			// widget is on, then normalized so the corners are ordered.
			for(int i_rotation = this.m_objPdfReader.getPageRotation(1); i_rotation > 0; 
				i_rotation -= 90){
					obj_rect = obj_rect.rotate();			
			}
		
			obj_rect.normalize();
			return obj_rect;
	}

	public String getFieldName() {
		return m_strFieldName;
	}

	public String getSelectedValue() {		
		if(m_strComboValues == null) m_strComboValues = this.getComboBoxValues();

		ArrayList itemValues = m_objItem.values;
		String[] str_values = null;

		for (int k = 0; k < 1; k++) {
			PdfDictionary pdfDic = (PdfDictionary)itemValues.get(k);		
	
			// A /V that is missing or is not a string falls through to the null result.
			if(pdfDic.get(PdfName.V)instanceof PdfString) {
				PdfString pdfString = (PdfString)pdfDic.get(PdfName.V);
				
				if(pdfString != null) {
					String str_value = pdfString.toUnicodeString();
					
					// A case-insensitive match with a display value returns the /V text as stored,
					// not the list entry's spelling.
					for(int i=0; i< m_strComboValues.length; i++) 
						if(m_strComboValues[i].compareToIgnoreCase(str_value) == 0)
							return str_value;
					
					// Otherwise /V is looked up in m_vSelectionIndicator, and its position picks
					// the display value. When it is absent, the first display value is returned,
					// which requires a non-empty list.
					int i_index = m_vSelectionIndicator.indexOf(str_value);
					if(i_index == -1) return m_strComboValues[0]; // in case of no index value, just put the first index
					
					return m_strComboValues[i_index];
				}
			}				
		}
		return null;
	}

	public String[] getComboValues() {
		return getComboBoxValues();
	}

	private String[] getComboBoxValues(){
		ArrayList itemValues = m_objItem.values;
		String[] str_values_temp;
		Vector v_values = new Vector();
		int i_size = 0;
		for (int k = 0; k < 1; k++) {
			PdfDictionary pdfDic = (PdfDictionary)itemValues.get(k);			
			// /OPT is resolved from a possible indirect reference; each entry is converted by
			// getStrings together with m_vSelectionIndicator, and null results are dropped.
			PdfArray pdfArray = (PdfArray)PdfReader.getPdfObject(pdfDic.get(PdfName.OPT));
			
			ArrayList optList = pdfArray.getArrayList();			
			for (int r = 0; r < optList.size(); ++r) {
				str_values_temp = getStrings((PdfObject)optList.get(r), m_vSelectionIndicator);
				if(str_values_temp != null){
					i_size += str_values_temp.length;
					v_values.addElement(str_values_temp);
				}
			}
		}		

		// The pieces are flattened in /OPT order into a new array that replaces the cached one:
		// pieces ["a"], none and ["b","c"] give a size of 3 and the array a, b, c.
		m_strComboValues = new String[i_size];
		int i_index = 0;
		for(int a=0; a<v_values.size(); a++){
			String[] str_ = (String[])v_values.elementAt(a);
			for(int s=0; s<str_.length; s++)
				m_strComboValues[i_index++] = str_[s];
		}
		
		return m_strComboValues;
	}
}
