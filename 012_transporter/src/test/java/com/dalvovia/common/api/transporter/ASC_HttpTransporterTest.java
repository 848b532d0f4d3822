package com.dalvovia.common.api.transporter;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class ASC_HttpTransporterTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static HttpServer http;
	static HttpsServer https;
	static String base, trustStore;
	static KeyPair caKeys, clientKeys;
	static X509Certificate caCert, clientCert, serverCert;

	@BeforeClass
	public static void startServers() throws Exception
	{
		// Needed because cert() signs with the "BC" provider.
		Security.addProvider( new BouncyCastleProvider() );
		KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
		kpg.initialize( 1024 );
		KeyPair serverKeys = kpg.generateKeyPair();
		caKeys = kpg.generateKeyPair();
		clientKeys = kpg.generateKeyPair();
		// cert() signs with caKeys, so caKeys must exist before the first call.
		caCert = cert( "CN=TestCA", caKeys.getPublic(), true );
		serverCert = cert( "CN=127.0.0.1", serverKeys.getPublic(), false );
		clientCert = cert( "CN=client", clientKeys.getPublic(), false );

		KeyStore trust = KeyStore.getInstance( "JKS" );
		trust.load( null, null );
		trust.setCertificateEntry( "ca", caCert );
		trustStore = new File( tmp.getRoot(), "trust.jks" ).getPath();
		// Only the CA is trusted. Both the server chain and the client chain are validated against
		// it.
		trust.store( new FileOutputStream( trustStore ), "password".toCharArray() );

		InetSocketAddress local = new InetSocketAddress( InetAddress.getByName( "127.0.0.1" ), 0 );
		http = HttpServer.create( local, 0 );
		// Without an executor, every handler runs on one dispatcher thread. The pool keeps /slow's
		// sleep from stalling other requests.
		http.setExecutor( Executors.newCachedThreadPool() );
		http.createContext( "/echo", ex -> reply( ex, 200, ex.getRequestMethod() + ":" + new String( ex.getRequestBody().readAllBytes() ) ) );
		http.createContext( "/empty", ex -> reply( ex, 204, null ) );
		// 2500 ms is longer than the 1-second timeout used in errorPaths.
		http.createContext( "/slow", ex -> { sleep( 2500 ); reply( ex, 200, "late" ); } );
		http.createContext( "/basic", ex -> {
			boolean ok = ( "Basic " + Base64.getEncoder().encodeToString( "alice:pw".getBytes() ) ).equals( ex.getRequestHeaders().getFirst( "Authorization" ) );
			ex.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"test\"" );
			reply( ex, ok ? 200 : 401, ok ? "basic ok" : null );
		} );
		http.createContext( "/digest", ex -> {
			boolean ok = digestOk( ex, "alice", "pw" );
			// The challenge is sent on every reply, even on success. Realm "test" and nonce
			// "n0nce" must match the values digestOk hashes.
			ex.getResponseHeaders().set( "WWW-Authenticate", "Digest realm=\"test\", qop=\"auth\", nonce=\"n0nce\", opaque=\"op\"" );
			reply( ex, ok ? 200 : 401, ok ? "digest ok" : null );
		} );
		http.createContext( "/proxied", ex -> { // this server also acts as the proxy
			boolean ok = ( "Basic " + Base64.getEncoder().encodeToString( "bob:pp".getBytes() ) ).equals( ex.getRequestHeaders().getFirst( "Proxy-Authorization" ) );
			ex.getResponseHeaders().set( "Proxy-Authenticate", "Basic realm=\"proxy\"" );
			// Echoing the request URI shows the full absolute URL the client sent to the proxy. A
			// wrong Proxy-Authorization gets 407.
			reply( ex, ok ? 200 : 407, ok ? ex.getRequestURI().toString() : null );
		} );
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();

		KeyStore ks = KeyStore.getInstance( "PKCS12" );
		ks.load( null, null );
		// The server sends its chain up to the CA, so the client needs only the CA in its trust
		// store.
		ks.setKeyEntry( "server", serverKeys.getPrivate(), "pw".toCharArray(), new X509Certificate[]{ serverCert, caCert } );
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" );
		kmf.init( ks, "pw".toCharArray() );
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( "PKIX" );
		tmf.init( trust );
		SSLContext ctx = SSLContext.getInstance( "TLS" );
		ctx.init( kmf.getKeyManagers(), tmf.getTrustManagers(), null );
		https = HttpsServer.create( local, 0 );
		https.setHttpsConfigurator( new HttpsConfigurator( ctx ) {
			public void configure( HttpsParameters params )
			{
				SSLParameters sslParams = getSSLContext().getDefaultSSLParameters();
				// The handshake fails unless the client presents a certificate that chains to the
				// CA.
				sslParams.setNeedClientAuth( true );
				params.setSSLParameters( sslParams );
			}
		} );
		// Replies with the client certificate's subject, so a test can see which client key was
		// used.
		https.createContext( "/", ex -> reply( ex, 200, ( (X509Certificate)( (HttpsExchange)ex ).getSSLSession().getPeerCertificates()[0] ).getSubjectX500Principal().getName() ) );
		https.start();
	}

	@AfterClass
	public static void stopServers()
	{
		http.stop( 0 );
		https.stop( 0 );
	}

	static X509Certificate cert( String subject, PublicKey key, boolean ca ) throws Exception
	{
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber( BigInteger.valueOf( System.nanoTime() ) );
		// The issuer is always CN=TestCA. For the CA itself the subject equals the issuer, making
		// it a self-signed root marked cA by a critical BasicConstraints.
		gen.setIssuerDN( new X500Principal( "CN=TestCA" ) );
		gen.setSubjectDN( new X500Principal( subject ) );
		gen.setNotBefore( new Date( System.currentTimeMillis() - 60000 ) );
		gen.setNotAfter( new Date( System.currentTimeMillis() + 86400000 ) );
		gen.setPublicKey( key );
		gen.setSignatureAlgorithm( "SHA256WithRSAEncryption" );
		if ( ca )
			gen.addExtension( X509Extensions.BasicConstraints, true, new BasicConstraints( true ) );
		else
			gen.addExtension( X509Extensions.SubjectAlternativeName, false, new GeneralNames( new GeneralName( GeneralName.iPAddress, "127.0.0.1" ) ) );
		return gen.generate( caKeys.getPrivate(), "BC" );
	}

	static void reply( HttpExchange ex, int status, String body ) throws java.io.IOException
	{
		// Returns X-Test and Content-Type joined by one space. A header the request lacked shows
		// as "null".
		ex.getResponseHeaders().set( "Echo", ex.getRequestHeaders().getFirst( "X-Test" ) + " " + ex.getRequestHeaders().getFirst( "Content-Type" ) );
		byte[] data = body == null ? new byte[0] : body.getBytes();
		// With HttpServer, a length of -1 means no body; 0 would mean a chunked body of unknown
		// length.
		ex.sendResponseHeaders( status, data.length == 0 ? -1 : data.length );
		ex.getResponseBody().write( data );
		ex.close();
	}

	static void sleep( long ms )
	{
		// An interrupt is ignored, so the sleep may end early.
		try { Thread.sleep( ms ); } catch ( InterruptedException e ) { }
	}

	static boolean digestOk( HttpExchange ex, String user, String pw )
	{
		String auth = ex.getRequestHeaders().getFirst( "Authorization" );
		if ( auth == null || !auth.startsWith( "Digest " ) )
			return false;
		Map<String, String> p = new HashMap<>();
		// substring(7) skips "Digest ". Each parameter is name=value, quoted or bare, and a quoted
		// value may contain commas.
		Matcher m = Pattern.compile( "(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))" ).matcher( auth.substring( 7 ) );
		while ( m.find() )
			p.put( m.group( 1 ), m.group( 2 ) != null ? m.group( 2 ) : m.group( 3 ) );
		// HA1 = MD5(user:realm:password) and HA2 = MD5(method:uri). The response is
		// MD5(HA1:nonce:nc:cnonce:auth:HA2), with the fixed realm and nonce from the challenge.
		String ha1 = md5( user + ":test:" + pw ), ha2 = md5( ex.getRequestMethod() + ":" + p.get( "uri" ) );
		return md5( ha1 + ":n0nce:" + p.get( "nc" ) + ":" + p.get( "cnonce" ) + ":auth:" + ha2 ).equals( p.get( "response" ) );
	}

	static String md5( String s )
	{
		try
		{
			// Sign 1 keeps the digest positive. %032x restores leading zeros the BigInteger drops,
			// e.g. a digest starting with byte 0x0a still yields 32 hex digits.
			return String.format( "%032x", new BigInteger( 1, MessageDigest.getInstance( "MD5" ).digest( s.getBytes() ) ) );
		}
		catch ( Exception e )
		{
			throw new RuntimeException( e );
		}
	}

	@Test
	public void sendsEachMethodWithHeadersAndBody() throws Exception
	{
		ASC_HttpTransporter transporter = new ASC_HttpTransporter( base + "/echo" );
		transporter.setRequestHeader( "X-Test", "one" );
		transporter.setContentType( "application/pkix-crl" );
		// No method was set, so the first send must go out as POST.
		assertEquals( ASC_HttpTransporter.OK, transporter.send( "body".getBytes() ) );
		assertEquals( "POST:body", new String( transporter.getResponseBody() ) );
		assertEquals( "one application/pkix-crl", transporter.getResponseHeaders().getProperty( "Echo" ) );

		Properties headers = new Properties();
		headers.setProperty( "X-Test", "two" );
		transporter.setRequestMethod( ASC_HttpTransporter.PUT );
		assertEquals( ASC_HttpTransporter.OK, transporter.send( new ASC_HttpMessage( headers, "put".getBytes() ) ) );
		assertEquals( "PUT:put", new String( transporter.getResponse().getBody() ) );
		assertEquals( "two application/pkix-crl", transporter.getResponse().getHeader( "Echo" ) );

		transporter.setRequestMethod( ASC_HttpTransporter.DELETE );
		transporter.send( new byte[0] );
		assertEquals( "DELETE:", new String( transporter.getResponseBody() ) );

		// download issues a GET with no body.
		assertEquals( "GET:", new String( transporter.download() ) );
	}

	@Test
	public void answersBasicAndDigestServerAuth() throws Exception
	{
		ASC_HttpTransporter basic = new ASC_HttpTransporter( base + "/basic" );
		basic.setServerAuth( "alice", "pw", false );
		assertEquals( "basic ok", new String( basic.download() ) );

		ASC_HttpTransporter digest = new ASC_HttpTransporter( base + "/digest" );
		digest.setProxy( ASC_HttpTransporter.SERVER_AUTHENTICATION, null, 0, "alice", "pw", true );
		assertEquals( "digest ok", new String( digest.download() ) );

		ASC_HttpTransporter wrong = new ASC_HttpTransporter( base + "/digest" );
		wrong.setServerAuth( "alice", "bad", true );
		// With null bodies allowed, the empty 401 comes back as a status instead of an exception.
		wrong.setAllowNullResponseBody( true );
		assertEquals( ASC_HttpTransporter.UNAUTHORIZED, wrong.send( "x".getBytes() ) );
	}

	@Test
	public void goesThroughAuthenticatingProxy() throws Exception
	{
		// The .invalid host never resolves. Success proves the request went through the proxy.
		ASC_HttpTransporter transporter = new ASC_HttpTransporter( "http://crl.test.invalid/proxied/ca.crl" );
		transporter.setProxy( "127.0.0.1", http.getAddress().getPort(), "bob", "pp", false );
		assertEquals( "http://crl.test.invalid/proxied/ca.crl", new String( transporter.download() ) );
	}

	@Test
	public void usesClientKeyOverTlsAndAsksTheRevocationHook() throws Exception
	{
		String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/crl";
		ASC_HttpTransporter transporter = new ASC_HttpTransporter( url );
		transporter.setSslTrustStore( trustStore, "password" );
		transporter.setSslClientCredentials( clientKeys.getPrivate(), new X509Certificate[]{ clientCert, caCert } );
		// A one-element array so the lambda can record the chain, since captured locals must be
		// effectively final.
		final X509Certificate[][] asked = new X509Certificate[1][];
		// Returning false reports the server certificate as not revoked. The hook receives the
		// server chain, leaf first.
		transporter.setRevocationProvider( chain -> { asked[0] = chain; return false; } );
		assertEquals( "CN=client", new String( transporter.download() ) );
		assertEquals( serverCert, asked[0][0] );

		// Now the hook reports the server certificate as revoked, so download must fail and no
		// response body may be left from the earlier call.
		transporter.setRevocationProvider( chain -> chain[0].equals( serverCert ) );
		try
		{
			transporter.download();
			fail();
		}
		catch ( Exception e )
		{
			assertEquals( "SSL server certificate is revoked : CN=127.0.0.1", e.getMessage() );
		}
		assertNull( transporter.getResponseBody() );
	}

	@Test
	public void doesNotAskTheRevocationHookOverPlainHttp() throws Exception
	{
		ASC_HttpTransporter transporter = new ASC_HttpTransporter( base + "/echo" );
		// The hook would reject everything, but plain http has no server chain to check.
		transporter.setRevocationProvider( chain -> true );
		assertEquals( "GET:", new String( transporter.download() ) );
	}

	@Test
	public void errorPaths() throws Exception
	{
		ASC_HttpTransporter missing = new ASC_HttpTransporter( base + "/missing" );
		// On 404, download returns null while send returns the status.
		assertNull( missing.download() );
		assertEquals( ASC_HttpTransporter.NOT_FOUND, missing.send( "x".getBytes() ) );

		ASC_HttpTransporter noBody = new ASC_HttpTransporter( base + "/echo" );
		// A null body, and for PUT an empty body too, is refused before anything is sent.
		assertError( noBody, null, "Http Request body is not set." );
		noBody.setRequestMethod( ASC_HttpTransporter.PUT );
		assertError( noBody, new byte[0], "Http Request body is not set." );

		ASC_HttpTransporter empty = new ASC_HttpTransporter( base + "/empty" );
		// A 204 with no body is an error unless null response bodies are allowed.
		assertError( empty, "x".getBytes(), "No data read from the stream - error code '204'" );
		empty.setAllowNullResponseBody( true );
		assertEquals( 204, empty.send( "x".getBytes() ) );

		ASC_HttpTransporter slow = new ASC_HttpTransporter( base + "/slow" );
		// The timeout is in seconds, shorter than the 2500 ms the handler sleeps.
		slow.setTimeout( 1 );
		assertError( slow, "x".getBytes(), "Read timeout occurred - timeout '1' sec(s)" );
		ASC_HttpTransporter stopped = new ASC_HttpTransporter( base + "/slow", new ASC_Boolean( true ) );
		assertError( stopped, "x".getBytes(), "Stop request received" );

		int closedPort;
		// The port is bound and released at once, so connecting to it is refused. One retry means
		// two attempts in all.
		try ( ServerSocket s = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) ) ) { closedPort = s.getLocalPort(); }
		ASC_HttpTransporter refused = new ASC_HttpTransporter( "http://127.0.0.1:" + closedPort + "/" );
		refused.setConnectionRetries( 1 );
		assertError( refused, "x".getBytes(), "Failed to get HTTP response after '2' attempts" );
	}

	@Test
	public void closesItsConnectionAfterSend() throws Exception
	{
		try ( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) ) )
		{
			Future<Integer> afterReply = Executors.newSingleThreadExecutor().submit( () -> {
				try ( Socket s = server.accept() )
				{
					BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
					// Reads the request headers up to the blank line.
					while ( !in.readLine().isEmpty() ) { }
					// An explicit Content-Length lets the client keep the connection alive, so
					// only an explicit close ends it.
					s.getOutputStream().write( "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes() );
					// If the client keeps the connection open, read times out after 5 seconds and
					// the test fails.
					s.setSoTimeout( 5000 );
					return in.read(); // -1 once the client has closed the kept-alive connection
				}
			} );
			assertEquals( "ok", new String( new ASC_HttpTransporter( "http://127.0.0.1:" + server.getLocalPort() + "/" ).download() ) );
			assertEquals( -1, (int)afterReply.get() );
		}
	}

	static void assertError( ASC_HttpTransporter a_transporter, byte[] a_body, String a_message )
	{
		try
		{
			a_transporter.send( a_body );
			fail();
		}
		catch ( Exception e )
		{
			// Only the start is compared, since messages may carry detail after the fixed text.
			assertTrue( e.getMessage(), e.getMessage().startsWith( a_message ) );
		}
	}
}
