/*
 * Holds the font settings for a signature appearance field: an int size, a font name, and three
 * int values read and written through setR, setG, setB and their getters. Nothing is checked, so
 * unset ints stay 0 and the name stays null.
 */
package com.dalvovia.common.api.pdf.vo;

public class ASC_SigAppearanceFontVO
{
	
	private int m_iFontSize;
	private String m_strFontName;
	private int m_iR;
	private int m_iG;
	private int m_iB;
	
	public int getFontSize() {
		return m_iFontSize;
	}
	public void setFontSize(int a_iFontSize) {
		this.m_iFontSize = a_iFontSize;
	}
	public void setFontName(String a_strFontName) {
		this.m_strFontName = a_strFontName;
	}
	public String getFontName() {
		return m_strFontName;
	}
	
	public void setR(int a_iR) {
		this.m_iR = a_iR;
	}
	
	public void setG(int a_iG) {
		this.m_iG = a_iG;
	}
	
	public void setB(int a_iB) {
		this.m_iB = a_iB;
	}
	
	public int getR() {
		return this.m_iR;
	}
	
	public int getG() {
		return this.m_iG;
	}
	
	public int getB() {
		return this.m_iB;
	}
}
