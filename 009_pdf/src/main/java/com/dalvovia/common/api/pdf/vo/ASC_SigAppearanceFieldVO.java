/*
 * Holds the settings for one field of a signature appearance: its name, label, border flag,
 * height, width, X and Y position, value, image name, and font and border objects. Every setter
 * stores its argument as given, with no checks. Unset floats stay 0 and unset objects stay null.
 * compareTo orders fields by Y alone, so sorting a group of them puts the lowest Y first.
 */
package com.dalvovia.common.api.pdf.vo;

public class ASC_SigAppearanceFieldVO implements Comparable
{
	
	private String m_strName;
	private boolean m_bShowLabel;
	private String m_strLabelName;
	private boolean m_bShowBorder;
	private float m_fHeight;
	private float m_fWidth;
	private float m_fX;
	private float m_fY;
	private String m_strValue;
	private String m_strImageName;
	/**
	 * Held by reference: setSigAppearanceFont does not copy its argument, so later changes to that
	 * font object show through getSigAppearanceFont.
	 */
	private ASC_SigAppearanceFontVO m_objSigAppearanceFont;
	private ASC_SigAppearanceBorderVO m_objSigAppearanceBorder;
	
	public String getName() {
		return m_strName;
	}

	public void setName(String a_strName) {
		this.m_strName = a_strName;
	}

	public void setShowLabel(boolean a_bShowLabel)
	{
		this.m_bShowLabel = a_bShowLabel;
	}
	
	public boolean isShowLabel()
	{
		return m_bShowLabel;
	}
	
	public void setLabelName(String a_strLabelName)
	{
		this.m_strLabelName = a_strLabelName;
	}
	
	public String getLabelName()
	{
		return m_strLabelName;
	}	
	
	public void setShowBorder(boolean a_bShowBorder)
	{
		this.m_bShowBorder = a_bShowBorder;
	}
	
	public boolean isShowBorder()
	{
		return this.m_bShowBorder;
	}

	public void setHeight(float a_fHeight)
	{
		this.m_fHeight = a_fHeight;
	}
	
	public float getHeight()
	{
		return this.m_fHeight;
	}
	
	public void setWidth(float a_fWidth)
	{
		this.m_fWidth = a_fWidth;
	}
	
	public float getWidth()
	{
		return this.m_fWidth;
	}
	
	public void setX(float a_fX)
	{
		this.m_fX = a_fX;
	}
	
	public float getX()
	{
		return this.m_fX;
	}
	
	public void setY(float a_fY)
	{
		this.m_fY = a_fY;
	}
	
	public float getY()
	{
		return this.m_fY;
	}
	
	public void setValue(String a_strValue) {
		this.m_strValue = a_strValue;
	}

	public String getValue() {
		return m_strValue;
	}
	
	public void setSigAppearanceFont(ASC_SigAppearanceFontVO a_objSigAppearanceFont)
	{
		this.m_objSigAppearanceFont = a_objSigAppearanceFont;
	}
	
	public ASC_SigAppearanceFontVO getSigAppearanceFont()
	{
		return this.m_objSigAppearanceFont;
	}
	
	public void setSigAppearanceBorder(ASC_SigAppearanceBorderVO a_objSigAppearanceBorder)
	{
		this.m_objSigAppearanceBorder = a_objSigAppearanceBorder;
	}
	
	public ASC_SigAppearanceBorderVO getSigAppearanceBorder()
	{
		return this.m_objSigAppearanceBorder;
	}
	
	public void setImageName(String a_strImageName)
	{
		this.m_strImageName = a_strImageName;
	}
	
	public String getImageName()
	{
		return this.m_strImageName;
	}

	/**
	 * Compares by Y only; X, name and value are ignored. For example, Y of 10 against 20 gives -1
	 * and 20 against 10 gives 1.
	 */
	public int compareTo(Object a_objSigAppField) 
	{
		// A null argument fails instanceof too, so it throws ClassCastException rather than
		// NullPointerException.
		if (!(a_objSigAppField instanceof ASC_SigAppearanceFieldVO)) 
		{
			throw new ClassCastException("Signature Appearance Field object expected");
		}

		 float f_y = this.getY();
		 float f_anotherY = ((ASC_SigAppearanceFieldVO)a_objSigAppField).getY();
		
		// Fields with equal Y return 0 even when their X or name differ, so a sorted set keeps
		// only one of them.
		if (f_y == f_anotherY)
		{
		    return 0;
		}
		if (f_anotherY > f_y)
		{
		    return -1;
		}
		else 
		{
		    return 1;
		}
	}
	
}
