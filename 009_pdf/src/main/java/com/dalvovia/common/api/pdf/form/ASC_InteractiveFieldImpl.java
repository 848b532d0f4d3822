/*
 * Wraps one AcroForm field of a PDF read by iText and answers layout and behaviour questions from
 * the field's first widget dictionary. Both constructors fix the reader and field item, then
 * decode the /Ff and /F integers into bit arrays that the flag getters later index. Position,
 * alignment, maximum length, kids and font are read again on each call from that same first
 * dictionary. getStrings and getString turn value or option objects into text, resolving indirect
 * references recursively.
 */
package com.dalvovia.common.api.pdf.form;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class ASC_InteractiveFieldImpl implements ASC_InteractiveField  {
	
	private ASC_InteractiveField m_objInteractiveFieldType;
	private String 	  	   m_strFieldName;
	private AcroFields 	   m_objAcroFields = null;
	/**
	 * Bit k of the field's /Ff flags sits at index k (see getBitValues); null when the first
	 * dictionary has no /Ff, which every flag getter treats as false.
	 */
	public int 		   [] i_ff_option  = null;
	public int         [] i_f_option   = null;
	private PdfReader      m_objPdfReader       = null;	
	/**
	 * Shared by all instances; maps the font resource name found in /DA to a family name for
	 * getFont.
	 */
	private 	  static   ASC_FontDictionary obj_hashmap = new ASC_FontDictionary();
	private AcroFields.Item m_objItem;	
	
	public String getFieldName() {
		return m_strFieldName;
	}

	public ASC_InteractiveFieldImpl getFieldType() {
		return null;
	}
	public String getSelectedValue() {
		return "";
	}

	/**
	 * The field name must exist in the form, otherwise the item is null and getFFOption fails. The
	 * flags are decoded once here, so the flag getters report the state at construction.
	 */
	public	ASC_InteractiveFieldImpl( String a_strFieldName, PdfReader a_objPdfReader ) 
	{					
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = m_objPdfReader.getAcroFields ( );				
		m_objItem = m_objAcroFields.getFieldItem ( a_strFieldName );
		getFFOption();
		getFOption();
	}
	
	/**
	 * Takes the given item; the two-argument one looks the item up by the field name.
	 */
	public	ASC_InteractiveFieldImpl( String a_strFieldName, PdfReader a_objPdfReader , AcroFields.Item a_objItem) 
	{		
		m_objItem = a_objItem;
		m_strFieldName = a_strFieldName;
		m_objPdfReader = a_objPdfReader;
		m_objAcroFields = m_objPdfReader.getAcroFields ( );				
		getFFOption();
		getFOption();
	}
	
	public void setFieldType( ASC_InteractiveField a_objInteractiveFieldType )
	{
		this.m_objInteractiveFieldType = a_objInteractiveFieldType;
	}
	public  AcroFields getAcroFields ( ) 
	{
		return this.m_objAcroFields;
	}
	// PositionSize
	public Rectangle getPositionSize() 
	{
		// Only the first entry of values, the first widget dictionary, is read; the loop runs once
		// and an empty list makes get(0) throw.
		ArrayList al = m_objItem.values;
		String values[] = null;
		int index = 0 ;
		for ( ; index < 1; index++) 
		{
			PdfDictionary pdfDic = (PdfDictionary)al.get(index);
			PdfObject pdfObj = pdfDic.get ( PdfName.RECT );
			PdfArray 	pdfArray;
			if ( pdfObj.type() == PdfObject.INDIRECT ) {
				pdfArray = ( PdfArray ) PdfReader.getPdfObject (pdfObj);
			} else {
				pdfArray = ( PdfArray ) pdfObj;
			}
			
			ArrayList alt = pdfArray.getArrayList();
		
			// At least four slots, so a short /Rect leaves the missing corners at 0 instead of
			// failing when the Rectangle is built.
			float fl_posSize[] = new float[Math.max(4, alt.size())];
			for ( int k=0;k<alt.size();k++ )
			{
				PdfNumber pdfNum = ( PdfNumber ) alt.get(k);
				fl_posSize[k] = pdfNum.floatValue() ;
			}
			
			
			Rectangle obj_rect = new Rectangle (fl_posSize[0],fl_posSize[1],fl_posSize[2], fl_posSize[3]);
			// The rotation of page 1 is used for every field; each 90 degrees adds one rotate()
			// call, so 270 gives three.
			int i_rotation = m_objPdfReader.getPageRotation( 1 );


			while ( i_rotation > 0 ) 
			{
				obj_rect = obj_rect.rotate();
				i_rotation = i_rotation - 90;
			}	
			
			// Swaps corners where needed so the lower-left corner lies below and left of the
			// upper-right one.
			obj_rect.normalize ( );  
			return obj_rect;
			
		}
		return null;
	}
	
	//Get f options
	private void getFOption()
	{
		ArrayList al = m_objItem.values;
		String values[] = null;
		for ( int k = 0; k < 1; k++ ) {
			PdfDictionary pdfDic = (PdfDictionary)al.get(k);
			PdfObject pdfObj = pdfDic.get ( PdfName.F );
			
			if ( pdfObj != null ) {
				// /F is the annotation flag integer; in the PDF standard bit 2, index 1 here,
				// marks the widget hidden, which isHidden reads.
				i_f_option = getBitValues( Integer.parseInt(pdfObj.toString()) );
			}
		}
	}
	//Get ff options
	private void getFFOption()
	{
		ArrayList al = m_objItem.values;
		String values[] = null;
		for ( int k = 0; k < 1; k++ ) {
			PdfDictionary pdfDic = (PdfDictionary)al.get(k);
			PdfObject pdfObj = pdfDic.get ( PdfName.FF );
			
			if ( pdfObj != null ) {
				// /Ff holds the field flags; in the PDF standard index 0 is read-only, index 1
				// required and index 12 multiline, as the getters below read them.
				i_ff_option = getBitValues( Integer.parseInt(pdfObj.toString()) );
			}
		}
	}
	
	/**
	 * Splits a non-negative integer into binary digits, least significant first, by repeated
	 * halving. Example: 4098 gives 1 at indexes 1 and 12 and 0 elsewhere. The returned array
	 * always has 32 entries; a negative value skips the loop and yields all zeros.
	 */
	private int [] getBitValues ( int a_iffValue )
	{
		int [] i_bitArray = new int [32];
		int i_forCount = 0;
		while ( a_iffValue >= 0 ) 
		{
			i_bitArray[i_forCount] = a_iffValue % 2;
			a_iffValue = a_iffValue / 2;
			 
			if ( a_iffValue == 0 ) 
			{
				break;
			}			
			i_forCount ++;
		}
		i_forCount++;		
		int [] i_actResult = new int [ i_forCount ];
		for ( int j = 0; j < i_actResult.length; j++)
		{
			i_actResult[j] = i_bitArray[j];			
		}
		return i_bitArray;
	}

	//Alignment
	public int getAllignment() {	
		ArrayList al = m_objItem.values;
		String values[] = null;
		for ( int k = 0; k < 1; k++ ) {
			PdfDictionary pdfDic = (PdfDictionary)al.get(k);
			// /Q is the quadding code of the PDF standard: 0 left, 1 centred, 2 right; 0 is also
			// returned when the key is absent.
			PdfObject pdfObj = pdfDic.get ( PdfName.Q );
			
			if ( pdfObj == null ) {
				return 0;
			} else {
				return Integer.parseInt(pdfObj.toString());
			}
		}
		return 0;
	}

	//hidden	
	public boolean isHidden() {
		
		// A field whose first dictionary has no /F counts as visible.
		if ( i_f_option == null ) {
			return false;
		}
		if ( i_f_option[ 1 ]  == 1){
			return true;
		}
		return false;
	}

	//multilined
	public boolean isMultiLined() {
		if ( 	i_ff_option != null ) 
		{
			if ( i_ff_option[ 12 ] ==  1)
			{				
			return true;
			}
		} else{ return false;}
		return false;
	}

	//Required
	public boolean isRequired() {
		boolean b_required = false;
		if ( i_ff_option != null ) {
			if (i_ff_option[1] == 1){
				b_required = true;
			}
		}
			return b_required;
		
	}

	//NonEditable
	public boolean isNonEditable() 
	{	
		if ( 	i_ff_option != null ) 
		{
			if ( i_ff_option[ 0 ] ==  1)
			{				
			return true;
			}
		} else{ return false;}
		return false;	
		
	}

	//Page number of the field, 500 when unknown
	public int getPageNum() 
	{
		// 500 is returned when the item is null or lists no page.
		int i_pageNum   = 500;
		ArrayList aList = null;
			if ( m_objItem != null ) 
			{
				aList = m_objItem.page;
				// Each pass overwrites the result, so with several widgets the last page listed
				// wins: pages 2 and 3 give 3.
				for ( int p = 0; p < aList.size(); p++ )
				{
					i_pageNum = Integer.parseInt( aList.get( p ).toString() );
				}
			}		
		return i_pageNum;
	}

	//Kids 
	public int getCountChilds() {

		ArrayList al = m_objItem.values;
		String values[] = null;
		int index = 0;
		for ( ; index < 1; index++ ) {
			PdfDictionary pdfDic = (PdfDictionary)al.get(index);
			// Counts only the direct /Kids entries, resolving an indirect array first; 0 when
			// there are none.
			PdfObject pdfObj = pdfDic.get ( PdfName.KIDS );
			if ( pdfObj == null ) {
				return 0;
			} else {
				PdfArray 	pdfArray;
				if ( pdfObj.type() == PdfObject.INDIRECT ) {
					pdfArray = ( PdfArray ) PdfReader.getPdfObject (pdfObj);
				} else {
					pdfArray = ( PdfArray ) pdfObj;
				}
								
				ArrayList alt = pdfArray.getArrayList();
				return alt.size();
				
			}
		} 		
		return 0;
	}
	
	// Get Font has been used.
	public Font getFont() {

		ArrayList al = m_objItem.values;
		String values[] = null;
		for ( int k = 0; k < 1; k++ ) {
			PdfDictionary pdfDic = (PdfDictionary)al.get(k);
			PdfObject pdfObj = pdfDic.get ( PdfName.DA );
			
			if ( pdfObj == null ) {
				return null;
			} else {
				// /DA is expected as font name, size and operator, for example "/Helv 0 Tf"; fewer
				// than three tokens makes nextToken throw.
				StringTokenizer tokens = new StringTokenizer(pdfObj.toString()); 
			    String font = tokens.nextToken();
			    String size = tokens.nextToken();
			    tokens.nextToken();
			    

			    // A font name that is not in the dictionary yields null, which is passed on to the
			    // Font constructor.
			    font = (String)obj_hashmap.get(font);
				int i_size = 0;
				try{
					i_size = Integer.parseInt(size);
				}
				catch (NumberFormatException nexp)
				{
					// A size that is not an integer, such as 9.5, falls back to 9.
					i_size = 9;
				}

				// Sizes below 6, including 0 (auto size in the PDF standard), also become 9.
				if ( i_size < 6 ) 
				{
					i_size = 9;
				}				
				
				// The size is enlarged by 3, so "/Helv 0 Tf" gives plain Helvetica at 12.
				Font obj_ResultFont = new Font( font,Font.PLAIN,i_size + 3 );

				return obj_ResultFont;
			}
		}
		return null;
	
	}
	
	// get Strings
	public String[] getStrings(PdfObject a_objPDFObject, Vector a_vIndicators) 
	{ 
		String[] str_values = null;
	
		// Strings, arrays, dictionaries and indirect objects give text; any other type gives null.
		// An indirect reference is resolved and handled again with the same indicator vector.
		switch (a_objPDFObject.type()) 
		{
		case PdfObject.STRING:
			{
				PdfString obj_pdfStr = ( PdfString ) a_objPDFObject;
				return new String[] {obj_pdfStr.toUnicodeString()};
			}
		
		case PdfObject.ARRAY:
			{
				PdfArray obj_pdfArray = ( PdfArray ) a_objPDFObject;
				ArrayList obj_arrayList = obj_pdfArray.getArrayList( );
				
				int i_indexValues = 0;				
			
				// even entries go to the indicators when they are collected, the rest are values
				boolean b_withIndicators = a_vIndicators != null && obj_arrayList.size() > 1;
				// With indicators the array gets half the entries: [a,b,c,d] adds a and c to the
				// vector and returns {b,d}. The length is at least 1, so an empty array returns
				// one null entry.
				str_values = new String[Math.max(1, b_withIndicators ? obj_arrayList.size() / 2 : obj_arrayList.size())];
			
					for ( int i = 0; i < obj_arrayList.size(); i++ )
				{
					String str_value = getString (( PdfObject ) obj_arrayList.get(i));		
					
					if ( a_vIndicators != null && obj_arrayList.size() > 1 && (i % 2 == 0) )
						a_vIndicators.addElement(str_value);	
					else							
						str_values[i_indexValues++] = str_value;				
				}			
			
				return str_values;				
			}
		case PdfObject.DICTIONARY:
			{
				PdfDictionary obj_pdfDic = ( PdfDictionary ) a_objPDFObject;
				Set obj_set = obj_pdfDic.getKeys ( );
				
				// Dictionary keys are names, which getString maps to empty strings, so each entry
				// here is "".
				str_values = new String[obj_set.size()];
				
				Iterator obj_itr = obj_set.iterator();
				int i = 0;
				while ( obj_itr.hasNext() )
				{
					str_values[i++] = getString (( PdfObject ) obj_itr.next() );				
				}				
				
				return str_values;
			}
		case PdfObject.INDIRECT:
			{
				PdfIndirectReference obj_pdfIndir = ( PdfIndirectReference ) a_objPDFObject;
				return getStrings ( PdfReader.getPdfObject ( a_objPDFObject ), a_vIndicators );				
			}	
		}
	
		return null;
	}

	private String getString ( PdfObject a_objPDFObject  )
	{
		// Converts one object to text; unlisted types and empty arrays or dictionaries give "".
		switch ( a_objPDFObject.type() )
		{
		case PdfObject.STRING:
			{
				PdfString obj_pdfStr = ( PdfString ) a_objPDFObject;
				return obj_pdfStr.toUnicodeString();
			}
		case PdfObject.BOOLEAN:			
			{
				PdfBoolean obj_pdfBool = ( PdfBoolean ) a_objPDFObject;
				return  obj_pdfBool.booleanValue() + "";
			}
			
		case PdfObject.NUMBER:
			{
				PdfNumber obj_pdfNum = (PdfNumber) a_objPDFObject;
				// Numbers print as floats, so 3 becomes "3.0".
				return obj_pdfNum.floatValue() + "";
			}

		case PdfObject.NAME:
			{
				PdfName obj_pdfName = ( PdfName ) a_objPDFObject;
				return "";
			}
		
		case PdfObject.ARRAY:
			{
				PdfArray obj_pdfArray = ( PdfArray ) a_objPDFObject;
				ArrayList obj_arrayList = obj_pdfArray.getArrayList( );
				
				// Returns the text of the first element only; the loop never reaches a second
				// pass.
				for ( int i = 0; i < obj_arrayList.size(); i++ )
				{
					return getString (( PdfObject ) obj_arrayList.get(i));				
				}
				break;
			}
			
		case PdfObject.DICTIONARY:
			{
				PdfDictionary obj_pdfDic = ( PdfDictionary ) a_objPDFObject;
				Set obj_set = obj_pdfDic.getKeys ( );				
				
				Iterator obj_itr = obj_set.iterator();
				while ( obj_itr.hasNext() )
				{
					// Keys are names, so the first key already returns "".
					String str = getString (( PdfObject ) obj_itr.next() );	
					if ( str != null )
						return str;
				}
				break;
			}
	
		case PdfObject.INDIRECT:
			{
				PdfIndirectReference obj_pdfIndir = ( PdfIndirectReference ) a_objPDFObject;
				return getString ( PdfReader.getPdfObject ( a_objPDFObject ) );				
			}
			
		}
		
		return "";

	}

	//Max Length
	public int getMaxLength() {		
		ArrayList al = m_objItem.values;
		String values[] = null;
		int k = 0;
		for ( ; k < 1; k++ ) {
			PdfDictionary pdfDic = (PdfDictionary)al.get(k);
			// /MaxLen is parsed as an integer; 0 is returned when the key is absent.
			PdfObject pdfObj = pdfDic.get ( PdfName.MAXLEN );
			
			if ( pdfObj == null ) {
				return 0;
			} else {
				return Integer.parseInt(pdfObj.toString());
			}
		}
		return 0;
	}
	
}
