/*
 * Sends one HTTP request per send call through Apache HttpClient, using settings stored beforehand
 * in fields: method, headers, content type, proxy and server credentials, TLS client key, trust
 * store, read timeout and retry count. send builds a new client and request, then calls
 * processRequest in a retry loop. processRequest runs the exchange on an ASC_ReadResponseThread
 * and polls it every half second until the thread finishes, the read timeout passes or the shared
 * stop flag turns true. The status code, body, headers and exception of the latest attempt are
 * left in fields that the getters read, and each send overwrites them.
 */
package com.dalvovia.common.api.transporter;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;

public class ASC_HttpTransporter implements ASC_Transporter {
	/**
	 * send recognises only these four method codes.
	 */
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int DELETE = 3;
	public static final int PUT = 4;

	/**
	 * Defaults to POST; download switches it to GET for this and later sends.
	 */
	private int m_iRequestMethod = POST;

	/**
	 * Standard HTTP status codes to compare with the value send returns.
	 */
	public static final int OK = 200;
	public static final int BAD_REQUEST = 400;
	public static final int UNAUTHORIZED = 401;
	public static final int FORBIDDEN = 403;
	public static final int NOT_FOUND = 404;
	public static final int REQUEST_TIMEOUT = 408;
	public static final int INTERNAL_SERVER_ERROR = 500;
	public static final int SERVICE_UNAVAILABLE = 503;

	public final static String TLS_VERSION_1 = "TLSv1";
	public final static String TLS_VERSION_1_1 = "TLSv1.1";
	public final static String TLS_VERSION_1_2 = "TLSv1.2";

	public String m_strDefaultProtocol = TLS_VERSION_1_1;

	private String m_strContentType = "text/xml";
	private ASC_Boolean m_bStopNotifier;
	private ASC_RevocationProvider m_objRevocationProvider;
	private PrivateKey m_objSslPvtKey;
	private X509Certificate[] m_arrSslCertChain;
	private String m_strSslTrustStore;
	private String m_strSslTrustStorePass;
	private String m_strServerURL;
	private String m_strGetUriString;

	/**
	 * Counted in half-second ticks to match the 500 ms poll in processRequest. The default 60
	 * waits about 30 s; zero or less waits until the read ends or a stop is requested.
	 */
	private int m_iTimeOut = 60; // in half seconds (1/2 sec(s))
	private int m_iConnectionTimeout = 60;
	/**
	 * Extra attempts after the first failure; with 0, send makes exactly one attempt.
	 */
	private int m_iConnectionRetries = 0;

	private byte[] m_bArrResponseBody;
	private byte[] m_bArrRequestBody;

	public final static int PROXY_AUTHENTICATION = 0;
	public final static int SERVER_AUTHENTICATION = 1;

	private String m_strProxyHost;
	private int m_iProxyPort;
	private String m_strProxyUserName;
	private String m_strProxyUserPassword;
	private boolean m_bProxyDigest;
	private String m_strProxyDomain;

	private String m_strTargetUserName;
	private String m_strTargetUserPassword;
	private boolean m_bTargetDigest;
	private String m_strTargetDomain;

	/**
	 * send replaces this with the headers of the message it is given, so after a send it holds the
	 * headers of the last request.
	 */
	private Properties m_objRequestHeaders = new Properties();
	/**
	 * Reset to null at the start of each attempt and filled only when the reading thread ends
	 * without an exception, so it is null after an attempt that failed otherwise.
	 */
	private Properties m_objResponseHeaders = new Properties();
	private ASC_HttpMessage m_objHttpRequestMessage;
	private ASC_HttpMessage m_objHttpResponseMessage;

	private boolean m_bUseSSL;
	private boolean m_bUseServerAuth;
	/**
	 * Each attempt first resets this to INTERNAL_SERVER_ERROR, then overwrites it with the code
	 * the reading thread reports.
	 */
	private int m_iStatusCode = INTERNAL_SERVER_ERROR;
	/**
	 * Failure of the latest attempt, or null after a success; send rethrows it or puts its text
	 * into the attempts message.
	 */
	private Exception m_objException;

