package com.dalvovia.common.api.transporter;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import netscape.ldap.LDAPException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

public class ASC_LdapTransporterTest
{
	/**
	 * Must exceed the server's size limit of 100, so the partition test only gets all entries if
	 * the search is paged.
	 */
	static final int PARTITIONS = 120;

	static InMemoryDirectoryServer server;
	/**
	 * Encoded lists stored on the server; tests compare the downloaded bytes with these byte for
	 * byte.
	 */
	static byte[] crl, arl;
	static String url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		Security.addProvider( new BouncyCastleProvider() );
		PrivateKey caKey = KeyPairGenerator.getInstance( "RSA" ).generateKeyPair().getPrivate();
		crl = crl( caKey );
		arl = crl( caKey );

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig( "o=Test" );
		// A null schema turns off schema checks, so the pkiCA and cRLDistributionPoint entries and
		// their ;binary attributes are accepted as written.
		config.setSchema( null );
		config.setMaxSizeLimit( 100 ); // fewer than PARTITIONS: only a paged search reads them all
		// The bind identity and password the partitioned search uses.
		config.addAdditionalBindCredentials( "cn=admin,o=Test", "secret" );
		config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig( "ldap", InetAddress.getByName( "127.0.0.1" ), 0, null ) );
		server = new InMemoryDirectoryServer( config );
		server.add( "dn: o=Test", "objectClass: organization", "o: Test" );
		server.add( new Entry( "cn=TestCA,o=Test", new Attribute( "objectClass", "pkiCA" ),
				new Attribute( "certificateRevocationList;binary", crl ), new Attribute( "authorityRevocationList;binary", arl ) ) );
		server.add( "dn: ou=CRLs,o=Test", "objectClass: organizationalUnit", "ou: CRLs" );
		for ( int i = 0; i < PARTITIONS; i++ )
			server.add( new Entry( "cn=part" + i + ",ou=CRLs,o=Test", new Attribute( "objectClass", "cRLDistributionPoint" ),
					new Attribute( "certificateRevocationList;binary", crl ) ) );
		server.startListening();
		// The URL ends in ? so each test appends the attribute to read.
		url = "ldap://127.0.0.1:" + server.getListenPort() + "/cn=TestCA,o=Test?";
	}

	@AfterClass
	public static void stopServer()
	{
		server.shutDown( true );
	}

	static byte[] crl( PrivateKey caKey ) throws Exception
	{
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN( new X500Principal( "CN=TestCA, O=Test" ) );
		gen.setThisUpdate( new Date() );
		gen.setNextUpdate( new Date( System.currentTimeMillis() + 86400000 ) );
		gen.setSignatureAlgorithm( "SHA256WithRSAEncryption" );
		// The provider is named BC, which startServer registers before generating the lists.
		return gen.generate( caKey, "BC" ).getEncoded();
	}

	@Test
	public void downloadsRevocationLists() throws Exception
	{
		ASC_LdapTransporter transporter = new ASC_LdapTransporter( url + "certificateRevocationList;binary" );
		// The timeout is set before download; afterwards isConnected must report true.
		transporter.setTimeout( 10 );
		assertArrayEquals( crl, transporter.download() );
		assertTrue( transporter.isConnected() );

		// A second transporter with default settings reads the other attribute of the same CA
		// entry.
		assertArrayEquals( arl, new ASC_LdapTransporter( url + "authorityRevocationList;binary" ).download() );
	}

	@Test
	public void downloadsPartitionedCrlsPageByPage() throws Exception
	{
		// Entries matched as cn=* under ou=CRLs, read with the admin bind; the vector holds one
		// byte array per entry, and the last must equal crl.
		Vector crls = new ASC_LdapTransporter( url ).downloadPartitionedCrls( "cn=*,ou=CRLs,o=Test", "cn=admin,o=Test", "secret" );
		assertEquals( PARTITIONS, crls.size() );
		assertArrayEquals( crl, (byte[])crls.get( PARTITIONS - 1 ) );
	}

	@Test
	public void errorPaths() throws Exception
	{
		try
		{
			// A missing entry surfaces as the LDAP exception itself, carrying NO_SUCH_OBJECT as
			// its result code.
			new ASC_LdapTransporter( "ldap://127.0.0.1:" + server.getListenPort() + "/cn=Nobody,o=Test?certificateRevocationList;binary" ).download();
			fail();
		}
		catch ( LDAPException e )
		{
			assertEquals( LDAPException.NO_SUCH_OBJECT, e.getLDAPResultCode() );
		}

		// a server that accepts the connection but never answers
		try ( ServerSocket silent = new ServerSocket( 0, 5, InetAddress.getByName( "127.0.0.1" ) ) )
		{
			// The socket accepts connections into its backlog but nothing reads or writes, so the
			// transporter never gets a reply.
			String silentUrl = "ldap://127.0.0.1:" + silent.getLocalPort() + "/cn=TestCA,o=Test?certificateRevocationList;binary";
			ASC_LdapTransporter stopped = new ASC_LdapTransporter( silentUrl );
			// A stop notifier already true and a timeout of 1 must both end the download with the
			// same message.
			stopped.setStopNotifier( new ASC_Boolean( true ) );
			assertDownloadFails( stopped );

			ASC_LdapTransporter timedOut = new ASC_LdapTransporter( silentUrl );
			timedOut.setTimeout( 1 );
			assertDownloadFails( timedOut );
		}
	}

	/**
	 * Fails the test if download returns, and otherwise requires the shared stop-or-timeout
	 * message.
	 */
	static void assertDownloadFails( ASC_LdapTransporter a_transporter )
	{
		try
		{
			a_transporter.download();
			fail();
		}
		catch ( Exception e )
		{
			assertEquals( "Read timeout occurred or stop request received", e.getMessage() );
		}
	}
}
