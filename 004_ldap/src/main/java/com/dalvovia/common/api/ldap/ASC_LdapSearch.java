/*
 * Connects to an LDAP directory, over a plain socket or a JSSE SSL socket, binds with a DN and
 * password, runs one search and keeps the returned entries. It then extracts CA certificates,
 * revocation lists or other ASN.1 attribute values from those entries. The twelve-argument
 * constructor connects, binds and searches at once. The URL constructor only parses and stores
 * settings, so the caller must call connect and then doSearch. Every extraction method reads the
 * entries buffered by the last doSearch, so the search must run first. Separate helpers read a
 * server's SSL certificate chain and add certificates to a JKS trust store file named jssecacerts.
 */
package com.dalvovia.common.api.ldap;

import iaik.asn1.ASN1;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;
import iaik.x509.X509CRL;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPUrl;
import netscape.ldap.factory.JSSESocketFactory;

public class ASC_LdapSearch
{
	/**
	 * These fields hold the last settings used; authenticateUser, doSearch and getValues overwrite
	 * them, so their no-argument overloads reuse whatever the previous call supplied.
	 */
	private String m_strLDAPHost, m_strPath, m_strFilter, m_strAuthUsrDN, m_strAuthPW, m_strSubType, m_strAttrNameLike;
	private String[] m_strAttrs;
	private int m_iLDAPPort, m_iSrchScope;
	private boolean m_bAttrOnly, m_bSSL;
	private LDAPConnection m_ldpCon;
	private LDAPConstraints m_ldpConstrnts;
	private LDAPSearchConstraints m_ldpSrchConstrnts;
	private LDAPAttribute m_ldpAttr;
	private LDAPAttributeSet m_ldpAttrSet;
	private LDAPSearchResults m_ldpSrchRslts;
	/**
	 * Holds the entries from the most recent doSearch in the order the server returned them; every
	 * extraction method walks this vector.
	 */
	private Vector m_vLdpEntries = new Vector();


	public ASC_LdapSearch()
	{
		// Starts with a plain-socket connection; connectSSL replaces this object with one built on
		// a JSSE socket factory.
		m_ldpCon = new LDAPConnection();
	}

	public ASC_LdapSearch( String a_strLDAPHost, int a_iLDAPPort, String a_strPath, String a_strFilter, String[] a_strAttrs, String a_strAuthUsrDN, String a_strAuthPW, int a_iSrchScope, boolean a_bAttrOnly, String a_strSubType, String a_strAttrNameLike, boolean a_bSSL ) throws Exception
	{
		this();

		m_strLDAPHost = a_strLDAPHost;
		m_iLDAPPort = a_iLDAPPort;
		m_strPath = a_strPath;
		m_strFilter = a_strFilter;
		m_strAttrs = a_strAttrs;
		m_strAuthUsrDN = a_strAuthUsrDN;
		m_strAuthPW = a_strAuthPW;
		m_iSrchScope = a_iSrchScope;
		m_bAttrOnly = a_bAttrOnly;
		m_strSubType = a_strSubType;
		m_strAttrNameLike = a_strAttrNameLike;
		m_bSSL = a_bSSL;

		// connect and authenticateUser either return true or throw, so a failure reaches the
		// caller as a constructor exception rather than a skipped search.
		if (connect() && authenticateUser() )
			doSearch();
	}

