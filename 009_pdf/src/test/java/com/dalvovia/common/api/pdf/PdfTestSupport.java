/*
 * Builds the fixtures the PDF tests share. A static initializer puts BouncyCastle first among the
 * security providers, then makes one RSA key pair and a self-signed certificate, so every test in
 * a run uses the same two constants. formPdf writes a one-page form into memory. sign drives an
 * ASC_PdfSigner in a fixed order: set the certificate, take the hash, build a PKCS#7 signature
 * over it, embed it, and return the document. timeStampToken signs a time-stamp response for given
 * bytes with the same key and certificate.
 */
package com.dalvovia.common.api.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Keys, a certificate, a one-page PDF with a form and TSA tokens, all made here. */
public final class PdfTestSupport {

    /**
     * Generated once when the class loads; its private key signs the certificate itself, the PDF
     * signatures and the time-stamp tokens.
     */
    public static final KeyPair KEYS;
    /** Self-signed; signs the PDFs and (critical timeStamping usage) the TSA tokens. */
    public static final X509Certificate CERT;

    static {
        // ASC_PdfSignature generates with the first provider, as ASC_Main sets it up
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        // Any failure here is rethrown as ExceptionInInitializerError, so the class fails to load
        // and every test that touches it errors instead of running with null constants.
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024);
            KEYS = kpg.generateKeyPair();
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            X500Principal dn = new X500Principal("CN=Test Signer,O=Test");
            // Issuer and subject are the same name and the certificate is signed with its own key,
            // which makes it self-signed; serial 7 is fixed.
            gen.setSerialNumber(BigInteger.valueOf(7));
            gen.setIssuerDN(dn);
            gen.setSubjectDN(dn);
            // Validity runs from one hour (3,600,000 ms) before generation to one day (86,400,000
            // ms) after, so the certificate is already valid when a signature is made.
            gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
            gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            gen.setPublicKey(KEYS.getPublic());
            gen.setSignatureAlgorithm("SHA1WithRSAEncryption");
            // BouncyCastle's TimeStampTokenGenerator rejects a signer certificate unless it has
            // this extended key usage marked critical, which is why true is passed.
            gen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            // The "BC" provider named here is available because the static block registered it
            // above.
            CERT = gen.generate(KEYS.getPrivate(), "BC");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Only static members, so no instances.
     */
    private PdfTestSupport() {
    }

    /** A4 page: text fields "name", "amount" (number format), check box "agree", empty signature field "sig1". */
    public static byte[] formPdf() throws Exception {
        Document doc = new Document();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph("Test form"));
        // Rectangles are in PDF points from the lower-left corner: this field spans x 50 to 250
        // and y 700 to 720, so it is 200 by 20.
        writer.addAnnotation(new TextField(writer, new Rectangle(50, 700, 250, 720), "name").getTextField());
        PdfFormField amount = new TextField(writer, new Rectangle(50, 650, 250, 670), "amount").getTextField();
        // The format action (PdfName.F) holds the AFNumber_Format script that the form tests parse
        // into the number mask "###,###.##".
        amount.setAdditionalActions(PdfName.F, PdfAction.javaScript("AFNumber_Format(2, 0, 0, 0, \"\", true);", writer));
        writer.addAnnotation(amount);
        writer.addAnnotation(new RadioCheckField(writer, new Rectangle(50, 600, 70, 620), "agree", "Yes").getCheckField());
        PdfFormField sig = PdfFormField.createSignature(writer);
        sig.setWidget(new Rectangle(300, 600, 500, 700), null);
        // FLAGS_PRINT makes the widget print; the field is given no value, so it stays an empty
        // signature field for the signer to fill.
        sig.setFlags(PdfAnnotation.FLAGS_PRINT);
        sig.setFieldName("sig1");
        writer.addAnnotation(sig);
        // close finishes writing into the buffer, so toByteArray must come after it or the bytes
        // are an incomplete PDF.
        doc.close();
        return out.toByteArray();
    }

    public static ASC_PdfSignatureAppearance sampleAppearance() throws Exception {
        // getResourceAsStream returns null when the resource is missing from the classpath root,
        // which makes readAllBytes throw a NullPointerException.
        InputStream in = PdfTestSupport.class.getResourceAsStream("/default_sig_appearance.xml");
        return new ASC_PdfSignatureAppearance(in.readAllBytes());
    }

    /** Runs the signer the way a caller does: hash, PKCS#7 over it, embed. */
    public static byte[] sign(ASC_PdfSigner signer) throws Exception {
        signer.setSignerCertificate(CERT);
        // The PKCS#7 signature is built over the signer's hash with a one-certificate chain, CERT.
        ASC_PdfSignature sig = new ASC_PdfSignature(signer.getHash(), KEYS.getPrivate(), new X509Certificate[] {CERT});
        sig.generate();
        signer.embedSignature(sig.getSignature());
        return signer.getSignedDocument();
    }

    /** An RFC 3161 token over the SHA-1 of the data, as a TSA named C=PK, O=Test, CN=Test TSA would send it. */
    public static byte[] timeStampToken(byte[] data) throws Exception {
        TimeStampTokenGenerator gen = new TimeStampTokenGenerator(KEYS.getPrivate(), CERT, TSPAlgorithms.SHA1, "1.2.3.4");
        gen.setTSA(new GeneralName(new X509Name("C=PK,O=Test,CN=Test TSA")));
        // The token carries a certificate store that holds only CERT, so whoever checks it can
        // find the signing certificate inside the token.
        gen.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(CERT)), "BC"));
        // The imprint is the SHA-1 of all the bytes, which matches TSPAlgorithms.SHA1 in the
        // request below.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
        TimeStampRequestGenerator request = new TimeStampRequestGenerator();
        // Asking for certificates in the request makes the generator include the store set above.
        request.setCertReq(true);
        // Every token gets serial number 1 and the current time; only the encoded token bytes are
        // returned.
        return gen.generate(request.generate(TSPAlgorithms.SHA1, digest), BigInteger.ONE, new Date(), "BC").getEncoded();
    }
}
