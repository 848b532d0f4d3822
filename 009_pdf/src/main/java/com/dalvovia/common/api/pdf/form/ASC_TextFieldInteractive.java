/*
 * Wraps one AcroForm text field read through a PdfReader and answers three questions from the
 * first dictionary in its AcroFields.Item: the current value, the rectangle of one kid widget, and
 * the format script in its additional actions. Both constructors store the name, reader and
 * AcroFields before any query runs; the item is either passed in or looked up by name.
 * getFormatType hands the script text to ASC_FormValidation, which turns it into a format type and
 * mask.
 */
package com.dalvovia.common.api.pdf.form;

import com.dalvovia.common.api.pdf.form.validation.ASC_FormValidation;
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
import java.util.HashMap;

/**
 * Text field and significant inheritance will be from this class.
 */
public class ASC_TextFieldInteractive extends ASC_InteractiveFieldImpl {

	private String m_strFieldName;
	private PdfReader m_objPdfReader;
	private AcroFields m_objAcroFields;
	private AcroFields.Item m_objItem;

	/*(non-Javadoc)
	 * @see com.dalvovia.common.api.pdf.form.ASC_InteractiveFieldImpl#getFieldType()
	 */
	@Override
	public ASC_InteractiveFieldImpl getFieldType() {
		// Returns this instance, the same object the constructors pass to setFieldType.
		return this;
	}

	/**
	 * Constructor
	 * 
	 * @param a_strFieldName
	 * @param a_objPdfReader
	 * @param a_objItem
	 */
	public ASC_TextFieldInteractive(String a_strFieldName, PdfReader a_objPdfReader, AcroFields.Item a_objItem) {
		super(a_strFieldName, a_objPdfReader, a_objItem);
		setFieldType(this);
		m_objItem = a_objItem;
		this.m_strFieldName = a_strFieldName;
		this.m_objPdfReader = a_objPdfReader;
		this.m_objAcroFields = getAcroFields();
	}

	/* (non-Javadoc)
	 * @see com.dalvovia.common.api.pdf.form.ASC_InteractiveFieldImpl#getFieldName()
	 */
	@Override
	public String getFieldName() {
		return m_strFieldName;
	}

	/**
	 * Constructor
	 * 
	 * @param a_strFieldName
	 * @param a_objPdfReader
	 */
	public ASC_TextFieldInteractive(String a_strFieldName, PdfReader a_objPdfReader) {
		super(a_strFieldName, a_objPdfReader);
		setFieldType(this);
		this.m_strFieldName = a_strFieldName;
		this.m_objPdfReader = a_objPdfReader;
		m_objAcroFields = getAcroFields();
		// Every query below reads m_objItem, so this lookup by name must succeed for them to work.
		m_objItem = m_objAcroFields.getFieldItem(a_strFieldName);
	}


	/* (non-Javadoc)
	 * @see com.dalvovia.common.api.pdf.form.ASC_InteractiveFieldImpl#getSelectedValue()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getSelectedValue() {
		ArrayList<PdfDictionary> al = m_objItem.values;
		String[] str_values = null;
		// Runs once with k = 0, so only the first dictionary in the item's values is read.
		for (int k = 0; k < 1; ++k) {
			PdfDictionary pdfDic = al.get(k);
			PdfObject pdfObj = pdfDic.get(PdfName.V);
			// A field with no V entry reports an empty string rather than null.
			if (pdfObj == null) {
				return "";
			} else {
				PdfString pdfString = (PdfString) pdfObj;
				return pdfString.toUnicodeString();
			}
		}
		return null;
	}

	/**
	 * Retrieve the normalized rectangle of the kid widget at the given index,
	 * rotated according to the rotation of the first page.
	 *
	 * @param a_iIndex
	 * @return the rectangle, or null if the field has no such kid
	 */
	@SuppressWarnings("unchecked")
	public Rectangle getChildPositionSize(int a_iIndex) {
		ArrayList<PdfDictionary> al = m_objItem.values;
		String[] str_values = null;
		for (int i = 0; i < 1; ++i) {
			// get the field widget dictionary
			PdfDictionary pdfDic = al.get(i);
			// get the Kids array of field widget
			PdfObject pdfObj = pdfDic.get(PdfName.KIDS);
			// if Kids not available then return null
			if (pdfObj == null)
				return null;

			PdfArray pdfArray;
			// Kids may be stored as an indirect reference, so it is resolved before the cast; the
			// same step is repeated for each kid and for its Rect.
			if (pdfObj.type() == PdfObject.INDIRECT)
				pdfArray = (PdfArray) PdfReader.getPdfObject(pdfObj);
			else
				pdfArray = (PdfArray) pdfObj;

			ArrayList<PdfObject> alt = pdfArray.getArrayList();

			// The loop only looks for position a_iIndex; a negative index or one at or past the
			// number of kids matches nothing, and the method returns null.
			for (int r = 0; r < alt.size(); r++) {
				// get the widget annotation dictionary at the requested index
				if (r != a_iIndex)
					continue;

				PdfObject pdfKid = alt.get(r);
				PdfDictionary pdfKidDic;
				if (pdfKid.type() == PdfObject.INDIRECT)
					pdfKidDic = (PdfDictionary) PdfReader.getPdfObject(pdfKid);
				else
					pdfKidDic = (PdfDictionary) pdfKid;
				PdfObject pdfRectObj = pdfKidDic.get(PdfName.RECT);
				PdfArray pdfRectArray;

				if (pdfRectObj.type() == PdfObject.INDIRECT)
					pdfRectArray = (PdfArray) PdfReader.getPdfObject(pdfRectObj);
				else
					pdfRectArray = (PdfArray) pdfRectObj;

				ArrayList<PdfObject> alt2 = pdfRectArray.getArrayList();
				float[] fl_posSize = new float[alt2.size()];
				for (int k = 0; k < alt2.size(); ++k) {
					PdfNumber pdfNum = (PdfNumber) alt2.get(k);
					fl_posSize[k] = pdfNum.floatValue();
				}
				// Rect holds llx, lly, urx, ury in that order, so the first four numbers become
				// the corners.
				Rectangle obj_rect = new Rectangle(fl_posSize[0], fl_posSize[1], fl_posSize[2], fl_posSize[3]);
				// Rotation is read from page 1 only; each 90 degrees applies one rotate() call, so
				// 270 gives three calls.
				int i_rotation = m_objPdfReader.getPageRotation(1);
				while (i_rotation > 0) {
					obj_rect = obj_rect.rotate();
					i_rotation -= 90;
				}
				// normalize() reorders the corners after rotation so that the lower-left lies
				// below and left of the upper-right.
				obj_rect.normalize();
				return obj_rect;
			}
		}
		return null;


	}