	/**
	 * When true, a finished read with no body still counts as a successful attempt.
	 */
	private boolean m_bAllowNullResponseBody = false;

	private HttpClient m_objHttpClient;

	/**
	 * Creates its own stop flag set to false; callers reach it through getStopNotifier or replace
	 * it with setStopNotifier. HTTPS is chosen by a case-insensitive scheme check. A URL that
	 * cannot be parsed leaves SSL off but is still kept as the request target.
	 */
	public ASC_HttpTransporter(String serverURL) {
		m_bStopNotifier = new ASC_Boolean(false);
		try {
			m_strServerURL = serverURL;
			URL url = new URL(serverURL);
			if (url.getProtocol().equalsIgnoreCase("https")) {
				m_bUseSSL = true;
			}
		} catch (MalformedURLException ex) {
		}
	}

	/**
	 * Shares the caller's stop flag, so setting it true from another thread ends both the polling
	 * in processRequest and the retry loop in send.
	 */
	public ASC_HttpTransporter(String serverURL, ASC_Boolean a_bstopNotifier) {
		try {
			m_bStopNotifier = a_bstopNotifier;
			m_strServerURL = serverURL;
			URL url = new URL(serverURL);
			if (url.getProtocol().equalsIgnoreCase("https")) {
				m_bUseSSL = true;
			}
		} catch (MalformedURLException ex) {
		}
	}

	public void setServerAuth(boolean a_useServerAuth) {
		this.m_bUseServerAuth = a_useServerAuth;
	}

	/**
	 * A Content-Length set here is never sent; see setRequestHeaders.
	 */
	public void setRequestHeader(String a_strKey, String a_strValue) {
		if (a_strKey != null && a_strValue != null)
			this.m_objRequestHeaders.setProperty(a_strKey, a_strValue);
	}

	/**
	 * Replaces the whole header set, including entries added through setRequestHeader, and keeps
	 * the given object itself.
	 */
	public void setRequestHeaders(Properties a_objHeaders) {
		this.m_objRequestHeaders = a_objHeaders;

	}

	public void setGetUriString(String a_strGetUriString) {
		this.m_strGetUriString = a_strGetUriString;
	}

	public String getGetUriString() {

		return this.m_strGetUriString;

	}

	public void setDefaultProtocol(String a_strDefaultProtocol) {
		this.m_strDefaultProtocol = a_strDefaultProtocol;
	}

	/**
	 * Returns the client stored by setHttpClient, whatever the argument is. send does not use it;
	 * it builds its own client through the private overload.
	 */
	public HttpClient getHttpClient(String a_strBaseUrl) {
		return this.m_objHttpClient;
	}

	public void setHttpClient(HttpClient a_objHttpClient) {
		m_objHttpClient = a_objHttpClient;
	}

	public ASC_HttpMessage getRequest() {
		return this.m_objHttpRequestMessage;
	}

	public ASC_HttpMessage getResponse() {
		return this.m_objHttpResponseMessage;
	}

	public void setProxy(String a_strHost, int a_iPort) {
		this.m_strProxyHost = a_strHost;
		this.m_iProxyPort = a_iPort;
	}

	public void setProxy(String a_strHost, int a_iPort, String a_strUserName, String a_strPassword, boolean a_bIsDigest) {
		this.m_strProxyHost = a_strHost;
		this.m_iProxyPort = a_iPort;
		this.m_strProxyUserName = a_strUserName;
		this.m_strProxyUserPassword = a_strPassword;
		this.m_bProxyDigest = a_bIsDigest;
	}

	/**
	 * Stores server credentials, but unlike the domain overload it leaves m_bUseServerAuth
	 * unchanged. getCredentialsProvider registers them whenever both name and password are
	 * non-null.
	 */
	public void setServerAuth(String a_strUserName, String a_strPassword, boolean a_bIsDigest) {

		this.m_strTargetUserName = a_strUserName;
		this.m_strTargetUserPassword = a_strPassword;
		this.m_bTargetDigest = a_bIsDigest;

	}

