package com.dalvovia.common.api.pdf.form.validation;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text Field formatting and validation
 */

public class ASC_FormValidation {
	// follow up are the type of validation
	public static final String DATE = "DATE";
	/**
	 * The FORMAT_TYPE values placed in the map returned by getFormatType.
	 */
	public static final String NUMBER = "NUMBER";
	public static final String PERCENT = "PERCENT";
	public static final String TIME = "TIME";
	public static final String ZIP_CODE_1 = "ZIP_CODE_1";
	public static final String ZIP_CODE_4 = "ZIP_CODE_4";
	public static final String SSN = "SSN";
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	// follow up are the entry for hash map
	public static final String FORMAT_TYPE = "FormatType";
	public static final String MASK = "Mask";
	// follow up are the method names used to differentiate the format and validation
	public static final String DATE_FORMAT_EX = "AFDate_FormatEx";
	public static final String AF_NUMBER_FORMAT = "AFNumber_Format";
	public static final String AF_PERCENT_FORMAT = "AFPercent_Format";
	public static final String SPECIAL_FORMAT = "AFSpecial_Format";
	public static final String AF_TIME_FORMAT = "AFTime_Format";

	/**
	 * Retrieve the format of Datefield
	 * @param a_strDateMethod
	 * @return
	 */
	public static String getDateFormat(String a_strDateMethod) {
		// skip the method name, the opening bracket and the opening quote
		String str_dateFormat = a_strDateMethod.substring((DATE_FORMAT_EX + "(").length() + 1, a_strDateMethod.lastIndexOf("\""));
		return str_dateFormat;
	}

	/**
	 * Retrieve the format of number field
	 * Sample String
	 * AFNumber_Format(
	 * 					nDec--> 2, 
	 * 					sepStyle--> 0, 
	 * 					negStyle--> 0, 
	 * 					currStyle--> 0, 
	 * 					strCurrency--> "$",
	 * 					bCurrencyPrepend--> true
	 * 					);
	 *
	 * Approved format symbols are
	 * 1) Decimal place
	 * 2)Comma Separators
	 * 3)dollar sign symbol $ (In this case user need to know that it's the dollar currency)
	 *  
	 * Decimal place is retrieved from the nDec--> 2 entry, in this case it is 2.
	 * Separators are retrieved from the sepStyle-->0 entry: 0 uses "," for grouping and "." for decimals,
	 * 2 uses "." for grouping and "," for decimals, 1 uses no grouping and "." for decimals,
	 * 3 uses no grouping and "," for decimals.
	 * If you do not wish to use grouping separators, then set the sepStyle to be odd i.e. 1 or 3.
	 * Currency symbol is retrieved from currencyPrepend--> true and strCurrency--> "$" . In the sample format, 
	 * the currency symbol is $ which is prepended, so the format will be $ symbol before numbers; otherwise no symbol is added.
	 *  
	 * return should be a string array with index 0 containing format mask and index 1 containing a user readable string value.
	 * 
	 * @param a_strNumberMethod
	 * @return
	 */
	public static String[] getNumberFormat(String a_strNumberMethod) {

		String str_format = null;
		String str_readableFormat = null;
		// getting the format
		String str_numberFormat = a_strNumberMethod.substring((AF_NUMBER_FORMAT + "(").length(), a_strNumberMethod.lastIndexOf(")"));
		String[] arr_format = str_numberFormat.split(",");
		
		//For decimal place
		int decimalPt = Integer.parseInt(arr_format[0].trim());
		String str_decimalPt = null;
		String str_readableDecimalPt = null;
		if (decimalPt > 0) {
			for (int i = 0; i < decimalPt; i++) {
				if (str_decimalPt == null) {
					str_decimalPt = "#";
					str_readableDecimalPt = "0";
				} else {
					str_decimalPt = str_decimalPt + "#";
					str_readableDecimalPt = str_readableDecimalPt + "0";
				}
			}
		}
		//For separator types 
		int useSepStyle = Integer.parseInt(arr_format[1].trim());
		// With decimals, sepStyle values outside 0 to 3 leave str_format null; without decimals,
		// every value other than 0 and 2 gives the ungrouped mask. For nDec 2 and sepStyle 0 the
		// mask is ###,###.## and the sample is 123,456.00.
		if (decimalPt > 0) {
			if (useSepStyle == 0) {	//use "," as grouping separator and "." as decimal separator
				str_format = "###,###." + str_decimalPt;
				str_readableDecimalPt = "123,456." + str_readableDecimalPt;
			} else if (useSepStyle == 2) { //Use "." as grouping separator and "," as decimal separator
				str_format = "###.###," + str_decimalPt;
				str_readableDecimalPt = "123.456," + str_readableDecimalPt;
			} else if (useSepStyle == 1) { // No grouping separator
				str_format = "######." + str_decimalPt;
				str_readableDecimalPt = "123456." + str_readableDecimalPt;
			} else if (useSepStyle == 3) { // No grouping separator
				str_format = "######," + str_decimalPt;
				str_readableDecimalPt = "123456," + str_readableDecimalPt;
			}
		} else {
			if (useSepStyle == 0) { 	//use "," as grouping separator
				str_format = "###,###";
				str_readableDecimalPt = "123,456";
			} else if (useSepStyle == 2) { //Use "." as grouping separator
				str_format = "###.###";
				str_readableDecimalPt = "123.456";
			} else {
				str_format = "######";
				str_readableDecimalPt = "123456";
			}
		}
		//For currency symbol
		if (!arr_format[4].replaceAll("\"", "").trim().equalsIgnoreCase("") && arr_format[5].trim().equalsIgnoreCase("true")) {
			str_format = arr_format[4].trim().replaceAll("\"", "") + str_format;
		}
		String[] arr_formatMaskAndValue = new String[2];
		arr_formatMaskAndValue[0] = str_format;
		arr_formatMaskAndValue[1] = str_readableDecimalPt;
		return arr_formatMaskAndValue;
	}
	
