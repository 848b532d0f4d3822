/*
 * Signs a license XML with a generated key and checks how ASC_LicensingManager handles it:
 * loading, refusing unsigned, altered, foreign-signed or incomplete documents, answering module
 * and sub-module queries, and judging expiry from status, date and use counts. The signing key
 * pair and certificate are static and made once, and the certificate is handed to the manager as
 * Base64 before any license is loaded. loadLicense is public so other test classes can load the
 * same license with a fresh count file; it runs the host setup itself.
 */
package com.dalvovia.common.api.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASC_LicensingManagerTest
{
	/**
	 * PDF allows two uses and its Sign sub-module one; OLD carries a past expiry date and OFF is
	 * disabled, which the expiry tests rely on.
	 */
	static final String LICENSE = "<License xmlns=\"http://www.dalvovia.com/license/\" type=\"EVALUATION\">"
		+ "<Company><Name>Acme Ltd</Name><Contact><Name>Jane Roe</Name><EmailAddress>jane@acme.test</EmailAddress>"
		+ "<PhoneNo>555</PhoneNo></Contact></Company>"
		+ "<Product><Name>Signer</Name><Version>1.0</Version></Product><Modules>"
		+ "<Module><Name>PDF</Name><Status>ENABLE</Status><Count>2</Count><TPS>5</TPS><ValidityPeriod>30</ValidityPeriod>"
		+ "<RenewalPeriod>7</RenewalPeriod><SubModules>"
		+ "<SubModule><Name>Sign</Name><Status>ENABLE</Status><Count>1</Count></SubModule>"
		+ "<SubModule><Name>Stamp</Name><Status>DISABLE</Status></SubModule></SubModules></Module>"
		+ "<Module><Name>OLD</Name><Status>ENABLE</Status><ExpiryDate>2000-01-01</ExpiryDate></Module>"
		+ "<Module><Name>OFF</Name><Status>DISABLE</Status></Module>"
		+ "</Modules></License>";

	static KeyPair s_objKeyPair;
	static X509Certificate s_objCert;

	@Rule public TemporaryFolder m_objFolder = new TemporaryFolder();

	/** The host's signing key pair and certificate, made here; the host hands in the certificate. */
	@BeforeClass
	public static void setUpHost() throws Exception
	{
		// Lets the setup run once even when loadLicense calls it again, so every license signed in
		// the run matches the certificate the manager holds.
		if(s_objCert != null) return;
		s_objKeyPair = newKeyPair();
		s_objCert = newCertificate(s_objKeyPair);
		ASC_LicensingManager.setSigningCertificate(Base64.getEncoder().encodeToString(s_objCert.getEncoded()));
		// A relative path resolved against the working directory, so the tests have to run in the
		// part folder.
		ASC_LicensingManager.setXsdPath(new File("src/main/resources/license.xsd").getAbsolutePath());
	}

	static KeyPair newKeyPair() throws Exception
	{
		KeyPairGenerator obj_generator = KeyPairGenerator.getInstance("RSA");
		obj_generator.initialize(1024);
		return obj_generator.generateKeyPair();
	}

	static X509Certificate newCertificate(KeyPair a_objKeyPair) throws Exception
	{
		X509V3CertificateGenerator obj_generator = new X509V3CertificateGenerator();
		X500Principal obj_name = new X500Principal("CN=License Signer");
		obj_generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		obj_generator.setIssuerDN(obj_name);
		obj_generator.setSubjectDN(obj_name);
		obj_generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		obj_generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		obj_generator.setPublicKey(a_objKeyPair.getPublic());
		obj_generator.setSignatureAlgorithm("SHA256withRSA");
		// Self-signed: issuer and subject are one name and the certificate is signed with its own
		// private key, then re-parsed into the certificate type the manager takes.
		return new X509Certificate(obj_generator.generate(a_objKeyPair.getPrivate()).getEncoded());
	}

	/**
	 * Returns the bytes generateLicenseFile writes for the given XML, key and one-certificate
	 * chain.
	 */
	static byte[] sign(String a_strXml, KeyPair a_objKeyPair, X509Certificate a_objCert) throws Exception
	{
		ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
		ASC_LicensingManager.generateLicenseFile(new ByteArrayInputStream(a_strXml.getBytes(StandardCharsets.UTF_8)),
				a_objKeyPair.getPrivate(), new X509Certificate[] { a_objCert }, obj_out);
		return obj_out.toByteArray();
	}

	/** Signs LICENSE with the host key and loads it with a fresh count file from the folder. */
	public static void loadLicense(File a_objFolder) throws Exception
	{
		setUpHost();
		File obj_countFile = new File(a_objFolder, "license.dat");
		// A new count file per call starts the evaluation counts at zero and gives a fresh
		// installed date.
		ASC_EvaluationCountManager.createCountFile(obj_countFile.getPath());
		ASC_LicensingManager.loadXmlLicense(new ByteArrayInputStream(sign(LICENSE, s_objKeyPair, s_objCert)),
				new FileInputStream(obj_countFile));
	}

	@Test
	public void testGenerateLicenseFile() throws Exception
	{
		String str_signed = new String(sign(LICENSE, s_objKeyPair, s_objCert), StandardCharsets.UTF_8);
		assertTrue(str_signed.contains("http://www.w3.org/2000/09/xmldsig#"));
		assertTrue(str_signed.contains("SignatureValue"));
		assertTrue(str_signed.contains("<Name>Acme Ltd</Name>"));
	}

	@Test
	public void testLoadXmlLicense() throws Exception
	{
		// The one-argument load works without a count file; the two-argument load after it is what
		// sets the installed date checked below.
		ASC_LicensingManager.loadXmlLicense(new ByteArrayInputStream(sign(LICENSE, s_objKeyPair, s_objCert)));
		assertEquals("Acme Ltd", ASC_LicensingManager.getCompanyName());
		loadLicense(m_objFolder.getRoot());
		assertEquals("EVALUATION", ASC_LicensingManager.getLicenseType());
		assertTrue(ASC_EvaluationCountManager.getInstalledDate() != null);
	}

	@Test
	public void testUnsignedTamperedForeignAndInvalidLicensesRefused() throws Exception
	{
		byte[] b_signed = sign(LICENSE, s_objKeyPair, s_objCert);
		String str_signed = new String(b_signed, StandardCharsets.UTF_8);
		// Changes the third character of the company name in the signed bytes; the offset taken
		// from the decoded string equals the byte offset only while all text before it is
		// single-byte UTF-8.
		b_signed[str_signed.indexOf("Acme") + 2] = 'n';
		KeyPair obj_foreign = newKeyPair();
		// In order: the unsigned XML, the altered bytes, a license signed by a key the manager
		// does not hold, and a properly signed license without its Product element.
		byte[][] b_refused = {
			LICENSE.getBytes(StandardCharsets.UTF_8),
			b_signed,
			sign(LICENSE, obj_foreign, newCertificate(obj_foreign)),
			sign(LICENSE.replaceFirst("<Product>.*</Product>", ""), s_objKeyPair, s_objCert)
		};
		// A null entry means that case only has to be refused; its message is not checked.
		String[] str_messages = { "not signed", "tampered", "tampered", null };
		for(int i=0; i<b_refused.length; i++)
		{
			try
			{
				ASC_LicensingManager.loadXmlLicense(new ByteArrayInputStream(b_refused[i]));
				fail("license " + i + " was accepted");
			}
			catch(Exception ex)
			{
				if(str_messages[i] != null) assertTrue(ex.getMessage(), ex.getMessage().contains(str_messages[i]));
			}
		}
	}

	@Test
	public void testQueries() throws Exception
	{
		loadLicense(m_objFolder.getRoot());
		assertEquals("Signer", ASC_LicensingManager.getProductName());
		assertEquals("Jane Roe", ASC_LicensingManager.getCompanyContactName());
		assertEquals("jane@acme.test", ASC_LicensingManager.getCompanyContactEmailAddress());
		assertEquals("555", ASC_LicensingManager.getCompanyContactPhoneNo());
		assertArrayEquals(new String[] { "PDF", "OLD", "OFF" }, ASC_LicensingManager.getModuleNames());
		assertArrayEquals(new String[] { "PDF", "OLD" }, ASC_LicensingManager.getEnabledModuleNames());
		assertEquals("DISABLE", ASC_LicensingManager.getModuleStatus("OFF"));
		assertEquals(2, ASC_LicensingManager.getModuleCount("PDF"));
		assertEquals(5, ASC_LicensingManager.getModuleTPS("PDF"));
		assertArrayEquals(new String[] { "Sign", "Stamp" }, ASC_LicensingManager.getSubModuleNames("PDF"));
		assertArrayEquals(new String[] { "Sign" }, ASC_LicensingManager.getEnabledSubModuleNames("PDF"));
		assertEquals("ENABLE", ASC_LicensingManager.getSubModuleStatus("PDF", "Sign"));
		assertEquals(1, ASC_LicensingManager.getSubModuleCount("PDF", "Sign"));
		assertEquals(30, ASC_LicensingManager.getValidityPeriod("PDF"));
		assertEquals(7, ASC_LicensingManager.getRenewalPeriod("PDF"));
		// Right after install the remaining days are expected to equal the full 30-day validity,
		// outside the 7-day renewal window, so the renewal days read -1.
		assertEquals(30, ASC_LicensingManager.getRemainingExpiryDays("PDF"));
		assertFalse(ASC_LicensingManager.isModuleInRenewalPeriod("PDF"));
		assertEquals(-1, ASC_LicensingManager.getRemainingRenewalDays("PDF"));
		assertEquals("2000-01-01", new SimpleDateFormat("yyyy-MM-dd").format(ASC_LicensingManager.getExpiryDate("OLD")));
		assertFalse(ASC_LicensingManager.isModuleExpired("PDF"));
		assertFalse(ASC_LicensingManager.isSubModuleExpired("PDF", "Sign"));
	}

	@Test
	public void testDisabledPastDateAndUsedUpModulesExpired() throws Exception
	{
		loadLicense(m_objFolder.getRoot());
		assertTrue(ASC_LicensingManager.isModuleExpired("OFF"));
		assertTrue(ASC_LicensingManager.isModuleExpired("OLD"));
		// A module name absent from the license counts as expired.
		assertTrue(ASC_LicensingManager.isModuleExpired("NONE"));
		// With a count of 2, the first use leaves PDF valid and the second reaches the limit; the
		// decrement gives a use back.
		ASC_LicensingManager.incrementModuleEvaluationCount("PDF");
		assertFalse(ASC_LicensingManager.isModuleExpired("PDF"));
		ASC_LicensingManager.incrementModuleEvaluationCount("PDF");
		assertTrue(ASC_LicensingManager.isModuleExpired("PDF"));
		ASC_LicensingManager.decrementModuleEvaluationCount("PDF");
		assertFalse(ASC_LicensingManager.isModuleExpired("PDF"));
		// Sign allows one use, so a single increment expires it.
		ASC_LicensingManager.incrementSubModuleEvaluationCount("PDF", "Sign");
		assertTrue(ASC_LicensingManager.isSubModuleExpired("PDF", "Sign"));
	}

	@Test
	public void testSubModuleWithoutRightsNotAllowed() throws Exception
	{
		loadLicense(m_objFolder.getRoot());
		assertTrue(ASC_LicensingManager.isSubModuleEnabled("PDF", "Sign"));
		assertFalse(ASC_LicensingManager.isSubModuleEnabled("PDF", "Stamp"));
		// An unknown sub-module, or any sub-module of a disabled module, is reported not enabled;
		// a disabled sub-module is also reported expired.
		assertFalse(ASC_LicensingManager.isSubModuleEnabled("PDF", "Other"));
		assertFalse(ASC_LicensingManager.isSubModuleEnabled("OFF", "Sign"));
		assertTrue(ASC_LicensingManager.isSubModuleExpired("PDF", "Stamp"));
	}
}
