package com.dalvovia.common.api.pdf;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;

/**Helper utility class that sets the value of an AcroForm field in a PDF document
 * and returns the updated document.
 */
public class ASC_FormFieldSetter 
{
	/**
	 * Stored as given; getDocument parses these bytes on every call, so the same setter can be run
	 * again after changing the field name or value.
	 */
	private byte[]	m_bytePdfDocument;
	private String	m_strFieldName;
	private String	m_strFieldValue;
	
	public ASC_FormFieldSetter(byte[] a_bytePdfDocument)
	{
		m_bytePdfDocument = a_bytePdfDocument;
	}
	
	public void setFieldName(String a_strFieldName)
	{
		m_strFieldName = a_strFieldName;
	}
	
	public void setFieldValue(String a_strFieldValue)
	{
		m_strFieldValue = a_strFieldValue;
	}
	
	public byte[] getDocument() throws Exception
	{
		ByteArrayOutputStream obj_byteOutputStream = new ByteArrayOutputStream();
		
		// The reader and stamper are built per call, so each call yields a document with exactly
		// one new incremental update on top of the input.
		PdfReader obj_reader = new PdfReader(m_bytePdfDocument);
		// append mode keeps existing revisions (and signatures) intact
		PdfStamper obj_stamper = new PdfStamper(obj_reader,obj_byteOutputStream,'\0',true);
		obj_stamper.getAcroFields().setField(m_strFieldName, m_strFieldValue);
		// The output buffer only holds the complete document after close, which writes the
		// appended revision and trailer.
		obj_stamper.close();
		
		return obj_byteOutputStream.toByteArray();
	}
	
    public static void main(String args[]) throws Exception 
    {
    	
    }
	
	
}
