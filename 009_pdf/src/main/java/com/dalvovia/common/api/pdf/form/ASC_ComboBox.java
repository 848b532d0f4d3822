/*
 * Swing combo box that stands in for a PDF choice field on screen. Like the check box widget, it
 * stores position and size unscaled and scales them by the shared ratio on each read. An optional
 * vector of selection indicators runs parallel to the items, so the selected position can be
 * mapped to an export string. The first selection made through either setter becomes the default
 * that isValueChanged compares against.
 */
package com.dalvovia.common.api.pdf.form;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ASC_ComboBox extends JComboBox implements ASC_PhysicalWidgets {

	public JComponent getType() { return this; }
	private int m_iXPos;
	private int m_iYPos;
	private int m_iWidth;
	private int m_iHieght;
	private float m_fXPos;
	private float m_fYPos;
	private float m_fWidth;
	private float m_fHieght;
	public String m_strThisObjectName;
	private Vector m_vSelectionIndicators = new Vector();
	public Object m_objDefaultValue;

	public ASC_ComboBox() {
		jbInit();
	}

	public ASC_ComboBox(Vector a_vItems, Vector a_vSelectionIndicators) {
		super(a_vItems);
		m_vSelectionIndicators = a_vSelectionIndicators;
		jbInit();
	}

	public ASC_ComboBox(Object a_objArrayItems[], Vector	a_vSelectionIndicators) {
		super(a_objArrayItems);
		m_vSelectionIndicators = a_vSelectionIndicators;
		jbInit();
	}

	private void jbInit() {
		this.setBorder(ASC_SharedData.m_objBorder);
		this.setBackground(ASC_SharedData.m_objBGColor);
		this.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
		this.setOpaque(ASC_SharedData.m_bOpaque);
	}

	/**
	 * Only the first selection sets the default; later calls leave it alone unless it is still
	 * null.
	 */
	public void setSelectedIndex(int a_iIndex){
		super.setSelectedIndex(a_iIndex);
		if(m_objDefaultValue == null) m_objDefaultValue = this.getSelectedItem();
	}

	public void setSelectedItem(Object a_objValue){
		super.setSelectedItem(a_objValue);
		if(m_objDefaultValue == null) m_objDefaultValue = a_objValue;
	}

	/**
	 * Prints the selected index and every indicator to standard output first. With no indicators
	 * the item text is returned; otherwise it returns the indicator at the selected index. That
	 * needs a vector with at least as many entries as there are items, and an actual selection,
	 * since index -1 throws.
	 */
	public String getSelectionIndicator(){
		System.out.println("Selected index is: " + this.getSelectedIndex());
		
		System.out.println("Selection indicator are: ");
		for(int i=0; i< m_vSelectionIndicators.size(); i++) System.out.println("\t" + m_vSelectionIndicators.elementAt(i).toString());
		
		if(m_vSelectionIndicators.size() == 0) return this.getSelectedItem().toString();
		
		return m_vSelectionIndicators.elementAt(this.getSelectedIndex()).toString();
	}

	public int getXPos() {
		m_iXPos =  (int)(m_fXPos * ASC_SharedData.getRatio());
		return m_iXPos;
	}

	public void setXPos(float a_fXPos) {
		m_fXPos = a_fXPos;
	}

	public int getYPos() {
		m_iYPos =  (int)(m_fYPos * ASC_SharedData.getRatio());
		return m_iYPos;
	}

	public void setYPos(float a_fYPos) {
		m_fYPos = a_fYPos;
	}

	public int getWidth() {
		m_iWidth =  (int)(m_fWidth * ASC_SharedData.getRatio());
		return m_iWidth;
	}

	public void setWidth(float a_fWidth) {
		m_fWidth = a_fWidth;
	}

	public int getHieght() {
		m_iHieght =  (int)(m_fHieght * ASC_SharedData.getRatio());
		return m_iHieght;
	}

	public void setHieght(float a_fHieght) {
		m_fHieght = a_fHieght;
	}

	public boolean isValueChanged() {
		// With no selection ever made there is no default yet, so nothing counts as changed.
		if(m_objDefaultValue == null || m_objDefaultValue.equals(this.getSelectedItem()))return false;
		return true;
	}

	/**
	 * The cast requires String items, and with no selection the result is null.
	 */
	public String getValue() {
		return(String)this.getSelectedItem();
	}
	
	/**
	 * A value that is not among the items still becomes the default if none was recorded yet.
	 */
	public void setValue(String value) {
		this.setSelectedItem(value);
	}

	public void setRequired(boolean a_bRequired) {		
		m_bRequired = a_bRequired;
	}
	
	private boolean m_bRequired;
	public boolean isRequired() {		
		return m_bRequired;
	}
	
}
