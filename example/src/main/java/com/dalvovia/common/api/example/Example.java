/*
 * Runs the library end to end. It creates an RSA key pair and a PKCS#10 request and issues a
 * self-signed certificate from a template resource. It then signs the PDF named by the first
 * argument with a visible signature, writes the result to the second, and parses that file to
 * check each CMS signature. Signing has two phases tied to one ASC_PdfSigner: the signer supplies
 * the hash of the prepared document, ASC_PdfSignature signs that hash, and the same signer embeds
 * the result. Both arguments are required, and template.xml and default_sig_appearance.xml must be
 * on the class path.
 */
package com.dalvovia.common.api.example;

import com.dalvovia.common.api.certificate.ASC_CertificateGenerator;
import com.dalvovia.common.api.certificate.ASC_CertificateTemplate;
import com.dalvovia.common.api.cms.ASC_CMSManager;
import com.dalvovia.common.api.pdf.ASC_PdfParser;
import com.dalvovia.common.api.pdf.ASC_PdfSignature;
import com.dalvovia.common.api.pdf.ASC_PdfSignatureAppearance;
import com.dalvovia.common.api.pdf.ASC_PdfSigner;
import com.dalvovia.common.api.pdf.constants.ASC_Constants;
import com.dalvovia.common.api.pdf.vo.ASC_FilledSignatureFieldVO;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.x509.X509Certificate;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Issues a self-signed certificate, signs the PDF args[0] with it into args[1], and reads the signatures back. */
public class Example {

    public static void main(String[] args) throws Exception {
        Security.insertProviderAt(new BouncyCastleProvider(), 1); // ASC_PdfSignature signs with the first provider

        // 1. an RSA key pair, a PKCS#10 request signed with it, a certificate issued from template.xml
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        Name subject = new Name();
        subject.addRDN(ObjectID.country, "PK");
        subject.addRDN(ObjectID.organization, "Example Org");
        subject.addRDN(ObjectID.commonName, "Example Signer");
        CertificateRequest request = new CertificateRequest(keys.getPublic(), subject);
        // The request is signed with the private key matching the public key it carries.
        request.sign(AlgorithmID.sha256WithRSAEncryption, keys.getPrivate());
        ASC_CertificateTemplate template = new ASC_CertificateTemplate(new String(resource("/template.xml"), "UTF-8"), new Properties());
        // With no CA certificate given, the requester's own private key signs the issued
        // certificate.
        ASC_CertificateGenerator generator = new ASC_CertificateGenerator(request, template, 12, "SHA256WithRSAEncryption",
                keys.getPrivate(), null); // no CA: self-signed
        generator.generate();
        X509Certificate cert = generator.getCertificate();
        System.out.println("Certificate: " + cert.getSubjectDN() + ", serial " + cert.getSerialNumber());

        // 2. a visible signature at the top right of page 1, drawn from 009's sample appearance
        ASC_PdfSigner signer = new ASC_PdfSigner(Files.readAllBytes(Paths.get(args[0])), ASC_Constants.TOP_RIGHT, 1,
                new ASC_PdfSignatureAppearance(resource("/default_sig_appearance.xml")));
        signer.setSignerCertificate(cert);
        // The hash from this signer is what gets signed, and the same signer instance embeds the
        // result below.
        ASC_PdfSignature signature = new ASC_PdfSignature(signer.getHash(), keys.getPrivate(), new X509Certificate[] {cert});
        signature.generate();
        signer.embedSignature(signature.getSignature());
        Files.write(Paths.get(args[1]), signer.getSignedDocument());
        System.out.println("Signed: " + args[1]);

        // 3. the signed file read back; each CMS checked against the hash of the bytes it signs
        for (ASC_FilledSignatureFieldVO field : new ASC_PdfParser(Files.readAllBytes(Paths.get(args[1]))).getFilledSignatureFields()) {
            System.out.println("Field " + field.getName() + ": signer " + field.getSigner() + ", signed "
                    + field.getSigningTime().getTime() + ", hash " + field.getHashAlgorithm());
            // verify checks the CMS against the hash of the signed byte ranges and returns the
            // signer certificate.
            X509Certificate verified = new ASC_CMSManager(field.getSignature()).verify(field.getDefaultContentHash());
            System.out.println("  CMS signature verified, signer certificate " + verified.getSubjectDN());
        }
    }

    private static byte[] resource(String name) throws Exception {
        // getResourceAsStream returns null for a missing resource, so a missing file fails here
        // with a NullPointerException.
        return Example.class.getResourceAsStream(name).readAllBytes();
    }
}
