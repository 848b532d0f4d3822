/*
 * Plain holder for a signature appearance border: a rectangle given by x, y, width and height, and
 * a colour given as separate red, green and blue integers. Nothing here checks ranges or units,
 * each getter returns what its setter stored, and unset fields read as zero.
 */
package com.dalvovia.common.api.pdf.vo;

/**
 * Signature Appearance border
 */
public class ASC_SigAppearanceBorderVO
{
	private float m_fX;
	private float m_fY;
	private float m_fHeight;
	private float m_fWidth;
	private int m_iR;
	private int m_iG;
	private int m_iB;

	public float getX()
	{
		return m_fX;
	}

	public float getY()
	{
		return m_fY;
	}

	public float getHeight()
	{
		return m_fHeight;
	}

	public float getWidth()
	{
		return m_fWidth;
	}

	public int getR()
	{
		return m_iR;
	}

	public int getG()
	{
		return m_iG;
	}

	public int getB()
	{
		return m_iB;
	}

	public void setX(float a_fX)
	{
		m_fX = a_fX;
	}

	public void setY(float a_fY)
	{
		m_fY = a_fY;
	}

	public void setHeight(float a_fHeight)
	{
		m_fHeight = a_fHeight;
	}

	public void setWidth(float a_fWidth)
	{
		m_fWidth = a_fWidth;
	}

	public void setR(int a_iR)
	{
		m_iR = a_iR;
	}

	public void setG(int a_iG)
	{
		m_iG = a_iG;
	}

	public void setB(int a_iB)
	{
		m_iB = a_iB;
	}
}