	/**
	 * Retrieve the format of percent field
	 * Sample String
	 * AFPercent_Format(
	 * 					nDec--> 2, 
	 * 					sepStyle--> 0
	 * 					);
	 *
	 * Approved format symbols are
	 * 1) Decimal place
	 * 2)Comma Separators
	 * 3)Percentage sign symbol % Always append
	 *  
	 * Decimal place is retrieved from the nDec--> 2 entry, in this case it is 2.
	 * Separators are retrieved from the sepStyle-->0 entry: 0 uses "," for grouping and "." for decimals,
	 * 2 uses "." for grouping and "," for decimals, 1 uses no grouping and "." for decimals,
	 * 3 uses no grouping and "," for decimals.
	 * If you do not wish to use grouping separators, then set the sepStyle to be odd i.e. 1 or 3.
	 * Only Percentage symbol is append.
	 * 
	 * return should be a string array with index 0 containing format mask and index 1 containing a user readable string value.
	 * 
	 * @param a_strPercentMethod
	 * @return
	 */
	public static String[] getPercentFormat(String a_strPercentMethod) {
		String str_format = null;
		// getting the format
		String str_numberFormat = a_strPercentMethod.substring((AF_PERCENT_FORMAT + "(").length(), a_strPercentMethod.lastIndexOf(")"));
		String[] arr_format = str_numberFormat.split(",");
		
		//For decimal place
		int decimalPt = Integer.parseInt(arr_format[0].trim());
		String str_decimalPt = null;
		String str_readableDecimalPt = null;
		if (decimalPt > 0) {
			for (int i = 0; i < decimalPt; i++) {
				if (str_decimalPt == null) {
					str_decimalPt = "#";
					str_readableDecimalPt = "0";
				} else {
					str_decimalPt = str_decimalPt + "#";
					str_readableDecimalPt = str_readableDecimalPt + "0";
				}
			}
		}
		//For separator types 
		int useSepStyle = Integer.parseInt(arr_format[1].trim());
		if (decimalPt > 0) {
			if (useSepStyle == 0) { //use "," as grouping separator and "." as decimal separator
				str_format = "###,###." + str_decimalPt;
				str_readableDecimalPt = "123,456." + str_readableDecimalPt;
			} else if (useSepStyle == 2) {//Use "." as grouping separator and "," as decimal separator
				str_format = "###.###," + str_decimalPt;
				str_readableDecimalPt = "123.456," + str_readableDecimalPt;
			} else if (useSepStyle == 1) {// No grouping separator
				str_format = "######." + str_decimalPt;
				str_readableDecimalPt = "123456." + str_readableDecimalPt;
			} else if (useSepStyle == 3) {// No grouping separator
				str_format = "######," + str_decimalPt;
				str_readableDecimalPt = "123456," + str_readableDecimalPt;
			}
		} else {
			if (useSepStyle == 0) { 	//use "," as grouping separator
				str_format = "###,###";
				str_readableDecimalPt = "123,456";
			} else if (useSepStyle == 2) { //Use "." as grouping separator
				str_format = "###.###";
				str_readableDecimalPt = "123.456";
			} else {
				str_format = "######";
				str_readableDecimalPt = "123456";
			}
		}

		String[] arr_formatMaskAndValue = new String[2];
		// "%" is always appended to both the mask and the sample; a null mask becomes "null%".
		arr_formatMaskAndValue[0] = str_format + "%";
		arr_formatMaskAndValue[1] = str_readableDecimalPt + "%";
		return arr_formatMaskAndValue;
	}
	
