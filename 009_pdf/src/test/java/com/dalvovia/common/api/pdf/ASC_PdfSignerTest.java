/*
 * Exercises the ways of signing with ASC_PdfSigner, ASC_PdfSignature and ASC_PadesSignature, then
 * reads each result back through ASC_PdfParser or ASC_PdfHandler. The paths covered are invisible
 * and visible signatures, certification, permissions, external detached and PAdES hashing,
 * signature and document time stamps, the security store, logo drawing, random numbers and a
 * custom JCA provider. signatureHolds does an independent check with Bouncy Castle on the PKCS#7
 * and the bytes that the handler reports as signed. Signers that hash externally follow a fixed
 * order: getHash, build and generate the signature, embedSignature, then getSignedDocument.
 */
package com.dalvovia.common.api.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvovia.common.api.pdf.constants.ASC_Constants;
import com.dalvovia.common.api.pdf.util.ASC_Util;
import com.dalvovia.common.api.pdf.vo.ASC_DocumentSecurityStore;
import com.dalvovia.common.api.pdf.vo.ASC_FilledSignatureFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SigAppearanceFieldVO;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureInfo;
import com.dalvovia.common.api.pdf.vo.ASC_SignatureValidationInformation;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.Test;

public class ASC_PdfSignerTest {

    /**
     * Every signature here carries this single test certificate.
     */
    private static final X509Certificate[] CHAIN = {PdfTestSupport.CERT};

    /** With the handler's data: the PKCS#7 verifies and covers the signed byte ranges. */
    static boolean signatureHolds(ASC_SignatureInfo a_info) throws Exception {
        CMSSignedData cms = new CMSSignedData(a_info.getPKCS7());
        if (cms.getSignedContent() == null) { // detached: the byte ranges are the content
            // The CMS is rebuilt with the signed byte ranges as its content, so verify hashes the
            // ranges themselves.
            cms = new CMSSignedData(new CMSProcessableByteArray(a_info.getOriginalPDFContent()), a_info.getPKCS7());
        } else if (!MessageDigest.isEqual((byte[]) cms.getSignedContent().getContent(), a_info.getContentHash())) {
            return false;
        }
        // Only the first signer info is checked.
        SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
        return signer.verify(PdfTestSupport.CERT.getPublicKey(), "BC");
    }

    /**
     * Returns the handler's signature info in the order the handler lists it.
     */
    static ASC_SignatureInfo[] process(byte[] a_pdf) throws Exception {
        ASC_PdfHandler handler = new ASC_PdfHandler(a_pdf);
        handler.process();
        return handler.getSignaturesInfo();
    }

    @Test
    public void signsInvisiblyAndAChangedByteBreaksTheCheck() throws Exception {
        byte[] signed = PdfTestSupport.sign(new ASC_PdfSigner(PdfTestSupport.formPdf()));
        assertTrue(signatureHolds(process(signed)[0]));

        byte[] tampered = signed.clone();
        tampered[11] ^= 1; // in the binary comment on line 2, inside the first byte range
        // One flipped bit inside a signed range is enough to make verification fail.
        assertFalse(signatureHolds(process(tampered)[0]));
    }

