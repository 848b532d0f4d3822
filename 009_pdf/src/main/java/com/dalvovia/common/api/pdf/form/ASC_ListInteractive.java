/*
 * Wraps a PDF list-box field for reading, keeping the field name and its AcroFields.Item and
 * taking the current value and the option list from the item's first merged dictionary. Both
 * readers index item.values at 0, so an item whose values list is empty throws
 * IndexOutOfBoundsException.
 */
package com.dalvovia.common.api.pdf.form;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.util.ArrayList;
import java.util.Vector;

public class ASC_ListInteractive 
				extends ASC_InteractiveFieldImpl 
{

	private String m_strFieldName;
	private PdfReader m_objPdfReader;
	private AcroFields m_objAcroFields;
	private AcroFields.Item m_objItem;
	
	@Override
	public ASC_InteractiveFieldImpl getFieldType() {
		return this;
	}
	
	public ASC_ListInteractive(String a_strFieldName, PdfReader a_objPdfReader) 
	{
		super(a_strFieldName, a_objPdfReader);
		
		setFieldType(this);
		
		m_strFieldName = a_strFieldName;
		this.m_objPdfReader = a_objPdfReader;
		m_objAcroFields = getAcroFields();
		// Looked up by name through the inherited AcroFields; a name absent from the form leaves
		// this null, and the readers below then throw NullPointerException.
		m_objItem = m_objAcroFields.getFieldItem(a_strFieldName);
	}
	
	/**
	 * Takes the given item; the two-argument constructor looks it up by the field name.
	 */
	public ASC_ListInteractive(String a_strFieldName, PdfReader a_objPdfReader,AcroFields.Item a_objItem) 
	{
		super(a_strFieldName, a_objPdfReader,a_objItem);
		m_objItem = a_objItem;
		
		setFieldType(this);
		
		m_strFieldName = a_strFieldName;
		this.m_objPdfReader = a_objPdfReader;
		m_objAcroFields = getAcroFields();
	}
	
	@Override
	public String getSelectedValue() 
	{ 		
		ArrayList al = m_objItem.values;		    
		
		// ONLY THE FIRST WIDGET DICTIONARY IS READ
		for (int i_pdfIndex = 0; i_pdfIndex < 1; i_pdfIndex++) 
		{		    
			PdfDictionary pdfDic = (PdfDictionary) al.get(i_pdfIndex);
			
			// /V is tested as stored, without resolving an indirect reference, so a value held as
			// a reference or as a name returns null.
			if (pdfDic.get(PdfName.V) instanceof PdfString) 
		    {
		    		PdfString pdfString = (PdfString) pdfDic.get(PdfName.V);
		    		return pdfString.toUnicodeString();
		    } 
		}
		
		return null;	
	}
	
	@Override
	public String getFieldName() 
	{
		return m_strFieldName;
	}
	
	public String [] getListValues() 
	{		
		ArrayList al = m_objItem.values;		    
		
		int i_size = 0;

		Vector v_values = new Vector();
		
		for (int i_pdfIndex = 0; i_pdfIndex < 1; i_pdfIndex++) 
		{						
			PdfDictionary pdfDic = (PdfDictionary) al.get(i_pdfIndex);
			// /Opt is resolved through getPdfObject, so an indirect array is followed; when /Opt
			// is missing nothing is added and the result is an empty array.
			PdfArray pdfArray = (PdfArray) PdfReader.getPdfObject(pdfDic.get(PdfName.OPT));

			if (pdfArray != null && pdfArray.getArrayList() != null) 
			{
				ArrayList alt =  pdfArray.getArrayList();

				for (int i_opt = 0 ; i_opt < alt.size() ; i_opt++ )
				{																
					PdfObject obj_pdfObj = (PdfObject) alt.get(i_opt);
					String [] str_values_temp = null;
					// getStrings may give several strings for one option entry; entries for which
					// it returns null are dropped.
					str_values_temp = getStrings(obj_pdfObj,null);
					
					if (str_values_temp != null)
					{
						i_size += str_values_temp.length;
						v_values.addElement(str_values_temp);
					}
				}
			}
		}

		// Two passes: the first summed the lengths, this one copies in order, so entries giving 1
		// and then 2 strings make i_size 3 and fill indexes 0, 1 and 2.
		String [] str_values =  new String[i_size];
		int i_index = 0;
		
		for (int i_value = 0 ; i_value < v_values.size(); i_value++)
		{
			String [] str_ = (String[]) v_values.elementAt(i_value);
						
			for (int i_item = 0 ; i_item < str_.length; i_item++)
				str_values[i_index++] = str_[i_item];
		}
		
		return str_values;
	}	
}