	/**
	 * Retrieve the format of timefield
	 * @param a_strTimeMethod
	 * @return
	 */
	public static final String getTimeFormat(String a_strTimeMethod) {
		// The argument between the brackets is the style code. Codes other than 0 to 3 return the
		// raw argument text unchanged.
		String str_timeFormat = a_strTimeMethod.substring((AF_TIME_FORMAT + "(").length(), a_strTimeMethod.lastIndexOf(")"));
		if (str_timeFormat.equalsIgnoreCase("0"))
			// time is in the format: HH:mm
			str_timeFormat = "HH:mm";
		else if (str_timeFormat.equalsIgnoreCase("1"))
			// time is in the format: hh:mm tt (hh is 1-12, tt is am or pm)
			str_timeFormat = "h:mm a";
		else if (str_timeFormat.equalsIgnoreCase("2"))
			// time is in the format: HH:mm:ss
			str_timeFormat = "HH:mm:ss";
		else if (str_timeFormat.equalsIgnoreCase("3"))
			// time is in the format: hh:mm:ss tt (hh is 1-12, tt is am or pm)
			str_timeFormat = "h:mm:ss a";
		return str_timeFormat;
	}

	/**
	 * validate the Date field
	 * @param a_strDarte
	 * @param a_strDateFormat
	 * @return
	 */
	public static boolean validateDate(String a_strDarte, String a_strDateFormat) {
		SimpleDateFormat obj_simpleDateFormat = new SimpleDateFormat(a_strDateFormat);
		// Strict parsing rejects out-of-range parts, such as month 13, instead of rolling them
		// over.
		obj_simpleDateFormat.setLenient(false);
		Date testDate = null;
		try {
			testDate = obj_simpleDateFormat.parse(a_strDarte);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// Formatting the parsed date back and comparing the text rejects input that parses but is
		// written differently. With format "d/M/yyyy", the input "05/3/2020" formats to "5/3/2020"
		// and fails.
		if (!obj_simpleDateFormat.format(testDate).equals(a_strDarte))
			return false;
		return true;
	}
	
	public static boolean validateZipCode(String strZipCode) {
		return strZipCode.matches("^\\d{5}$");
	}
	
	public static boolean validateZipCode4(String strZipCode4) {
		return strZipCode4.matches("^\\d{5}-\\d{4}$");
	}

	public static boolean validateSSN(String strSSN) {
		// The area is 001 to 772, except 000; the group is not 00 and the serial is not 0000. The
		// separator, which may be a space, a hyphen or nothing, is captured and must repeat (\3),
		// so 123-45 6789 is rejected.
		return strSSN.matches("^(?!000)([0-6]\\d{2}|7([0-6]\\d|7[012]))([ -]?)(?!00)\\d\\d\\3(?!0000)\\d{4}$");
	}

}