	/**
	 * Connect timeout in seconds, handed to setConnectTimeout; it stays 60 unless the URL
	 * constructor sets it.
	 */
	private int m_iTimeout = 60;
	public ASC_LdapSearch( String a_strLDAPAddress, boolean a_bAttrOnly, int a_iTimeout ) throws Exception
	{
		this();
		m_iTimeout = a_iTimeout;//seconds
		if ( a_strLDAPAddress.indexOf( "ldaps://" ) == 0 )
		{
			m_bSSL = true;
			a_strLDAPAddress = "ldap://"+a_strLDAPAddress.substring(8);
		}
		LDAPUrl ldap_url = new LDAPUrl( a_strLDAPAddress );
		// A URL must name a host, a port and a base DN, or construction fails before any field is
		// set.
		if ( ldap_url.getHost()==null || ldap_url.getHost().trim().length() < 1 )
			throw new Exception( "Invalid Host" );
		if ( ldap_url.getPort() < 1 )
			throw new Exception( "Invalid Port" );
		if ( ldap_url.getDN()==null || ldap_url.getDN().trim().length() < 1 )
			throw new Exception( "Invalid Directory Path" );

		m_strLDAPHost = ldap_url.getHost();
		if ( m_bSSL && a_strLDAPAddress.indexOf(":",7) == -1 )
			m_iLDAPPort = 636;
		else
			m_iLDAPPort = ldap_url.getPort();
		m_strPath = ldap_url.getDN();
		// The filter, the requested attributes and the scope come from the URL, and the
		// no-argument doSearch later uses them.
		m_strFilter = ldap_url.getFilter();
		m_strAttrs = ldap_url.getAttributeArray();
		m_iSrchScope = ldap_url.getScope();
		m_bAttrOnly = a_bAttrOnly;
	}

	/**
	 * The URL constructor does not call this method, so callers of that constructor must call it
	 * before doSearch.
	 */
	public boolean connect() throws Exception
	{
		if ( m_bSSL )
			return connectSSL( m_strLDAPHost, m_iLDAPPort );
		else
			return connectNonSSL( m_strLDAPHost, m_iLDAPPort );
	}

	private boolean connectNonSSL( String a_strHost, int a_iPort ) throws Exception
	{
		m_strLDAPHost = a_strHost;
		m_iLDAPPort = a_iPort;

		m_ldpCon.setConnectTimeout(m_iTimeout);
		// Binds with protocol version 3 using the stored DN and password; after the URL
		// constructor these fields have not been set.
		m_ldpCon.connect( 3, a_strHost, a_iPort, m_strAuthUsrDN, m_strAuthPW );

		// The constraints are captured after connecting, so authenticate and search use this
		// connection's defaults.
		m_ldpConstrnts = m_ldpCon.getConstraints();

		m_ldpSrchConstrnts = m_ldpCon.getSearchConstraints();

		return true;
	}


	private boolean connectSSL( String a_strHost, int a_iPort ) throws Exception
	{
		m_strLDAPHost = a_strHost;
		m_iLDAPPort = a_iPort;

		JSSESocketFactory skt_fctry = new JSSESocketFactory(null);

		// The new connection object replaces the one made by the no-argument constructor.
		m_ldpCon = new LDAPConnection(skt_fctry);
		m_ldpCon.setConnectTimeout(m_iTimeout);

		// LDAP protocol version 3
		m_ldpCon.connect(3, a_strHost, a_iPort, m_strAuthUsrDN, m_strAuthPW);

		m_ldpConstrnts = m_ldpCon.getConstraints();

		m_ldpSrchConstrnts = m_ldpCon.getSearchConstraints();

		return true;
	}


	/**
	 * Opens a separate IAIK SSL socket only to finish a handshake and read the server's
	 * certificate chain; no LDAP traffic is sent on it.
	 */
	public X509Certificate[] getSSLCerts( String a_strHost, int a_iPort, int a_iTimeout ) throws Exception
	{
		SSLClientContext sslClientContext = new SSLClientContext();
		SSLSocket sslSkt = new SSLSocket( a_strHost, a_iPort, sslClientContext );
		sslSkt.setSoTimeout( a_iTimeout );
		sslSkt.startHandshake();

		X509Certificate[] sslCerts = sslSkt.getPeerCertificateChain();
		if ( sslCerts == null )
			return null;

		sslSkt.close();
		return sslCerts;
	}


