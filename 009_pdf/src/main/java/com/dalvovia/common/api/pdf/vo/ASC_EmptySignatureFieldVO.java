/*
 * Describes one signature field to be placed on a page: its name, page number, position, size and
 * an integer location code.
 */
package com.dalvovia.common.api.pdf.vo;

public class ASC_EmptySignatureFieldVO {

	private String m_strName;
	private int m_iPageNo;
	private float m_fX;
	private float m_fY;
	private float m_fWidth;
	private float m_fHeight;
	
	private int m_iLocation;
	
	public void setName(String a_strName)
	{
		m_strName = a_strName;
	}
		
	public String getName()
	{
		return m_strName;
	}
	
	public void setPageNo(int a_iPageNo)
	{
		m_iPageNo = a_iPageNo;
	}
		
	public int getPageNo()
	{
		return m_iPageNo;
	}

	public void setX(float a_fX)
	{
		this.m_fX = a_fX;
	}

	public float getX()
	{
		return m_fX;
	}

	public void setY(float a_fY)
	{
		this.m_fY = a_fY;
	}
	
	public float getY()
	{
		return m_fY;
	}	
	
	public void setWidth(float a_fWidth)
	{
		this.m_fWidth = a_fWidth;
	}

	public float getWidth()
	{
		return m_fWidth;
	}

	public void setHeight(float a_fHeight)
	{
		this.m_fHeight = a_fHeight;
	}
	
	public float getHeight()
	{
		return m_fHeight;
	}	
	
	public void setLocation(int a_iLocation)
	{
		this.m_iLocation = a_iLocation;
	}
	
	public int getLocation()
	{
		return m_iLocation;
	}
	
	/**
	 * Packs page, x, y, width and height into a new five-element array in that order, widening the
	 * page number to float; page 3 at (100, 200) sized 150 by 50 gives {3.0, 100.0, 200.0, 150.0,
	 * 50.0}.
	 */
	public float[] getPosition()
	{
		float[] f_position 	= new float[5];
		
		f_position[0]		= m_iPageNo;
		f_position[1]		= m_fX;
		f_position[2]		= m_fY;
		f_position[3]		= m_fWidth;
		f_position[4]		= m_fHeight;
		
		return f_position;
	}
		
}
