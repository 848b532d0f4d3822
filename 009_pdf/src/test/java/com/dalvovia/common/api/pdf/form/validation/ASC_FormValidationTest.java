/*
 * Tests turning Acrobat format scripts into masks and checking input with ASC_NumberValidator and
 * the static date, zip code and SSN checks.
 */
package com.dalvovia.common.api.pdf.form.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ASC_FormValidationTest {

    @Test
    public void acceptsValuesMatchingTheFormatAndRejectsOthers() throws Exception {
        // The mask array holds the pattern and a sample value; with two decimals and no currency
        // symbol this gives "###,###.##" and "123,456.00".
        String[] mask = ASC_FormValidation.getNumberFormat("AFNumber_Format(2, 0, 0, 0, \"\", true);");
        assertArrayEquals(new String[] {"###,###.##", "123,456.00"}, mask);
        ASC_NumberValidator numbers = new ASC_NumberValidator(true, ASC_NumberValidator.STANDARD_FORMAT, true);
        assertTrue(numbers.validateInput(mask[0], "1,234.56", 0));
        // "1234,56" fails because a comma stands where the decimal point belongs, and "1,234.5"
        // fails because the mask wants exactly two decimals.
        assertFalse(numbers.validateInput(mask[0], "1234,56", 0));
        assertFalse(numbers.validateInput(mask[0], "1,234.5", 0));
        // With a percent mask and a third argument of 2, "12.50" fails for lack of the percent
        // sign, while "1.25%" passes below.
        assertFalse(numbers.validateInput("###,###.##%", "12.50", 2));

        assertTrue(ASC_FormValidation.validateDate("05/03/2020", "dd/MM/yyyy"));
        // 31/02 is rejected, so the date is parsed strictly rather than rolled into March.
        assertFalse(ASC_FormValidation.validateDate("31/02/2020", "dd/MM/yyyy"));
        assertTrue(ASC_FormValidation.validateZipCode("12345"));
        assertFalse(ASC_FormValidation.validateZipCode4("12345-12a4"));
        assertTrue(ASC_FormValidation.validateSSN("123-45-6789"));
        // An SSN with area 000 is rejected even though its shape is right.
        assertFalse(ASC_FormValidation.validateSSN("000-45-6789"));
    }

    @Test
    public void readsCurrencyAndTimeFormatsAndMasksWithSymbolsElsewhere() throws Exception {
        // The currency symbol "$" is put at the front of the mask, yet the next check still
        // accepts a value typed without it.
        String[] mask = ASC_FormValidation.getNumberFormat("AFNumber_Format(2, 0, 0, 0, \"$\", true);");
        assertEquals("$###,###.##", mask[0]);
        ASC_NumberValidator numbers = new ASC_NumberValidator(true, ASC_NumberValidator.STANDARD_FORMAT, true);
        assertTrue(numbers.validateInput(mask[0], "1,234.56", 0));
        assertTrue(numbers.validateInput("#.##", "1.25", 0));
        assertTrue(numbers.validateInput("#.##%", "1.25%", 2));
        // "12.5" fails "####.##" because it has one decimal where two are needed.
        assertFalse(numbers.validateInput("####.##", "12.5", 0));
        // AFTime_Format(0) yields a format under which "09:05" is a valid time.
        assertTrue(ASC_FormValidation.validateDate("09:05", ASC_FormValidation.getTimeFormat("AFTime_Format(0);")));
    }
}