	public boolean setSSLCerts4JSSECACerts( String a_strJDKSecurityPath, X509Certificate[] a_certs ) throws Exception
	{
		// Drops one trailing slash, so "…/security/" and "…/security" both lead to
		// "…/security/jssecacerts".
		if ( a_strJDKSecurityPath.substring(a_strJDKSecurityPath.length()-1).indexOf("/") != -1 )
			a_strJDKSecurityPath = a_strJDKSecurityPath.substring( 0, a_strJDKSecurityPath.length()-1 );

		KeyStore ks = KeyStore.getInstance("JKS");
		// The jssecacerts file must already exist; opening the FileInputStream throws when it does
		// not.
		ks.load(new FileInputStream(a_strJDKSecurityPath+"/jssecacerts"), "password".toCharArray());

		for ( int i=0; i<a_certs.length; i++ )
		{
			// A certificate already stored under any alias is skipped, so running twice with the
			// same chain adds nothing new.
			if ( ks.getCertificateAlias(a_certs[i]) != null )
					continue;

			// The alias is the first of CN, OU, O or C found in the subject. If none is found,
			// string concatenation turns the null into the text "null".
			String str_alias = createSubjectAlias( a_certs[i].getSubjectDN().getName() );
			// Appends five characters from a random number's text: for "0.123456789",
			// substring(3,8) gives "23456". This keeps aliases for the same subject apart.
			str_alias += (String.valueOf(Math.random())).substring(3,8);
			ks.setCertificateEntry(str_alias, a_certs[i]);
		}
		// Writes the whole store back to the same file it was loaded from.
		ks.store(new FileOutputStream(a_strJDKSecurityPath+"/jssecacerts"), "password".toCharArray());

		return true;
	}


	/**
	 * Tries CN, then OU, O and C, and returns the value of the first one present, or null when
	 * none of them appears.
	 */
	public String createSubjectAlias( String a_strDN ) throws Exception
	{
		String str_valuePartOfInterest = null;
		String[] str_attributes = new String[]{"CN", "OU", "O", "C"};
		for ( int i=0; str_valuePartOfInterest==null && i<str_attributes.length; i++ )
			str_valuePartOfInterest = getSubjectAttributeValue( a_strDN, str_attributes[i] );

		return str_valuePartOfInterest;
	}

	public String getSubjectAttributeValue( String a_strDN, String a_strAttribute ) throws Exception
	{
		// The search is a plain, case-sensitive substring search, so the first "NAME=" anywhere in
		// the DN is taken.
		int i_attrStartIndex =  a_strDN.indexOf(a_strAttribute+"=");
		if ( i_attrStartIndex == -1 )
			return null;
		// Example: for "CN=Test CA, O=Org, C=US" and "CN", the end index is 3 and the rest is
		// "Test CA, O=Org, C=US". It is cut at the next '=' to "Test CA, O", then at the last
		// comma to "Test CA". When no '=' follows, as for "C", the rest ("US") is returned whole.
		int i_attrEndIndex = i_attrStartIndex + a_strAttribute.length() + 1;

		String str_remSubject = a_strDN.substring(i_attrEndIndex,a_strDN.length());// getting rest of the subject dn
		int tempIndex = str_remSubject.indexOf('=');	// getting the index of next '='
		if(tempIndex != -1)
		{
			str_remSubject = str_remSubject.substring(0,tempIndex);	// substring subject till '='
			str_remSubject = str_remSubject.substring(0,str_remSubject.lastIndexOf(','));	// search last ',', substring subject till ','
		}

		return str_remSubject;
	}


	private boolean authenticateUser() throws Exception
	{
		return authenticateUser( m_strAuthUsrDN, m_strAuthPW );
	}

	/**
	 * Re-binds the open connection and stores the credentials, so a later connect() call binds
	 * with them.
	 */
	public boolean authenticateUser( String a_strAuthUsrDN, String a_strAuthPW ) throws Exception
	{
		m_strAuthUsrDN = a_strAuthUsrDN;
		m_strAuthPW = a_strAuthPW;

		// Uses the constraints captured by connect, so a connection must have been made first.
		m_ldpCon.authenticate( a_strAuthUsrDN, a_strAuthPW, m_ldpConstrnts );

		return true;
	}


	public boolean doSearch() throws Exception
	{
		return doSearch( m_strPath, m_iSrchScope, m_strFilter, m_strAttrs, m_bAttrOnly );
	}

