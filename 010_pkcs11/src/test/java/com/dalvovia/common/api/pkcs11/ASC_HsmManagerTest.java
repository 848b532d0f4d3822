/*
 * Tests ASC_HsmManager against an in-memory PKCS#11 token. Each test builds a manager with the
 * helper, connects, works on the token and disconnects in a finally block. The cases cover key
 * pair and secret key generation, aliases, RSA encryption, signing a certificate request, refusal
 * of a wrong PIN, unknown and deleted keys, MAC and AES with token keys, and the monitor
 * reconnecting after the token manager is shut down.
 */
package com.dalvovia.common.api.pkcs11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvovia.common.api.log.ASC_LogManager;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.DES3SecretKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11SecretKey;

import java.io.ByteArrayOutputStream;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Test;

/**
 * The stand-in PKCS#11 token is in memory and keyed by the module path: each test uses its own
 * path, so it starts with an empty token whose PIN is set by the first login.
 */
public class ASC_HsmManagerTest
{
	/**
	 * A single log manager is given to every manager these tests create.
	 */
	static final ASC_LogManager LOG = new ASC_LogManager(ASC_HsmManagerTest.class);

	/** A manager for the module's first slot, not yet connected (as ASC_Test sets it up). */
	static ASC_HsmManager manager(String a_strModule, String a_strPin, ASC_ReconnectNotification a_objNotification)
			throws Exception
	{
		// The slot starts at -1 and is set to the first slot only after the manager is built; the
		// manager holds this same profile object, and connect is called later by each test.
		ASC_HsmProfileInfoVO obj_profile = new ASC_HsmProfileInfoVO(a_strModule, -1L, a_strPin, a_strModule);
		ASC_HsmManager obj_hsm = new ASC_HsmManager(obj_profile, a_objNotification);
		obj_hsm.setLogManager(LOG);
		obj_profile.setSlotNo(obj_hsm.getAllSlots()[0]);
		return obj_hsm;
	}

	@Test
	public void keysCryptoAndRequestsOnTheToken() throws Exception
	{
		ASC_HsmManager obj_hsm = manager("job1.so", "1234", null);
		obj_hsm.connect();
		try
		{
			assertTrue(obj_hsm.isConnected() && obj_hsm.isUserLoggedIn());
			// One RSA 1024-bit and one EC 256-bit pair are made under the aliases "rsa" and "ec".
			obj_hsm.generateKeyPair("rsa", "RSA", 1024L);
			obj_hsm.generateKeyPair("ec", "ECDSA", 256L);
			// a triple-DES key object, the one key type the triple-DES mechanism makes
			SecretKey obj_des = obj_hsm.generateHmacKey("des", "DES");
			assertEquals("DESede", obj_des.getAlgorithm());
			assertTrue(((IAIKPKCS11SecretKey) obj_des).getKeyObject() instanceof DES3SecretKey);
			assertEquals("AES", obj_hsm.generateHmacKey("aes", "AES").getAlgorithm());
			assertNotNull(obj_hsm.generateHmacKey("mac", "generic"));
			// only the private keys count as key pair aliases
			assertEquals(Arrays.asList("rsa", "ec"), Collections.list(obj_hsm.getKeyAliases()));
			// Secret keys are still found: "aes" by isKeyAliasPresent and "mac" by isAliasPresent.
			assertTrue(obj_hsm.isKeyAliasPresent("aes") && obj_hsm.isAliasPresent("mac"));

			byte[] byte_plain = "This is test.".getBytes();
			// Plain text encrypted and then decrypted with the token's "rsa" key must come back
			// byte for byte.
			assertArrayEquals(byte_plain, obj_hsm.decrypt("rsa", "RSA", obj_hsm.encrypt("rsa", "RSA", byte_plain)));
			assertEquals(256, ((ECPublicKey) obj_hsm.getPublicKey("ec", "ECDSA")).getParams().getCurve().getField().getFieldSize());

			// the request carries the public key read back and is signed by the token's private key
			Name obj_subject = new Name();
			obj_subject.addRDN(ObjectID.commonName, "rsa");
			// The request's subject is CN=rsa and its public key is the one read back from the
			// token.
			CertificateRequest obj_request = new CertificateRequest(obj_hsm.getPublicKey("rsa"), obj_subject);
			obj_hsm.signCertificateRequest("rsa", obj_request);
			ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
			obj_request.writeTo(obj_out);
			// The request is parsed with BouncyCastle and checked with the SunRsaSign provider, so
			// the token's signature must verify outside the token.
			assertTrue(new PKCS10CertificationRequest(obj_out.toByteArray()).verify("SunRsaSign"));

			assertNotNull(obj_hsm.getTime());
			assertTrue(obj_hsm.isClockOnToken());
		}
		finally
		{
			obj_hsm.disconnect();
		}
		// Checked after the finally block, so disconnect must leave the manager not connected.
		assertFalse(obj_hsm.isConnected());
	}

