/*
 * Swing radio button that shows one PDF radio choice, styled from ASC_SharedData, with its
 * position and size kept in document units and scaled by the shared ratio each time they are read.
 * Its value is the text "true" or "false", and the state last set through setSelected is the
 * baseline that isValueChanged compares against.
 */
package com.dalvovia.common.api.pdf.form;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class ASC_RadioButton 
				extends JRadioButton 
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
public String m_strOnOption;
public String m_strOffOption;
public int m_iChildIndex = -1;
public int m_iTotalChilds;
public boolean m_bDefaultState;
private boolean m_bRequired;
private Border border1;

public JComponent getType() {
	return this;
}

public ASC_RadioButton() {
	jbInit();
}

private void jbInit() {
	this.setBorder(ASC_SharedData.m_objBorder);
	this.setBackground(ASC_SharedData.m_objBGColor);
	this.setFont(new Font("Tahoma", Font.PLAIN, 11));
	this.setMargin(new Insets(0, 0, 0, 0));
	this.setOpaque(ASC_SharedData.m_bOpaque);
}

/**
 * Every call, including those made by setValue, replaces the baseline, so isValueChanged is false
 * right after it.
 */
@Override
public void setSelected(boolean a_bOn) {
	super.setSelected(a_bOn);
	m_bDefaultState = a_bOn;
}

/**
 * Truncated after scaling: 21 with a ratio of 0.75 gives 15.75, returned as 15.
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
 * Overrides Component.getWidth, so Swing code asking this button for its width gets the scaled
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

public boolean isValueChanged() 
	{
		// True only when the current selection differs from the state last passed to setSelected.
		if (m_bDefaultState == this.isSelected())
			return false;
		else 
			return true;
			
	}

    public String getValue()
	{
		// Returns the same lowercase words that setValue accepts, so a value read here can be
		// written back unchanged.
		if (this.isSelected())
			return "true";
		else 
			return "false";			
	}

    
    public void setValue(String value)
    {
	  // Only the exact text "true" selects; "TRUE" or "yes" deselect, and a null value throws
	  // NullPointerException from compareTo.
	  if (value.compareTo("true") == 0)
		  this.setSelected(true);
	  else
		  this.setSelected(false);
    }
    
    public void setRequired(boolean a_bRequired) 
	{
		m_bRequired = a_bRequired;
	}
	
	public boolean isRequired() 
	{	
		return m_bRequired;
	}

}