	/**
	 * A non-null domain makes getCredentialsProvider use NTCredentials for the proxy.
	 */
	public void setProxy(String a_strHost, int a_iPort, String a_strUserName, String a_strPassword, String a_strDomain) {
		this.m_strProxyHost = a_strHost;
		this.m_iProxyPort = a_iPort;
		this.m_strProxyUserName = a_strUserName;
		this.m_strProxyUserPassword = a_strPassword;
		this.m_strProxyDomain = a_strDomain;
	}

	public void setServerAuth(String a_strUserName, String a_strPassword, String a_strDomain) {
		this.m_bUseServerAuth = true;
		this.m_strTargetUserName = a_strUserName;
		this.m_strTargetUserPassword = a_strPassword;
		this.m_strTargetDomain = a_strDomain;

	}

	/**
	 * SERVER_AUTHENTICATION sends the name, password and digest flag to the target fields and
	 * ignores host and port. Any other value, PROXY_AUTHENTICATION included, sets the proxy
	 * fields.
	 */
	public void setProxy(int a_iAuthType, String a_strHost, int a_iPort, String a_strUserName, String a_strPassword, boolean a_bIsDigest) {

		if (a_iAuthType == SERVER_AUTHENTICATION) {
			this.m_bUseServerAuth = true;
			this.m_strTargetUserName = a_strUserName;
			this.m_strTargetUserPassword = a_strPassword;
			this.m_bTargetDigest = a_bIsDigest;
		} else {
			this.m_strProxyHost = a_strHost;
			this.m_iProxyPort = a_iPort;
			this.m_strProxyUserName = a_strUserName;
			this.m_strProxyUserPassword = a_strPassword;
			this.m_bProxyDigest = a_bIsDigest;
		}
	}

	public void setContentType(String contentType) {
		this.m_strContentType = contentType;
	}

	public void setRequestMethod(int requestMethod) {
		this.m_iRequestMethod = requestMethod;
	}

	/**
	 * Takes seconds and stores half-second ticks. setTimeout(15) stores 30, getTimeout then
	 * returns 30, and processRequest waits up to 30 polls of 500 ms.
	 */
	public void setTimeout(int timeOut) {
		this.m_iTimeOut = timeOut * 2; // MULTIPLY BY 2 TO CREATE HALF SECONDS
	}

	public void setSslClientCredentials(PrivateKey sslPvtKey, X509Certificate[] sslCertChain) {
		this.m_objSslPvtKey = sslPvtKey;
		this.m_arrSslCertChain = sslCertChain;
	}

	/**
	 * Both values must be non-null to take effect. They are written to JVM-wide system properties
	 * rather than kept in this instance.
	 */
	public void setSslTrustStore(String sslTrustStorePath, String sslTrustStorePass) {
		this.m_strSslTrustStore = sslTrustStorePath;
		this.m_strSslTrustStorePass = sslTrustStorePass;
		if (m_strSslTrustStore != null && m_strSslTrustStorePass != null) {
			System.setProperty("javax.net.ssl.trustStore", m_strSslTrustStore);
			System.setProperty("javax.net.ssl.trustStorePassword", m_strSslTrustStorePass);
		}
	}

	public void setStopNotifier(ASC_Boolean a_bstopNotifier) {
		this.m_bStopNotifier = a_bstopNotifier;
	}

	public void setRevocationProvider(ASC_RevocationProvider a_objRevProvider) {
		this.m_objRevocationProvider = a_objRevProvider;
	}

	public void setConnectionTimeout(int a_iconnectionTimeout) {
		this.m_iConnectionTimeout = a_iconnectionTimeout;
	}

	public void setConnectionRetries(int a_iConnectionRetries) {
		this.m_iConnectionRetries = a_iConnectionRetries;
	}

	public String getContentType() {
		return this.m_strContentType;
	}

	public int getRequestMethod() {
		return this.m_iRequestMethod;
	}

