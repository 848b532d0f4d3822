/*
 * Common contract for the Swing widgets that show PDF form fields: ratio-scaled position and size,
 * the backing component, a string value with change tracking, and a required flag.
 */
package com.dalvovia.common.api.pdf.form;

import javax.swing.JComponent;

public interface ASC_PhysicalWidgets {

	public int getHieght();
	
	public int getWidth();

	public int getXPos();
	
	public int getYPos();
	
	public JComponent getType();

	public String getValue();
	
	public void setValue(String a_strValue);

	public void setRequired(boolean a_bRequired);
	
	public boolean isRequired();

	public boolean isValueChanged();
	
}
