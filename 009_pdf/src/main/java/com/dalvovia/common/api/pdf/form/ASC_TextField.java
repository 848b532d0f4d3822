package com.dalvovia.common.api.pdf.form;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Single-line text widget. Positions are stored in PDF units and scaled by ASC_SharedData's ratio
 * when read.
 */
public class ASC_TextField extends JTextField implements ASC_PhysicalWidgets, ASC_TextInteractive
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

	private String m_strDefaultValue;

	private int m_iMaxLength;

	private HashMap m_objFormatValidation;

	private boolean m_bRequired;

	public JComponent getType()
	{
		return this;
	}

	public ASC_TextField()
	{
		jbInit();
		m_strDefaultValue = "";
	}

	public ASC_TextField(String a_strText)
	{
		super(a_strText);
		jbInit();
		m_strDefaultValue = a_strText;
	}

	private void jbInit()
	{
		setBorder(ASC_SharedData.m_objBorder);

		setBackground(ASC_SharedData.m_objBGColor);

		setFont(new Font("Tahoma", Font.PLAIN, 11));

		setOpaque(ASC_SharedData.m_bOpaque);
	}

	public int getXPos()
	{
		// The int is cast after scaling, so fractions are dropped, e.g. 33.9 units at ratio 2 give
		// 67.8, returned as 67.
		m_iXPos = (int)(m_fXPos * ASC_SharedData.getRatio());
		return m_iXPos;
	}

	public void setXPos(float a_fXPos)
	{
		this.m_fXPos = a_fXPos;
	}

	public int getYPos()
	{
		m_iYPos = (int)(m_fYPos * ASC_SharedData.getRatio());
		return m_iYPos;
	}

	public void setYPos(float a_fYPos)
	{
		this.m_fYPos = a_fYPos;
	}

	/**
	 * Hides JComponent.getWidth and returns the scaled PDF width rather than the laid-out
	 * component width.
	 */
	public int getWidth()
	{
		m_iWidth = (int)(m_fWidth * ASC_SharedData.getRatio());
		return m_iWidth;
	}

	public void setWidth(float a_fWidth)
	{
		this.m_fWidth = a_fWidth;
	}

	public int getHieght()
	{
		m_iHieght = (int)(m_fHieght * ASC_SharedData.getRatio());
		return m_iHieght;
	}

	public void setHieght(float a_fHieght)
	{
		this.m_fHieght = a_fHieght;
	}

	/**
	 * Changed means any text difference from the constructor text, including whitespace. The
	 * no-argument constructor starts from the empty text.
	 */
	public boolean isValueChanged()
	{
		if(m_strDefaultValue.compareTo(this.getText()) == 0)
			return false;

		return true;
	}

	/**
	 * Returns the current text of the field.
	 * 
	 * @return field value.
	 */

	public String getValue()
	{
		return getText();
	}

	/**
	 * Sets the text of the field.
	 * 
	 * @param value new field value.
	 */

	public void setValue(String value)
	{
		setText(value);
	}
	
	/**
	 * Stores the max length for the text field.
	 * 
	 * @param length max length.
	 */

	
	public void setMaxLength(int length)
	{
		m_iMaxLength = length;
	}
	
	public int getMaxLength()
	{
		return m_iMaxLength;

	}
	
	/**
	 * Stores the format validation settings of the field.
	 * 
	 * @param a_objFormatValidation format validation settings.
	 * 
	 */

	public void setFormatValidation(HashMap a_objFormatValidation)
	{
		m_objFormatValidation = a_objFormatValidation;

	}

	
	public HashMap getFormatValidation()
	{
		return m_objFormatValidation;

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
