/*
 * Starts an in-memory directory on loopback with a plain and a TLS listener, seeds it with a test
 * CA entry holding a CA certificate, a revocation list and an authority revocation list, and
 * drives ASC_LdapSearch against it. The server, the generated certificates, the encoded lists, the
 * trust-store folder and the access-log buffer are static and built once in startServer, so every
 * test reads the same directory. The JVM trust-store properties point at a store holding the CA
 * before any TLS connection is made, so the ldaps listener's chain can be accepted. Tests cover
 * the host-and-port constructor, the URL constructor with separate connect and search calls,
 * failure result codes and the DN helper methods.
 */
package com.dalvovia.common.api.ldap;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.net.ssl.KeyManagerFactory;
import javax.security.auth.x500.X500Principal;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.util.ssl.SSLUtil;

public class ASC_LdapSearchTest
{
	/**
	 * A class rule, unlike a per-test rule, keeps the folder alive for all tests, which the static
	 * trustDir inside it needs.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static InMemoryDirectoryServer server;
	static X509Certificate caCert, serverCert;
	/**
	 * crl revokes serial 7 and arl revokes nothing; both are signed by the CA key and kept as raw
	 * bytes so tests can compare them exactly.
	 */
	static byte[] crl, arl;
	static File trustDir;
	/**
	 * Filled by the server's access-log handler, one message per line; the first test searches it
	 * for the bind request and its protocol version.
	 */
	static StringBuffer accessLog = new StringBuffer();

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Has to run before cert and crl, since both ask for the "BC" provider by name when
		// signing.
		Security.addProvider( new BouncyCastleProvider() );
		KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
		kpg.initialize( 1024 );
		KeyPair caKeys = kpg.generateKeyPair(), serverKeys = kpg.generateKeyPair();
		// Both certificates are signed with the CA private key, and cert always writes the TestCA
		// issuer name, so the server certificate chains to caCert.
		caCert = cert( "CN=TestCA, O=Test", caKeys.getPublic(), caKeys.getPrivate(), true );
		serverCert = cert( "CN=ldap.test, O=Test", serverKeys.getPublic(), caKeys.getPrivate(), false );
		// Passing 0 skips the revocation entry, so arl is an empty list signed by the same CA.
		crl = crl( caKeys.getPrivate(), 7 );
		arl = crl( caKeys.getPrivate(), 0 );

		// the JDK trust store the ldaps client uses, also the jssecacerts file the code updates
		trustDir = tmp.newFolder();
		KeyStore trust = KeyStore.getInstance( "JKS" );
		trust.load( null, null );
		trust.setCertificateEntry( "ca", caCert );
		// This store password has to match the trustStorePassword property and the password the
		// second test uses to reload the file.
		trust.store( new FileOutputStream( new File( trustDir, "jssecacerts" ) ), "password".toCharArray() );
		System.setProperty( "javax.net.ssl.trustStore", new File( trustDir, "jssecacerts" ).getPath() );
		System.setProperty( "javax.net.ssl.trustStorePassword", "password" );

