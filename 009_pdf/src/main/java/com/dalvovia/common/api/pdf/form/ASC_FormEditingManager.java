package com.dalvovia.common.api.pdf.form;

/**
 * Supplies the name and text value of one form field being edited.
 */
public interface ASC_FormEditingManager {

	// gives Field Name
	public String getFieldName();

	// gives field Value for text field
	public String getValue();

}