	public String getServerURL() {
		return this.m_strServerURL;
	}

	/**
	 * Returns half-second ticks, twice the seconds passed to setTimeout.
	 */
	public int getTimeout() {
		return this.m_iTimeOut;
	}

	public String getProxyHost() {
		return this.m_strProxyHost;
	}

	public int getProxyPort() {
		return this.m_iProxyPort;
	}

	public byte[] getResponseBody() {
		return this.m_bArrResponseBody;
	}

	public byte[] getRequestBody() {
		return this.m_bArrRequestBody;
	}

	public Properties getRequestHeaders() {
		return this.m_objRequestHeaders;
	}

	public Properties getResponseHeaders() {
		return this.m_objResponseHeaders;
	}

	public String getProxyUserName() {
		return this.m_strProxyUserName;
	}

	public String getProxyUserPassword() {
		return this.m_strProxyUserPassword;
	}

	public PrivateKey getSslClientPrivateKey() {
		return this.m_objSslPvtKey;
	}

	public X509Certificate[] getSslClientCertificateChain() {
		return this.m_arrSslCertChain;
	}

	public String getSslTrustStorePath() {
		return this.m_strSslTrustStore;
	}

	public String getSslTrustStorePassword() {
		return this.m_strSslTrustStorePass;
	}

	public ASC_Boolean getStopNotifier() {
		return this.m_bStopNotifier;
	}

	/**
	 * Reports the proxy digest flag only.
	 */
	public boolean isDigestAuthentication() {
		return this.m_bProxyDigest;
	}

	public int getConnectionTimeout() {
		return this.m_iConnectionTimeout;
	}

	public void setAllowNullResponseBody(boolean allowNullResponseBody) {
		this.m_bAllowNullResponseBody = allowNullResponseBody;
	}

	public boolean isAllowNullResponseBody() {
		return this.m_bAllowNullResponseBody;
	}

	/**
	 * Sends a fixed body, but GET never carries an entity in send, so those bytes only show up
	 * through getRequestBody. Returns the response body on 200 and null on any other code.
	 */
	public byte[] download() throws Exception {
		this.setRequestMethod(ASC_HttpTransporter.GET);

		byte[] request_data = "hello".getBytes();
		int i_code = this.send(request_data);
		if (i_code == ASC_HttpTransporter.OK) {
			byte[] response_data = this.getResponseBody();
			return response_data;
		}
		return null;
	}

	/**
	 * Pairs the current request-header object itself with the given bytes.
	 */
	public int send(byte[] a_byteArrRequest) throws Exception {
		return send(new ASC_HttpMessage(m_objRequestHeaders, a_byteArrRequest));
	}

