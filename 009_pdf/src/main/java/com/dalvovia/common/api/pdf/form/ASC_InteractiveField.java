/*
 * Describes a PDF form field as read by ASC_InteractiveFieldImpl: its rectangle, alignment code,
 * flags, maximum length, page, child count, AWT font, name and selected value, each obtained
 * through a getter.
 */
package com.dalvovia.common.api.pdf.form;

import com.lowagie.text.Rectangle;

import java.awt.Font;

public interface ASC_InteractiveField {
	
	public  ASC_InteractiveFieldImpl 	getFieldType();
	public 	Rectangle 					getPositionSize();
	public	int 						getAllignment ();
	public 	boolean 					isNonEditable (); 
	public 	boolean 					isHidden ();
	public 	boolean 					isMultiLined ();
	public 	boolean 					isRequired ();
	public	int  						getMaxLength ();
	public	int  						getPageNum ();
	public  int							getCountChilds();
	public  Font						getFont();
	public  String						getFieldName ();
	public  String						getSelectedValue();
	
}