    @Test
    public void signsVisiblyAtAnAreaAtXyAndInAnEmptyFieldWithCertification() throws Exception {
        ASC_PdfSignatureAppearance app = PdfTestSupport.sampleAppearance();
        assertEquals(5, app.getSignatureAppearanceSetting().getSigAppearanceFields().size());

        ASC_PdfSigner area = new ASC_PdfSigner(PdfTestSupport.formPdf(), ASC_Constants.TOP_RIGHT, 1, app);
        // Certification with form filling allowed still permits the two signatures that follow.
        area.setCertifyPermission(ASC_Constants.CERTIFIED_FORM_FILLING);
        area.setSigningReason("Approved");
        byte[] signed = PdfTestSupport.sign(area);

        ASC_PdfSigner xy = new ASC_PdfSigner(signed);
        xy.setSignatureAppearance(app);
        // This is read back with its top at y 842 - 50 - 100 = 692, so the 50 here is the bottom
        // edge in PDF coordinates.
        xy.setEmptyFieldLocation(50, 50, 200, 100);
        xy.setSigningPage(1);
        xy.setSignatureFieldName("xy");
        signed = PdfTestSupport.sign(xy);

        // Signs the form's own empty field sig1.
        signed = PdfTestSupport.sign(new ASC_PdfSigner(signed, "sig1", app));

        ASC_PdfParser parser = new ASC_PdfParser(signed);
        assertEquals(ASC_Constants.CERTIFIED_FORM_FILLING, parser.getCertifyPermission());
        // sig1 is now filled, so no empty field is left.
        assertEquals(0, parser.getEmptySignatureFields().length);
        Map<String, ASC_FilledSignatureFieldVO> fields = new HashMap<String, ASC_FilledSignatureFieldVO>();
        for (ASC_FilledSignatureFieldVO f : parser.getFilledSignatureFields())
            fields.put(f.getName().startsWith("Signature-") ? "area" : f.getName(), f);
        assertEquals(3, fields.size());
        // The top right box for 200 by 100 gives x = 595 - 200 = 395 and y = 0.
        assertArrayEquals(new float[] {1, 395, 0, 200, 100}, fields.get("area").getPosition(), 0.5f);
        assertEquals("Approved", fields.get("area").getSigningReason());
        assertEquals(ASC_Constants.CERTIFIED_FORM_FILLING, fields.get("area").getCertificationLevel());
        assertArrayEquals(new float[] {1, 50, 692, 200, 100}, fields.get("xy").getPosition(), 0.5f);
        assertArrayEquals(new float[] {1, 300, 142, 200, 100}, fields.get("sig1").getPosition(), 0.5f);
        // All three signatures, the earlier two included, still verify in the final file.
        for (ASC_SignatureInfo info : process(signed))
            assertTrue(info.getFieldName(), signatureHolds(info));
    }

    @Test
    public void signsWithPermissionsDetachedAndPades() throws Exception {
        ASC_PdfSigner perm = new ASC_PdfSigner(PdfTestSupport.formPdf());
        // An owner password with printing allowed, which encrypts the signed file.
        perm.setPdfDocumentLevelPermission("owner", new String[] {ASC_Constants.ALLOW_PRINTING});
        byte[] signed = PdfTestSupport.sign(perm);
        assertTrue(new ASC_PdfParser(signed).isPdfDocumentEncrypted());
        PdfReader owner = new PdfReader(signed, "owner".getBytes());
        // Opened with the owner password, the permissions include the printing bit.
        assertEquals(PdfWriter.ALLOW_PRINTING, owner.getPermissions() & PdfWriter.ALLOW_PRINTING);
        assertTrue(signatureHolds(process(signed)[0]));

        ASC_PdfSigner detached = new ASC_PdfSigner(PdfTestSupport.formPdf());
        detached.setSignatureMode(ASC_PdfSigner.SIGNATURE_MODE_DETACHED);
        detached.setSignerCertificate(PdfTestSupport.CERT);
        // The test digests what getHash returns with SHA-1 before signing. The PAdES path below
        // passes getHash's result as it is.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(detached.getHash());
        ASC_PdfSignature sig = new ASC_PdfSignature(digest, PdfTestSupport.KEYS.getPrivate(), CHAIN);
        // Detached type gives the adbe.pkcs7.detached subfilter with no content in the CMS, as the
        // checks below expect.
        sig.setSignatureType(ASC_PdfSignature.SIGNATURE_TYPE_DETACHED);
        sig.generate();
        detached.embedSignature(sig.getSignature());
        ASC_FilledSignatureFieldVO field = new ASC_PdfParser(detached.getSignedDocument()).getFilledSignatureFields()[0];
        assertEquals("adbe.pkcs7.detached", field.getSubFilter());
        assertFalse(field.isAttachedSignature());
        assertTrue(signatureHolds(process(detached.getSignedDocument())[0]));

        ASC_PdfSigner pades = new ASC_PdfSigner(PdfTestSupport.formPdf());
        pades.setSignatureType(ASC_PdfSigner.PADES_SIG);
        ASC_PadesSignature padesSig = new ASC_PadesSignature(pades.getHash(), PdfTestSupport.KEYS.getPrivate(), CHAIN);
        // The method name starts with a capital S, as it is declared.
        padesSig.SetSignatureType(ASC_Constants.DETACHED);
        padesSig.generate();
        pades.embedSignature(padesSig.getSignature());
        field = new ASC_PdfParser(pades.getSignedDocument()).getFilledSignatureFields()[0];
        assertEquals("ETSI.CAdES.detached", field.getSubFilter());
        assertEquals("SHA256", field.getHashAlgorithm());
        assertTrue(signatureHolds(process(pades.getSignedDocument())[0]));
    }

