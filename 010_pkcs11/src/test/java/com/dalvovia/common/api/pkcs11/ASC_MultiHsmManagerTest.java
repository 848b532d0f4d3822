/*
 * Checks ASC_MultiHsmManager over two HSM profiles, taken from managers that
 * ASC_HsmManagerTest.manager builds for modules multiA.so and multiB.so. A key pair made through
 * one profile's own manager must be reachable through the multi manager by alias. It is then given
 * a certificate chain signed by an in-memory CA key, read back by alias and by subject name, and
 * deleted. The multi manager is initialized with the shared log before any call and destroyed in
 * finally, so destroy runs even when an assertion fails. The second test checks that a null or
 * empty profile array is refused when constructing.
 */
package com.dalvovia.common.api.pkcs11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.junit.Test;

public class ASC_MultiHsmManagerTest
{
	/**
	 * Builds a one-day certificate (86400000 ms from now) whose subject and issuer are single
	 * common-name RDNs, signed with SHA-256/RSA by the issuer key; passing the same name twice and
	 * the subject's own private key gives a self-signed CA certificate.
	 */
	private static X509Certificate certificate(String a_strSubject, String a_strIssuer, PublicKey a_objKey,
			PrivateKey a_objIssuerKey) throws Exception
	{
		Name obj_subject = new Name();
		obj_subject.addRDN(ObjectID.commonName, a_strSubject);
		Name obj_issuer = new Name();
		obj_issuer.addRDN(ObjectID.commonName, a_strIssuer);
		X509Certificate obj_cert = new X509Certificate();
		obj_cert.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		obj_cert.setSubjectDN(obj_subject);
		obj_cert.setIssuerDN(obj_issuer);
		obj_cert.setPublicKey(a_objKey);
		obj_cert.setValidNotBefore(new Date());
		obj_cert.setValidNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		obj_cert.sign(AlgorithmID.sha256WithRSAEncryption, a_objIssuerKey);
		return obj_cert;
	}

	@Test
	public void keysAndCertificatesAcrossProfiles() throws Exception
	{
		ASC_HsmProfileInfoVO[] objArr_profiles = {
				ASC_HsmManagerTest.manager("multiA.so", "1234", null).getHsmProfileVO(),
				ASC_HsmManagerTest.manager("multiB.so", "5678", null).getHsmProfileVO() };
		ASC_MultiHsmManager obj_multi = new ASC_MultiHsmManager(objArr_profiles, null);
		obj_multi.initialize(ASC_HsmManagerTest.LOG);
		try
		{
			// The RSA key pair of 1024 bits is created on the multiB.so profile only, under the
			// alias key, through that profile's manager rather than the multi manager.
			obj_multi.getHsmManager("multiB.so").generateKeyPair("key", "RSA", 1024L);
			// found by alias on the profile that holds it only
			assertNotNull(obj_multi.getPrivateKey("key"));
			assertNull(obj_multi.getPrivateKey("multiA.so", "key"));

			// The CA pair comes from the JDK's SunRsaSign provider, so only the end-entity key
			// lives on a token.
			KeyPair obj_ca = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
			X509Certificate obj_caCert = certificate("CA", "CA", obj_ca.getPublic(), obj_ca.getPrivate());
			// The leaf carries the public key read back from the token, issued under CN=CA; the
			// chain is stored leaf first, then the CA certificate.
			X509Certificate obj_keyCert = certificate("key", "CA", obj_multi.getPublicKey("key"), obj_ca.getPrivate());
			obj_multi.setX509CertificateChain("key", new X509Certificate[] { obj_keyCert, obj_caCert });

			X509Certificate[] objArr_chain = obj_multi.getX509CertificateChain("key");
			assertEquals(2, objArr_chain.length);
			assertArrayEquals(obj_keyCert.getEncoded(), objArr_chain[0].getEncoded());
			// The CA certificate is found by its subject DN string, which the helper built as the
			// single RDN CN=CA.
			assertArrayEquals(obj_caCert.getEncoded(), obj_multi.getX509Certificate("CN=CA").getEncoded());
			// with a certificate, the public key is the certificate's
			assertArrayEquals(obj_keyCert.getPublicKey().getEncoded(),
					obj_multi.getPublicKey("multiB.so", "key").getEncoded());

			// multiA.so holds no key, yet the time and clock queries are still answered for that
			// named profile.
			assertNotNull(obj_multi.getTime("multiA.so"));
			assertTrue(obj_multi.isClockOnToken("multiB.so"));

			// After deletion the alias lookup across all profiles finds nothing.
			obj_multi.deleteKeyPair("key", "RSA");
			assertNull(obj_multi.getPrivateKey("key"));
		}
		finally
		{
			obj_multi.destroy();
		}
	}

	@Test
	public void refusesNoProfiles() throws Exception
	{
		// A null array and a zero-length array must both fail in the constructor with the same
		// message, before initialize is ever reached.
		for (ASC_HsmProfileInfoVO[] objArr_profiles : new ASC_HsmProfileInfoVO[][] { null, {} })
		{
			try
			{
				new ASC_MultiHsmManager(objArr_profiles, null);
				fail("no profiles accepted");
			}
			catch (Exception expected)
			{
				assertEquals("No HSM Profile found to initialize multi PKCS#11 manager", expected.getMessage());
			}
		}
	}
}
