/*
 * Common contract for fetching bytes from a server. Callers configure the proxy, timeouts, TLS
 * client credentials, trust store, revocation hook and stop notifier, then call download. The
 * getters read back those settings and the request and response data. ASC_LdapTransporter
 * implements it, and among the setters it honours only setTimeout and setStopNotifier.
 */
package com.dalvovia.common.api.transporter;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

public interface ASC_Transporter
{
	byte[] download() throws Exception;

	void setProxy(String a_strHost, int a_iPort);

	void setProxy(String a_strHost, int a_iPort, String a_strUserName, String a_strPassword, boolean a_bIsDigest);

	void setProxy(int a_iAuthType, String a_strHost, int a_iPort, String a_strUserName, String a_strPassword, boolean a_bIsDigest);

	/**
	 * ASC_LdapTransporter reads this as seconds and doubles it into a count of half-second polls.
	 */
	void setTimeout(int timeOut);

	void setSslClientCredentials(PrivateKey sslPvtKey, X509Certificate[] sslCertChain);

	void setSslTrustStore(String sslTrustStorePath, String sslTrustStorePass);

	void setStopNotifier(ASC_Boolean a_bstopNotifier);

	void setRevocationProvider(ASC_RevocationProvider a_objRevocationProvider);

	void setConnectionTimeout(int a_iconnectionTimeout);

	String getServerURL();

	int getTimeout();

	String getProxyHost();

	int getProxyPort();

	byte[] getResponseBody();

	byte[] getRequestBody();

	Properties getRequestHeaders();

	Properties getResponseHeaders();

	String getProxyUserName();

	String getProxyUserPassword();

	PrivateKey getSslClientPrivateKey();

	X509Certificate[] getSslClientCertificateChain();

	String getSslTrustStorePath();

	String getSslTrustStorePassword();

	ASC_Boolean getStopNotifier();

	boolean isDigestAuthentication();

	int getConnectionTimeout();
}