    @Test
    public void embedsSignatureAndDocumentTimeStamps() throws Exception {
        ASC_PdfSigner signer = new ASC_PdfSigner(PdfTestSupport.formPdf());
        signer.setSignerCertificate(PdfTestSupport.CERT);
        ASC_PdfSignature sig = new ASC_PdfSignature(signer.getHash(), PdfTestSupport.KEYS.getPrivate(), CHAIN);
        sig.generate();
        // The token stamps the signature value returned by getEncryptedDigest, not the document
        // hash, and becomes part of the signature before it is embedded.
        sig.embedTimeStamp(PdfTestSupport.timeStampToken(sig.getEncryptedDigest()));
        signer.embedSignature(sig.getSignature());
        byte[] signed = signer.getSignedDocument();

        ASC_PdfSigner stamper = new ASC_PdfSigner(signed);
        // A document time stamp is requested over the data the signer returns for the signed
        // bytes, then embedded as a field of its own.
        byte[] data = stamper.getDocumentTimeStampData(signed);
        stamper.embedDocumentTimeStamp(signed, PdfTestSupport.timeStampToken(data));
        ASC_PdfParser parser = new ASC_PdfParser(stamper.getSignedDocument());

        assertEquals(1, parser.getDocumentTimeStamps().size());
        assertNotNull(parser.getLatestDocumentTimeStamp());
        ASC_FilledSignatureFieldVO[] fields = parser.getFilledSignatureFields();
        assertEquals(2, fields.length);
        // Exactly one of the two fields is the document time stamp.
        assertTrue(fields[0].isDocumentTimeStamp() ^ fields[1].isDocumentTimeStamp());
        ASC_FilledSignatureFieldVO signature = fields[0].isDocumentTimeStamp() ? fields[1] : fields[0];
        assertTrue(signature.isTimestamped());
        assertNotNull(signature.getTimestampedTime());
        assertEquals("Test TSA", signature.getTimeStampingAuthorityName());
    }