	public boolean doSearch( String a_strPath, int a_iScope, String a_strFilter, String[] a_strAttrs, boolean a_bAttrOnly ) throws Exception
	{	//find required entries
		m_strPath = a_strPath;
		m_strFilter = a_strFilter;
		m_strAttrs = a_strAttrs;
		m_iSrchScope = a_iScope;
		m_bAttrOnly = a_bAttrOnly;


		// The old entries are dropped before searching, so a search that throws leaves an empty
		// vector instead of stale entries.
		m_vLdpEntries.removeAllElements();
		m_vLdpEntries = null;
		m_vLdpEntries = new Vector();

		// Every returned entry is appended in order. The extraction methods read this buffer, not
		// the live result set.
		m_ldpSrchRslts = m_ldpCon.search( a_strPath, a_iScope, a_strFilter, a_strAttrs, a_bAttrOnly, m_ldpSrchConstrnts );
		//addLDAPEnries
		while( m_ldpSrchRslts.hasMoreElements() )
			m_vLdpEntries.insertElementAt( m_ldpSrchRslts.next(), m_vLdpEntries.size() );

		// false means no entry matched; every extraction method will then find nothing.
		if ( m_vLdpEntries.size() == 0 )
			return false;

		return true;
	}

	private Vector getValues() throws Exception
	{
		return getValues( m_strSubType, m_strAttrNameLike );
	}

	/**
	 * getAttributeSet(subtype) keeps the attributes carrying that subtype, such as "binary". Names
	 * are lower-cased before the substring test, so a_strAttrNameLike must itself be lower case to
	 * match. Each value is parsed to ASN1, and an empty vector, not null, comes back when nothing
	 * matches.
	 */
	public Vector getValues( String a_strSubType, String a_strAttrNameLike ) throws Exception
	{	//iterate to find values
		m_strSubType = a_strSubType;
		m_strAttrNameLike = a_strAttrNameLike;

		ASN1 asn1;
		Vector v_values = new Vector();

		for ( int i=0; i<m_vLdpEntries.size(); i++ )
		{
			m_ldpAttrSet = ((LDAPEntry)m_vLdpEntries.elementAt(i)).getAttributeSet( a_strSubType );
			if ( m_ldpAttrSet != null )
			{
				Enumeration obj_enum = m_ldpAttrSet.getAttributes();

				while( obj_enum.hasMoreElements() )
				{
					m_ldpAttr = (LDAPAttribute)obj_enum.nextElement();
					if ( m_ldpAttr.getName().toLowerCase().indexOf(a_strAttrNameLike) != -1 )
					{
						byte[][] baArray = m_ldpAttr.getByteValueArray();

						for ( int k=0; k<baArray.length; k++ )
						{
							// A parse exception from any value is not caught, so it ends the whole
							// method.
							asn1 = new ASN1( baArray[k] );
							v_values.insertElementAt( asn1, v_values.size() );
						}
					}
				}
			}
		}

		return v_values;
	}


	/**
	 * Gathers every value of any attribute whose lower-cased name contains "cacertificate", so
	 * "cACertificate;binary" matches but "crossCertificatePair" does not. The values are kept in
	 * entry order, and null is returned when none are found.
	 */
	public iaik.x509.X509Certificate[] getCertificates() throws Exception
	{	//iterate to find required certs
		Vector v_certs = new Vector();
		int iCertsFound = 0;
		ASN1 asn1;
		for ( int i=0; i<m_vLdpEntries.size(); i++ )
		{
			m_ldpAttrSet = ((LDAPEntry)m_vLdpEntries.elementAt(i)).getAttributeSet();
			if ( m_ldpAttrSet != null )
			{
				Enumeration obj_enum = m_ldpAttrSet.getAttributes();

				while( obj_enum.hasMoreElements() )
				{
					m_ldpAttr = (LDAPAttribute)obj_enum.nextElement();
					if ( m_ldpAttr.getName().toLowerCase().indexOf("cacertificate") != -1 )
					{
						byte[][] baArray = m_ldpAttr.getByteValueArray();
						for ( int k=0; k<baArray.length; k++ )
						{
							iCertsFound++;
							asn1 = new ASN1( baArray[k] );
							// The bytes are parsed as ASN1 and re-encoded with toByteArray before
							// the certificate is built from them.
							v_certs.insertElementAt( new iaik.x509.X509Certificate( asn1.toByteArray() ), v_certs.size() );
						}
					}
				}
			}
		}

		if ( v_certs.size() > 0 )
		{
			iaik.x509.X509Certificate[] certs = new iaik.x509.X509Certificate[ v_certs.size() ];
			v_certs.copyInto( certs );
			return certs;
		}

		return null;
	}

