/*
 * Round-trips ASC_SOAPEnvelope through publish and the stream constructor. Envelopes get a header
 * and body, are optionally signed in enveloped, enveloping or detached mode with a self-signed RSA
 * certificate, and are written to bytes and parsed back. The receiver's version, header, signed
 * flag, verified certificate, extracted data and message size are then checked. Further tests
 * cover a tampered body, unsigned pretty-printed input, faults of both SOAP versions, namespaced
 * output, prefixed envelopes and signatures, and a detached signature checked again by the JDK's
 * XML signature API. The key pair and certificate are static, made once by makeKeys, which
 * ASC_TransporterTest also calls for its TLS server.
 */
package com.dalvovia.common.api.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ASC_SOAPEnvelopeTest {
	/**
	 * Reference payload: every extracted document is compared with a fresh namespace-aware parse
	 * of this string through isEqualNode, so namespace, element names and text must all match.
	 */
	static final String DATA = "<order xmlns=\"urn:test:order\"><item>pen</item></order>";
	static KeyPair keys;
	static X509Certificate cert;

	@BeforeClass
	public static void makeKeys() throws Exception {
		// makeKeys is also called directly from ASC_TransporterTest; the null check keeps the
		// first keys, so the certificate used for signing and for TLS stays the same.
		if (keys != null)
			return;
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		keys = kpg.generateKeyPair();
		cert = certificate(keys, "CN=127.0.0.1, O=Test");
	}

	/** Self-signed certificate, with 127.0.0.1 as its subject alternative name for TLS. */
	static X509Certificate certificate(KeyPair a_keys, String a_subject) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal(a_subject);
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setIssuerDN(name);
		gen.setSubjectDN(name);
		// Validity starts one minute in the past and ends one hour ahead, so a slightly behind
		// clock does not find it not yet valid.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setPublicKey(a_keys.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		gen.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
		return gen.generate(a_keys.getPrivate());
	}

	static Element element(String a_xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getLocalName and getNamespaceURI return null, and
		// isEqualNode against parsed envelope content would not match.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(a_xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * Captures exactly the bytes publish writes; the size tests compare getSoapMessageSize with
	 * this length.
	 */
	static byte[] publish(ASC_SOAPEnvelope a_envelope) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		a_envelope.publish(out);
		return out.toByteArray();
	}

	static ASC_SOAPEnvelope parse(byte[] a_xml) throws Exception {
		return new ASC_SOAPEnvelope(new ByteArrayInputStream(a_xml));
	}

	/** A fresh envelope with a header and the DATA body, signed in the given mode. */
	static byte[] signed(String a_mode, String a_version) throws Exception {
		ASC_SOAPEnvelope envelope = new ASC_SOAPEnvelope();
		envelope.setSoapVersion(a_version);
		envelope.setSigningMode(a_mode);
		// One certificate is the whole chain, so verifyEnvelopedDocument must return it at index
		// 0.
		envelope.setSigningCredentials(keys.getPrivate(), new X509Certificate[] { cert }, "SHA256");
		envelope.setHeader(new ASC_SOAPHeader(element("<gateway>true</gateway>")));
		envelope.setBody(new ASC_SOAPBody(element(DATA)));
		return publish(envelope);
	}

	@Test
	public void signsTheBodyInEachModeAndTheReceiverVerifiesIt() throws Exception {
		// Each row pairs a mode with a version: enveloped with 1.1, enveloping and detached with
		// 1.2.
		String[][] cases = { { ASC_SOAPEnvelope.SIGNING_MODE_ENVELOPED, ASC_SOAPEnvelope.SOAP_VERSION_1_1 },
				{ ASC_SOAPEnvelope.SIGNING_MODE_ENVELOPING, ASC_SOAPEnvelope.SOAP_VERSION_1_2 },
				{ ASC_SOAPEnvelope.SIGNING_MODE_DETACHED, ASC_SOAPEnvelope.SOAP_VERSION_1_2 } };
		for (String[] c : cases) {
			byte[] xml = signed(c[0], c[1]);
			ASC_SOAPEnvelope received = parse(xml);
			// c[1] is both message and expected value: the version read back must equal the one
			// set before publishing.
			assertEquals(c[0], c[1], received.getSoapVersion());
			assertEquals("gateway", received.getHeader().getHeaderElement().getNodeName());
			assertTrue(c[0], received.isEnvelopedSigned());
			assertEquals(cert, received.verifyEnvelopedDocument()[0]);
			assertTrue(c[0], element(DATA).isEqualNode(received.getEnvelopedDocument().getDocumentElement()));
			// In every mode the size reported after parsing equals the number of bytes that were
			// received.
			assertEquals(xml.length, received.getSoapMessageSize());
		}
	}

	@Test
	public void changedSignedBodyFailsVerification() throws Exception {
		String xml = new String(signed(ASC_SOAPEnvelope.SIGNING_MODE_ENVELOPED, ASC_SOAPEnvelope.SOAP_VERSION_1_1), "UTF-8");
		// Changing the signed item text from pen to ink alters the digested content, so
		// verification must throw with the fixed message rather than return a certificate.
		ASC_SOAPEnvelope received = parse(xml.replace(">pen<", ">ink<").getBytes("UTF-8"));
		try {
			received.verifyEnvelopedDocument();
			fail();
		} catch (Exception e) {
			assertEquals("Signature Verification Failed", e.getMessage());
		}
	}

	@Test
	public void readsAPrettyPrintedUnsignedEnvelope() throws Exception {
		// Indented with newlines around Header, Body and their children, in the SOAP 1.2
		// namespace, with a non-ASCII character encoded as UTF-8.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Envelope xmlns=\"http://www.w3.org/2003/05/soap-envelope\">\n"
				+ "  <Header>\n    <gateway>caf\u00e9</gateway>\n  </Header>\n"
				+ "  <Body>\n    " + DATA + "\n  </Body></Envelope>";
		ASC_SOAPEnvelope received = parse(xml.getBytes("UTF-8"));
		assertEquals(ASC_SOAPEnvelope.SOAP_VERSION_1_2, received.getSoapVersion());
		// The accented character must come back as one character, so the stream must be decoded as
		// UTF-8.
		assertEquals("caf\u00e9", received.getHeader().getHeaderElement().getTextContent());
		assertFalse(received.getBody().containsFault());
		// whitespace beside the body element is not a second element: not signed, data comes back
		assertFalse(received.isEnvelopedSigned());
		assertTrue(element(DATA).isEqualNode(received.getEnvelopedDocument().getDocumentElement()));
		// the size is that of the XML bytes, as publish writes them
		assertEquals(publish(received).length, received.getSoapMessageSize());
	}

	@Test
	public void readsFaultsOfBothVersions() throws Exception {
		// In both versions the code given as Server is read back as SOAP:Server.
		for (String version : new String[] { ASC_SOAPEnvelope.SOAP_VERSION_1_1, ASC_SOAPEnvelope.SOAP_VERSION_1_2 }) {
			ASC_SOAPEnvelope envelope = new ASC_SOAPEnvelope();
			envelope.setSoapVersion(version);
			// Credentials are set with a null digest name and no signing mode; the fault must
			// still publish and parse back.
			envelope.setSigningCredentials(keys.getPrivate(), new X509Certificate[] { cert }, null);
			envelope.setBody(new ASC_SOAPBody(new ASC_SOAPFault("Server", "no service")));
			ASC_SOAPBody body = parse(publish(envelope)).getBody();
			assertTrue(version, body.containsFault());
			assertEquals("SOAP:Server", body.getFault().getFaultCode());
			assertEquals("no service", body.getFault().getFaultString());
		}

		// A standalone fault starts in the SOAP 1.1 shape: a SOAP:Fault root whose faultcode holds
		// Server. After switching to 1.2 the same object maps Server to Receiver inside Value, and
		// the string moves into Reason.
		ASC_SOAPFault fault = new ASC_SOAPFault("Server", "no service");
		Document v11 = fault.getDocument();
		assertEquals("SOAP:Fault", v11.getDocumentElement().getNodeName());
		assertEquals("Server", v11.getElementsByTagName("faultcode").item(0).getTextContent());
		fault.setSOAPVersion(ASC_SOAPEnvelope.SOAP_VERSION_1_2);
		Document v12 = fault.getDocument();
		assertEquals("Receiver", v12.getElementsByTagName("Value").item(0).getTextContent());
		assertEquals("no service", v12.getElementsByTagName("Reason").item(0).getTextContent());
	}

	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	@Test
	public void writesSoap12InTheStandardNamespace() throws Exception {
		ASC_SOAPEnvelope envelope = new ASC_SOAPEnvelope();
		envelope.setSoapVersion(ASC_SOAPEnvelope.SOAP_VERSION_1_2);
		// No header is set, yet the count of seven includes Header, so a SOAP 1.2 publish writes
		// an empty Header element.
		envelope.setBody(new ASC_SOAPBody(new ASC_SOAPFault("Server", "no service")));
		// Envelope, Header, Body, Fault, Code, Value, Reason
		assertEquals(7, element(new String(publish(envelope), "UTF-8")).getOwnerDocument().getElementsByTagNameNS(SOAP12, "*").getLength());
		// the published document is kept, as it is for SOAP 1.1
		assertEquals(SOAP12, envelope.getDocument().getDocumentElement().getNamespaceURI());
	}

	@Test
	public void readsTheVersionOfAPrefixedSoap12Envelope() throws Exception {
		// Prefixed with env instead of a default namespace, so the version has to be taken from
		// the namespace URI, not from a prefix or literal tag name.
		String xml = "<env:Envelope xmlns:env=\"" + SOAP12 + "\"><env:Body>" + DATA + "</env:Body></env:Envelope>";
		assertEquals(ASC_SOAPEnvelope.SOAP_VERSION_1_2, parse(xml.getBytes("UTF-8")).getSoapVersion());
	}

	@Test
	public void detachedSignatureOverAPrefixedBodyVerifies() throws Exception {
		// the body element is built with the JDK's own DOM (element() gets xercesImpl's)
		DocumentBuilderFactory jdk = DocumentBuilderFactory.newDefaultInstance();
		jdk.setNamespaceAware(true);
		for (String version : new String[] { ASC_SOAPEnvelope.SOAP_VERSION_1_1, ASC_SOAPEnvelope.SOAP_VERSION_1_2 }) {
			ASC_SOAPEnvelope envelope = new ASC_SOAPEnvelope();
			envelope.setSoapVersion(version);
			envelope.setSigningMode(ASC_SOAPEnvelope.SIGNING_MODE_DETACHED);
			envelope.setSigningCredentials(keys.getPrivate(), new X509Certificate[] { cert }, "SHA256");
			// Root and child carry the m prefix bound to urn:quotes, so the detached reference
			// digests a prefixed element with its own namespace declaration.
			String quote = "<m:GetQuote xmlns:m=\"urn:quotes\"><m:Symbol>ACME</m:Symbol></m:GetQuote>";
			envelope.setBody(new ASC_SOAPBody(jdk.newDocumentBuilder().parse(new ByteArrayInputStream(quote.getBytes("UTF-8"))).getDocumentElement()));
			byte[] xml = publish(envelope);
			assertEquals(version, cert, parse(xml).verifyEnvelopedDocument()[0]);
			// the JDK's own XML signature API agrees
			Element sig = (Element) element(new String(xml, "UTF-8")).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
			DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), sig);
			// The JDK validator resolves a same-document fragment only through registered ID
			// attributes; this marks the unqualified id attribute of the element just before
			// Signature as that ID.
			ctx.setIdAttributeNS((Element) sig.getPreviousSibling(), null, "id");
			// Both versions must pass this independent check as well as the envelope's own
			// verification.
			assertTrue(version, XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx));
		}
	}

	static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Wraps raw body markup in a default-namespace SOAP 1.2 envelope with no header, so signature
	 * layouts can be parsed without being produced by publish.
	 */
	static ASC_SOAPEnvelope parseBody(String a_body) throws Exception {
		return parse(("<Envelope xmlns=\"" + SOAP12 + "\"><Body>" + a_body + "</Body></Envelope>").getBytes("UTF-8"));
	}

	@Test
	public void readsPrefixedSignaturesAroundTheData() throws Exception {
		// enveloped: a prefixed Signature child is seen and stripped
		ASC_SOAPEnvelope enveloped = parseBody(DATA.replace("</order>", "<dsig:Signature xmlns:dsig=\"" + DSIG + "\"/></order>"));
		assertTrue(enveloped.isEnvelopedSigned());
		assertTrue(element(DATA).isEqualNode(enveloped.getEnvelopedDocument().getDocumentElement()));
		// enveloping: the data inside a prefixed, pretty-printed Object comes back
		ASC_SOAPEnvelope enveloping = parseBody("<ds:Signature xmlns:ds=\"" + DSIG + "\"><ds:SignedInfo/><ds:Object>\n  " + DATA + "\n</ds:Object></ds:Signature>");
		assertTrue(element(DATA).isEqualNode(enveloping.getEnvelopedDocument().getDocumentElement()));
	}

	@Test
	public void detachedModeWithoutCredentialsPublishesUnsigned() throws Exception {
		// Detached mode is set but setSigningCredentials never is; publish must still work and the
		// receiver sees an unsigned body with the data intact.
		ASC_SOAPEnvelope envelope = new ASC_SOAPEnvelope();
		envelope.setSigningMode(ASC_SOAPEnvelope.SIGNING_MODE_DETACHED);
		envelope.setBody(new ASC_SOAPBody(element(DATA)));
		ASC_SOAPEnvelope received = parse(publish(envelope));
		assertFalse(received.isEnvelopedSigned());
		assertTrue(element(DATA).isEqualNode(received.getEnvelopedDocument().getDocumentElement()));
	}
}