	/**
	 * Records the message as the current request, so its headers replace any set built with
	 * setRequestHeader. A new client is built for this call and closed in the finally block once
	 * the attempts end.
	 */
	public int send(ASC_HttpMessage a_objHttpMessage) throws Exception {
		this.m_objHttpRequestMessage = a_objHttpMessage;
		this.m_objRequestHeaders = a_objHttpMessage.getHeaders();
		this.m_bArrRequestBody = a_objHttpMessage.getBody();

		CloseableHttpClient obj_httpClient = getHttpClient();
		HttpRequestBase httpRequest = null;
		switch (this.m_iRequestMethod) {
		case GET:
			httpRequest = new HttpGet(m_strServerURL);
			break;
		case DELETE:
			httpRequest = new HttpDelete(m_strServerURL);
			break;
		// POST and PUT need a non-empty body and throw before any attempt without one; GET and
		// DELETE ignore the body.
		case POST:
			if (m_bArrRequestBody != null && m_bArrRequestBody.length != 0) {
				HttpEntity obj_httpEntity = new ByteArrayEntity(m_bArrRequestBody);
				httpRequest = new HttpPost(m_strServerURL);
				((HttpPost) httpRequest).setEntity(obj_httpEntity);
			} else {
				throw new Exception("Http Request body is not set.");
			}
			break;
		case PUT:
			if (m_bArrRequestBody != null && m_bArrRequestBody.length != 0) {
				httpRequest = new HttpPut(m_strServerURL);
				HttpEntity obj_httpEntity = new ByteArrayEntity(m_bArrRequestBody);
				((HttpPut) httpRequest).setEntity(obj_httpEntity);
			} else {
				throw new Exception("Http Request body is not set.");
			}
			break;
		default:
			System.out.println("set the request method");
			break;
		}

		// Headers are added once, and every retry reuses the same request object.
		setRequestHeaders(httpRequest);
		// processRequest runs first, and each failure sleeps 1 s before the limit is checked. With
		// m_iConnectionRetries 2, three failures raise the count to 3, which is greater than 2, so
		// the loop stops and the attempts message is thrown. A stop request breaks out earlier and
		// rethrows the last exception instead.
		int i_count = 0;
		try {
			while (!processRequest(obj_httpClient, httpRequest)) {
				i_count++;
				Thread.sleep(1000);
				if (i_count > m_iConnectionRetries || m_bStopNotifier.getValue())
					break;
			}
			// The attempts message appears only when retries were configured. With 0 retries, the
			// first failure's own exception is rethrown unchanged.
			if (i_count > m_iConnectionRetries && m_iConnectionRetries > 0)
				throw new Exception("Failed to get HTTP response after '" + i_count + "' attempts - " + m_objException);
			else if (m_objException != null)
				throw m_objException;
		} catch (Exception ex) {
			throw ex;
		} finally {
			obj_httpClient.close();
		}
		// Any HTTP status comes back as a plain return value. Only read errors, timeouts, stops
		// and a missing body that is not allowed raise exceptions.
		return m_iStatusCode;
	}

	/**
	 * Runs one attempt: clears the previous results, starts the reading thread and polls it.
	 * Returns true only when the thread finished without an exception and produced a body, or a
	 * null body is allowed. Every other outcome stores an exception and returns false.
	 */
	private boolean processRequest(final CloseableHttpClient a_objHttpClient, final HttpRequestBase httpRequestBase) {
		m_iStatusCode = INTERNAL_SERVER_ERROR;
		m_objException = null;
		m_bArrResponseBody = null;
		m_objResponseHeaders = null;
		m_objHttpResponseMessage = null;
		ASC_ReadResponseThread obj_thread = null;
		try {
			obj_thread = new ASC_ReadResponseThread(a_objHttpClient, httpRequestBase, null);
			obj_thread.setCheckServerRevocation(m_objRevocationProvider);
			obj_thread.start();
			int i = 0;
			// If the stop flag is already set, the wait ends at once and the thread is then
			// stopped below.
			while (!m_bStopNotifier.getValue()) {
				if ((obj_thread.isThreadStopped()) || (m_iTimeOut > 0 && i >= m_iTimeOut)) {
					break;
				}
				Thread.sleep(500);
				i++;
			}

			// Read even when the thread has not finished, so a timed-out attempt records whatever
			// code the thread holds at that moment.
			m_iStatusCode = obj_thread.getHttpResponseCode();
			if (obj_thread.isThreadStopped()) {
				if (obj_thread.getException() == null) {
					m_bArrResponseBody = obj_thread.getResponseBody();
					m_objResponseHeaders = obj_thread.getResponseHeaders();
					// Headers and body are stored before the body check, so getResponse and
					// getResponseHeaders hold them even when a missing body fails the attempt,
					// until the next attempt resets them.
					m_objHttpResponseMessage = new ASC_HttpMessage(m_objResponseHeaders, m_bArrResponseBody);
					if (m_bArrResponseBody != null || m_bAllowNullResponseBody) {
						return true;
					} else {
						m_objException = new Exception("No data read from the stream - error code '" + m_iStatusCode + "'");
					}
				} else {
					m_objException = obj_thread.getException();
				}
			} else {
				// Reached only while the thread is still running. The message tells a stop apart
				// from a timeout and converts ticks back to seconds with integer division, so 31
				// ticks is reported as 15 sec(s).
				obj_thread.stop();
				if (m_bStopNotifier.getValue()) {
					m_objException = new Exception("Stop request received");
				} else {

					m_objException = new Exception("Read timeout occurred - timeout '" + m_iTimeOut / 2 + "' sec(s)");
				}
			}
		} catch (Exception ex) {
			m_objException = ex;
		} finally {
			obj_thread = null;
		}
		return false;
	}