	/**
	 * Retrieve the format type of text field
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap getFormatType() {
		// Stays null unless a format script is found, so a field with no AA, no F action or no JS
		// yields null.
		HashMap obj_hashMap = null;
		ArrayList<PdfDictionary> al = m_objItem.values;
		String[] str_values = null;
		for (int k = 0; k < 1; ++k) {
			PdfDictionary pdfDic = al.get(k);

			PdfObject pdfObj = pdfDic.get(PdfName.AA);
			if (pdfObj != null) {
				// Only a direct AA dictionary is read; an indirect reference fails this test and
				// the map stays null.
				if (pdfObj instanceof PdfDictionary) {

					PdfDictionary aa = (PdfDictionary) pdfObj;
					PdfDictionary f = (PdfDictionary) PdfReader.getPdfObject(aa.get(PdfName.F));
					if (f != null) {
						PdfString js = (PdfString) PdfReader.getPdfObject(f.get(PdfName.JS));
						if (js != null) {
							obj_hashMap = new HashMap();
							// Prefixes are tested in this order. For example,
							// AFNumber_Format(2,0,0,0,"$",true) gives NUMBER with the mask
							// {"$###,###.##", "123,456.00"}. A script matching no prefix leaves an
							// empty map, not null.
							if (js.toString().startsWith(ASC_FormValidation.DATE_FORMAT_EX)) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.DATE);
								// getDateFormat returns the quoted pattern, and lower-case m
								// becomes M, so mm/dd/yyyy turns into MM/dd/yyyy, which
								// SimpleDateFormat reads as month.
								obj_hashMap.put(ASC_FormValidation.MASK, ASC_FormValidation.getDateFormat(js.toString()).replaceAll("m", "M"));

							} else if (js.toString().startsWith(ASC_FormValidation.AF_NUMBER_FORMAT)) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.NUMBER);
								String[] obj_numberMask = ASC_FormValidation.getNumberFormat(js.toString());
								obj_hashMap.put(ASC_FormValidation.MASK, obj_numberMask);

							} else if (js.toString().startsWith(ASC_FormValidation.AF_PERCENT_FORMAT)) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.PERCENT);
								String[] obj_percentMask = ASC_FormValidation.getPercentFormat(js.toString());
								obj_hashMap.put(ASC_FormValidation.MASK, obj_percentMask);

							} else if (js.toString().startsWith(ASC_FormValidation.SPECIAL_FORMAT + "(0")) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.ZIP_CODE_1);

							} else if (js.toString().startsWith(ASC_FormValidation.SPECIAL_FORMAT + "(1")) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.ZIP_CODE_4);

							} else if (js.toString().startsWith(ASC_FormValidation.SPECIAL_FORMAT + "(3")) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.SSN);

							} else if (js.toString().startsWith(ASC_FormValidation.AF_TIME_FORMAT)) {
								obj_hashMap.put(ASC_FormValidation.FORMAT_TYPE, ASC_FormValidation.TIME);
								// getTimeFormat maps arguments 0 to 3 onto SimpleDateFormat
								// patterns; for example, 1 gives h:mm a.
								obj_hashMap.put(ASC_FormValidation.MASK, ASC_FormValidation.getTimeFormat(js.toString()));

							}
						}
					}
				}
			}
		}
		return obj_hashMap;
	}
}
