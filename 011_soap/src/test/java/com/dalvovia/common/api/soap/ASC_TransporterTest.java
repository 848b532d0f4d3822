package com.dalvovia.common.api.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ASC_TransporterTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static HttpServer http;
	static HttpsServer https;
	static String trustStore;

	@BeforeClass
	public static void startServers() throws Exception {
		// Must come first: keys and cert are static fields that stay null until makeKeys runs,
		// whichever test class JUnit starts with.
		ASC_SOAPEnvelopeTest.makeKeys();
		// Port 0 lets the system pick a free port; the URLs read it back from getAddress.
		InetSocketAddress local = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
		http = HttpServer.create(local, 0);
		http.createContext("/soap", ASC_TransporterTest::answer);
		http.start();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The key entry password pw must match the one given to kmf.init, or the key manager
		// cannot read the private key.
		ks.setKeyEntry("server", ASC_SOAPEnvelopeTest.keys.getPrivate(), "pw".toCharArray(), new X509Certificate[] { ASC_SOAPEnvelopeTest.cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "pw".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null trust managers and random select the provider defaults.
		ctx.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(local, 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/soap", ASC_TransporterTest::answer);
		https.start();

		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("server", ASC_SOAPEnvelopeTest.cert);
		trustStore = new File(tmp.getRoot(), "trust.jks").getPath();
		try (FileOutputStream out = new FileOutputStream(trustStore)) {
			trust.store(out, "password".toCharArray());
		}
	}

	@AfterClass
	public static void stopServers() {
		http.stop(0);
		https.stop(0);
	}

	/** The endpoint: echoes the request body in a new envelope, or a fault for a "fail" body; 500 for a "crash" body. */
	static void answer(HttpExchange a_exchange) {
		try {
			// The request is parsed from the raw stream, and the local name of its body element
			// selects the reply.
			ASC_SOAPEnvelope request = new ASC_SOAPEnvelope(a_exchange.getRequestBody());
			String name = request.getBody().getBodyElement().getLocalName();
			ASC_SOAPEnvelope response = new ASC_SOAPEnvelope();
			// The reply copies the request version, so a 1.2 request gets a 1.2 reply.
			response.setSoapVersion(request.getSoapVersion());
			if (name.equals("fail"))
				response.setBody(new ASC_SOAPBody(new ASC_SOAPFault("Client", "refused")));
			else
				response.setBody(new ASC_SOAPBody(request.getBody().getBodyElement()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.publish(out);
			// A crash body still gets a full echoed envelope, but with status 500, so the client
			// must fail on the status even though the body is a valid envelope.
			a_exchange.sendResponseHeaders(name.equals("crash") ? 500 : 200, out.size());
			a_exchange.getResponseBody().write(out.toByteArray());
		} catch (Exception e) {
			// Errors are only printed; close in finally ends the exchange whatever happened.
			e.printStackTrace();
		} finally {
			a_exchange.close();
		}
	}

	static ASC_SOAPEnvelope request(String a_body) throws Exception {
		ASC_SOAPEnvelope envelope = new ASC_SOAPEnvelope();
		envelope.setBody(new ASC_SOAPBody(ASC_SOAPEnvelopeTest.element(a_body)));
		return envelope;
	}

	@Test
	public void postsAnEnvelopeOverHttpAndHttps() throws Exception {
		ASC_SOAPEnvelope reply = ASC_Transporter.sendRequest(request(ASC_SOAPEnvelopeTest.DATA),
				"http://127.0.0.1:" + http.getAddress().getPort() + "/soap");
		assertFalse(reply.getBody().containsFault());
		assertTrue(ASC_SOAPEnvelopeTest.element(ASC_SOAPEnvelopeTest.DATA).isEqualNode(reply.getEnvelopedDocument().getDocumentElement()));

		// The four-argument form adds the trust store path and password; the ping element comes
		// back as the reply body with text tls.
		reply = ASC_Transporter.sendRequest(request("<ping xmlns=\"urn:test\">tls</ping>"),
				"https://127.0.0.1:" + https.getAddress().getPort() + "/soap", trustStore, "password");
		assertEquals("tls", reply.getBody().getBodyElement().getTextContent());
	}

	@Test
	public void reportsAFaultReplyAndAnErrorStatus() throws Exception {
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/soap";
		ASC_SOAPBody body = ASC_Transporter.sendRequest(request("<fail xmlns=\"urn:test\"/>"), url).getBody();
		assertTrue(body.containsFault());
		// The code given as Client comes back with the SOAP: prefix, and the string is unchanged.
		assertEquals("SOAP:Client", body.getFault().getFaultCode());
		assertEquals("refused", body.getFault().getFaultString());

		try {
			ASC_Transporter.sendRequest(request("<crash xmlns=\"urn:test\"/>"), url);
			fail();
		} catch (Exception e) {
			// The message carries the received status code.
			assertEquals("Received HTTP Error Code : 500", e.getMessage());
		}
	}
}
