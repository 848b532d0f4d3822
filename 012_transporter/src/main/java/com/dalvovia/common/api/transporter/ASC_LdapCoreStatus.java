/*
 * Runs one LDAP revocation-list fetch on its own thread so a caller can poll for the result and
 * give up on its own clock. run connects through ASC_LdapSearch, searches, picks certificate or
 * authority revocation lists, stores the first list's bytes and the whole vector, and disconnects
 * in finally. The caller polls the volatile finished flag and then reads getException and getData.
 */
package com.dalvovia.common.api.transporter;

import com.dalvovia.common.api.ldap.ASC_LdapSearch;

import java.util.Vector;

class ASC_LdapCoreStatus extends Thread 
{
	private ASC_LdapSearch obj_ldap = null; 
	private String m_strMessage;
	private byte[] m_byteData;
	private String m_strAddress;
	private int m_iTimeout;
	private Vector m_allCrls;
	/**
	 * Set on a connect failure, a search failure, an exception, or when at least one list was
	 * fetched; a successful search that yields no lists leaves it false.
	 */
	private volatile boolean m_bDownloadFinished = false;
	private Exception m_objException = null; 
	
	public Exception getException()
	{
		return this.m_objException;
	}
	public ASC_LdapCoreStatus(String a_strCRLAddress)
	{
		m_strAddress = a_strCRLAddress;
		
		
	}
	
	public ASC_LdapCoreStatus(String a_strCRLAddress , int a_iTimeout)
	{
		m_strAddress = a_strCRLAddress;
		m_iTimeout = a_iTimeout;
	}
	
	
	public byte[] getData()
	{
		return m_byteData;
	}
	public Vector getAllCrls()
	{
		return this.m_allCrls;
	}
	public void run()
	{
		
		try
		{
			obj_ldap = new ASC_LdapSearch(m_strAddress, false, m_iTimeout);
			
			if (obj_ldap.connect())
			{
				if(obj_ldap.doSearch())
				{
					Vector v_fetchedItems = null;
					// pick CRL or ARL based on the search attribute given in the connection url
					if(m_strAddress.contains("certificateRevocationList"))
						v_fetchedItems = obj_ldap.getCRLsByArrayOfByteArray();
					else if(m_strAddress.contains("authorityRevocationList"))
						v_fetchedItems = obj_ldap.getARLsByArrayOfByteArray();
					// otherwise fall back to whichever revocation list is present
					if (v_fetchedItems == null || v_fetchedItems.size() == 0)
					{
						v_fetchedItems = obj_ldap.getCRLsByArrayOfByteArray();
						if (v_fetchedItems == null || v_fetchedItems.size() == 0)
						{
							v_fetchedItems = obj_ldap.getARLsByArrayOfByteArray(); 
						}
					}
					
					if (v_fetchedItems != null && v_fetchedItems.size() > 0)
					{
						// Only the first fetched entry becomes getData's result; every entry stays
						// reachable through getAllCrls.
						m_byteData = (byte[]) v_fetchedItems.elementAt(0);
						
						m_allCrls = v_fetchedItems;
						this.m_bDownloadFinished=true;
					}
				}
				else 
				{
					this.m_bDownloadFinished=true;
				}
			}
			else 
			{
				this.m_bDownloadFinished=true; 
			}
		}
		catch (Exception ex)
		{
			m_strMessage = "Failed to download CRL File";
			this.m_objException = ex;
			
			this.m_bDownloadFinished=true;
			return;
		}
		finally
		{
			// Also runs after the catch's return, so the connection is closed on every path and
			// obj_ldap is null once run ends; a later cleanUp then returns true without calling
			// disconnect.
			if (obj_ldap != null)
			{
				try
				{
					obj_ldap.disconnect(); 
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				obj_ldap = null;
			}
		}
	}
	
	public boolean cleanUp() throws Exception
	{
		boolean b_disconnected = true;
		
		if (obj_ldap != null)
		{
			try
			{
				b_disconnected = obj_ldap.disconnect();
			}
			catch (Exception ex)
			{
				b_disconnected = false; 
				throw ex;
			}
			
			obj_ldap = null;
			m_byteData = null;
		}
		
		return b_disconnected;
		
	}
	/**
	 * True once run has stopped trying, not only on success; check getException and getData to
	 * tell the outcomes apart.
	 */
	public boolean isCRLDownloadedSuccessfully()
	{
		return this.m_bDownloadFinished;
	}
}
