/*
 * Signs a small order document with ASC_XMLSigningManager in enveloped, enveloping and detached
 * form, the last with internal Id references and with an external HTTP URI. Each result is
 * verified after serialising and parsing it again, as a receiver would. The digest algorithm is
 * static state set through setDigestAlgorithm and kept by every later signer, so tests that depend
 * on it set it before signing. Verification is checked with the key from the signature itself and
 * with an explicit public key, and failures are expected to carry one fixed message.
 */
package com.dalvovia.common.api.xmldigsig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

public class ASC_XMLSigningManagerTest {
	/**
	 * The two items carry ids a and b for detached references, and the empty o:sig marks where a
	 * detached signature is placed.
	 */
	private static final String ORDER = "<o:order xmlns:o=\"urn:test:order\"><o:item id=\"a\">pen</o:item>"
			+ "<o:item id=\"b\">ink</o:item><o:sig/></o:order>";
	/**
	 * Made once in makeKeys and shared by all tests; main calls makeKeys itself because it runs in
	 * its own JVM.
	 */
	private static KeyPair rsa;
	private static X509Certificate[] chain;

	@BeforeClass
	public static void makeKeys() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		rsa = kpg.generateKeyPair();
		chain = new X509Certificate[] { certificate(rsa, "SHA256WithRSAEncryption") };
	}

	private static X509Certificate certificate(KeyPair keys, String sigAlg) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=XML Signer, O=Test");
		// nanoTime gives the certificates made in one run distinct serials.
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setIssuerDN(name);
		gen.setSubjectDN(name);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setPublicKey(keys.getPublic());
		gen.setSignatureAlgorithm(sigAlg);
		// Signed with its own key, so the certificate is self-signed and needs no CA.
		return gen.generate(keys.getPrivate());
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups and for the
		// signature elements to keep their namespace.
		dbf.setNamespaceAware(true);
		// null yields an empty document, which serves as the holder for the detached signature of
		// external content.
		return xml == null ? dbf.newDocumentBuilder().newDocument()
				: dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Serialises and parses again, as a receiver of the signed XML sees it. */
	private static Document reparse(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		// An identity transform writes the DOM out as text, so verification works only from what
		// the serialised form carries.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return parse(out.toString());
	}

	private static Document signedEnveloped() throws Exception {
		Document doc = parse(ORDER);
		ASC_XMLSigningManager.setDigestAlgorithm(ASC_XMLSigningManager.SHA256);
		new ASC_XMLSigningManager(doc).sign(rsa.getPrivate(), chain);
		return reparse(doc);
	}

	@Test
	public void envelopedVerifiesWithEmbeddedCertificateAndWithPublicKey() throws Exception {
		ASC_XMLSigningManager verifier = new ASC_XMLSigningManager(signedEnveloped());
		verifier.verify();
		// Verification with the embedded certificate and with the signer's public key must both
		// pass on the same instance.
		verifier.verify(rsa.getPublic());
	}

	@Test
	public void envelopingWithJdkEcKeyGetsEcdsaAndVerifies() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		// A JDK EC key, named "EC" rather than "ECDSA", must still get an ECDSA signature method.
		kpg.initialize(256);
		KeyPair ec = kpg.generateKeyPair();
		ASC_XMLSigningManager.setDigestAlgorithm(ASC_XMLSigningManager.SHA512);
		ASC_XMLSigningManager signer = new ASC_XMLSigningManager(parse(ORDER), "payload"); // the Object takes this name as its Id
		signer.sign(ec.getPrivate(), new X509Certificate[] { certificate(ec, "SHA256withECDSA") });

		ASC_XMLSigningManager verifier = new ASC_XMLSigningManager(reparse(signer.getSignedDocument()));
		verifier.verify();
		// The method follows the SHA512 digest set above, not the SHA256withECDSA used for the
		// certificate.
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", verifier.getSignatureAlgorithm());
	}

	@Test
	public void envelopingKeepsNoNamespaceContentOutOfTheSignatureNamespace() throws Exception {
		for (String xml : new String[] { "<order><item>pen</item></order>",
				"<o:order xmlns:o=\"urn:test:order\"><item>pen</item><item>ink</item></o:order>" }) {
			ASC_XMLSigningManager signer = new ASC_XMLSigningManager(parse(xml), "payload");
			signer.sign(rsa.getPrivate(), chain);
			Document signed = reparse(signer.getSignedDocument());
			new ASC_XMLSigningManager(signed).verify();
			// Signing must not pull unprefixed item elements into the signature namespace, under
			// either an unprefixed or a prefixed root; the input string serves as the failure
			// message.
			assertEquals(xml, null, signed.getElementsByTagName("item").item(0).getNamespaceURI());
		}
	}

	/** Enveloping signing of non-ASCII text in a JVM whose default charset is not UTF-8 (see main). */
	@Test
	public void envelopingKeepsNonAsciiTextUnderAnotherDefaultCharset() throws Exception {
		// A child JVM with ISO-8859-1 as its default charset runs main. inheritIO shows the
		// child's output, and exit code 0 means the text kept its accented character.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
				System.getProperty("java.class.path"), ASC_XMLSigningManagerTest.class.getName()).inheritIO().start();
		assertEquals(0, child.waitFor());
	}

	/**
	 * Entry point for the child JVM only: it makes its own keys, signs a note containing é in
	 * enveloping form, and reports the result by exit status.
	 */
	public static void main(String[] args) throws Exception {
		makeKeys();
		ASC_XMLSigningManager signer = new ASC_XMLSigningManager(parse("<o:note xmlns:o=\"urn:test:order\">caf\u00e9</o:note>"), "payload");
		signer.sign(rsa.getPrivate(), chain);
		// Exits with 0 if the signed copy still reads the text unchanged, and with 1 otherwise.
		System.exit("caf\u00e9".equals(signer.getSignedDocument().getElementsByTagNameNS("urn:test:order", "note").item(0).getTextContent()) ? 0 : 1);
	}

	@Test
	public void detachedWithInternalReferences() throws Exception {
		Document doc = parse(ORDER);
		// The o:sig element is where the detached signature goes, and the list names the id values
		// a and b to reference.
		Element position = (Element) doc.getElementsByTagNameNS("urn:test:order", "sig").item(0);
		ASC_XMLSigningManager.setDigestAlgorithm(ASC_XMLSigningManager.SHA1);
		new ASC_XMLSigningManager(doc, position, new ArrayList<String>(Arrays.asList("a", "b"))).sign(rsa.getPrivate(), chain);

		Document signed = reparse(doc);
		new ASC_XMLSigningManager(signed).verify();
		new ASC_XMLSigningManager(signed).verify(rsa.getPublic());
		// A freshly generated, unrelated RSA key must be rejected.
		assertFails(new ASC_XMLSigningManager(signed), KeyPairGenerator.getInstance("RSA").generateKeyPair());
	}

	@Test
	public void detachedWithExternalUri() throws Exception {
		// Port 0 lets the system pick a free port, and the URI below reads the bound port back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/report.txt", exchange -> {
			byte[] body = "quarterly report".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/report.txt";
			Document doc = parse(null);
			ASC_XMLSigningManager.setDigestAlgorithm(ASC_XMLSigningManager.SHA256);
			new ASC_XMLSigningManager(uri, doc).sign(rsa.getPrivate(), chain);

			new ASC_XMLSigningManager(reparse(doc)).verify();
		} finally {
			// Stopping the server in finally frees the port even when signing or verification
			// throws.
			server.stop(0);
		}
	}

	@Test
	public void gettersReadTheSignature() throws Exception {
		Document signed = signedEnveloped();
		ASC_XMLSigningManager manager = new ASC_XMLSigningManager(signed);

		// The first signer certificate must be the one signed with, and the algorithm and digest
		// URIs must match RSA with SHA-256.
		assertEquals(chain[0], manager.getSignerCertificate()[0]);
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", manager.getSignatureAlgorithm());
		assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", manager.getDigestAlgorithm());
		assertEquals(text(signed, "DigestValue"), manager.getDigestValue());
		// The SignatureValue text may contain line breaks, so it is decoded with the MIME decoder
		// before being compared with the raw bytes.
		assertArrayEquals(Base64.getMimeDecoder().decode(text(signed, "SignatureValue")), manager.getSignatureValue());

		Document stamped = manager.getTimeStampedData("MIIBdGVzdA=="); // the token passed, without setTimeStampToken
		assertEquals("MIIBdGVzdA==", stamped.getElementsByTagName("TimeStampToken").item(0).getTextContent());
	}

	private static String text(Document doc, String dsigElement) {
		// Takes the first element of that name in the XML signature namespace.
		return doc.getElementsByTagNameNS(XMLSignature.XMLNS, dsigElement).item(0).getTextContent();
	}

	/** main() verifies the shipped C:/Users/jdoe/Downloads/response-512.xml from the part folder (tests run there). */
	@Test
	public void mainVerifiesTheShippedResponse() throws Exception {
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is captured because main reports only on the console, and finally restores it
		// even when main throws.
		System.setOut(new PrintStream(console, true));
		try {
			ASC_XMLSigningManager.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The captured output doubles as the failure message, so a failed run shows what main
		// printed.
		assertTrue(console.toString(), console.toString().contains("signing cert  :::   "));
	}

	@Test
	public void tamperedXmlOrWrongKeyFailsVerification() throws Exception {
		Document tampered = signedEnveloped();
		// Changing signed content after signing must break verification with the embedded
		// certificate.
		tampered.getElementsByTagNameNS("urn:test:order", "item").item(0).setTextContent("sword");
		assertFails(new ASC_XMLSigningManager(tampered), null);

		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		assertFails(new ASC_XMLSigningManager(signedEnveloped()), other);
	}

	/**
	 * A null keys argument means verifying with the key in the signature. fail() throws an
	 * AssertionError, which catch (Exception) lets through, so a verification that passes still
	 * fails the test.
	 */
	private static void assertFails(ASC_XMLSigningManager manager, KeyPair keys) throws Exception {
		try {
			if (keys == null) {
				manager.verify();
			} else {
				manager.verify(keys.getPublic());
			}
			fail("verification passed");
		} catch (Exception ex) {
			assertEquals("Signature Verification Failed", ex.getMessage());
		}
	}
}
