/*
 * Constants for the PDF signing API. They hold string keys for signer details and for signature
 * appearance settings, integer codes for where a signature element sits and for certification
 * levels, and the names of digest algorithms, signature packaging forms and document permissions.
 * Each one is a compile-time constant, so its value is copied into any class that uses it, and
 * changing a value means recompiling those classes.
 */
package com.dalvovia.common.api.pdf.constants;

public class ASC_Constants {

	public static final String SIGNED_BY = "SIGNED_BY";
	public static final String SIGNING_REASON = "SIGNING_REASON";
	public static final String SIGNING_LOCATION = "SIGNING_LOCATION";
	public static final String CONTACT_INFO = "CONTACT_INFO";
	public static final String SIGNING_DATE = "SIGNING_DATE";

	public static final String COMPANY_LOGO = "COMPANY_LOGO";
	public static final String HAND_SIGNATURE = "HAND_SIGNATURE";

	/**
	 * Keys in this group mix capitalised and lower-case spellings. BORDER "Border" and
	 * FIELD_BORDER "border" differ only in case, and SIGNATURE_APPEARANCE_BORDER is "showBorder",
	 * so all three are distinct strings under equals.
	 */
	public static final String SIGNATURE_APPEARANCE_SETTINGS = "SignatureAppearanceSettings";
	public static final String SIGNATURE_APPERANCE = "SignatureAppearance";
	public static final String PREVIEW = "Preview";
	public static final String FIELDS = "Fields";
	public static final String FIELD = "Field";
	public static final String BORDER = "Border";
	public static final String SIGNATURE_APPEARANCE_BORDER = "showBorder";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String R = "R";
	public static final String G = "G";
	public static final String B = "B";
	public static final String COLOR = "Color";
	public static final String NAME = "name";
	public static final String SHOW_LABEL = "showLabel";
	public static final String LABEL_NAME = "labelName";
	public static final String FIELD_BORDER = "border";
	public static final String VALUE = "Value";
	public static final String FONT = "Font";
	public static final String FONT_SIZE = "size";
	public static final String POSITION = "Position";
	public static final String BORDER_POSITION = "BorderPosition";
	public static final String IMAGE_NAME = "ImageName";

	
	/**
	 * Position codes run from 1 to 5, and there is no constant with the value 0.
	 */
	public static final int TOP_LEFT 		= 1;
	public static final int TOP_RIGHT 		= 2;
	public static final int CENTER 			= 3;
	public static final int BOTTOM_LEFT 	= 4;
	public static final int BOTTOM_RIGHT 	= 5;

	/**
	 * Certification levels are numbered 1 to 3 with no gaps.
	 */
	public static final int CERTIFIED_NO_CHANGES_ALLOWED 				= 1;
	public static final int CERTIFIED_FORM_FILLING	 					= 2;
	public static final int CERTIFIED_FORM_FILLING_AND_ANNOTATIONS	 	= 3;

	/**
	 * Digest names are written without a hyphen, as in "SHA256".
	 */
	public static final String SHA1 = "SHA1";
	public static final String SHA256 = "SHA256";
	public static final String SHA384 = "SHA384";
	public static final String SHA512 = "SHA512";

	public static final String ENVELOPING = "ENVELOPING";
	public static final String ENVELOPED = "ENVELOPED";
	public static final String DETACHED = "DETACHED";

	/**
	 * The ALLOW_ prefix appears only in the constant names and not in their values, so ALLOW_COPY
	 * holds "COPY".
	 */
	public static final String ALLOW_PRINTING = "PRINTING";
	public static final String ALLOW_DEGRADED_PRINTING = "DEGRADED_PRINTING";
	public static final String ALLOW_MODIFY_CONTENTS = "MODIFY_CONTENTS";
	public static final String ALLOW_ASSEMBLY = "ASSEMBLY";
	public static final String ALLOW_COPY = "COPY";
	public static final String ALLOW_SCREENREADERS = "SCREENREADERS";
	public static final String ALLOW_MODIFY_ANNOTATIONS = "MODIFY_ANNOTATIONS";
	public static final String ALLOW_FILL_IN = "FILL_IN";
	public static final String ALLOW_READ_ONLY = "READ_ONLY";
}
