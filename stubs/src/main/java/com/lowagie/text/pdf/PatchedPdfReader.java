/*
 * Stand-in for two members a patched iText 2.1.7 (not on any registry) added around PdfReader and
 * that the stock classes cannot take: PdfReader.getPdfXConformance() and the public constructor
 * PRIndirectReference(PdfReader, int, int). The callers use these static forms instead. They hand
 * on to iText 2.1.7: the XMP metadata of the reader (pdfaid:part and pdfaid:conformance, e.g. "1B")
 * and the package-private PRIndirectReference constructor.
 */
package com.lowagie.text.pdf;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatchedPdfReader {

    private PatchedPdfReader() {
    }

    /** PDF/A part and conformance level from the XMP metadata, e.g. "1A" or "1B"; null if none. */
    public static String getPdfXConformance(PdfReader reader) throws IOException {
        byte[] xmp = reader.getMetadata();
        if (xmp == null)
            return null;
        String text = new String(xmp, "UTF-8");
        String part = xmpValue(text, "pdfaid:part");
        String conformance = xmpValue(text, "pdfaid:conformance");
        if (part == null)
            return null;
        return conformance == null ? part : part + conformance.toUpperCase();
    }

    public static PRIndirectReference newPRIndirectReference(PdfReader reader, int number, int generation) {
        return new PRIndirectReference(reader, number, generation);
    }

    /** The value of an XMP property written either as attribute (x="v") or as element (&lt;x&gt;v&lt;/x&gt;). */
    private static String xmpValue(String xmp, String name) {
        Matcher m = Pattern.compile(Pattern.quote(name) + "\\s*(?:=\\s*[\"']|>)\\s*([^\"'<\\s]+)").matcher(xmp);
        return m.find() ? m.group(1) : null;
    }
}
