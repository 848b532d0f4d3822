/*
 * Provides a word-wrapping Swing text area for a PDF text field. Position and size are stored in
 * PDF units, and every getter multiplies them by the shared draw ratio and truncates to whole
 * pixels, so the ratio must be set in ASC_SharedData before layout reads them. The text given at
 * construction is kept to detect edits.
 */
package com.dalvovia.common.api.pdf.form;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class ASC_TextArea extends JTextArea implements ASC_PhysicalWidgets, ASC_TextInteractive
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

	private boolean m_bRequired;
	private int m_iMaxLength;

	public JComponent getType()
	{
		return this;
	}

	public ASC_TextArea()
	{
		jbInit();
		m_strDefaultValue = "";
	}

	public ASC_TextArea(String a_strText)
	{
		super(a_strText);
		jbInit();
		m_strDefaultValue = a_strText;
	}

	/**
	 * Reads the shared border, colour and opacity once, so later changes to ASC_SharedData do not
	 * restyle an existing area.
	 */
	private void jbInit()
	{
		setBorder(ASC_SharedData.m_objBorder);
		setBackground(ASC_SharedData.m_objBGColor);
		setFont(new Font("Tahoma", Font.PLAIN, 11));

		setOpaque(ASC_SharedData.m_bOpaque);

		this.setLineWrap(true);		
		this.setWrapStyleWord(true);
	}

	public int getXPos()
	{
		// For example, x 100.5 at ratio 1.5 gives 150.75, which the cast cuts to 150; the int
		// field only caches the last result.
		m_iXPos = (int)(m_fXPos * ASC_SharedData.getRatio());
		return m_iXPos;
	}

	public void setXPos(float a_fXPos)
	{
		m_fXPos = a_fXPos;
	}

	public int getYPos()
	{
		m_iYPos = (int)(m_fYPos * ASC_SharedData.getRatio());
		return m_iYPos;
	}

	public void setYPos(float a_fYPos)
	{
		m_fYPos = a_fYPos;
	}

	/**
	 * Overrides JComponent.getWidth, so any Swing code asking this component for its width gets
	 * the scaled stored width.
	 */
	public int getWidth()
	{
		m_iWidth = (int)(m_fWidth * ASC_SharedData.getRatio());
		return m_iWidth;
	}

	public void setWidth(float a_fWidth)
	{
		m_fWidth = a_fWidth;
	}

	public int getHieght()
	{
		m_iHieght = (int)(m_fHieght * ASC_SharedData.getRatio());
		return m_iHieght;
	}

	public void setHieght(float a_fHieght)
	{
		m_fHieght = a_fHieght;
	}

	/**
	 * Compares with the text given at construction. The no-argument constructor starts from the
	 * empty text.
	 */
	public boolean isValueChanged()
	{
		if(m_strDefaultValue.compareTo(this.getText()) == 0)
			return false;

		return true;
	}

	public void setTextAreaAccordingFF(int a_ff_value)
	{
		// Only the value 1 makes the area read-only; any other value leaves editability as it was.
		if(a_ff_value == 1)
		{
			setEditable(false);	
		}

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
	 * Stores the max length for the text area field.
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
	
	public void setRequired(boolean a_bRequired)
	{
		m_bRequired = a_bRequired;
	}
	
	public boolean isRequired()
	{
		return m_bRequired;
	}
}
