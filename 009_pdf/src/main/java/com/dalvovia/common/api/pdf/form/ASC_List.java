/*
 * Swing list that shows a PDF list field, styled from ASC_SharedData, with its position and size
 * kept in document units and scaled by the shared ratio each time they are read. The value last
 * set through setSelectedIndex or setSelectedValue is kept as a baseline, and isValueChanged
 * compares the current selection against it.
 */
package com.dalvovia.common.api.pdf.form;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;

public class ASC_List 
				extends JList 
				implements ASC_PhysicalWidgets
{

private int m_iXPos;
private int m_iYPos;
private int m_iWidth;
private int m_iHieght;

private float m_fXPos;
private float m_fYPos;
private float m_fWidth;
private float m_fHieght;
public String m_strThisObjectName;
public Object m_objDefaultValue;
private boolean m_bRequired;

public JComponent getType() {
	return this;
}

public ASC_List() 
{
	jbInit();
}

public ASC_List(Vector a_vItems) {
	super(a_vItems);
	jbInit();
}

public ASC_List(Object[] a_objArrayItems) {
	super(a_objArrayItems);
	jbInit();
}

private void jbInit() {

	this.setBorder(ASC_SharedData.m_objBorder);
	this.setBackground(ASC_SharedData.m_objBGColor);
	this.setFont(new Font("Tahoma", Font.PLAIN, 11));
	this.setOpaque(ASC_SharedData.m_bOpaque);
}

/**
 * Each selection set through this method becomes the new baseline, so isValueChanged is false
 * right after the call.
 */
@Override
public void setSelectedIndex(int a_iIndex) {
	super.setSelectedIndex(a_iIndex);
	m_objDefaultValue = this.getSelectedValue();
}

@Override
public void setSelectedValue(Object a_objValue, boolean a_bScroll) {
	super.setSelectedValue(a_objValue, a_bScroll);
	m_objDefaultValue = a_objValue;
}
	
/**
 * Recomputed on every call from the stored float and truncated toward zero: 100.5 with a ratio of
 * 1.5 gives 150.75, returned as 150.
 */
public  int getXPos() {

	// X = X * RATIO
	m_iXPos = (int)(m_fXPos * ASC_SharedData.getRatio());
	return m_iXPos;
}

public  void setXPos(float a_fXPos) {
	m_fXPos = a_fXPos;
}

public  int getYPos() {

	// Y = Y * RATIO
	m_iYPos = (int)(m_fYPos * ASC_SharedData.getRatio());
	return m_iYPos;
}

public  void setYPos(float a_fYPos) {
	m_fYPos = a_fYPos;
}

/**
 * Overrides Component.getWidth, so any Swing code asking this list for its width gets the scaled
 * stored width, not the current bounds.
 */
@Override
public  int getWidth() {

	// WIDTH = WIDTH * RATIO
	m_iWidth = (int)(m_fWidth * ASC_SharedData.getRatio());
	return m_iWidth;
}

public  void setWidth(float a_fWidth) {
	m_fWidth = a_fWidth;
}

public  int getHieght() {

	// HEIGTH = HEIGTH * RATIO
	m_iHieght = (int)(m_fHieght * ASC_SharedData.getRatio());
	return m_iHieght;
}

public  void setHieght(float a_fHieght) {
	m_fHieght = a_fHieght;
}

/**
 * With no selection ever set the baseline is null, so any selected value counts as a change.
 */
public boolean isValueChanged() 
	{
		if (m_objDefaultValue == null ? this.getSelectedValue() == null : m_objDefaultValue.equals(this.getSelectedValue()))
			return false;
		else 
			return true;
			
	}

  public String getValue()
	{
		// The cast throws ClassCastException when the items are not Strings; with no selection the
		// result is null.
		return (String)this.getSelectedValue();
	}

  public void setValue(String value)
  {
	  // Goes through setSelectedValue, so setting a value also scrolls it into view and makes it
	  // the new baseline.
	  this.setSelectedValue(value, true);
  }
  
  public void setRequired(boolean a_bRequired) 
  {
  	m_bRequired = a_bRequired;
  }
  
  public boolean isRequired() {
  	
  	return m_bRequired;
  }

}
