/*
 * Checks what ASC_PdfParser and ASC_PdfHandler report for a signed document. The first test
 * attaches a PDF to the form, certifies it with no changes allowed, and checks encryption,
 * revision count, certification, empty and filled fields, and interactive fields. It then checks
 * the attachment and that getUpdatedDocument empties its entry. Finally it checks the handler's
 * coverage and validity. The second test places a DSS dictionary with a VRI straight into the
 * catalog and checks that the parser finds its one entry.
 */
package com.dalvovia.common.api.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvovia.common.api.pdf.constants.ASC_Constants;
import com.dalvovia.common.api.pdf.vo.ASC_EmptySignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_FilledSignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureInfo;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ASC_PdfParserTest {

    @Test
    public void inspectsFieldsSignaturesRevisionsAttachmentsAndForm() throws Exception {
        PdfReader reader = new PdfReader(PdfTestSupport.formPdf());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, out);
        // Arguments are the description, the file bytes, no file path, and the display name the
        // parser later returns.
        stamper.addFileAttachment("inner", PdfTestSupport.formPdf(), null, "inner.pdf");
        // Closing the stamper writes the PDF with the attachment into out.
        stamper.close();
        ASC_PdfSigner signer = new ASC_PdfSigner(out.toByteArray());
        signer.setCertifyPermission(ASC_Constants.CERTIFIED_NO_CHANGES_ALLOWED);
        byte[] signed = PdfTestSupport.sign(signer);

        ASC_PdfParser parser = new ASC_PdfParser(signed);
        assertFalse(parser.isPdfDocumentEncrypted());
        // The signature is the only revision.
        assertEquals(1, parser.getTotalRevisions());
        assertEquals(ASC_Constants.CERTIFIED_NO_CHANGES_ALLOWED, parser.getCertifyPermission());
        ASC_EmptySignatureFieldVO empty = parser.getEmptySignatureFields()[0];
        assertEquals("sig1", empty.getName());
        // The form's sig1 lies at x 300 and y 142 from the top left of page 1, 200 by 100.
        assertArrayEquals(new float[] {1, 300, 142, 200, 100}, empty.getPosition(), 0.5f);

        ASC_FilledSignatureFieldVO field = parser.getFilledSignatureFields()[0];
        assertEquals(PdfTestSupport.CERT, field.getSigningCertificate());
        assertEquals("adbe.pkcs7.sha1", field.getSubFilter());
        assertEquals(1, field.getRevisionNumber());
        // getRevision gives the document as signed by this signature, and it has one signature of
        // its own.
        assertEquals(1, new PdfReader(field.getRevision()).getAcroFields().getSignatureNames().size());
        assertEquals(ASC_Constants.CERTIFIED_NO_CHANGES_ALLOWED, field.getCertificationLevel());
        // The first element holds page 1's fields, three in all.
        assertEquals(3, parser.getInteractiveFieldsAccordingToPageNo()[0].size());

        assertTrue(parser.isCollection());
        assertEquals("inner.pdf", parser.getAttachments().get(0).getName());
        assertEquals(1, new PdfReader(parser.getAttachments().get(0).getData()).getNumberOfPages());
        PdfReader updated = new PdfReader(parser.getUpdatedDocument()); // the PDF attachment is taken out
        PdfObject names = updated.getCatalog().getAsDict(PdfName.NAMES).get(PdfName.EMBEDDEDFILES);
        // Every file spec in the updated document's EmbeddedFiles name tree resolves to a null
        // object, so the PDF attachment has been removed.
        for (Object spec : PdfNameTree.readTree((com.lowagie.text.pdf.PdfDictionary) PdfReader.getPdfObject(names)).values())
            assertTrue(PdfReader.getPdfObject((PdfObject) spec).isNull());

        ASC_PdfHandler handler = new ASC_PdfHandler(signed);
        handler.process();
        ASC_SignatureInfo info = handler.getSignaturesInfo()[0];
        assertEquals(field.getName(), info.getFieldName());
        // Being the last revision, the signature covers the whole file.
        assertTrue(info.getSignatureCoverageWholeDocument());
        assertFalse(info.isDocumentTimeStamp());
        assertTrue(ASC_PdfSignerTest.signatureHolds(info));
    }

    @Test
    public void readsAVriStoredDirectlyInTheStore() throws Exception {
        PdfReader reader = new PdfReader(PdfTestSupport.formPdf());
        PdfDictionary entry = new PdfDictionary();
        // The VRI entry holds only a TU time.
        entry.put(new PdfName("TU"), new PdfDate());
        PdfDictionary vri = new PdfDictionary();
        vri.put(new PdfName("0A1B"), entry);
        PdfDictionary dss = new PdfDictionary();
        dss.put(new PdfName("VRI"), vri);
        // The DSS dictionary is stored directly in the catalog rather than by reference.
        reader.getCatalog().put(new PdfName("DSS"), dss);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stamper makes no other change and only writes out the altered catalog.
        new PdfStamper(reader, out).close();

        ASC_PdfParser parser = new ASC_PdfParser(out.toByteArray());
        assertEquals(1, parser.getDocumentSecurityStore().getSignaturesValidationInfo().size());
    }
}
