package com.dalvovia.common.api.soap;

import com.dalvovia.common.api.log.ASC_LogManager;
import com.dalvovia.common.api.transporter.ASC_HttpTransporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Static SOAP-over-HTTP client. Every overload funnels into the thirteen-argument sendRequest,
 * passing null for unused options and -1 for timeout and retries.
 */
public class ASC_Transporter {
	/**
	 * Stored but not read by any method of this class.
	 */
	private	static ASC_LogManager	m_objLogManager	=	null;
	
	/**
	 * Sets LogManager object for this class
	 * @param a_objLogManager  LogManager object to set
	 */
	public static void setLogManager(ASC_LogManager a_objLogManager)
	{
		m_objLogManager = a_objLogManager;
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL) throws Exception
	{
		// Timeout -1 is forwarded unchanged to setTimeout, so its meaning is decided by the
		// transporter.
		return sendRequest(a_objRequest, a_strURL, null, -1, null, null, false, null, null, null, null, -1);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_iTimeout Connection timeout
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, int a_iTimeout) throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, null, -1, null, null, false, null, null, null, null, a_iTimeout);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strProxyHost	Proxy server address/hostname if proxy support is required 
	 * @param a_iProxyPort	Proxy server listening port (if proxy support is required)
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strProxyHost, int a_iProxyPort) 
				throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, a_strProxyHost, a_iProxyPort, null, null, false, null, null, null, null, -1);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strProxyHost	Proxy server address/hostname if proxy support is required 
	 * @param a_iProxyPort	Proxy server listening port (if proxy support is required)
	 * @param a_strProxyUser	Proxy server user to connect as (if proxy support is required)
	 * @param a_strProxyPass	Proxy server user password (if proxy support is required)
	 * @param a_bDigestAuth Requests digest authentication (if proxy support is required)
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strProxyHost, int a_iProxyPort, 
			String a_strProxyUser, String a_strProxyPass, boolean a_bDigestAuth) 
				throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, a_strProxyHost, a_iProxyPort, a_strProxyUser, a_strProxyPass, a_bDigestAuth, null, null, null, null, -1);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strProxyHost	Proxy server address/hostname if proxy support is required 
	 * @param a_iProxyPort	Proxy server listening port (if proxy support is required)
	 * @param a_strProxyUser	Proxy server user to connect as (if proxy support is required)
	 * @param a_strProxyPass	Proxy server user password (if proxy support is required)
	 * @param a_bDigestAuth Requests digest authentication (if proxy support is required)
	 * @param a_iTimeout Connection timeout
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strProxyHost, int a_iProxyPort, 
			String a_strProxyUser, String a_strProxyPass, boolean a_bDigestAuth, int a_iTimeout) 
				throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, a_strProxyHost, a_iProxyPort, a_strProxyUser, a_strProxyPass, a_bDigestAuth, null, null, null, null, a_iTimeout);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strProxyHost	Proxy server address/hostname if proxy support is required 
	 * @param a_iProxyPort	Proxy server listening port (if proxy support is required)
	 * @param a_strProxyUser	Proxy server user to connect as (if proxy support is required)
	 * @param a_strProxyPass	Proxy server user password (if proxy support is required)
	 * @param a_bDigestAuth  Requests digest authentication (if proxy support is required)
	 * @param a_strTruststorePath Path to trust store (if SSL is required)
	 * @param a_strTruststorePass Password of trust store (if SSL is required)
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strProxyHost, int a_iProxyPort, 
			String a_strProxyUser, String a_strProxyPass, boolean a_bDigestAuth, String a_strTruststorePath, String a_strTruststorePass) 
				throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, a_strProxyHost, a_iProxyPort, a_strProxyUser, a_strProxyPass, a_bDigestAuth, a_strTruststorePath, a_strTruststorePass, null, null, -1);
	}

	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strTruststorePath Path to trust store (if SSL is required)
	 * @param a_strTruststorePass Password of trust store (if SSL is required)
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strTruststorePath, String a_strTruststorePass) 
			throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, null, -1, null, null, false, a_strTruststorePath, a_strTruststorePass, null, null, -1);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strTruststorePath Path to trust store (if SSL is required)
	 * @param a_strTruststorePass Password of trust store (if SSL is required)
	 * @param a_objClientPrivateKey PrivateKey object of authentication credential
	 * @param a_objClientCerts array of X509Certificates of authentication credential
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strTruststorePath, 
			String a_strTruststorePass, PrivateKey a_objClientPrivateKey, X509Certificate[] a_objClientCerts) 
				throws Exception
	{
		return sendRequest(a_objRequest, a_strURL, null, -1, null, null, false, a_strTruststorePath, a_strTruststorePass, a_objClientPrivateKey, a_objClientCerts, -1);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol
	 * @param a_objRequest	Request encoded as SOAPEnvelope object
	 * @param a_strURL	Destination URL 
	 * @param a_strProxyHost	Proxy server address/hostname if proxy support is required 
	 * @param a_iProxyPort	Proxy server listening port (if proxy support is required)
	 * @param a_strProxyUser	Proxy server user to connect as (if proxy support is required)
	 * @param a_strProxyPassword	Proxy server user password (if proxy support is required)
	 * @param a_bDigestAuth  Requests digest authentication (if proxy support is required)
	 * @param a_strTruststorePath Path to trust store (if SSL is required)
	 * @param a_strTruststorePass Password of trust store (if SSL is required)
	 * @param a_objClientPrivateKey PrivateKey object of authentication credential
	 * @param a_objClientCerts array of X509Certificates of authentication credential
	 * @param a_iTimeout	Connection timeout
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strProxyHost, int a_iProxyPort, 
			String a_strProxyUser, String a_strProxyPassword, boolean a_bDigestAuth, String a_strTruststorePath, String a_strTruststorePass,
				PrivateKey a_objClientPrivateKey, X509Certificate[] a_objClientCerts, int a_iTimeout) throws Exception {
		
		return sendRequest(a_objRequest, a_strURL, a_strProxyHost, a_iProxyPort, a_strProxyUser, a_strProxyPassword, a_bDigestAuth, a_strTruststorePath, a_strTruststorePass, a_objClientPrivateKey, a_objClientCerts, a_iTimeout, -1);
	}
	
	/**
	 * Sends a request to specified URL over HTTP / HTTPS protocol; a_iConnectionRetries of -1 keeps the transporter's default retries
	 * @return SOAPEnvelope Response received from server
	 */
	public static ASC_SOAPEnvelope sendRequest(ASC_SOAPEnvelope a_objRequest, String a_strURL, String a_strProxyHost, int a_iProxyPort, 
			String a_strProxyUser, String a_strProxyPassword, boolean a_bDigestAuth, String a_strTruststorePath, String a_strTruststorePass,
				PrivateKey a_objClientPrivateKey, X509Certificate[] a_objClientCerts, int a_iTimeout, int a_iConnectionRetries) throws Exception
	{
		ASC_HttpTransporter	obj_transporter		= new ASC_HttpTransporter(a_strURL);
		obj_transporter.setRequestMethod(ASC_HttpTransporter.POST);
		obj_transporter.setContentType ("text/xml");
		
		// A proxy is configured only when a host is given. Credentials are used only when the user
		// is non-null, and the port is passed as is, even -1.
		if (a_strProxyHost != null){
			if(a_strProxyUser != null){
				obj_transporter.setProxy(a_strProxyHost, a_iProxyPort, a_strProxyUser, a_strProxyPassword, a_bDigestAuth);
			}else{
				obj_transporter.setProxy(a_strProxyHost, a_iProxyPort);
			}
		}
		
		// A trust store password without a path is ignored.
		if (a_strTruststorePath != null)
			obj_transporter.setSslTrustStore(a_strTruststorePath, a_strTruststorePass);
		
		// Client certificates are applied only when a private key is supplied; certificates alone
		// are ignored.
		if(a_objClientPrivateKey != null)
			obj_transporter.setSslClientCredentials(a_objClientPrivateKey, a_objClientCerts);
		
		// -1 is the sentinel for keeping the transporter's own retry setting; any other value,
		// including 0, overrides it.
		if(a_iConnectionRetries != -1){
			obj_transporter.setConnectionRetries(a_iConnectionRetries);
		}
		
		ByteArrayOutputStream obj_baos = new ByteArrayOutputStream();
		// The envelope is serialized fully into memory before sending, so request size is bounded
		// by heap.
		a_objRequest.publish (obj_baos);
		byte [] byteA_request = obj_baos.toByteArray();
		
		obj_transporter.setTimeout(a_iTimeout);
		int i_response = obj_transporter.send (byteA_request);

		// Only HTTP 200 is parsed as a response. Any other status, including a 500 that carries a
		// SOAP fault body, becomes a plain Exception with the code in the message.
		if (i_response == HttpURLConnection.HTTP_OK)
		{
			byte[] byte_response = obj_transporter.getResponseBody();
			ASC_SOAPEnvelope obj_soapResponse = new ASC_SOAPEnvelope(new ByteArrayInputStream (byte_response));
			
			return obj_soapResponse;
		}else
		{
			throw new Exception ("Received HTTP Error Code : " + i_response);
		}
	}
	
	/**
	 * Manual test: posts a fault-only envelope with code and message "Test" to a local endpoint
	 * and prints the reply.
	 */
	public static void main (String args[]) throws Exception
	{
		ASC_SOAPEnvelope obj_soapEnvelope = new ASC_SOAPEnvelope();
		ASC_SOAPBody obj_soapBody = new ASC_SOAPBody(new ASC_SOAPFault("Test", "Test"));

		obj_soapEnvelope.setBody (obj_soapBody);

		ASC_SOAPEnvelope obj_soapResponse = ASC_Transporter.sendRequest(obj_soapEnvelope, "https://localhost:8778/adss/signing/dsi");

		obj_soapResponse.publish (System.out);
	}
}
