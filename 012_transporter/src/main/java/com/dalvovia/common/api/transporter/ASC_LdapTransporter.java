/*
 * Implements the transporter contract for LDAP revocation lists. download starts an
 * ASC_LdapCoreStatus thread against the stored address and polls it every half second.
 * downloadPartitionedCrls runs a paged search built from a comma-separated filter string. The
 * proxy, TLS, revocation and connection-timeout setters do nothing, and the getters return empty,
 * zero or null values, so only the address, timeout and stop notifier affect behaviour.
 */
package com.dalvovia.common.api.transporter;

import com.dalvovia.common.api.ldap.ASC_LdapSearch;
import com.dalvovia.common.api.ldap.ASC_PagedLdapSearch;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.Vector;

public class ASC_LdapTransporter implements ASC_Transporter
{
	/**
	 * Counts half-second polls, not seconds: the default 60 allows about 30 seconds, and
	 * setTimeout doubles its argument so the count matches seconds. The same number is also passed
	 * to ASC_LdapSearch.
	 */
	private int m_iTimeOut = 60;
	private ASC_Boolean m_bstopNotifier;
	private String m_strCRLAddress = null;
	private byte[] m_byteCRL;
	
	/**
	 * Leaves the stop notifier null, so setStopNotifier must be called before download, which
	 * reads it on each poll.
	 */
	public ASC_LdapTransporter()
	{
		
	}
	public ASC_LdapTransporter(String a_strCRLAddress)
	{
		m_strCRLAddress=a_strCRLAddress;
		this.m_bstopNotifier = new ASC_Boolean(false); 
	}
	
	public byte[] download() throws Exception
	{
		ASC_LdapCoreStatus obj_crlDownloadStatus = new ASC_LdapCoreStatus(m_strCRLAddress,m_iTimeOut);
		obj_crlDownloadStatus.start();
		
		int i_iteration = 0;
		// The loop ends when the worker sets its flag, the stop notifier turns true, or the poll
		// count reaches m_iTimeOut; with setTimeout(60) that is 120 polls of 500 ms, about 60
		// seconds.
		while(!obj_crlDownloadStatus.isCRLDownloadedSuccessfully())
		{
			if(m_bstopNotifier.getValue() || i_iteration==m_iTimeOut)
			{
				obj_crlDownloadStatus.stop();
				break;
			}
			else
			{
				try{
					Thread.sleep(500); // wait for half second
					i_iteration++;
				}
				catch(Exception ex)
				{
					throw new Exception(ex);
				}
			}	
		}
		// An exception from the worker is rethrown as is. After a stop, a timeout, or a connect or
		// search failure, the data is null and the generic exception follows.
		if(obj_crlDownloadStatus.getException() != null)
		{
			throw obj_crlDownloadStatus.getException();
		}
		if(obj_crlDownloadStatus.getData() == null)
		{
			throw new Exception("Read timeout occurred or stop request received");
		}
		return obj_crlDownloadStatus.getData();
		
	}
	public Vector downloadPartitionedCrls(String a_filterQry, String a_authID, String a_authPassword) throws Exception
	{
		Vector obj_CRLs = null;
		String str_filterQry = a_filterQry;
		
		String str_filter = "";
		String str_baseDN = "";
		
		// Example: "cn=CRL1*,ou=PKI,o=Org" gives the filter "cn=CRL1*" and the base DN
		// "ou=PKI,o=Org". The last part containing * becomes the filter, and the other parts are
		// rejoined in order with commas. A null or blank query leaves both empty.
		if( str_filterQry != null && !str_filterQry.trim().equals("")) {
			String[] attrs = str_filterQry.split(",");
			for(int i = 0; i < attrs.length; i++) {
				String value = attrs[i];
				if(value.contains("*")) {
					str_filter = value;
				} else {
					if(i == attrs.length-1) {
						str_baseDN = str_baseDN + value;
					} else {
						str_baseDN = str_baseDN + value + ",";						
					}
				}
			}
			// Without a * part, the whole string is the base DN and the filter defaults to
			// matching any object class.
			if(str_filter.equals(""))
				str_filter = "objectClass=*";
		}
		
		ASC_PagedLdapSearch obj_ldapSearch = new ASC_PagedLdapSearch(m_strCRLAddress, str_baseDN, str_filter, a_authID, a_authPassword);
		obj_CRLs =  obj_ldapSearch.doSearch();

		return obj_CRLs;
	}
	
