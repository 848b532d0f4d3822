/*
 * Holds static values shared by every form widget: page and image sizes, styling defaults read
 * when a text widget is built, and the draw ratio that scales each stored PDF position and size
 * into pixels.
 */
package com.dalvovia.common.api.pdf.form;

import java.awt.Color;

import javax.swing.border.Border;

public class ASC_SharedData
{
  public static float m_fPDFPageWidth;
  public static float m_fPDFPageHeight;
  public static int m_iImageWidth;
  public static int m_iImageHeight;
  public static boolean m_bOpaque = true;
  public static int m_iBorderThickness = 1;
  public static Border m_objBorder = null;
  public static Color m_objBorderColor = Color.white;
  public static Color m_objBGColor = new Color(204, 215, 255);
  private static float m_fDrawRatio;
  
  public static void setRatio(float a_fDrawRatio)
  {
  	m_fDrawRatio = a_fDrawRatio;
  }
  
  public static float getRatio()
  {
  	return m_fDrawRatio;
  }
}
