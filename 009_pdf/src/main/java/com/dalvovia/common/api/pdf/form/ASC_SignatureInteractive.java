/*
 * Wraps a signature field of a PdfReader's AcroForm. It reports whether the field is still
 * unsigned and gives a visibility answer based on the inherited i_f_option array.
 */
package com.dalvovia.common.api.pdf.form;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.util.ArrayList;

public class ASC_SignatureInteractive extends ASC_InteractiveFieldImpl
{
	private String m_strFieldName;
	private PdfReader m_objPdfReader;
	private AcroFields m_objAcroFields;
	private AcroFields.Item m_objItem;

	public ASC_InteractiveFieldImpl getFieldType()
	{
		return this;
	}

	public String getFieldName()
	{
		return m_strFieldName;
	}

	public ASC_SignatureInteractive(String a_strFieldName, PdfReader a_objPdfReader)
	{
		super(a_strFieldName, a_objPdfReader);
		setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = getAcroFields();
	}

	public ASC_SignatureInteractive(String a_strFieldName, PdfReader a_objPdfReader, AcroFields.Item a_objItem)
	{
		super(a_strFieldName, a_objPdfReader, a_objItem);
		m_objItem = a_objItem;
		setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = getAcroFields();
	}

	public boolean isBlankSignature()
	{
		// getBlankSignatureNames lists the signature fields that hold no signature, so an exact
		// name match means this field is unsigned.
		ArrayList signs = m_objAcroFields.getBlankSignatureNames();
		boolean hasBlankSignature = false;
		if(signs.contains(m_strFieldName))
		{
			hasBlankSignature = true;
		}
		else
		{
			hasBlankSignature = false;
		}
		return hasBlankSignature;
	}
	
	/**
	 * Returns false only when i_f_option exists and its element at index 2 is non-zero; a null
	 * array gives true.
	 */
	public boolean isVisibleNotPrint()
	{

			if(i_f_option != null && i_f_option[2]!=0)
				return false;

		return true;
	}
}