	/**
	 * Adds up to two entries: proxy credentials scoped to the proxy host and port, and server
	 * credentials scoped to the host parsed from m_strServerURL. Each entry is added only when
	 * both its name and password are non-null. A domain switches the entry to NTCredentials, with
	 * this machine's host name as the workstation. A failed host lookup or URL parse propagates
	 * out of send.
	 */
	private CredentialsProvider getCredentialsProvider() throws UnknownHostException, URISyntaxException {

		CredentialsProvider obj_credsProvider = new BasicCredentialsProvider();
		if (m_strProxyUserName != null && m_strProxyUserPassword != null) {

			Credentials obj_credentials = null;
			if (m_strProxyDomain != null)
				obj_credentials = new NTCredentials(m_strProxyUserName, m_strProxyUserPassword, InetAddress.getLocalHost().getHostName(), m_strProxyDomain);
			else
				obj_credentials = new UsernamePasswordCredentials(m_strProxyUserName, m_strProxyUserPassword);

			obj_credsProvider.setCredentials(new AuthScope(m_strProxyHost, m_iProxyPort), obj_credentials);
		}

		if (m_strTargetUserName != null && m_strTargetUserPassword != null) {

			Credentials obj_credentials = null;

			if (m_strTargetDomain != null)
				obj_credentials = new NTCredentials(m_strTargetUserName, m_strTargetUserPassword, InetAddress.getLocalHost().getHostName(), m_strTargetDomain);
			else
				obj_credentials = new UsernamePasswordCredentials(m_strTargetUserName, m_strTargetUserPassword);

			obj_credsProvider.setCredentials(new AuthScope(URIUtils.extractHost(new URI(m_strServerURL))), obj_credentials);
		}

		return obj_credsProvider;
	}

	/**
	 * Builds a new client for each send. It uses the factory from createSSLSocketFactory and
	 * registers Basic, Digest and NTLM, preferred in that order for both server and proxy. It adds
	 * a proxy route when a host is set, plus the credentials from getCredentialsProvider.
	 */
	private CloseableHttpClient getHttpClient() throws Exception {
		SSLConnectionSocketFactory obj_sslSocketFactory = createSSLSocketFactory();

		RequestConfig.Builder obj_reqConfBuilder = RequestConfig.custom();
		obj_reqConfBuilder.setTargetPreferredAuthSchemes(Arrays.asList("Basic", "Digest", "NTLM"));
		obj_reqConfBuilder.setProxyPreferredAuthSchemes(Arrays.asList("Basic", "Digest", "NTLM"));
		if (this.m_strProxyHost != null)
			obj_reqConfBuilder.setProxy(new HttpHost(this.m_strProxyHost, m_iProxyPort));

		
		CloseableHttpClient obj_httpclient = HttpClients.custom().setMaxConnTotal(2000) // MAX
																																			// TOTAL
																																			// OPEN
																																			// CONNECTIONS
				.setMaxConnPerRoute(2000) // MAX OPEN CONNECTION PER ROUTE
				.setSSLSocketFactory(obj_sslSocketFactory).setDefaultAuthSchemeRegistry(RegistryBuilder.<AuthSchemeProvider>create().register("Basic", new BasicSchemeFactory())
						.register("Digest", new DigestSchemeFactory()).register("NTLM", new NTLMSchemeFactory()).build())
				.setDefaultRequestConfig(obj_reqConfBuilder.build()).setDefaultCredentialsProvider(getCredentialsProvider()).build();

		return obj_httpclient;
	}

