/*
 * Swing check box that stands in for a PDF form check box on screen. It keeps position and size as
 * unscaled floats and scales them by the ratio in ASC_SharedData on every read, and it takes its
 * border, colour and opacity from the same shared data. Its state is exposed as the strings "true"
 * and "false", and the latest state passed to setSelected is the default that isValueChanged
 * compares against.
 */
package com.dalvovia.common.api.pdf.form;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ASC_CheckBox extends JCheckBox implements ASC_PhysicalWidgets {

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
	public String m_strOnOption;
	public String m_strOffOption;
	public int m_iChildIndex = -1;
	public int m_iTotalChilds;
	public boolean m_bDefaultState;

	public ASC_CheckBox() {
		jbInit();
	}

	private void jbInit() {	
		this.setBorder(ASC_SharedData.m_objBorder);
		this.setBackground(ASC_SharedData.m_objBGColor);
		this.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
		this.setMargin(new Insets(0, 0, 0, 0));
		this.setOpaque(ASC_SharedData.m_bOpaque);
	}
	
	/**
	 * Every call through this override, setValue included, also records the new state as the
	 * default, so isValueChanged only reports changes that did not pass through here.
	 */
	public void setSelected(boolean a_bOn){
		super.setSelected(a_bOn);
		m_bDefaultState = a_bOn;
	}

	/**
	 * The value is scaled on each read and truncated toward zero: a stored 100.5 with a ratio of
	 * 1.5 gives 150.75, returned as 150.
	 */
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

	/**
	 * Because this overrides getWidth, Swing callers also receive this scaled stored width rather
	 * than the laid-out width.
	 */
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
		if(m_bDefaultState == this.isSelected()){
			return false;
		}
		return true;
	}

	public String getValue() {
		if(this.isSelected()){
			return "true";
		}
		return "false";
	}
	
	/**
	 * Only the exact string "true" checks the box; "TRUE", "" or any other text unchecks it, and a
	 * null value throws.
	 */
	public void setValue(String value) {
		if(value.compareTo("true") == 0){
			this.setSelected(true);
		}else{
			this.setSelected(false);
		}
	}

	public void setRequired(boolean a_bRequired) {		
		m_bRequired = a_bRequired;
	}
	
	private boolean m_bRequired;
	public boolean isRequired() {		
		return m_bRequired;
	}
	
}