	@Override
	public void setProxy(String a_strHost, int a_iPort) 
	{
	}

	@Override
	public void setProxy(String a_strHost, int a_iPort, String a_strUserName, String a_strPassword,	boolean a_bIsDigest)
	{
	}

	@Override
	public void setProxy(int a_iAuthType, String a_strHost, int a_iPort,
			String a_strUserName, String a_strPassword, boolean a_bIsDigest) 
	{
	}

	@Override
	public void setTimeout(int timeOut)
	{
		m_iTimeOut = timeOut * 2;
	}

	@Override
	public void setSslClientCredentials(PrivateKey sslPvtKey,X509Certificate[] sslCertChain) 
	{
	}

	@Override
	public void setSslTrustStore(String sslTrustStorePath,String sslTrustStorePass)
	{
	}

	@Override
	public void setStopNotifier(ASC_Boolean a_bstopNotifier) 
	{
		this.m_bstopNotifier = a_bstopNotifier;		
	}

	@Override
	public void setRevocationProvider(ASC_RevocationProvider a_objRevocationProvider)
	{
	}
	
	@Override
	public void setConnectionTimeout(int a_iconnectionTimeout)
	{
	}

	/**
	 * Opens a fresh ASC_LdapSearch only to report whether connect succeeds; the instance is not
	 * stored.
	 */
	public boolean isConnected() throws Exception 
	{
		ASC_LdapSearch obj_ldapSearch = new ASC_LdapSearch(m_strCRLAddress, false, m_iTimeOut);
		return obj_ldapSearch.connect();
	}

	@Override
	public String getServerURL()
	{
		return "";
	}
	
	@Override
	public int getTimeout() 
	{
		return 0;
	}

	@Override
	public String getProxyHost() 
	{
		return "";
	}

	@Override
	public int getProxyPort() 
	{
		return 0;
	}

	@Override
	public byte[] getResponseBody() 
	{
		return null;
	}

	@Override
	public byte[] getRequestBody() 
	{
		return null;
	}

	@Override
	public Properties getRequestHeaders() 
	{
		return null;
	}

	@Override
	public Properties getResponseHeaders() 
	{
		return null;
	}

	@Override
	public String getProxyUserName() 
	{
		return "";
	}

	@Override
	public String getProxyUserPassword() 
	{
		return "";
	}

	@Override
	public PrivateKey getSslClientPrivateKey() 
	{
		return null;
	}

	@Override
	public X509Certificate[] getSslClientCertificateChain() 
	{
		return null;
	}

	@Override
	public String getSslTrustStorePath() 
	{
		return "";
	}

	@Override
	public String getSslTrustStorePassword() 
	{
		return "";
	}

	@Override
	public ASC_Boolean getStopNotifier() 
	{
		return null;
	}
	
	@Override
	public boolean isDigestAuthentication() 
	{
		return false;
	}
	
	@Override
	public int getConnectionTimeout()
	{
	    return 0;
	}
	
	/**
	 * Manual check: downloads from a fixed LDAP address with a 60-second limit and discards the
	 * bytes.
	 */
	public static void main(String[] args) throws Exception 
	{
		String crlSReference = "ldap://ldap.pki.va.gov/cn%3dSSPB1,cn%3dCDP,cn%3dPKI,cn%3dServices,dc%3dva,dc%3dgov?certificateRevocationList";
		ASC_LdapTransporter obj_ldap = new ASC_LdapTransporter(crlSReference);
		obj_ldap.setTimeout(60);
		obj_ldap.download();
	}
}