	/**
	 * Same walk as getCertificates, matching names that contain "authorityrevocationlist" and
	 * building X509CRL objects; returns null when none are found.
	 */
	public X509CRL[] getARLs() throws Exception
	{	//iterate to find required crls
		Vector v_crls = new Vector();
		int iCRLsFound = 0;
		ASN1 asn1;
		for ( int i=0; i<m_vLdpEntries.size(); i++ )
		{
			m_ldpAttrSet = ((LDAPEntry)m_vLdpEntries.elementAt(i)).getAttributeSet();
			if ( m_ldpAttrSet != null )
			{
				Enumeration obj_enum = m_ldpAttrSet.getAttributes();

				while( obj_enum.hasMoreElements() )
				{
					m_ldpAttr = (LDAPAttribute)obj_enum.nextElement();
					System.out.println(" #@@@@@# Arrribute name : "+m_ldpAttr.getName());
					if ( m_ldpAttr.getName().toLowerCase().indexOf("authorityrevocationlist") != -1 )
					{
						byte[][] baArray = m_ldpAttr.getByteValueArray();

						for ( int k=0; k<baArray.length; k++ )
						{
							iCRLsFound++;
							asn1 = new ASN1( baArray[k] );
							v_crls.insertElementAt( new X509CRL( asn1.toByteArray() ), v_crls.size() );
						}
					}
				}
			}
		}

		if ( v_crls.size() > 0 )
		{
			X509CRL[] crls = new X509CRL[ v_crls.size() ];
			v_crls.copyInto( crls );
			return crls;
		}

		return null;
	}

	/**
	 * Matches names containing "certificaterevocationlist" and parses each value to an X509CRL;
	 * returns null when none are found.
	 */
	public X509CRL[] getCRLs() throws Exception
	{	//iterate to find required crls
		Vector v_crls = new Vector();
		int iCRLsFound = 0;
		ASN1 asn1;
		for ( int i=0; i<m_vLdpEntries.size(); i++ )
		{
			m_ldpAttrSet = ((LDAPEntry)m_vLdpEntries.elementAt(i)).getAttributeSet();
			if ( m_ldpAttrSet != null )
			{
				Enumeration obj_enum = m_ldpAttrSet.getAttributes();

				while( obj_enum.hasMoreElements() )
				{
					m_ldpAttr = (LDAPAttribute)obj_enum.nextElement();
					if ( m_ldpAttr.getName().toLowerCase().indexOf("certificaterevocationlist") != -1 )
					{
						byte[][] baArray = m_ldpAttr.getByteValueArray();

						for ( int k=0; k<baArray.length; k++ )
						{
							iCRLsFound++;
							asn1 = new ASN1( baArray[k] );
							v_crls.insertElementAt( new X509CRL( asn1.toByteArray() ), v_crls.size() );
						}
					}
				}
			}
		}

		if ( v_crls.size() > 0 )
		{
			X509CRL[] crls = new X509CRL[ v_crls.size() ];
			v_crls.copyInto( crls );
			return crls;
		}

		return null;
	}


