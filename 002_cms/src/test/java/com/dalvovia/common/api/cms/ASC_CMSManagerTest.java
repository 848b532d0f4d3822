/*
 * Tests for ASC_CMSManager covering three jobs: reading a CMS SignedData and its parts, verifying
 * its signers against the content or a content hash, and taking the key and certificate chain out
 * of a PKCS#12. setUp registers BouncyCastle and creates a CA and three certificates it issues;
 * cert and sign build certificates and CMS messages with the BC provider, so setUp must run first.
 * Messages are passed to the manager as DER bytes, with an explicit mode, with separate content or
 * hash, or as a base64 file path. A CMS made with openssl is read from a test resource next to
 * this class.
 */
package com.dalvovia.common.api.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvovia.common.api.util.ASC_Util;

import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

/** CMS made here with BouncyCastle (CA, two signers and an outsider), and one made with openssl. */
public class ASC_CMSManagerTest {

    private static final byte[] CONTENT = "The signed document".getBytes();
    private static KeyPair caKeys, keys1, keys2;
    private static X509Certificate ca, cert1, cert2, outsider;

    /**
     * The BC provider must be registered before cert and sign ask for "BC".
     */
    @BeforeClass
    public static void setUp() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        caKeys = kpg.generateKeyPair();
        keys1 = kpg.generateKeyPair();
        keys2 = kpg.generateKeyPair();
        // A self-signed CA; the three other certificates it issues get serials 2 to 4.
        ca = cert("CN=Test CA", "CN=Test CA", caKeys, caKeys.getPrivate(), 1);
        cert1 = cert("CN=Signer One", "CN=Test CA", keys1, caKeys.getPrivate(), 2);
        cert2 = cert("CN=Signer Two", "CN=Test CA", keys2, caKeys.getPrivate(), 3);
        // The outsider's key pair is not kept, so it never signs; it serves only as a certificate
        // that did not sign.
        outsider = cert("CN=Outsider", "CN=Test CA", kpg.generateKeyPair(), caKeys.getPrivate(), 4);
    }

    private static X509Certificate cert(String subject, String issuer, KeyPair keys, PrivateKey issuerKey, int serial)
            throws Exception {
        // Valid from one hour ago to one day ahead, so clock drift of under an hour does not make
        // the certificates not yet valid.
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(serial));
        gen.setIssuerDN(new X500Principal(issuer));
        gen.setSubjectDN(new X500Principal(subject));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // The BC certificate is re-encoded and parsed as an IAIK X509Certificate, the type the
        // manager works with.
        return new X509Certificate(gen.generate(issuerKey, "BC").getEncoded());
    }

    /** signed by the given signers (key, certificate pairs); carries their certificates and the CA's */
    private static CMSSignedData sign(byte[] content, boolean attached, boolean signedAttributes, Object... signers)
            throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        List<Certificate> certs = new ArrayList<Certificate>(Arrays.asList(ca));
        // signers alternates KeyPair and certificate, so it must have an even length.
        for (int i = 0; i < signers.length; i += 2) {
            X509Certificate cert = (X509Certificate) signers[i + 1];
            if (signedAttributes) {
                gen.addSigner(((KeyPair) signers[i]).getPrivate(), cert, CMSSignedDataGenerator.DIGEST_SHA256);
            } else {
                // Two null attribute generators leave out the signed and unsigned attributes, so
                // there is no signing time and no digest attribute.
                gen.addSigner(((KeyPair) signers[i]).getPrivate(), cert, CMSSignedDataGenerator.DIGEST_SHA256,
                        (CMSAttributeTableGenerator) null, (CMSAttributeTableGenerator) null);
            }
            certs.add(cert);
        }
        // The CA certificate is added first, then each signer's certificate.
        gen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs), "BC"));
        // attached decides whether the content is embedded or the signature is detached.
        return gen.generate(new CMSProcessableByteArray(content), attached, "BC");
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /** Job 1: read an attached CMS from DER and its parts. */
    @Test
    public void readsAttachedCms() throws Exception {
        CMSSignedData bc = sign(CONTENT, true, true, keys1, cert1);
        ASC_CMSManager cms = new ASC_CMSManager(bc.getEncoded());

        assertArrayEquals(CONTENT, cms.getContent());
        // The CA plus the one signer certificate.
        assertEquals(2, cms.getCertificates().length);
        assertEquals(cert1, cms.getSignerCertificate());
        // The chain starts at the signer and ends at the CA.
        assertArrayEquals(new X509Certificate[] {cert1, ca}, cms.getSignerCertificateChain());
        // The signing time must be within ten minutes (600000 ms) of now.
        assertTrue(Math.abs(cms.getSigningTime().getTime() - System.currentTimeMillis()) < 600000L);
        // The reported algorithm is the key algorithm (rsaEncryption), not a combined
        // digest-with-RSA name.
        assertEquals("1.2.840.113549.1.1.1", cms.getSignatureAlgorithmOID());
        assertEquals("rsaEncryption", cms.getSignatureAlgorithm());
        assertEquals("SHA256", cms.getAlgorithmId().getImplementationName());
        // getDocumentHash returns the ASC_Util.encode text of the SHA-256 content digest, as
        // bytes.
        assertEquals(ASC_Util.encode(sha256(CONTENT)), new String(cms.getDocumentHash()));
        SignerInformation signer = (SignerInformation) bc.getSignerInfos().getSigners().iterator().next();
        // With a null argument the signature hash is the SHA-256 of the DER-encoded signed
        // attributes.
        assertArrayEquals(sha256(signer.getEncodedSignedAttributes()), cms.getSignatureHash(null));
        assertFalse(cms.isContentSignedData());
        // The outer CMS's content is the DER encoding of the inner one, so it is recognised as
        // SignedData and can be unwrapped.
        ASC_CMSManager nested = new ASC_CMSManager(sign(bc.getEncoded(), true, true, keys2, cert2).getEncoded());
        assertTrue(nested.isContentSignedData());
        assertArrayEquals(CONTENT, nested.getContentAsSignedData().getContent());
    }

    /** Job 1: the mode, five-argument and base64 file forms, a detached CMS with two signers. */
    @Test
    public void readsDetachedCmsInEveryForm() throws Exception {
        // Detached with two signers; the same DER feeds every form below.
        byte[] der = sign(CONTENT, false, true, keys1, cert1, keys2, cert2).getEncoded();
        File file = File.createTempFile("cms", ".b64");
        file.deleteOnExit();
        // The file holds base64 text, not raw DER.
        ASC_Util.writeToFile(file.getPath(), ASC_Util.encode(der));

        // In EXPLICIT mode the content stays null until setContent supplies it, and only then can
        // verify succeed.
        ASC_CMSManager explicit = new ASC_CMSManager(der, ASC_CMSManager.EXPLICIT);
        assertNull(explicit.getContent());
        explicit.setContent(CONTENT);
        assertEquals(2, explicit.verify().length);
        assertEquals(2, new ASC_CMSManager(der, CONTENT, null, null, null).verify().length);
        // Either the content or its SHA-256 hash can be given to the five-argument constructor.
        assertEquals(2, new ASC_CMSManager(der, null, sha256(CONTENT), null, null).verify().length);
        ASC_CMSManager fromFile = new ASC_CMSManager(file.getPath());
        assertNull(fromFile.getContent());
        // Compared as a set, so the test does not depend on the order the signers are stored in.
        assertEquals(new HashSet<X509Certificate>(Arrays.asList(cert1, cert2)), new HashSet<X509Certificate>(
                Arrays.asList(fromFile.getSignerCertificate(0), fromFile.getSignerCertificate(1))));
        assertEquals(ca, fromFile.getSignerCertificateChain(1)[1]);
        try {
            // An unrecognised mode string makes the constructor throw.
            new ASC_CMSManager(der, "DETACHED");
            fail("unknown mode");
        } catch (Exception expected) {
        }
    }

    /**
     * Job 1 and 2: a CMS made by hand with OpenSSL 3.0 from a throwaway self-signed key (not kept):
     * openssl req -x509 -newkey rsa:2048 -nodes -keyout key.pem -out cert.pem -subj "/CN=OpenSSL Test Signer"
     * openssl cms -sign -nodetach -binary -nosmimecap -md sha256 -in content.txt -signer cert.pem -inkey key.pem
     *   -outform DER | base64 -w 64 > openssl-signed.b64
     */
    @Test
    public void readsAndVerifiesOpensslCms() throws Exception {
        // The resource is looked up next to this test class.
        String path = new File(getClass().getResource("openssl-signed.b64").toURI()).getPath();
        ASC_CMSManager cms = new ASC_CMSManager(path);

        assertEquals("Signed by openssl cms\n", new String(cms.getContent()));
        X509Certificate[] signers = cms.verify();
        assertEquals("CN=OpenSSL Test Signer", signers[0].getSubjectX500Principal().getName());
        // The openssl signer is self-signed, so its chain is just its own certificate.
        assertEquals(1, cms.getSignerCertificateChain().length);
        assertEquals(ASC_Util.encode(sha256(cms.getContent())), new String(cms.getDocumentHash()));
        // Verifying against the content's hash returns the signer's certificate.
        assertEquals(signers[0], cms.verify(sha256(cms.getContent())));
    }

    /** Job 2: verify all signers, one certificate, and a detached signature against its hash. */
    @Test
    public void verifiesSigners() throws Exception {
        ASC_CMSManager cms = new ASC_CMSManager(sign(CONTENT, true, true, keys1, cert1, keys2, cert2).getEncoded());
        // verify returns the signer certificates in the same order as getSignerCertificate.
        X509Certificate[] verified = cms.verify();
        assertEquals(cms.getSignerCertificate(0), verified[0]);
        assertEquals(cms.getSignerCertificate(1), verified[1]);
        // Verifying one certificate returns the SignerInformation it matched.
        assertTrue(cms.verify(cert2).getSignerIdentifier().identifiesCert(cert2));

        ASC_CMSManager detached = new ASC_CMSManager(sign(CONTENT, false, true, keys1, cert1, keys2, cert2).getEncoded());
        // Without an index the first signer is checked; the index form checks the given one.
        assertEquals(detached.getSignerCertificate(0), detached.verify(sha256(CONTENT)));
        assertEquals(detached.getSignerCertificate(1), detached.verify(sha256(CONTENT), 1));
        // a PDF-style PKCS#7 whose content is the document hash
        assertEquals(cert1, new ASC_CMSManager(sign(sha256(CONTENT), true, true, keys1, cert1).getEncoded())
                .verify(sha256(CONTENT)));
    }

    /** Changed content or hash, and a certificate that did not sign, fail. */
    @Test
    public void verifyFails() throws Exception {
        byte[] changed = "The changed document".getBytes();
        ASC_CMSManager cms = new ASC_CMSManager(sign(CONTENT, true, true, keys1, cert1).getEncoded());
        cms.setContent(changed);
        ASC_CMSManager detached = new ASC_CMSManager(sign(CONTENT, false, true, keys1, cert1, keys2, cert2).getEncoded());
        ASC_CMSManager byHash = new ASC_CMSManager(sign(CONTENT, false, true, keys1, cert1).getEncoded(),
                null, sha256(changed), null, null);
        // Cases: attached content replaced; detached built from a changed hash; detached with no
        // content or hash; detached against a changed hash; signer 1 against a changed hash; a
        // certificate that did not sign.
        Object[][] cases = { {cms, null}, {byHash, null}, {detached, null}, {detached, sha256(changed)},
            {detached, 1}, {cms, outsider} };
        for (Object[] c : cases) {
            ASC_CMSManager m = (ASC_CMSManager) c[0];
            try {
                // The second element's type selects which verify form is called.
                if (c[1] == null) {
                    m.verify();
                } else if (c[1] instanceof byte[]) {
                    m.verify((byte[]) c[1]);
                } else if (c[1] instanceof Integer) {
                    // The Integer case always uses the changed hash, with that value as signer
                    // index.
                    m.verify(sha256(changed), (Integer) c[1]);
                } else {
                    m.verify((X509Certificate) c[1]);
                }
                // Reached only when verify did not throw, which means the case wrongly passed.
                fail("verified: " + Arrays.toString(c));
            } catch (Exception expected) {
            }
        }
    }

    /** Without signed attributes the hash comes from the decrypted signature. */
    @Test
    public void readsSignatureWithoutSignedAttributes() throws Exception {
        ASC_CMSManager cms = new ASC_CMSManager(sign(CONTENT, false, false, keys1, cert1).getEncoded());
        // No signed attributes means no signing time.
        assertNull(cms.getSigningTime());
        assertEquals(ASC_Util.encode(sha256(CONTENT)), new String(cms.getDocumentHash()));
        // Verification against the right hash still succeeds with no signed attributes.
        assertEquals(cert1, cms.verify(sha256(CONTENT)));
        try {
            cms.verify(sha256("The changed document".getBytes()));
            fail("changed hash verified");
        } catch (Exception expected) {
        }
    }

    /** Job 3: key and chain (leaf first) from a PKCS#12; the second one's bags come root first. */
    @Test
    public void readsPkcs12() throws Exception {
        PKCS12 pkcs12 = pkcs12(null);
        assertEquals(keys1.getPrivate(), ASC_CMSManager.getPKcs12PrivateKey(pkcs12));
        // The chain comes back leaf first.
        assertArrayEquals(new X509Certificate[] {cert1, ca}, ASC_CMSManager.getPKcs12Certs(pkcs12));
        PKCS12 rootFirst = pkcs12(caKeys);
        // The CA key entry is stored first, which puts the CA certificate first among the bags.
        assertEquals(ca, rootFirst.getCertificateBags()[0].getCertificate());
        // Even then the chain is returned leaf first, so the result does not follow bag order.
        assertArrayEquals(new X509Certificate[] {cert1, ca}, ASC_CMSManager.getPKcs12Certs(rootFirst));
    }

    /** signer key entry with chain [cert1, ca], after a CA key entry when caKey is given */
    private static PKCS12 pkcs12(KeyPair caKey) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty keystore, ready for entries.
        ks.load(null, null);
        if (caKey != null) {
            ks.setKeyEntry("ca", caKey.getPrivate(), "pw".toCharArray(), new Certificate[] {ca});
        }
        // Every entry and the store share the password "pw", which is also used to decrypt below.
        ks.setKeyEntry("signer", keys1.getPrivate(), "pw".toCharArray(), new Certificate[] {cert1, ca});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "pw".toCharArray());
        PKCS12 pkcs12 = new PKCS12(new ByteArrayInputStream(out.toByteArray()));
        // The PKCS#12 is decrypted here, so callers receive it ready to read.
        pkcs12.decrypt("pw".toCharArray());
        return pkcs12;
    }
}
