/*
 * Checks whether a piece of text is a number, in two separate ways. validate builds a java.text
 * NumberFormat, either from a DecimalFormat pattern or from the locale's standard, currency or
 * percent format chosen by formatType, and returns the parsed Number or null. The strict and
 * allowFractions flags decide, through determineScale, whether parsing is limited to integers and
 * whether trailing text rejects the value. validateInput instead matches an input string against a
 * mask such as "#,###.##". It works out from the mask which symbol groups digits and which marks
 * decimals, and it reads none of the fields.
 */
package com.dalvovia.common.api.pdf.form.validation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class ASC_NumberValidator{
	
	/**
	 * When true, a value with unparsed trailing text is rejected and determineScale works out a
	 * scale. When false, determineScale returns -1, so parsing is never limited to integers.
	 */
	private boolean strict = true;
	/**
	 * Any value other than CURRENCY_FORMAT or PERCENT_FORMAT falls back to the plain number format
	 * in getFormat(Locale).
	 */
	private int     formatType;
	/**
	 * Read only when strict is set; false forces scale 0 and so integer-only parsing.
	 */
	private boolean allowFractions;

	public static final int STANDARD_FORMAT = 0;
	public static final int CURRENCY_FORMAT = 1;
	public static final int PERCENT_FORMAT  = 2;


	public ASC_NumberValidator(boolean strict, int formatType, boolean allowFractions) {
		this.strict         = strict;
		this.formatType     = formatType;
		this.allowFractions = allowFractions;
	}


	public boolean isStrict() {
		return strict;
	}


	public boolean isAllowFractions() {
		return allowFractions;
	}


	/**
	 * Null or blank input returns null, the same result as input that fails to parse, so a caller
	 * cannot tell the two apart.
	 */
	public Object validate(String value, String pattern, Locale locale) {

		value = (value == null ? null : value.trim());
		if ((value == null) || (value.length() == 0)) {
			return null;
		}

		Format formatter = getFormat(pattern, locale);
		Object result = parse(value, formatter);
		return result;
	}


	private Object parse(String value, Format formatter) {

		// Parse the value passed in
		ParsePosition pos = new ParsePosition(0);
		// parseObject reports failure through the ParsePosition rather than by throwing. The error
		// index becomes non-negative when nothing could be parsed, and the index stops at the
		// first character that was not used.
		Object result = formatter.parseObject(value, pos);

		if(pos.getErrorIndex() > -1){
			result = null;
		} else{
			// Check the complete value has been parsed
			if ( this.isStrict() && (pos.getIndex() < value.length())) {
				// Example: with strict set, "12abc" parses as 12 and stops at index 2, which is
				// less than the length 5, so the result is dropped. With strict off, the Long 12
				// is returned.
				result = null;
			}
		}

		return result;
	}


	public Format getFormat(String pattern, Locale locale) {

		NumberFormat formatter = null;
		// An empty pattern counts as no pattern. With a pattern and a null locale, DecimalFormat
		// uses the default locale's symbols.
		boolean usePattern = (pattern != null && pattern.length() > 0);
		if (!usePattern) {
			formatter = (NumberFormat)getFormat(locale);
		}
		else{
			if (locale == null) {
				formatter = new DecimalFormat(pattern);
			} else {
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
				formatter = new DecimalFormat(pattern, symbols);
			}
		}

		// setup the scale and parseIntegerOnly values
		int scale = determineScale(formatter);
		// Scale 0 makes parsing stop at the decimal separator. In strict mode, "12.5" parses as 12
		// with index 2, and parse then rejects it.
		if (scale == 0) {
			formatter.setParseIntegerOnly(true);
		}

		return formatter;

	}


	/**
	 * Returns -1 when there is no fixed scale, 0 for integers only, or else the fixed number of
	 * fraction digits. Example: "#,##0.00" has minimum and maximum 2, giving scale 2, or 4 under
	 * PERCENT_FORMAT; "#,##0" gives 0. This class only tests whether the result is 0.
	 */
	protected int determineScale(NumberFormat format) {

		if (!isStrict()) {
			return -1;
		}

		if (!isAllowFractions() || format.isParseIntegerOnly()) {
			return 0;
		}

		int minimumFraction = format.getMinimumFractionDigits();
		int maximumFraction = format.getMaximumFractionDigits();
		if (minimumFraction != maximumFraction) {
			return -1;
		}
		int scale = minimumFraction;
		// Percent and per-mille formats multiply the value, so parsed values carry two or three
		// more decimal places than the pattern shows. When the type is not percent, the format
		// must be a DecimalFormat for the cast to succeed.
		if (formatType == PERCENT_FORMAT) {
			scale += 2;
		}
		else{
			int multiplier = ((DecimalFormat)format).getMultiplier();
			if (multiplier == 100) {
				scale += 2;
			}
			else if (multiplier == 1000) {
				scale += 3;
			}
		}
		return scale;

	}


	/**
	 * Each branch falls back to the JVM default locale when locale is null.
	 */
	protected Format getFormat(Locale locale) {

		NumberFormat result = null;
		switch (formatType) {
		case (CURRENCY_FORMAT):
			if (locale == null) {
				result = NumberFormat.getCurrencyInstance();
			}
			else{
				result = NumberFormat.getCurrencyInstance(locale);
			}
			break;
		case (PERCENT_FORMAT):
			if (locale == null) {
				result = NumberFormat.getPercentInstance();
			}
			else{
				result = NumberFormat.getPercentInstance(locale);
			}
			break;
		default:
			if (locale == null) {
				result = NumberFormat.getInstance();
			}
			else{
				result = NumberFormat.getInstance(locale);
			}
		}

		return (result);
	}



	/**
	 * Uses the formatType parameter, not the field. Under PERCENT_FORMAT the mask must contain
	 * '%', otherwise substring(0, -1) throws; a null mask or null input also throws.
	 */
	public boolean validateInput(String mask , String inputValue , int formatType) throws Exception
	{
		String numberFormat = mask;
		// Becomes false as soon as the input does not match the mask
		boolean valueIsValid = true;

		String subStringNumberFormat = null; 
		String decimalSymbol = null;
		String seperatorSymbol = null;
		int lengthAfterSymbol = 0;

		// 1: grouping and decimal symbol, 2: decimal symbol only, 3: grouping symbol only, 4: neither
		int i = 0;

		if(formatType == PERCENT_FORMAT)
		{
			subStringNumberFormat = numberFormat.substring(0, numberFormat.indexOf("%"));
			numberFormat = subStringNumberFormat;
		}

		// Both branches run the same tests, on the part before '%' for percent masks and on the
		// whole mask otherwise. "######.##" has '.' at index 6 and is treated as decimal-only.
		// "###,###" has ',' at index 3 and is treated as grouping-only, and so is "##0.00", whose
		// '.' also sits at index 3.
		if(subStringNumberFormat != null)
		{
			String maskToCheck = subStringNumberFormat;
			if(maskToCheck.contains(",") && maskToCheck.contains("."))
			{
				i = 1;
			}
			else if(!maskToCheck.contains(",") && !maskToCheck.contains("."))
			{
				i = 4;
			}
			else if (maskToCheck.length() > 6 && (maskToCheck.substring(6, 7).equalsIgnoreCase(",")
					|| maskToCheck.substring(6, 7).equalsIgnoreCase(".")))
			{
				i = 2;
			}
			else if (maskToCheck.length() > 3 && (maskToCheck.substring(3, 4).equalsIgnoreCase(",")
					|| maskToCheck.substring(3, 4).equalsIgnoreCase(".")))
			{
				i = 3;
			}
			else
			{
				// Elsewhere the symbol groups when it stands three places after the first '#', as in
				// "$###,###", and is the decimal symbol otherwise, as in "#.##".
				i = Math.max(maskToCheck.indexOf(","), maskToCheck.indexOf(".")) - maskToCheck.indexOf("#") == 3 ? 3 : 2;
			}
		}
		else
		{
			String maskToCheck = numberFormat;
			if(maskToCheck.contains(",") && maskToCheck.contains("."))
			{
				i = 1;
			}
			else if(!maskToCheck.contains(",") && !maskToCheck.contains("."))
			{
				i = 4;
			}
			else if (maskToCheck.length() > 6 && (maskToCheck.substring(6, 7).equalsIgnoreCase(",")
					|| maskToCheck.substring(6, 7).equalsIgnoreCase(".")))
			{
				i = 2;
			}

			else if (maskToCheck.length() > 3 && (maskToCheck.substring(3, 4).equalsIgnoreCase(",")
					|| maskToCheck.substring(3, 4).equalsIgnoreCase(".")))
			{
				i = 3;
			}
			else
			{
				// Elsewhere the symbol groups when it stands three places after the first '#', as in
				// "$###,###", and is the decimal symbol otherwise, as in "#.##".
				i = Math.max(maskToCheck.indexOf(","), maskToCheck.indexOf(".")) - maskToCheck.indexOf("#") == 3 ? 3 : 2;
			}
		}

		if(i == 1)
		{	
			// When both symbols are present, the one that comes first is the grouping symbol and
			// the other one is the decimal.
			String foundSymbol = numberFormat.indexOf(",") < numberFormat.indexOf(".") ? "," : ".";
			if (foundSymbol.equalsIgnoreCase(","))
			{
				decimalSymbol = ".";
				seperatorSymbol = ",";
			}
			else if (foundSymbol.equalsIgnoreCase("."))
			{
				decimalSymbol = ",";
				seperatorSymbol = ".";
			}
			// The number of mask characters after the decimal symbol sets how many fraction digits
			// the input must have.
			int sizeOfPadding = numberFormat.substring(numberFormat.lastIndexOf(decimalSymbol) + 1).length();
			// Example: "#,###.##" gives decimal '.', grouping ',' and 2 fraction digits. A percent
			// mask "#,##0.0%" gives 1, because the '%' was already cut off.
			lengthAfterSymbol = sizeOfPadding;
		}
		else if(i == 2)
		{
			decimalSymbol = numberFormat.contains(",") ? "," : ".";
			// Counts from the first decimal symbol, whereas the case above counts from the last
			// one.
			int sizeOfPadding = numberFormat.substring(numberFormat.indexOf(decimalSymbol) + 1).length();
			lengthAfterSymbol = sizeOfPadding;
		}
		else if(i == 3)
		{
			String foundSymbol = numberFormat.contains(",") ? "," : ".";
			if (foundSymbol.equalsIgnoreCase(","))
			{
				seperatorSymbol = ",";
			}
			else if (foundSymbol.equalsIgnoreCase("."))
			{
				seperatorSymbol = ".";
			}
		}
		String inputValue1 = inputValue;
		String numberWithoutSeperator = inputValue;
		String afterDecimalSymbol = null;


		// Anything after the first '%' in the input is ignored.
		if(formatType == PERCENT_FORMAT)
		{
			if(inputValue.indexOf("%") == -1)
			{
				valueIsValid = false;
				return valueIsValid;
			}
			inputValue1 = inputValue.substring(0, inputValue.indexOf("%"));
			numberWithoutSeperator = inputValue1;
		}

		if(i == 1)
		{	

			if(numberWithoutSeperator.indexOf(decimalSymbol) == -1)
			{
				valueIsValid = false;
				return valueIsValid;
			}
			numberWithoutSeperator = numberWithoutSeperator.substring(0,numberWithoutSeperator.indexOf(decimalSymbol));
			afterDecimalSymbol = inputValue1.substring(inputValue1.indexOf(decimalSymbol)+1);
			char seperator;
			String stringSeperator;
			// Every fourth character from the right of the integer part must be the grouping
			// symbol, and no other character is examined. "1,234,567" is checked at indexes 5 and
			// 1, while "1234.56" fails because index 0 holds '1'.
			for(i=numberWithoutSeperator.length()-4; i>=0;i-=4)
			{
				seperator = numberWithoutSeperator.charAt(i);
				stringSeperator = String.valueOf(seperator);
				if(!stringSeperator.equalsIgnoreCase(seperatorSymbol))
				{

					valueIsValid = false;
					break;
				}
			}
			if(afterDecimalSymbol.length() != lengthAfterSymbol)
			{
				valueIsValid = false;
				return valueIsValid;
			}
		}
		// The loops reuse i, so after them i is negative or holds the index where a mismatch broke
		// off. Any later block that i then happens to match can only set or return false.
		if(i == 2)
		{	

			if(numberWithoutSeperator.indexOf(decimalSymbol) == -1)
			{
				valueIsValid = false;
				return valueIsValid;
			}
			numberWithoutSeperator = numberWithoutSeperator.substring(0,numberWithoutSeperator.indexOf(decimalSymbol));
			afterDecimalSymbol = inputValue1.substring(inputValue1.indexOf(decimalSymbol)+1);

			// In a decimal-only mask, neither symbol may appear before the decimal symbol, and the
			// number of fraction digits must match. So "1234.5" fails against "######.##".
			if(numberWithoutSeperator.contains(",") || numberWithoutSeperator.contains("."))
			{
				valueIsValid = false;
			}
			else if(afterDecimalSymbol.length() != lengthAfterSymbol)
			{
				valueIsValid = false;
			}
		}
		if(i == 3)
		{	
			// Grouping-only masks check the whole input with the same stride: "12,345" passes at
			// index 2, and "12345" fails at index 1.
			numberWithoutSeperator = inputValue1;
			char seperator;
			String stringSeperator;
			for(i=numberWithoutSeperator.length()-4; i>=0;i-=4)
			{
				seperator = numberWithoutSeperator.charAt(i);
				stringSeperator = String.valueOf(seperator);
				if(!stringSeperator.equalsIgnoreCase(seperatorSymbol))
				{

					valueIsValid = false;
					break;
				}
			}
		}
		if(i == 4)
		{
			numberWithoutSeperator = inputValue1;
			// When the mask has neither symbol, any ',' or '.' in the input makes it invalid.
			if(numberWithoutSeperator.contains(",") || numberWithoutSeperator.contains("."))
			{
				valueIsValid = false;
			}
		}

		return valueIsValid;

	}

}