	@Test
	public void refusesWrongPinUnknownAndDeletedKeys() throws Exception
	{
		// Both managers use "fail.so" and so share one token: the first login sets the PIN to
		// 1234, so the second manager's 4321 must be refused.
		ASC_HsmManager obj_hsm = manager("fail.so", "1234", null);
		obj_hsm.connect();
		ASC_HsmManager obj_intruder = manager("fail.so", "4321", null);
		try
		{
			try
			{
				obj_intruder.connect();
				fail("wrong PIN accepted");
			}
			catch (Exception expected)
			{
				// A refused login must leave the manager not connected.
				assertFalse(obj_intruder.isConnected());
			}

			try
			{
				// An unknown alias makes getPublicKey throw with the alias in its message, whereas
				// getPrivateKey returns null.
				obj_hsm.getPublicKey("unknown");
				fail("unknown alias accepted");
			}
			catch (Exception expected)
			{
				assertEquals("'unknown' is not a key entry", expected.getMessage());
			}
			assertNull(obj_hsm.getPrivateKey("unknown"));

			obj_hsm.generateKeyPair("gone", "RSA", 1024L);
			// After deletion neither the alias nor a public key object labelled "gone" remains;
			// the second check searches the token directly by label in a read-only session.
			obj_hsm.deleteKeyPair("gone", "RSA");
			assertFalse(obj_hsm.isAliasPresent("gone"));
			RSAPublicKey obj_template = new RSAPublicKey();
			obj_template.getLabel().setCharArrayValue("gone".toCharArray());
			Session obj_session = obj_hsm.getProvider().getTokenManager().getSession(false);
			obj_session.findObjectsInit(obj_template);
			assertEquals(0, obj_session.findObjects(1).length);
			obj_session.findObjectsFinal();

			// a token signature checks with the public key read back, and only for the signed data
			obj_hsm.generateKeyPair("signer", "ECDSA", 256L);
			// The signature is made through the token's provider and checked with the default
			// provider using the public key read back.
			Signature obj_signer = Signature.getInstance("SHA256withECDSA", obj_hsm.getProvider());
			obj_signer.initSign(obj_hsm.getPrivateKey("signer"));
			obj_signer.update("data".getBytes());
			byte[] byte_signature = obj_signer.sign();
			Signature obj_verifier = Signature.getInstance("SHA256withECDSA");
			obj_verifier.initVerify(obj_hsm.getPublicKey("signer", "ECDSA"));
			obj_verifier.update("data".getBytes());
			assertTrue(obj_verifier.verify(byte_signature));
			// verify resets the Signature, so this update starts fresh data that the signature
			// must not match.
			obj_verifier.update("other".getBytes());
			assertFalse(obj_verifier.verify(byte_signature));
		}
		finally
		{
			obj_intruder.disconnect();
			obj_hsm.disconnect();
		}
	}

	@Test
	public void secretKeysOfTheTokenMacAndEncrypt() throws Exception
	{
		ASC_HsmManager obj_hsm = manager("secret.so", "1234", null);
		obj_hsm.connect();
		try
		{
			obj_hsm.generateHmacKey("hmac", "generic");
			obj_hsm.generateHmacKey("aes", "AES");
			obj_hsm.generateHmacKey("other", "AES");

			// No provider is named, so JCA picks at init a provider that accepts the token's key.
			Mac obj_mac = Mac.getInstance("HmacSHA256");
			obj_mac.init(obj_hsm.getHmacKey("hmac"));
			byte[] byte_mac = obj_mac.doFinal("message".getBytes());
			// doFinal resets the Mac, so the same message gives the same MAC again and a
			// one-letter change gives a different one.
			assertArrayEquals(byte_mac, obj_mac.doFinal("message".getBytes()));
			assertFalse(Arrays.equals(byte_mac, obj_mac.doFinal("massage".getBytes())));

			byte[] byte_plain = "This is test.".getBytes();
			Cipher obj_cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", obj_hsm.getProvider());
			// No IV is given for encryption, so the cipher makes one; it is read back with getIV
			// for decryption.
			obj_cipher.init(Cipher.ENCRYPT_MODE, obj_hsm.getHmacKey("aes"));
			byte[] byte_encrypted = obj_cipher.doFinal(byte_plain);
			IvParameterSpec obj_iv = new IvParameterSpec(obj_cipher.getIV());
			obj_cipher.init(Cipher.DECRYPT_MODE, obj_hsm.getHmacKey("aes"), obj_iv);
			assertArrayEquals(byte_plain, obj_cipher.doFinal(byte_encrypted));
			// Decrypting with another AES key must not give the plain text: either the padding
			// check throws, which is caught, or the output differs.
			obj_cipher.init(Cipher.DECRYPT_MODE, obj_hsm.getHmacKey("other"), obj_iv);
			try
			{
				assertFalse(Arrays.equals(byte_plain, obj_cipher.doFinal(byte_encrypted)));
			}
			catch (BadPaddingException expected)
			{
			}
		}
		finally
		{
			obj_hsm.disconnect();
		}
	}

	@Test(timeout = 30000)
	public void monitorReconnectsAfterAFailure() throws Exception
	{
		// Counted down once by notifyReconnect, which lets the test wait for the reconnect.
		final CountDownLatch obj_reconnected = new CountDownLatch(1);
		ASC_HsmManager obj_hsm = manager("monitor.so", "1234", new ASC_ReconnectNotification()
		{
			public void notifyReconnect()
			{
				obj_reconnected.countDown();
			}
		});
		obj_hsm.connect();
		// the connection breaks: the token manager opens no more sessions
		obj_hsm.getProvider().getTokenManager().finalize();
		// Monitoring starts only after the break, so its first check finds the connection already
		// broken.
		obj_hsm.startMonitoring();
		try
		{
			// the monitor finds it broken at once, disconnects, and reconnects after its 10 s pause
			assertTrue(obj_reconnected.await(25, TimeUnit.SECONDS));
			// the notification comes before the login that completes the connect
			while (!obj_hsm.isConnected())
			{
				// Polls every 50 ms until the login that completes the reconnect is done.
				Thread.sleep(50);
			}
			assertTrue(obj_hsm.validateConnection());
		}
		finally
		{
			obj_hsm.stopMonitoring();
			obj_hsm.disconnect();
		}
	}
}