	/**
	 * Returns null for plain HTTP, which leaves the builder's own default socket factory in use.
	 */
	private SSLConnectionSocketFactory createSSLSocketFactory() throws Exception {
		SSLConnectionSocketFactory obj_sslConnectionSocketFactory = null;
		if (m_bUseSSL) {
			// Without an explicit trust store, the JVM-wide trust-store properties are pointed at
			// jssecacerts under java.home, overwriting any values already set in the process.
			if (m_strSslTrustStore == null) {
				String str_defaultTrustStorePath = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "jssecacerts";
				System.setProperty("javax.net.ssl.trustStore", str_defaultTrustStorePath);
				System.setProperty("javax.net.ssl.trustStorePassword", "password");
			}

			SSLContext obj_sslContext;
			// Without both key and chain, this instance adds no client key to the context. With
			// both, they go to ASC_X509ExtendedKeyManager under one fixed alias.
			if (m_objSslPvtKey == null || m_arrSslCertChain == null) {
				obj_sslContext = SSLContexts.custom().loadKeyMaterial((KeyStore) null, (char[]) null).build();
			} else {
				System.out.println("SSL client auth cert found");
				System.out.println("Class Name: " + m_objSslPvtKey.getClass());
				// The class-name checks only choose a log line; every key then takes the same path
				// below.
				if (m_objSslPvtKey.getClass().getName().contains("pkcs11")) {
					System.out.println("TLS client auth key held in HSM device");
				} else if (m_objSslPvtKey.getClass().getName().contains("cavium")) {

					System.out.println("TLS client auth key held in AWS CloudHSM");
				} else if (m_objSslPvtKey.getClass().getName().contains("azure")) {
					System.out.println("TLS client auth key held in Azure Keyvault");
				} else {
					System.out.println("TLS client auth key held in Software device");
				}

				String clientAlias = "TLS client auth key";
				ASC_X509ExtendedKeyManager x509ExtendedKeyManager = new ASC_X509ExtendedKeyManager();
				x509ExtendedKeyManager.setClientAlias(clientAlias);
				x509ExtendedKeyManager.setPrivateKey(clientAlias, m_objSslPvtKey);
				x509ExtendedKeyManager.setCertificateChain(clientAlias, m_arrSslCertChain);

				obj_sslContext = SSLContext.getInstance("TLS");
				// Null trust managers and a null random source make JSSE use its defaults for
				// those.
				obj_sslContext.init(new KeyManager[] { x509ExtendedKeyManager }, null, null);
			}
			// Enables the three TLS versions from the constants and checks the server host name
			// with HttpClient's default verifier.
			obj_sslConnectionSocketFactory = new SSLConnectionSocketFactory(obj_sslContext, new String[] { TLS_VERSION_1, TLS_VERSION_1_1, TLS_VERSION_1_2 }, null,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		}
		return obj_sslConnectionSocketFactory;
	}

	/**
	 * Copies custom headers except Content-Length, compared case-insensitively, because HttpClient
	 * derives that header from the entity and refuses an entity request that already has one. The
	 * fixed headers after this use setHeader, so they replace any custom header with the same
	 * name.
	 */
	private void setRequestHeaders(HttpRequestBase a_objHttpRequest) {

		if (!m_objRequestHeaders.isEmpty()) {

			Enumeration obj_headers = m_objRequestHeaders.keys();
			while (obj_headers.hasMoreElements()) {
				String str_header = (String) obj_headers.nextElement();
				if (!str_header.equalsIgnoreCase("Content-Length"))
					a_objHttpRequest.addHeader(str_header, m_objRequestHeaders.getProperty(str_header));
			}
		}

		// Content-Type is sent with every method, GET and DELETE included.
		a_objHttpRequest.setHeader("Content-Type", this.m_strContentType);
		a_objHttpRequest.setHeader("Cache-Control", "no-cache");
		a_objHttpRequest.setHeader("Pragma", "no-cache");
		a_objHttpRequest.setHeader("User-Agent", "application/dalvovia-adss");

	}

	public static void main(String[] args) throws Exception {
		ASC_HttpTransporter obj_httpTransporter = null;
	}
}
