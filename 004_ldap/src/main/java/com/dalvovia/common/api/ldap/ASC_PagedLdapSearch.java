/*
 * Opens one JNDI LDAP context, with simple bind when a user DN is given, then repeats a subtree
 * search one page at a time. Every value of the CRL attribute in every hit is appended to a single
 * Vector in the order returned. The cookie from each page's response control is sent with the next
 * request, and a missing or empty cookie ends the loop. The context is closed even when the search
 * throws.
 */
package com.dalvovia.common.api.ldap;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Collects the CRLs (certificateRevocationList;binary values, as byte[]) under a base DN, reading
 * the results page by page with the paged-results control. Only the scheme, host and port of the
 * LDAP URL are used.
 */
public class ASC_PagedLdapSearch
{
	private static final int PAGE_SIZE = 100;
	private static final String CRL_ATTRIBUTE = "certificateRevocationList;binary";

	private String m_strLDAPUrl, m_strBaseDN, m_strFilter, m_strAuthUsrDN, m_strAuthPW;

	public ASC_PagedLdapSearch( String a_strLDAPUrl, String a_strBaseDN, String a_strFilter, String a_strAuthUsrDN, String a_strAuthPW )
	{
		m_strLDAPUrl = a_strLDAPUrl;
		m_strBaseDN = a_strBaseDN;
		m_strFilter = a_strFilter;
		m_strAuthUsrDN = a_strAuthUsrDN;
		m_strAuthPW = a_strAuthPW;
	}

	public Vector doSearch() throws Exception
	{
		int i_pathIndex = m_strLDAPUrl.indexOf( '/', m_strLDAPUrl.indexOf( "://" ) + 3 );

		Hashtable env = new Hashtable();
		env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
		env.put( Context.PROVIDER_URL, i_pathIndex == -1 ? m_strLDAPUrl : m_strLDAPUrl.substring( 0, i_pathIndex ) );
		// Without a user DN no credentials are set and JNDI's default of no authentication
		// applies.
		if ( m_strAuthUsrDN != null && m_strAuthUsrDN.length() > 0 )
		{
			env.put( Context.SECURITY_AUTHENTICATION, "simple" );
			env.put( Context.SECURITY_PRINCIPAL, m_strAuthUsrDN );
			env.put( Context.SECURITY_CREDENTIALS, m_strAuthPW );
		}

		SearchControls srch_ctls = new SearchControls();
		srch_ctls.setSearchScope( SearchControls.SUBTREE_SCOPE );
		srch_ctls.setReturningAttributes( new String[]{ CRL_ATTRIBUTE } );

		Vector v_crls = new Vector();
		LdapContext ldap_ctx = new InitialLdapContext( env, null );
		try
		{
			byte[] cookie = null;
			do
			{
				// The control is set anew before every search: the first has a null cookie, later
				// ones the cookie of the previous page. CRITICAL makes a server that cannot page
				// fail the search instead of ignoring the control.
				ldap_ctx.setRequestControls( new Control[]{ new PagedResultsControl( PAGE_SIZE, cookie, Control.CRITICAL ) } );
				NamingEnumeration srch_rslts = ldap_ctx.search( m_strBaseDN, m_strFilter, srch_ctls );
				while ( srch_rslts.hasMore() )
				{
					Attribute attr = ((SearchResult)srch_rslts.next()).getAttributes().get( CRL_ATTRIBUTE );
					// A hit without the attribute gives null and is skipped.
					for ( int i=0; attr!=null && i<attr.size(); i++ )
						v_crls.insertElementAt( attr.get(i), v_crls.size() );
				}

				// Reset so that a response without the paged control ends the loop instead of
				// resending the old cookie.
				cookie = null;
				Control[] rsp_ctls = ldap_ctx.getResponseControls();
				for ( int i=0; rsp_ctls!=null && i<rsp_ctls.length; i++ )
				{
					if ( rsp_ctls[i] instanceof PagedResultsResponseControl )
						cookie = ((PagedResultsResponseControl)rsp_ctls[i]).getCookie();
				}
			}
			while ( cookie != null && cookie.length > 0 );
		}
		finally
		{
			ldap_ctx.close();
		}

		return v_crls;
	}
}
