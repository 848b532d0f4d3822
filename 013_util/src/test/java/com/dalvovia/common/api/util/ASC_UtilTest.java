/*
 * Exercises the static helpers of ASC_Util against real key material. A class-level setup builds a
 * three-level RSA chain that most tests share: a self-signed root, a sub CA signed by the root,
 * and an end-entity certificate signed by the sub CA. The certificate helper issues each
 * certificate with Bouncy Castle and re-reads the DER as an IAIK certificate, the type ASC_Util
 * takes and returns. A static counter numbers the certificates, so every certificate made in a run
 * has its own serial. The other tests cover base64, PKCS#7 and PKCS#12 handling, algorithm and
 * reason-code mapping, key lengths, the deserialisation filter, date formats and property bundles.
 */
package com.dalvovia.common.api.util;

import static org.junit.Assert.*;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.ReasonCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

public class ASC_UtilTest
{
  static final String ROOT = "CN=Test Root,O=Example Org,C=PK";
  static final String SUB = "CN=Test Sub CA,O=Example Org,C=PK";
  static final String LEAF = "CN=Jane Doe,OU=Development,O=Example Org,C=PK";

  /**
   * Filled once by makeChain and read by many tests; JUnit fixes no test order, so no test may
   * change them.
   */
  static KeyPair rootKeys, subKeys, leafKeys;
  static X509Certificate root, sub, leaf;
  /**
   * Next serial number: makeChain gives root 1, sub 2 and leaf 3, and each later certificate()
   * call from a test takes the following number.
   */
  static int serial = 1;

  @BeforeClass
  public static void makeChain() throws Exception
  {
    // The provider must be registered before certificate() runs, because it asks for "BC" by name
    // when generating.
    Security.addProvider(new BouncyCastleProvider());
    KeyPairGenerator obj_kpg = KeyPairGenerator.getInstance("RSA");
    // The keyLength test expects exactly 1024 bits for the leaf key made here.
    obj_kpg.initialize(1024);
    rootKeys = obj_kpg.generateKeyPair();
    subKeys = obj_kpg.generateKeyPair();
    leafKeys = obj_kpg.generateKeyPair();
    // The root is self-signed (subject and issuer both ROOT, signed with its own key) and may sign
    // certificates and CRLs. The sub CA gets keyCertSign only, and the leaf gets no CA flag and
    // digitalSignature only.
    root = certificate(ROOT, rootKeys, ROOT, rootKeys.getPrivate(), true, KeyUsage.keyCertSign | KeyUsage.cRLSign);
    sub = certificate(SUB, subKeys, ROOT, rootKeys.getPrivate(), true, KeyUsage.keyCertSign);
    leaf = certificate(LEAF, leafKeys, SUB, subKeys.getPrivate(), false, KeyUsage.digitalSignature);
  }

