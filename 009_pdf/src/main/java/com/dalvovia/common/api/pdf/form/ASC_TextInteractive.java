package com.dalvovia.common.api.pdf.form;

/**
 * Interface of all the textual interactive fields.
 */
public interface ASC_TextInteractive {
	/**
	 * Sets the maximum length of the field's value in characters.
	 * @param a_i_maxLen
	 */
	public void setMaxLength(int a_i_maxLen);
	/**
	 * Gets the maximum length of the field's value in characters.
	 * @return
	 */
	public int getMaxLength();	
}
