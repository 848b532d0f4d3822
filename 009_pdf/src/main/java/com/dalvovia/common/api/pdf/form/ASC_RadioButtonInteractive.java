/*
 * Reads a radio button field from a PdfReader's AcroForm and answers questions about each of its
 * widgets: which appearance state a kid shows, which state name turns it on, and where it sits.
 * The getChild methods take the first merged dictionary of the field's AcroFields.Item. They
 * follow /Kids to the kid whose position in that array equals the given index, resolving indirect
 * references at each step, and read /AS, /AP or /Rect from it. State names come back without their
 * leading slash. getSelectedValue instead asks AcroFields for the field's value by name and
 * reduces it to On or Off.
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
import java.util.Set;

public class ASC_RadioButtonInteractive extends ASC_InteractiveFieldImpl
{
	private String m_strFieldName;
	private PdfReader m_objPdfReader;
	private AcroFields m_objAcroFields;
	/**
	 * Looked up by field name in the first constructor and passed in by the second; every getChild
	 * method reads its values list.
	 */
	private AcroFields.Item m_objItem;

	public ASC_InteractiveFieldImpl getFieldType()
	{
		return this;
	}

	public ASC_RadioButtonInteractive(String a_strFieldName, PdfReader a_objPdfReader)
	{
		super(a_strFieldName, a_objPdfReader);
		setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		// getAcroFields() is called only after super(...) has run with the same name and reader.
		m_objAcroFields = getAcroFields();
		m_objItem = m_objAcroFields.getFieldItem(a_strFieldName);
	}

	public ASC_RadioButtonInteractive(String a_strFieldName, PdfReader a_objPdfReader, AcroFields.Item a_objItem)
	{
		super(a_strFieldName, a_objPdfReader, a_objItem);
		m_objItem = a_objItem;
		setFieldType(this);
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = getAcroFields();
	}

	/**
	 * Returns the current appearance state (/AS) of the kid at a_iIndex, without the leading
	 * slash, e.g. "/Choice2" gives "Choice2". A field with no /Kids answers from its own /AS
	 * whatever the index. An index past the last kid falls through to "On".
	 */
	public String getChildCurrentOption(int a_iIndex)
	{
		ArrayList values = m_objItem.values;
		String stateName[] = null;

		//just 1, we are using the extra logic for objItem only
		for(int i=0; i<1; i++)
		{
			PdfDictionary merged;
			merged = (PdfDictionary)values.get(i);

			PdfObject kidsObj = merged.get(PdfName.KIDS);
			if(kidsObj == null)
			{
				PdfObject apObj = merged.get(PdfName.AS);

				// An indirect /AS is resolved to its PdfName before the cast; a direct name is
				// cast as is.
				if(apObj.type() == PdfObject.INDIRECT)
				{
					apObj = PdfReader.getPdfObject(apObj);
				}

				String temp = ((PdfName)apObj).toString();
				// PdfName.toString() includes the leading slash, so /Off becomes Off; the first
				// character is dropped whenever a slash appears anywhere in the name.
				if(temp.indexOf("/") == -1)
					return temp;
				else
					return temp.substring(1);
			}

			PdfArray kids;
			if(kidsObj.type() == PdfObject.INDIRECT)
			{
				kidsObj = PdfReader.getPdfObject(kidsObj);
			}
			kids = (PdfArray)kidsObj;

			ArrayList kidsList = kids.getArrayList();


			for (int j=0; j<kidsList.size(); j++)
			{
				// Only the kid at a_iIndex is read; a negative index matches no kid and also ends
				// at the default.
				if(j != a_iIndex)
					continue;
				PdfObject kPo = (PdfObject)kidsList.get(j);
				PdfDictionary kid;
				if(kPo.type() == PdfObject.INDIRECT)
				{
					kPo = PdfReader.getPdfObject(kPo);
					kid = (PdfDictionary)kPo;
				}
				else
				{
					kid = (PdfDictionary)kPo;
				}

				PdfObject apObj = kid.get(PdfName.AS);
				if(apObj.type() == PdfObject.INDIRECT)
				{
					apObj = PdfReader.getPdfObject(apObj);
				}
				String temp = ((PdfName)apObj).toString();
				if(temp.indexOf("/") == -1)
					return temp;
				else
					return temp.substring(1);
			}
		}
		return "On";
	}

	/**
	 * Returns the state name that turns the kid at a_iIndex on, taken from its appearance
	 * dictionary rather than its current /AS. A field without /Kids reads its own /AP. An index
	 * that matches no kid gives On, and so does a kid whose only appearance key is /Off.
	 */
	public String getChildOnOption(int a_iIndex)
	{
		ArrayList values = m_objItem.values;
		String stateName[] = null;

		//just 1, we are using the extra logic for objItem only
		for(int i=0; i<1; i++)
		{
			PdfDictionary merged;
			merged = (PdfDictionary)values.get(i);

			PdfObject kidsObj = merged.get(PdfName.KIDS);
			// When every key in the appearance dictionary is /Off, the default "On" is returned.
			if(kidsObj == null)
			{
				PdfObject apObj = merged.get(PdfName.AP);
				PdfDictionary ap;
				if(apObj.type() == PdfObject.INDIRECT)
				{
					apObj = PdfReader.getPdfObject(apObj);
					ap = (PdfDictionary)apObj;
				}
				else
					ap = (PdfDictionary)apObj;

				// The down appearance (/D) is preferred, and the normal appearance (/N) is used
				// only when /D is absent; its keys are the state names, e.g. {/Off, /Choice2}
				// gives Choice2.
				PdfObject od = ap.get(PdfName.D);
				if(od == null)
					od = ap.get(PdfName.N);
				PdfDictionary apDic;
				if(od.type() == PdfObject.INDIRECT)
				{
					od = PdfReader.getPdfObject(od);
					apDic = (PdfDictionary)od;
				}
				else
					apDic = (PdfDictionary)od;

				// With more than one non-Off key, which one is returned follows this key set's
				// iteration order.
				Set kList = apDic.getKeys();



				Iterator k = kList.iterator();

				// the first appearance state other than /Off is the "on" state
				while(k.hasNext())
				{
					String ks = k.next().toString();
					if(ks.equals("/Off"))
						continue;
					else
					{
						if(ks.indexOf("/") == -1)
							return ks;
						else
							return ks.substring(1);
					}

				}
				return "On";


			}

			PdfArray kids;
			if(kidsObj.type() == PdfObject.INDIRECT)
			{
				kidsObj = PdfReader.getPdfObject(kidsObj);
			}
			kids = (PdfArray)kidsObj;

			ArrayList kidsList = kids.getArrayList();


			for (int j=0; j<kidsList.size(); j++)
			{
				if(j != a_iIndex)
					continue;
				PdfObject kPo = (PdfObject)kidsList.get(j);
				PdfDictionary kid;
				if(kPo.type() == PdfObject.INDIRECT)
				{
					kPo = PdfReader.getPdfObject(kPo);
					kid = (PdfDictionary)kPo;
				}
				else
				{
					kid = (PdfDictionary)kPo;
				}

				PdfObject apObj = kid.get(PdfName.AP);
				PdfDictionary ap;
				if(apObj.type() == PdfObject.INDIRECT)
				{
					apObj = PdfReader.getPdfObject(apObj);
					ap = (PdfDictionary)apObj;
				}
				else
					ap = (PdfDictionary)apObj;

				PdfObject od = ap.get(PdfName.D);
				if(od == null)
					od = ap.get(PdfName.N);
				PdfDictionary apDic;
				if(od.type() == PdfObject.INDIRECT)
				{
					od = PdfReader.getPdfObject(od);
					apDic = (PdfDictionary)od;
				}
				else
					apDic = (PdfDictionary)od;

				Set kList = apDic.getKeys();



				Iterator k = kList.iterator();

				while(k.hasNext())
				{
					String ks = k.next().toString();
					if(ks.equals("/Off"))
						continue;
					else
					{
						if(ks.indexOf("/") == -1)
							return ks;
						else
							return ks.substring(1);
					}

				}
			}
		}
		return "On";
	}

	/**
	 * The off-state name is fixed for every kid; the index is not consulted.
	 */
	public String getChildOffOption(int a_iIndex)
	{
		return "Off";
	}

	/**
	 * Returns the kid's /Rect as a Rectangle, or null when the field has no /Kids or no kid sits
	 * at a_iIndex.
	 */
	public Rectangle getChildPositionSize(int a_iIndex)
	{
		Rectangle r = null;
		ArrayList values = m_objItem.values;
		String stateName[] = null;

		//just 1, we are using the extra logic for objItem only
		for(int i=0; i<1; i++)
		{
			PdfDictionary merged;
			merged = (PdfDictionary)values.get(i);

			PdfObject kidsObj = merged.get(PdfName.KIDS);
			if(kidsObj == null)
			{
				return null;

			}

			PdfArray kids;
			if(kidsObj.type() == PdfObject.INDIRECT)
			{
				kidsObj = PdfReader.getPdfObject(kidsObj);
			}
			kids = (PdfArray)kidsObj;

			ArrayList kidsList = kids.getArrayList();


			for (int j=0; j<kidsList.size(); j++)
			{
				if(j != a_iIndex)
					continue;
				PdfObject kPo = (PdfObject)kidsList.get(j);
				PdfDictionary kid;
				if(kPo.type() == PdfObject.INDIRECT)
				{
					kPo = PdfReader.getPdfObject(kPo);
					kid = (PdfDictionary)kPo;
				}
				else
				{
					kid = (PdfDictionary)kPo;
				}

				PdfObject rectObj = kid.get(PdfName.RECT);
				PdfArray rectArray;
				if(rectObj.type() == PdfObject.INDIRECT)
				{
					rectObj = PdfReader.getPdfObject(rectObj);
					rectArray = (PdfArray)rectObj;
				}
				else
					rectArray = (PdfArray)rectObj;

				ArrayList rectList = null;
				rectList = rectArray.getArrayList();

				// The /Rect numbers go to the Rectangle constructor in array order, as llx, lly,
				// urx, ury.
				float floatRect[] = new float[rectList.size()];
				for(int k=0; k<rectList.size(); k++)
				{
					PdfNumber pNumber = (PdfNumber)rectList.get(k);
					floatRect[k] = pNumber.floatValue();
				}
				r = new Rectangle(floatRect[0],floatRect[1],floatRect[2],floatRect[3]);

				// apply the rotation of the first page in 90 degree steps
				int rotate = m_objPdfReader.getPageRotation(1);
        // Each rotate() swaps the x and y values, so 90 or 270 give one net swap and 180 restores
        // the coordinates. The rotation comes from page 1 whatever page the kid is on, and a
        // rotation of 0 or less skips the loop.
        while(rotate > 0)
        {
          r = r.rotate();
          rotate -= 90;
        }

        // normalize() reorders the corners so the lower-left lies below and left of the
        // upper-right, however /Rect listed them.
        r.normalize();
        break;
			}
		}
		return r;
	}
	
	/**
	 * Returns "On" when the field value is an on-state name, otherwise "Off".
	 * 
	 * @return selected value.
	 */

	public String getSelectedValue()
	{
		// A null value, an empty value and Off all give Off; any other value, e.g. Choice2, gives
		// On.
		if(this.m_objAcroFields.getField(m_strFieldName)!=null)
		{			
			if(this.m_objAcroFields.getField(m_strFieldName).length() > 0 && !this.m_objAcroFields.getField(m_strFieldName).equals("Off"))	
				return "On";			
		}
		return "Off";	
	}
	
	/**
	 * Returns the name of this field.
	 * 
	 * @return field name.
	 */
	
	public String getFieldName()
	{
		return m_strFieldName;
	}
}