  /**
   * a_bCA is a Boolean rather than a boolean, so null can stand for a certificate with no
   * BasicConstraints at all. a_objSigner decides which key really signs, whatever issuer name is
   * given.
   */
  static X509Certificate certificate(String a_strSubject, KeyPair a_objKeys, String a_strIssuer, PrivateKey a_objSigner,
    Boolean a_bCA, int a_iKeyUsage) throws Exception
  {
    X509V3CertificateGenerator obj_gen = new X509V3CertificateGenerator();
    obj_gen.setSerialNumber(BigInteger.valueOf(serial++));
    obj_gen.setIssuerDN(new X509Principal(a_strIssuer));
    obj_gen.setSubjectDN(new X509Principal(a_strSubject));
    // Back-dating notBefore by one minute keeps a certificate valid when it is checked right after
    // creation; notAfter lies one day (86400000 ms) ahead.
    obj_gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
    obj_gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
    obj_gen.setPublicKey(a_objKeys.getPublic());
    obj_gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
    // no BasicConstraints for a null a_bCA, no KeyUsage for 0
    if (a_bCA != null)
      obj_gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(a_bCA));
    if (a_iKeyUsage != 0)
      obj_gen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(a_iKeyUsage));
    // The Bouncy Castle certificate is encoded and parsed again so that tests compare IAIK
    // X509Certificate objects, the type ASC_Util returns.
    return new X509Certificate(obj_gen.generate(a_objSigner, "BC").getEncoded());
  }

  @Test
  public void base64EncodeAndDecode() throws Exception
  {
    byte[] byte_data = new byte[100];
    for (int i = 0; i < byte_data.length; i++)
      byte_data[i] = (byte)(i * 7);
    String str_encoded = ASC_Util.encode(byte_data);
    // Encoded text is broken into 64-character lines with CRLF. 100 bytes give 136 base64
    // characters, so at least one break must appear, the first at index 64.
    assertEquals(64, str_encoded.indexOf("\r\n"));
    assertArrayEquals(byte_data, ASC_Util.decode(str_encoded));
    // already encoded data is only reformatted unless encoding is forced
    assertEquals(str_encoded, ASC_Util.encode(str_encoded.getBytes(), false));
    // Forced encoding wraps the base64 text once more, so a single decode yields the text's own
    // bytes again.
    assertArrayEquals(str_encoded.getBytes(), ASC_Util.decode(ASC_Util.encode(str_encoded.getBytes(), true)));
    assertArrayEquals(byte_data, ASC_Util.decode(ASC_Util.encode(byte_data, false)));
    // convertToDER is expected to undo encodeAsByteArray, turning base64 bytes back into the raw
    // bytes.
    assertArrayEquals(byte_data, ASC_Util.convertToDER(ASC_Util.encodeAsByteArray(byte_data)));
  }

  @Test
  public void certificateCrlAndChainEncodeAndDecode() throws Exception
  {
    assertEquals(leaf, ASC_Util.decodeCertificate(ASC_Util.encodeCertificate(leaf)));

    X509V2CRLGenerator obj_gen = new X509V2CRLGenerator();
    obj_gen.setIssuerDN(new X509Principal(SUB));
    obj_gen.setThisUpdate(new Date());
    obj_gen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
    obj_gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
    // The CRL is issued under the sub CA's name and key and lists only the leaf's serial.
    obj_gen.addCRLEntry(leaf.getSerialNumber(), new Date(), CRLReason.keyCompromise);
    X509CRL obj_crl = new X509CRL(obj_gen.generate(subKeys.getPrivate(), "BC").getEncoded());
    X509CRL obj_decoded = ASC_Util.decodeCRL(ASC_Util.encodeCRL(obj_crl));
    assertTrue(obj_decoded.isRevoked(leaf));
    // sub has serial 2 and leaf has serial 3 from makeChain, so only the leaf matches the CRL
    // entry.
    assertFalse(obj_decoded.isRevoked(sub));

    // The chain is passed out of order (root, leaf, sub) to show that encoding and decoding do not
    // depend on input order.
    String str_chain = ASC_Util.encodeCertificateChain(new X509Certificate[] { root, leaf, sub });
    assertEquals(3, ASC_Util.decodeCertificateChain(str_chain).getCertificateList().length);
    // DER or base64 input; the list comes back leaf first
    PKCS7CertList obj_der = ASC_Util.getPkcs7CertList(ASC_Util.decode(str_chain));
    PKCS7CertList obj_base64 = ASC_Util.getPkcs7CertList(str_chain.getBytes());
    assertArrayEquals(new X509Certificate[] { leaf, sub, root }, obj_der.getCertificateList());
    assertArrayEquals(new X509Certificate[] { leaf, sub, root }, obj_base64.getCertificateList());
    // Re-encoding the leaf-first list gives the same text as encoding the unordered array, so the
    // encoder is expected to order the certificates itself.
    assertEquals(str_chain, ASC_Util.encodeCertificateChain(obj_der));
  }

  @Test
  public void openPkcs12() throws Exception
  {
    // The PKCS#12 bytes come from the JDK key store rather than from IAIK. Its single key entry
    // holds the leaf key with the full chain leaf, sub, root.
    KeyStore obj_ks = KeyStore.getInstance("PKCS12");
    obj_ks.load(null, null);
    obj_ks.setKeyEntry("jane", leafKeys.getPrivate(), "secret".toCharArray(), new Certificate[] { leaf, sub, root });
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
    obj_ks.store(obj_out, "secret".toCharArray());
    byte[] byte_pfx = obj_out.toByteArray();

    PKCS12 obj_pfx = ASC_Util.constructAndDecryptPKCS12(new ByteArrayInputStream(byte_pfx), "secret");
    assertEquals(leafKeys.getPrivate(), obj_pfx.getKeyBag().getPrivateKey());
    assertEquals(leafKeys.getPublic(), ASC_Util.getPublicKey(obj_pfx));
    assertArrayEquals(new X509Certificate[] { leaf, sub, root }, ASC_Util.getCertificateChain(obj_pfx));

    try
    {
      // The same bytes with a different password must fail with the decryption message, not the
      // construction one.
      ASC_Util.constructAndDecryptPKCS12(new ByteArrayInputStream(byte_pfx), "wrong");
      fail("wrong password accepted");
    }
    catch (PKCSException ex)
    {
      assertEquals("Unable to decrypt PKCS12", ex.getMessage());
    }
    try
    {
      // Bytes that are not a PKCS#12 structure fail earlier, during construction. fail() throws an
      // AssertionError, which catch (Exception) does not take, so an accepted input still fails
      // the test.
      ASC_Util.constructAndDecryptPKCS12(new ByteArrayInputStream("no pfx".getBytes()), "secret");
      fail("not a PKCS#12 accepted");
    }
    catch (Exception ex)
    {
      assertEquals("Unable to construct PKCS12 from inputstream", ex.getMessage());
    }
  }

  @Test
  public void buildChainAndCheckCertificates() throws Exception
  {
    // The builder follows issuer links from the leaf through the unordered pool, giving leaf, sub,
    // root.
    assertArrayEquals(new X509Certificate[] { leaf, sub, root },
        ASC_Util.getCertificateChain(leaf, new X509Certificate[] { root, leaf, sub }));
    // A self-signed certificate ends the chain at once, even when the pool holds other
    // certificates.
    assertArrayEquals(new X509Certificate[] { root }, ASC_Util.getCertificateChain(root, new X509Certificate[] { sub }));
    // the chain stops where no issuer is found
    assertArrayEquals(new X509Certificate[] { leaf, sub }, ASC_Util.getCertificateChain(leaf, new X509Certificate[] { sub }));

    assertTrue(ASC_Util.isCertificateSelfSigned(root));
    assertFalse(ASC_Util.isCertificateSelfSigned(sub));
    // same names, but signed by another key
    assertFalse(ASC_Util.isCertificateSelfSigned(certificate(ROOT, rootKeys, ROOT, subKeys.getPrivate(), true, 0)));

    // The expected rule: CA BasicConstraints plus keyCertSign makes a CA, as for root and sub. The
    // leaf lacks both, and a CA certificate with only cRLSign is refused.
    assertTrue(ASC_Util.isValidCACertificate(root));
    assertTrue(ASC_Util.isValidCACertificate(sub));
    assertFalse(ASC_Util.isValidCACertificate(leaf));
    assertFalse(ASC_Util.isValidCACertificate(certificate(SUB, subKeys, ROOT, rootKeys.getPrivate(), true, KeyUsage.cRLSign)));
  }

  @Test
  public void certificateWithoutBasicConstraintsOrKeyUsageIsNoCA() throws Exception
  {
    // A certificate with no BasicConstraints extension at all is refused.
    assertFalse(ASC_Util.isValidCACertificate(certificate(LEAF, leafKeys, SUB, subKeys.getPrivate(), null, KeyUsage.digitalSignature)));
    // A certificate with CA true but no KeyUsage extension (key usage 0) is also refused.
    assertFalse(ASC_Util.isValidCACertificate(certificate(SUB, subKeys, ROOT, rootKeys.getPrivate(), true, 0)));
  }

  @Test
  public void jdkEcKey() throws Exception
  {
    // the JDK's EC keys name their algorithm "EC"
    KeyPairGenerator obj_kpg = KeyPairGenerator.getInstance("EC", "SunEC");
    // The key length is read from the curve, so secp384r1 gives 384.
    obj_kpg.initialize(new ECGenParameterSpec("secp384r1"));
    assertEquals(384, ASC_Util.getKeyLength(obj_kpg.generateKeyPair().getPublic()));
    // The algorithm name "EC" must be treated like "ECDSA": SHA384 with EC maps to the OID of
    // ECDSA with SHA-384.
    assertEquals("1.2.840.10045.4.3.3", ASC_Util.convertToAlgorithmID("SHA384", "EC").getAlgorithm().getID());
  }

  @Test
  public void keyLength() throws Exception
  {
    assertEquals(1024, ASC_Util.getKeyLength(leafKeys.getPublic()));
    // Bouncy Castle's own EC keys, named "ECDSA", are measured too: prime256v1 gives 256.
    KeyPairGenerator obj_kpg = KeyPairGenerator.getInstance("ECDSA", "BC");
    obj_kpg.initialize(new ECGenParameterSpec("prime256v1"));
    assertEquals(256, ASC_Util.getKeyLength(obj_kpg.generateKeyPair().getPublic()));
  }

  @Test
  public void algorithmAndReasonCodeMapping() throws Exception
  {
    assertEquals(AlgorithmID.sha256WithRSAEncryption, ASC_Util.convertToAlgorithmID("SHA256WithRSAEncryption"));
    assertEquals(AlgorithmID.sha1WithRSAEncryption, ASC_Util.convertToAlgorithmID("SHA1", "RSA"));
    // A digest given as a dotted OID instead of a name is accepted, and here maps to SHA-512 with
    // RSA.
    assertEquals(AlgorithmID.sha512WithRSAEncryption, ASC_Util.convertToAlgorithmID("2.16.840.1.101.3.4.2.3", "RSA"));
    // Digest names are matched without regard to case, as "sha1" and "RipeMD160" show.
    assertEquals(AlgorithmID.ecdsa_With_SHA1, ASC_Util.convertToAlgorithmID("sha1", "ECDSA"));
    assertEquals("1.2.840.10045.4.3.2", ASC_Util.convertToAlgorithmID("SHA256", "ECDSA").getAlgorithm().getID());
    assertEquals(AlgorithmID.rsaSignatureWithRipemd160, ASC_Util.convertToAlgorithmID("RipeMD160", "RSA"));
    // unknown names, and RIPEMD with ECDSA, map to nothing
    assertNull(ASC_Util.convertToAlgorithmID("MD5WithRSAEncryption"));
    assertNull(ASC_Util.convertToAlgorithmID("MD5", "RSA"));
    assertNull(ASC_Util.convertToAlgorithmID("RipeMD160", "ECDSA"));

    // Each of these seven names must survive the conversion to a ReasonCode and back unchanged.
    String[] str_reasons = { "keyCompromise", "affiliationChanged", "cACompromise", "certificateHold", "removeFromCRL",
      "superseded", "unspecified" };
    for (String str_reason : str_reasons)
      assertEquals(str_reason, ASC_Util.convertReasonCodeToString(ASC_Util.convertToReasonCode(str_reason)));
    assertEquals(ReasonCode.cACompromise, ASC_Util.convertToReasonCode("cACompromise").getReasonCode());
    assertNull(ASC_Util.convertToReasonCode("noSuchReason"));
    // cessationOfOperation is a valid ReasonCode that has no name in the mapping, so it converts
    // to null.
    assertNull(ASC_Util.convertReasonCodeToString(new ReasonCode(ReasonCode.cessationOfOperation)));
  }

  @Test
  public void randomNumberOfMaximumLength() throws Exception
  {
    // about one random long in nine has fewer than the 19 digits a length of 40 takes
    for (int i = 0; i < 100; i++)
      assertEquals(40, ASC_Util.createRandomNumber(40, 10).length());
  }

  @Test
  public void subjectDnsWithSpaceAfterComma() throws Exception
  {
    // A space after the comma must not hide a differing organisation value.
    assertFalse(ASC_Util.checkSubjectDnAreEqual("CN=Jane Doe, O=Example Org", "CN=Jane Doe, O=Other Org"));
    // The same names, written with and without the space, count as equal.
    assertTrue(ASC_Util.checkSubjectDnAreEqual("CN=Jane Doe, O=Example Org", "CN=Jane Doe,O=Example Org"));
  }

  @Test
  public void deserializeOnlyJdkAndOwnClasses() throws Exception
  {
    assertEquals("text", ASC_Util.byteArrayToObject(ASC_Util.objectToByteArray("text")));
    try
    {
      // java.awt.Point is refused on reading with InvalidClassException, while the String above
      // passes; the empty catch is the expected path.
      ASC_Util.byteArrayToObject(ASC_Util.objectToByteArray(new java.awt.Point(1, 2)));
      fail("java.desktop class read");
    }
    catch (java.io.InvalidClassException ex)
    {
    }
  }

  @Test
  public void dateFormats() throws Exception
  {
    // The date is parsed in the default time zone, and both formatters are expected to use that
    // same zone.
    Date obj_date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 07:08:09");
    // composeDateForDatabase pads to MM/dd/yyyy HH:mm:ss. composeDateWithoutMilliSecond writes
    // each field unpadded, so 05 becomes 5 and 07 becomes 7.
    assertEquals("03/05/2024 07:08:09", ASC_Util.composeDateForDatabase(obj_date));
    assertEquals("2024/3/5 7:8:9", ASC_Util.composeDateWithoutMilliSecond(obj_date));
    // Adding 2 days moves the time by exactly 2 × 86400000 = 172800000 ms.
    assertEquals(obj_date.getTime() + 2L * 86400000L, ASC_Util.calculateDate(obj_date, 2).getTime());
    // A null date counts from now; the one-minute tolerance absorbs the time between the two clock
    // reads.
    assertTrue(Math.abs(ASC_Util.calculateDate(null, 1).getTime() - System.currentTimeMillis() - 86400000L) < 60000);
  }

  @Test
  public void resourceBundlesAndNotifications() throws Exception
  {
    Properties obj_values = new Properties();
    obj_values.setProperty("name", "Jane");
    obj_values.setProperty("date", "2030-01-01");
    // The bundle is looked up by name and a locale key, "DEFAULT" here. formatNotification
    // replaces each %key% with the matching property.
    String str_text = ASC_Util.getResourceBundle("ASC_UtilTest", "DEFAULT").getProperty("greeting");
    assertEquals("Hello Jane, your certificate expires on 2030-01-01.", ASC_Util.formatNotification(str_text, obj_values));
    // Bundle values come back raw, placeholders included.
    assertEquals("Bonjour %name%.", ASC_Util.getResourceBundle("ASC_UtilTest", "FR").getProperty("greeting"));
    try
    {
      // A locale with no bundle fails, and the test expects the exception to wrap a
      // NullPointerException.
      ASC_Util.getResourceBundle("ASC_UtilTest", "DE");
      fail("missing bundle loaded");
    }
    catch (Exception ex)
    {
      assertTrue(ex.getCause() instanceof NullPointerException);
    }
  }
}
