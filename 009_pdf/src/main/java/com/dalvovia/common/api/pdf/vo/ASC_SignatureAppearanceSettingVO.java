/*
 * Holds the settings for a whole signature appearance: its name, height, width, three int values
 * set through setR, setG and setB, a border flag, and a Hashtable of appearance fields. Each
 * setter stores its argument as given, with no validation. The border flag is the only field that
 * starts non-zero.
 */
package com.dalvovia.common.api.pdf.vo;

import java.util.Hashtable;

public class ASC_SignatureAppearanceSettingVO 
{

	private String m_strName;
	private float m_fHeight;
	private float m_fWidth;
	private int m_iR;
	private int m_iG;
	private int m_iB;
	private Hashtable m_htSigAppearanceFields;
	/**
	 * Defaults to true, unlike the other fields, so the border flag reads true until
	 * setSigAppearanceBorder(false) is called.
	 */
	private boolean m_bSigAppearanceBorder = true;
	
	public void setSigAppearanceBorder(boolean a_bSigAppearanceBorder) {
		m_bSigAppearanceBorder = a_bSigAppearanceBorder;
	}
	
	public boolean getSigAppearanceBorder() {
		return this.m_bSigAppearanceBorder;
	}

	public ASC_SignatureAppearanceSettingVO()
	{
		
	}

	public void setName(String a_strName) {
		this.m_strName = a_strName;
	}

	public String getName() {
		return m_strName;
	}

	public void setHeight(float a_fHeight) {
		this.m_fHeight = a_fHeight;
	}

	public float getHeight() {
		return m_fHeight;
	}

	public void setWidth(float a_fWidth) {
		this.m_fWidth = a_fWidth;
	}

	public float getWidth() {
		return m_fWidth;
	}
	
	public void setR(int a_iR) {
		this.m_iR = a_iR;
	}
	
	public int getR() {
		return this.m_iR;
	}
	
	public void setG(int a_iG) {
		this.m_iG = a_iG;
	}
	
	public int getG() {
		return this.m_iG;
	}
	
	public void setB(int a_iB) {
		this.m_iB = a_iB;
	}
	
	public int getB() {
		return this.m_iB;
	}

	
	/**
	 * Keeps the caller's Hashtable itself and does not copy it, so later changes to that table
	 * show through getSigAppearanceFields.
	 */
	public void setSigAppearanceFields(Hashtable a_htSigAppearanceFields)
	{
		this.m_htSigAppearanceFields = a_htSigAppearanceFields;
	}
	
	public Hashtable getSigAppearanceFields()
	{
		return this.m_htSigAppearanceFields;
	}
}
