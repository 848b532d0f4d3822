/*
 * Adds empty signature fields to the test form PDF with ASC_PdfEmptySignature, then reads them
 * back through ASC_PdfParser. Each position is compared as [page, x, y, width, height] from the
 * top left, within 0.5. The first pass uses three preset areas and one explicit box. The second
 * pass switches to PDF coordinates and shows that an explicit box is then read as left, bottom,
 * right, top.
 */
package com.dalvovia.common.api.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalvovia.common.api.pdf.vo.ASC_EmptySignatureFieldVO;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ASC_PdfEmptySignatureTest {

    /**
     * Page is always 1. The rectangle is set only when exactly four numbers follow the location,
     * so preset fields pass none and take 0 as the location of an explicit box.
     */
    private static ASC_EmptySignatureFieldVO field(String a_name, int a_location, float... a_xywh) {
        ASC_EmptySignatureFieldVO field = new ASC_EmptySignatureFieldVO();
        field.setName(a_name);
        field.setPageNo(1);
        field.setLocation(a_location);
        if (a_xywh.length == 4) {
            field.setX(a_xywh[0]);
            field.setY(a_xywh[1]);
            field.setWidth(a_xywh[2]);
            field.setHeight(a_xywh[3]);
        }
        return field;
    }

    @Test
    public void addsFieldsAtStandardAreasAndAtGivenPlaces() throws Exception {
        ASC_PdfEmptySignature adder = new ASC_PdfEmptySignature(PdfTestSupport.formPdf());
        adder.createEmptyFields(new ASC_EmptySignatureFieldVO[] {
            field("tr", ASC_PdfEmptySignature.TOP_RIGHT), field("c", ASC_PdfEmptySignature.CENTER),
            field("br", ASC_PdfEmptySignature.BOTTOM_RIGHT), field("own", 0, 100, 100, 150, 50)});

        Map<String, float[]> found = new HashMap<String, float[]>();
        for (ASC_EmptySignatureFieldVO f : new ASC_PdfParser(adder.getOutput()).getEmptySignatureFields())
            found.put(f.getName(), f.getPosition());
        // Four fields are added and the form already has one.
        assertEquals(5, found.size()); // with sig1 of the form
        // A4 is 595 x 842; the standard box is 180 x 90, from the top left
        assertArrayEquals(new float[] {1, 415, 0, 180, 90}, found.get("tr"), 0.5f);
        // Centred, x is (595 - 180) / 2 = 207.5, which is within 0.5 of 207, and y is (842 - 90) /
        // 2 = 376.
        assertArrayEquals(new float[] {1, 207, 376, 180, 90}, found.get("c"), 0.5f);
        // Bottom right, x is 595 - 180 = 415 and y is 842 - 90 = 752.
        assertArrayEquals(new float[] {1, 415, 752, 180, 90}, found.get("br"), 0.5f);
        // In the default mode, the given x, y, width and height come back unchanged.
        assertArrayEquals(new float[] {1, 100, 100, 150, 50}, found.get("own"), 0.5f);

        // in PDF coordinates own values are left, bottom, right, top; a preset stays where it is named
        adder = new ASC_PdfEmptySignature(PdfTestSupport.formPdf());
        adder.setUsePdfCoordinates(true);
        adder.createEmptyFields(new ASC_EmptySignatureFieldVO[] {
            field("tl", ASC_PdfEmptySignature.TOP_LEFT), field("own", 0, 100, 100, 250, 150)});
        found.clear();
        for (ASC_EmptySignatureFieldVO f : new ASC_PdfParser(adder.getOutput()).getEmptySignatureFields())
            found.put(f.getName(), f.getPosition());
        assertArrayEquals(new float[] {1, 0, 0, 180, 90}, found.get("tl"), 0.5f);
        // Left 100, bottom 100, right 250, top 150 give a width of 150 and a height of 50. From
        // the top, y is 842 - 150 = 692.
        assertArrayEquals(new float[] {1, 100, 692, 150, 50}, found.get("own"), 0.5f);
    }
}