    @Test
    public void padesSignatureCarriesItsTimeStamp() throws Exception {
        ASC_PdfSigner pades = new ASC_PdfSigner(PdfTestSupport.formPdf());
        pades.setSignatureType(ASC_PdfSigner.PADES_SIG);
        ASC_PadesSignature sig = new ASC_PadesSignature(pades.getHash(), PdfTestSupport.KEYS.getPrivate(), CHAIN);
        sig.SetSignatureType(ASC_Constants.DETACHED);
        sig.generate();
        byte[] value = sig.getEncryptedDigest();
        sig.embedTimeStamp(PdfTestSupport.timeStampToken(value));
        pades.embedSignature(sig.getSignature());

        ASC_FilledSignatureFieldVO field = new ASC_PdfParser(pades.getSignedDocument()).getFilledSignatureFields()[0];
        assertTrue(field.isTimestamped());
        // The token's imprint is the SHA-1 of the signature value, which shows the value that was
        // stamped.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(value),
                field.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());
        assertTrue(signatureHolds(process(pades.getSignedDocument())[0]));
    }

    @Test
    public void embedsTheSecurityStoreAndReadsItBack() throws Exception {
        byte[] signed = PdfTestSupport.sign(new ASC_PdfSigner(PdfTestSupport.formPdf()));
        ASC_FilledSignatureFieldVO field = new ASC_PdfParser(signed).getFilledSignatureFields()[0];
        // Right after signing there is no security store, so the signature is not long term.
        assertFalse(field.isLongTerm());

        X509V2CRLGenerator crlGen = new X509V2CRLGenerator();
        crlGen.setIssuerDN(PdfTestSupport.CERT.getSubjectX500Principal());
        crlGen.setThisUpdate(new Date());
        // 86400000 ms is one day, so the CRL is valid from now until the same time tomorrow.
        crlGen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        crlGen.setSignatureAlgorithm("SHA1WithRSAEncryption");
        crlGen.addCRLEntry(BigInteger.TEN, new Date(), 1);
        // The CRL is issued under the test certificate's subject and signed with its key, with one
        // revoked entry.
        byte[] crl = crlGen.generate(PdfTestSupport.KEYS.getPrivate(), "BC").getEncoded();
        BasicOCSPRespGenerator ocspGen = new BasicOCSPRespGenerator(PdfTestSupport.KEYS.getPublic());
        // A GOOD response for a certificate ID built from the test certificate, signed with the
        // same key.
        ocspGen.addResponse(new CertificateID(CertificateID.HASH_SHA1, PdfTestSupport.CERT, BigInteger.valueOf(7)), CertificateStatus.GOOD);
        byte[] ocsp = new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, ocspGen.generate("SHA1WithRSA",
                PdfTestSupport.KEYS.getPrivate(), null, new Date(), "BC")).getEncoded();

        ASC_SignatureValidationInformation info = new ASC_SignatureValidationInformation();
        // The validation info is tied to this signature's bytes; the parser matches it through the
        // VRI.
        info.setSignature(field.getSignature());
        info.setCerts(Collections.singletonList(PdfTestSupport.CERT.getEncoded()));
        info.setCrls(Collections.singletonList(crl));
        info.setOcspResponses(Collections.singletonList(ocsp));
        ASC_DocumentSecurityStore store = new ASC_DocumentSecurityStore();
        store.addSignaturesValidationInfo(info);
        ASC_PdfSigner signer = new ASC_PdfSigner(signed);
        // The store is added to the already signed bytes.
        signer.embedSecurityStore(signed, store);

        ASC_PdfParser parser = new ASC_PdfParser(signer.getSignedDocument());
        ASC_DocumentSecurityStore dss = parser.getDocumentSecurityStore();
        assertArrayEquals(PdfTestSupport.CERT.getEncoded(), dss.getCerts().get(0));
        assertArrayEquals(crl, dss.getCrls().get(0));
        assertArrayEquals(ocsp, dss.getOcspResponses().get(0));
        // Embedding records a date for each VRI entry.
        assertNotNull(dss.getSignaturesValidationInfo().get(0).getDateTime());

        field = parser.getFilledSignatureFields()[0];
        assertTrue(field.isLongTerm()); // found through the VRI entry of this signature
        assertArrayEquals(crl, field.getCRLs().get(0));
        assertArrayEquals(ocsp, field.getOcspReponses().get(0));
        // The signature still verifies once the store has been added.
        assertTrue(signatureHolds(process(signer.getSignedDocument())[0]));

        // a signature carrying its own CRL stays long term where the store can't be matched (no chain)
        ASC_PdfSignature own = new ASC_PdfSignature(new byte[20], PdfTestSupport.KEYS.getPrivate(), CHAIN);
        // The CRL goes into the signature itself. Passing null means no OCSP responses are added.
        own.setRevocationInformation(Collections.singletonList(crl), null);
        own.generate();
        ASC_FilledSignatureFieldVO loose = new ASC_FilledSignatureFieldVO();
        // This field was never parsed from a PDF, so the store cannot be matched to it and the CRL
        // inside the signature decides the result.
        loose.setDocumentSecurityStore(dss);
        loose.setSignature(own.getSignature());
        assertTrue(loose.isLongTerm());
        assertArrayEquals(crl, loose.getCRLs().get(0));
    }

    @Test
    public void drawsTheLogoWhenFieldsAreAdjusted() throws Exception {
        ASC_PdfSignatureAppearance app = PdfTestSupport.sampleAppearance();
        Hashtable fields = app.getSignatureAppearanceSetting().getSigAppearanceFields();
        // keySet is a live view of the Hashtable, so retainAll removes every appearance field
        // except SIGNED_BY.
        fields.keySet().retainAll(Collections.singleton("SIGNED_BY"));
        ASC_SigAppearanceFieldVO logo = new ASC_SigAppearanceFieldVO();
        logo.setName("COMPANY_LOGO"); // enumerated before SIGNED_BY
        logo.setX(150);
        logo.setY(20);
        logo.setWidth(40);
        logo.setHeight(40);
        fields.put("COMPANY_LOGO", logo);
        ASC_PdfSigner signer = new ASC_PdfSigner(PdfTestSupport.formPdf(), ASC_Constants.TOP_RIGHT, 1, app);
        signer.setVisibleAttributeAdjustment(5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG built in memory serves as the logo.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        signer.setCompanyLogo(png.toByteArray());

        PdfReader reader = new PdfReader(PdfTestSupport.sign(signer));
        int images = 0;
        // Scans every object number from 1 to the end of the xref and counts image XObject
        // streams.
        for (int i = 1; i < reader.getXrefSize(); i++) {
            PdfObject obj = reader.getPdfObject(i);
            if (obj != null && obj.isStream() && PdfName.IMAGE.equals(((PdfDictionary) obj).get(PdfName.SUBTYPE)))
                images++;
        }
        // The logo is drawn exactly once.
        assertEquals(1, images);
    }

    @Test
    public void randomNumbersOfTheLongestLengthAreDistinct() throws Exception {
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 200; i++) {
            String number = ASC_Util.createRandomNumber(40, 10);
            assertEquals(40, number.length());
            // set.add returns false on a repeat, and the repeated number is then the failure
            // message.
            assertTrue(number, seen.add(number));
        }
    }

    /** A token's signature engine: the only one that can use the token's key. */
    public static class TokenSignature extends SignatureSpi {
        private final Signature m_sig;
        /**
         * JCA creates engine classes by reflection through a public no-argument constructor.
         */
        public TokenSignature() throws Exception { this("SHA1withRSA"); }
        TokenSignature(String a_alg) throws Exception { m_sig = Signature.getInstance(a_alg, "SunRsaSign"); }
        /**
         * The key passed in is ignored and the test key is used, so the stub key below still gives
         * a signature that verifies.
         */
        protected void engineInitSign(PrivateKey a_key) throws InvalidKeyException { m_sig.initSign(PdfTestSupport.KEYS.getPrivate()); }
        protected void engineInitVerify(PublicKey a_key) throws InvalidKeyException { m_sig.initVerify(a_key); }
        protected void engineUpdate(byte a_b) throws SignatureException { m_sig.update(a_b); }
        protected void engineUpdate(byte[] a_b, int a_off, int a_len) throws SignatureException { m_sig.update(a_b, a_off, a_len); }
        protected byte[] engineSign() throws SignatureException { return m_sig.sign(); }
        protected boolean engineVerify(byte[] a_sig) throws SignatureException { return m_sig.verify(a_sig); }
        /**
         * The legacy parameter methods do nothing.
         */
        protected void engineSetParameter(String a_param, Object a_value) { }
        protected Object engineGetParameter(String a_param) { return null; }
    }

    public static class TokenSignature256 extends TokenSignature {
        /**
         * JCA uses the no-argument constructor, so each algorithm needs a class of its own.
         */
        public TokenSignature256() throws Exception { super("SHA256withRSA"); }
    }

    @Test
    public void signsWithTheGivenProvider() throws Exception {
        Provider token = new Provider("TestToken", "1", "holds a key no other provider can use") {{
            put("Signature.SHA1withRSA", TokenSignature.class.getName());
            put("Signature.SHA256withRSA", TokenSignature256.class.getName());
            // The digest entries are keyed by algorithm identifier and point to Bouncy Castle's
            // digest classes, so lookups by identifier on this provider also succeed.
            put("MessageDigest.1.3.14.3.2.26", "org.bouncycastle.jce.provider.JDKMessageDigest$SHA1");
            put("MessageDigest.2.16.840.1.101.3.4.2.1", "org.bouncycastle.jce.provider.JDKMessageDigest$SHA256");
        }};
        // The stub key has no encoding, so only TokenSignature can sign with it.
        PrivateKey tokenKey = new PrivateKey() {
            public String getAlgorithm() { return "RSA"; }
            public String getFormat() { return null; }
            public byte[] getEncoded() { return null; }
        };
        // Registration lets the provider be found by the name "TestToken". It is removed in
        // finally so other tests never see it.
        Security.addProvider(token);
        try {
            // This variant takes the Provider object, and the PAdES variant below takes the
            // provider's name.
            ASC_PdfSignature sig = new ASC_PdfSignature(new byte[20], tokenKey, CHAIN, token);
            sig.generate();
            ASC_PadesSignature pades = new ASC_PadesSignature(new byte[20], tokenKey, CHAIN, "TestToken");
            pades.generate();
            for (byte[] cms : new byte[][] {sig.getSignature(), pades.getSignature()}) {
                SignerInformation signer = (SignerInformation) new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next();
                // Verifying with the real public key shows that the token's engine made both
                // signatures.
                assertTrue(signer.verify(PdfTestSupport.CERT.getPublicKey(), "BC"));
            }
        } finally {
            Security.removeProvider("TestToken");
        }
    }
}