	/**
	 * Same attribute match as getCRLs, but returns each value's raw bytes unparsed, so a malformed
	 * value does not throw here; returns null when none are found.
	 */
	public Vector getCRLsByArrayOfByteArray()
	{	//iterate to find required crls
		Vector v_crls = new Vector();
		int iCRLsFound = 0;
		for ( int i=0; i<m_vLdpEntries.size(); i++ )
		{
			m_ldpAttrSet = ((LDAPEntry)m_vLdpEntries.elementAt(i)).getAttributeSet();
			if ( m_ldpAttrSet != null )
			{
				Enumeration obj_enum = m_ldpAttrSet.getAttributes();

				while( obj_enum.hasMoreElements() )
				{
					m_ldpAttr = (LDAPAttribute)obj_enum.nextElement();
					if ( m_ldpAttr.getName().toLowerCase().indexOf("certificaterevocationlist") != -1 )
					{
						byte[][] baArray = m_ldpAttr.getByteValueArray();

						for ( int k=0; k<baArray.length; k++ )
						{
							iCRLsFound++;
							v_crls.insertElementAt( baArray[k], v_crls.size() );
						}
					}
				}
			}
		}

		if ( v_crls.size() > 0 )
			return v_crls;

		return null;
	}


	/**
	 * Raw-byte form of getARLs, matching "authorityrevocationlist"; returns null when none are
	 * found.
	 */
	public Vector getARLsByArrayOfByteArray()
	{	//iterate to find required crls
		Vector v_crls = new Vector();
		int iCRLsFound = 0;
		for ( int i=0; i<m_vLdpEntries.size(); i++ )
		{
			m_ldpAttrSet = ((LDAPEntry)m_vLdpEntries.elementAt(i)).getAttributeSet();
			if ( m_ldpAttrSet != null )
			{
				Enumeration obj_enum = m_ldpAttrSet.getAttributes();

				while( obj_enum.hasMoreElements() )
				{
					m_ldpAttr = (LDAPAttribute)obj_enum.nextElement();
					if ( m_ldpAttr.getName().toLowerCase().indexOf("authorityrevocationlist") != -1 )
					{
						byte[][] baArray = m_ldpAttr.getByteValueArray();

						for ( int k=0; k<baArray.length; k++ )
						{
							iCRLsFound++;
							v_crls.insertElementAt( baArray[k], v_crls.size() );
						}
					}
				}
			}
		}

		if ( v_crls.size() > 0 )
			return v_crls;

		return null;
	}


	/**
	 * Disconnects only a live connection and returns true either way, so calling it twice is
	 * harmless.
	 */
	public boolean disconnect() throws Exception
	{
		if ( m_ldpCon.isConnected() )
        	m_ldpCon.disconnect();
        return true;
	}


	/**
	 * Host, port and DN reflect the last values stored; connectNonSSL and connectSSL overwrite the
	 * host and port.
	 */
	public String getHost()
	{
		return m_strLDAPHost;
	}

	public int getPort()
	{
		return m_iLDAPPort;
	}

	public String getDN()
	{
		return m_strPath;
	}

	/**
	 * Shows the URL-constructor path: parse the URL, connect, search, then write each certificate
	 * found to a file named by its index.
	 */
	public static void main( String[] args )
	{
		try 
		{
			String url = "ldap://betty.nist.gov/cn=Basic%20LDAP%20URI%20Peer%202%20SubCA,o=Test%20Certificates,c=US?cACertificate;binary,crossCertificatePair;binary";
			// The last argument is the connect timeout in seconds.
			ASC_LdapSearch obj = new ASC_LdapSearch( url, false, 60 );

			// The URL constructor only parses, so connect and doSearch are called here explicitly,
			// and no separate authenticate step is made.
			if ( obj.connect() && obj.doSearch() )
			{
				System.out.println( "find the certificate(s)..." );
				// The URL requests cACertificate and crossCertificatePair values, but only
				// attributes whose names contain "cacertificate" become certificates.
				iaik.x509.X509Certificate[] obj_reqCert = obj.getCertificates();
				for ( int i=0; i<obj_reqCert.length; i++ )
					obj_reqCert[i].writeTo( new FileOutputStream("d:/data/cert_"+i+"_.crt") );
			}
			else
			{
				System.out.println( "unable to find the certificate(s)..." );
			}
		} 
		catch( Exception e ) 
		{
			e.printStackTrace();
		}
	}
}