		KeyStore ks = KeyStore.getInstance( "PKCS12" );
		ks.load( null, null );
		// The server presents this chain, server certificate first, and the second test expects
		// that first element to equal serverCert.
		ks.setKeyEntry( "server", serverKeys.getPrivate(), "pw".toCharArray(), new X509Certificate[]{ serverCert, caCert } );
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" );
		kmf.init( ks, "pw".toCharArray() );

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig( "o=Test" );
		// A null schema turns off schema checking, so the pkiCA class and the ;binary attribute
		// options are accepted without definitions.
		config.setSchema( null );
		config.addAdditionalBindCredentials( "cn=admin,o=Test", "secret" );
		config.setAccessLogHandler( new Handler()
		{
			public void publish( LogRecord record ) { accessLog.append( record.getMessage() ).append( '\n' ); }
			public void flush() { }
			public void close() { }
		} );
		InetAddress local = InetAddress.getByName( "127.0.0.1" );
		// Port 0 lets the system pick free ports; the names "ldap" and "ldaps" are the keys port()
		// later uses to read them back.
		config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig( "ldap", local, 0, null ),
				InMemoryListenerConfig.createLDAPSConfig( "ldaps", local, 0, new SSLUtil( kmf.getKeyManagers(), null ).createSSLServerSocketFactory(), null ) );
		server = new InMemoryDirectoryServer( config );
		// The base entry has to exist before the CA entry below it can be added.
		server.add( "dn: o=Test", "objectClass: organization", "o: Test" );
		Entry ca = new Entry( "cn=TestCA,o=Test", new Attribute( "objectClass", "pkiCA" ), new Attribute( "cn", "TestCA" ),
				new Attribute( "cACertificate;binary", caCert.getEncoded() ), new Attribute( "certificateRevocationList;binary", crl ),
				new Attribute( "authorityRevocationList;binary", arl ) );
		server.add( ca );
		server.startListening();
	}

	@AfterClass
	public static void stopServer()
	{
		server.shutDown( true );
	}

	/**
	 * Builds a v3 certificate for key signed with caKey; with ca set it gets a critical
	 * basic-constraints CA flag, otherwise a subject alternative name for the loopback address the
	 * tests connect to.
	 */
	static X509Certificate cert( String subject, PublicKey key, PrivateKey caKey, boolean ca ) throws Exception
	{
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber( BigInteger.valueOf( System.nanoTime() ) );
		gen.setIssuerDN( new X500Principal( "CN=TestCA, O=Test" ) );
		gen.setSubjectDN( new X500Principal( subject ) );
		// Valid from one minute ago to one day (86400000 ms) ahead, so a small clock difference
		// does not make it not yet valid.
		gen.setNotBefore( new Date( System.currentTimeMillis() - 60000 ) );
		gen.setNotAfter( new Date( System.currentTimeMillis() + 86400000 ) );
		gen.setPublicKey( key );
		gen.setSignatureAlgorithm( "SHA256WithRSAEncryption" );
		if ( ca )
			gen.addExtension( X509Extensions.BasicConstraints, true, new BasicConstraints( true ) );
		else
			gen.addExtension( X509Extensions.SubjectAlternativeName, false, new GeneralNames( new GeneralName( GeneralName.iPAddress, "127.0.0.1" ) ) );
		return gen.generate( caKey, "BC" );
	}

	/**
	 * Returns the DER bytes of a CRL issued by TestCA, current from now for one day; only a
	 * positive serial adds an entry.
	 */
	static byte[] crl( PrivateKey caKey, int revokedSerial ) throws Exception
	{
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN( new X500Principal( "CN=TestCA, O=Test" ) );
		gen.setThisUpdate( new Date() );
		gen.setNextUpdate( new Date( System.currentTimeMillis() + 86400000 ) );
		gen.setSignatureAlgorithm( "SHA256WithRSAEncryption" );
		if ( revokedSerial > 0 )
			gen.addCRLEntry( BigInteger.valueOf( revokedSerial ), new Date(), 1 );
		return gen.generate( caKey, "BC" ).getEncoded();
	}

	/**
	 * Reads the port the named listener actually bound, since the config asked for port 0.
	 */
	int port( String listener )
	{
		return server.getListenPort( listener );
	}

	@Test
	public void searchesCertificatesAndRevocationLists() throws Exception
	{
		// The constructor is expected to connect, bind and search on its own, since the getters
		// below are read with no further calls.
		ASC_LdapSearch search = new ASC_LdapSearch( "127.0.0.1", port( "ldap" ), "o=Test", "(cn=TestCA)", null, "cn=admin,o=Test", "secret",
				LDAPConnection.SCOPE_SUB, false, "binary", "certificaterevocationlist", false );

		assertArrayEquals( caCert.getEncoded(), search.getCertificates()[0].getEncoded() );
		assertArrayEquals( crl, search.getCRLs()[0].getEncoded() );
		assertArrayEquals( arl, search.getARLs()[0].getEncoded() );
		assertArrayEquals( crl, (byte[])search.getCRLsByArrayOfByteArray().get( 0 ) );
		assertArrayEquals( arl, (byte[])search.getARLsByArrayOfByteArray().get( 0 ) );
		Vector values = search.getValues( "binary", "certificaterevocationlist" );
		assertEquals( 1, values.size() );
		// getValues returns parsed ASN.1 objects; re-encoding the first must give back the stored
		// CRL bytes.
		assertArrayEquals( crl, ((iaik.asn1.ASN1)values.get( 0 )).toByteArray() );
		assertTrue( search.disconnect() );
		// The bind must appear in the shared access log and no request may carry version 2.
		assertTrue( accessLog.indexOf( "BIND REQUEST" ) != -1 );
		assertEquals( "servers refuse LDAP v2 binds", -1, accessLog.indexOf( "version=2" ) );
	}

	@Test
	public void readsOverLdapsAndFetchesServerChain() throws Exception
	{
		// The URL names the entry DN and asks only for the CRL attribute, so the ARL getter below
		// is expected to stay null.
		ASC_LdapSearch search = new ASC_LdapSearch( "ldaps://127.0.0.1:" + port( "ldaps" ) + "/cn=TestCA,o=Test?certificateRevocationList;binary", false, 10 );
		assertTrue( search.connect() );
		assertTrue( search.doSearch() );
		assertArrayEquals( crl, (byte[])search.getCRLsByArrayOfByteArray().get( 0 ) );
		assertNull( search.getARLsByArrayOfByteArray() );
		search.disconnect();

		// Makes its own TLS handshake with a 5000 ms timeout and returns the server's chain.
		X509Certificate[] chain = search.getSSLCerts( "127.0.0.1", port( "ldaps" ), 5000 );
		assertEquals( serverCert, chain[0] );

		// The store already held the CA, so adding the two-certificate chain is expected to leave
		// two entries, the server certificate under an alias taken from its CN.
		assertTrue( search.setSSLCerts4JSSECACerts( trustDir.getPath() + "/", chain ) );
		KeyStore ks = KeyStore.getInstance( "JKS" );
		ks.load( new FileInputStream( new File( trustDir, "jssecacerts" ) ), "password".toCharArray() );
		assertEquals( 2, ks.size() );
		assertTrue( ks.getCertificateAlias( serverCert ).startsWith( "ldap.test" ) );

		// an empty jssecacerts takes the whole chain
		File empty = tmp.newFolder();
		// Loading with null empties the key store object before it is written to the new folder.
		ks.load( null, null );
		ks.store( new FileOutputStream( new File( empty, "jssecacerts" ) ), "password".toCharArray() );
		// Unlike the call above, this folder path has no trailing separator, and the empty store
		// is expected to take every certificate of the chain.
		search.setSSLCerts4JSSECACerts( empty.getPath(), chain );
		ks.load( new FileInputStream( new File( empty, "jssecacerts" ) ), "password".toCharArray() );
		assertEquals( chain.length, ks.size() );
	}

	@Test
	public void errorPaths() throws Exception
	{
		try
		{
			// With the wrong password the constructor itself is expected to fail with the server's
			// INVALID_CREDENTIALS code.
			new ASC_LdapSearch( "127.0.0.1", port( "ldap" ), "o=Test", "(cn=TestCA)", null, "cn=admin,o=Test", "wrong", LDAPConnection.SCOPE_SUB, false, null, null, false );
			fail();
		}
		catch ( LDAPException e )
		{
			assertEquals( LDAPException.INVALID_CREDENTIALS, e.getLDAPResultCode() );
		}

		ASC_LdapSearch search = new ASC_LdapSearch( "ldap://127.0.0.1:" + port( "ldap" ) + "/cn=Nobody,o=Test", false, 10 );
		search.connect();
		search.authenticateUser( "cn=admin,o=Test", "secret" );
		try
		{
			// A base DN that does not exist makes the search throw NO_SUCH_OBJECT rather than
			// return false.
			search.doSearch();
			fail();
		}
		catch ( LDAPException e )
		{
			assertEquals( LDAPException.NO_SUCH_OBJECT, e.getLDAPResultCode() );
		}
		// An existing base with a filter matching nothing returns false instead, and the
		// certificate getter then gives null rather than an empty array.
		assertFalse( search.doSearch( "o=Test", LDAPConnection.SCOPE_SUB, "(cn=Nobody)", null, false ) );
		assertNull( search.getCertificates() );
		search.disconnect();

		try
		{
			// A URL with nothing after the host and port is refused at construction.
			new ASC_LdapSearch( "ldap://127.0.0.1:389", false, 10 );
			fail();
		}
		catch ( Exception e )
		{
			assertEquals( "Invalid Directory Path", e.getMessage() );
		}
	}

	@Test
	public void readsDNParts() throws Exception
	{
		ASC_LdapSearch search = new ASC_LdapSearch();
		// With a CN the alias is its value; without one it falls back to the OU, as the next line
		// checks, and a missing attribute gives null.
		assertEquals( "Alice", search.createSubjectAlias( "CN=Alice, OU=Unit, O=Org, C=US" ) );
		assertEquals( "Unit", search.createSubjectAlias( "OU=Unit, O=Org" ) );
		assertEquals( "Org", search.getSubjectAttributeValue( "CN=Alice, O=Org", "O" ) );
		assertNull( search.getSubjectAttributeValue( "CN=Alice", "C" ) );
	}
}
