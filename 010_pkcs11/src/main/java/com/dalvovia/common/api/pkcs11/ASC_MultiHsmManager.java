package com.dalvovia.common.api.pkcs11;

import com.dalvovia.common.api.log.ASC_LogManager;

import iaik.x509.X509Certificate;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Hashtable;

import javax.crypto.SecretKey;

/**
 * {@code ASC_MultiHsmManager} is used to maintain multiple PKCS#11 based HSM
 * or Tokens. It does following jobs,</br>
 * Stores single {@code ASC_HsmManager} object for each Profile Name for
 * future references.</br>
 * 
 */
public class ASC_MultiHsmManager
{
	/**
	 * Hashtable for storing multiple HSM Manager objects with respect to HSM
	 * Profile identifier
	 */
	private Hashtable m_htHsmManagers = new Hashtable();

	/**
	 * All the HSM Profile Managers
	 */
	private ASC_HsmManager[] m_objArrHsmManager = null;

	/**
	 * All the HSM Profile objects
	 */
	private ASC_HsmProfileInfoVO[] m_objArrHsmProfilesVO = null;

	/**
	 * ASC_LogManager object for logging purpose
	 */
	private ASC_LogManager m_objLogManager = null;

	/**
	 * User defined Reconnect callback
	 */
	private ASC_ReconnectNotification m_objReconnectNotification = null;

	/**
	 * Keeps the profile array and reconnect callback only; no manager is built or connected until
	 * initialize is called.
	 */
	public ASC_MultiHsmManager(ASC_HsmProfileInfoVO[] a_objHsmProfiles,
			ASC_ReconnectNotification a_objReconnectNotification)
			throws Exception
	{
		if (null == a_objHsmProfiles || a_objHsmProfiles.length <= 0)
			throw new Exception(
					"No HSM Profile found to initialize multi PKCS#11 manager");
		m_objArrHsmProfilesVO = a_objHsmProfiles;
		m_objReconnectNotification = a_objReconnectNotification;
	}

	/**
	 * Initialize all HSM Manager
	 * 
	 * @param a_objLogManager
	 *            Log Manager object
	 * @throws Exception
	 */
	public void initialize(ASC_LogManager a_objLogManager) throws Exception
	{
		// The log manager must be set first, since every later step and every per-alias lookup
		// logs through it.
		this.m_objLogManager = a_objLogManager;

		m_objLogManager.logDebug("Initializing multi PKCS#11 manager ...");

		// The ECC delegate provider receives the same log manager before any profile connects, so
		// its messages share one log.
		ASC_IaikPkcs11EccDelegateProvider.setLogManager(m_objLogManager);

		// One manager per profile, in the same order as the profile array, so index i of both
		// arrays refers to the same profile.
		m_objArrHsmManager = new ASC_HsmManager[m_objArrHsmProfilesVO.length];
		for (int i = 0; i < m_objArrHsmManager.length; i++)
		{
			// Each profile name is logged before its manager is built, so a failure can be traced
			// to the profile it came from.
			m_objLogManager.logDebug(new StringBuffer().append("Profile Name: ")
					.append(m_objArrHsmProfilesVO[i].getProfileName())
					.toString());

			// Every manager shares the single reconnect callback given to the constructor.
			m_objArrHsmManager[i] = new ASC_HsmManager(m_objArrHsmProfilesVO[i],
					m_objReconnectNotification);
			m_objArrHsmManager[i].setLogManager(m_objLogManager);

			// A failed connect is logged and swallowed so that one unreachable token does not stop
			// the other profiles from starting. Lookups skip a manager while isConnected is false.
			try
			{
				m_objArrHsmManager[i].connect();
			} catch (Exception ex)
			{
				m_objLogManager.logException(
						new StringBuffer().append("Error in initializing '")
								.append(m_objArrHsmManager[i].getHsmProfileVO()
										.getProfileName())
								.append("'").toString(),
						ex);
			}

			// Monitoring starts even when connect failed, so the manager is still registered and
			// can come up later through reconnection.
			m_objArrHsmManager[i].startMonitoring();

			// Managers are keyed by profile name. If two profiles share a name, the later one
			// replaces the earlier in the table, but both stay in the array.
			m_htHsmManagers.put(m_objArrHsmProfilesVO[i].getProfileName(),
					m_objArrHsmManager[i]);
		}
	}

	/**
	 * Destroy all HSM manager
	 * 
	 * @throws Exception
	 */
	public void destroy() throws Exception
	{
		// Returns early when initialize never ran, so destroy can be called without a prior
		// successful start.
		if (null == m_objArrHsmManager || m_objArrHsmManager.length <= 0)
		{
			return;
		}

		m_objLogManager.logDebug("Destroying multi PKCS#11 manager ...");

		// Monitoring is stopped before disconnect, so the monitor does not reconnect a token that
		// is being shut down.
		for (int i = 0; i < m_objArrHsmManager.length; i++)
		{
			// destroy the HSM manager instance
			try
			{
				m_objArrHsmManager[i].stopMonitoring();

				m_objArrHsmManager[i].disconnect();
			} catch (Exception ex)
			{
				// The first failing manager is logged and rethrown. Managers after it are left
				// running, and the table and arrays are not cleared.
				m_objLogManager.logException(
						new StringBuffer().append("Error in destroying '")
								.append(m_objArrHsmManager[i].getHsmProfileVO()
										.getProfileName())
								.append("'").toString(),
						ex);

				throw new Exception(
						new StringBuffer().append("Error in destroying '")
								.append(m_objArrHsmManager[i].getHsmProfileVO()
										.getProfileName())
								.append("'").toString());
			}
		}

		// clean Hsm Managers Hashtable
		m_htHsmManagers.clear();
		// After a full destroy the table and arrays are null, so this instance cannot be used
		// again without a new construction.
		m_htHsmManagers = null;
		// Destroy Hsm manager array
		m_objArrHsmManager = null;
		// destroy Hsm Profile array
		m_objArrHsmProfilesVO = null;
	}

	/**
	 * Get Provider (HSM Profile Manager) by Profile Name
	 * 
	 * @param a_strProfileName
	 *            Profile Name
	 * @return HSM Profile Manager object
	 */
	public ASC_HsmManager getHsmManager(String a_strProfileName)
	{
		// Returns null for an unknown profile name. The callers below turn that null into an
		// exception.
		return (ASC_HsmManager) m_htHsmManagers.get(a_strProfileName);
	}

	/**
	 * @return All Hsm Provider object array
	 */
	public ASC_HsmManager[] getAllHsmManagers()
	{
		// Returns the live internal array, not a copy; changes made by a caller are seen here.
		return m_objArrHsmManager;
	}

	/**
	 * Delete Key Pair from specified HSM Profile Name by Key Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile Name
	 * @param a_strKeyAlias
	 *            Key Alias
	 * @param a_strKeyAlgo
	 *            Key Algorithm
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public void deleteKeyPair(String a_strProfileName, String a_strKeyAlias,
			String a_strKeyAlgo) throws Exception
	{
		// The named profile is used whether or not it is connected. Only the alias-only overloads
		// check isConnected.
		if (null != getHsmManager(a_strProfileName))
		{
			getHsmManager(a_strProfileName).deleteKeyPair(a_strKeyAlias,
					a_strKeyAlgo);
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");
	}

	/**
	 * Delete Key Pair from specified HSM by Key Alias
	 * 
	 * @param a_strKeyAlias
	 *            Key Alias
	 * @param a_strKeyAlgo
	 *            Key Algorithm
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public void deleteKeyPair(String a_strKeyAlias, String a_strKeyAlgo)
			throws Exception
	{
		// Unlike the alias-only getters, this does not stop at the first match: the key pair is
		// deleted from every connected manager that holds the alias.
		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isKeyAliasPresent(a_strKeyAlias)))
				{
					// This goes back through the profile-name overload, so the manager is looked
					// up again by name. With duplicate profile names that lookup returns the later
					// profile's manager.
					deleteKeyPair(obj_ArrHsmMgr[i].getHsmProfileVO()
							.getProfileName(), a_strKeyAlias, a_strKeyAlgo);
				}
			}
		} else
			throw new Exception(
					"Either Alias is null or HSM Manager is not initialized");
	}

	/**
	 * Get Private Key from specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @return Private Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public PrivateKey getPrivateKey(String a_strProfileName, String a_strAlias)
			throws Exception
	{
		// Any null returned by the manager is passed through unchanged.
		PrivateKey retPrivKey = null;

		if (null != getHsmManager(a_strProfileName))
		{
			retPrivKey = getHsmManager(a_strProfileName)
					.getPrivateKey(a_strAlias);
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retPrivKey;
	}

	/**
	 * Get Private Key from specified HSM by Key Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @return Private Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public PrivateKey getPrivateKey(String a_strAlias) throws Exception
	{
		PrivateKey retPrivKey = null;

		// Managers are searched in profile order, and the first connected one holding the alias
		// wins.
		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isKeyAliasPresent(a_strAlias)))
				{
					return (retPrivKey = getPrivateKey(obj_ArrHsmMgr[i]
							.getHsmProfileVO().getProfileName(), a_strAlias));
				}
			}
		} else
			throw new Exception(
					"Either Alias is null or HSM Manager is not initialized");

		// Null means no connected manager holds the alias; an empty or missing manager array
		// throws instead.
		return retPrivKey;
	}

	/**
	 * Get the time from the connected HSM with the specified Profile Name
	 * 
	 * @param a_strProfileId
	 *            HSM Profile
	 * @return time of the HSM if found else null
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public Date getTime(String a_strProfileId) throws Exception
	{
		// Matches by profile name rather than through the table, and only among connected
		// managers.
		Date retDate = null;

		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].getHsmProfileVO().getProfileName().equals(a_strProfileId)))
				{
					return (retDate = obj_ArrHsmMgr[i].getTime());
				}
			}
		} else
			throw new Exception(
					"Either Alias is null or HSM Manager is not initialized");

		// Null when the profile is unknown or not connected.
		return retDate;
	}
	
	/**
	 * Validate the provided profileId and its status
	 * 
	 * @param a_strProfileId
	 *            Profile Id
	 * @return status of token clock if found else false
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public boolean isClockOnToken(String a_strProfileId) throws Exception
	{
		// Same search rule as getTime: only a connected manager whose profile name equals the
		// argument is asked.
		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].getHsmProfileVO().getProfileName().equals(a_strProfileId)))
				{
					return obj_ArrHsmMgr[i].isClockOnToken();
				}
			}
		} else
			throw new Exception(
					"Either Alias is null or HSM Manager is not initialized");

		// False covers both an unknown profile and a disconnected one, so it cannot be told apart
		// from a token without a clock.
		return false;
	}

	/**
	 * Get Public Key from specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @return Public Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public PublicKey getPublicKey(String a_strProfileName, String a_strAlias)
			throws Exception
	{
		PublicKey retPubKey = null;

		if (null != getHsmManager(a_strProfileName))
		{
			retPubKey = getHsmManager(a_strProfileName).getPublicKey(a_strAlias);
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retPubKey;
	}

	/**
	 * Get Public Key from specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @param a_strAlgo
	 *            Algo
	 * 
	 * @return Public Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public PublicKey getPublicKeyByAlgo(String a_strProfileName,
			String a_strAlias, String a_strAlgo) throws Exception
	{
		PublicKey retPubKey = null;

		if (null != getHsmManager(a_strProfileName))
		{
			retPubKey = getHsmManager(a_strProfileName).getPublicKey(
					a_strAlias, a_strAlgo);
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retPubKey;
	}

	/**
	 * Get Public Key from specified HSM by Key Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @return Public Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public PublicKey getPublicKey(String a_strAlias) throws Exception
	{
		PublicKey retPubKey = null;

		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				// Public key, HMAC key and certificate lookups test isAliasPresent, while the
				// private key lookup tests isKeyAliasPresent.
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isAliasPresent(a_strAlias)))
				{
					return (retPubKey = getPublicKey(obj_ArrHsmMgr[i]
							.getHsmProfileVO().getProfileName(), a_strAlias));
				}
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retPubKey;
	}

	/**
	 * Get Public Key from specified HSM by Key Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @param a_strAlgo
	 *            Algo
	 * @return Public Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public PublicKey getPublicKeyByAlgo(String a_strAlias, String a_strAlgo)
			throws Exception
	{
		PublicKey retPubKey = null;

		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isAliasPresent(a_strAlias)))
				{
					return (retPubKey = getPublicKeyByAlgo(obj_ArrHsmMgr[i]
							.getHsmProfileVO().getProfileName(), a_strAlias,
							a_strAlgo));
				}
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retPubKey;
	}

	/**
	 * Get HMAC Key from specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @return HMAC Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public SecretKey getHmacKey(String a_strProfileName, String a_strAlias)
			throws Exception
	{
		SecretKey retHmacKey = null;

		if (null != getHsmManager(a_strProfileName))
		{
			retHmacKey = getHsmManager(a_strProfileName).getHmacKey(a_strAlias);
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retHmacKey;
	}

	/**
	 * Get HMAC Key from specified HSM by Key Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @return HMAC Key object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public SecretKey getHmacKey(String a_strAlias) throws Exception
	{
		SecretKey retHmacKey = null;

		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isAliasPresent(a_strAlias)))
				{
					return (retHmacKey = getHmacKey(obj_ArrHsmMgr[i]
							.getHsmProfileVO().getProfileName(), a_strAlias));
				}
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retHmacKey;
	}

	/**
	 * Get X509 Certificate from specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @return X509 Certificate object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public X509Certificate getX509Certificate(String a_strProfileName,
			String a_strAlias) throws Exception
	{
		// The alias is unescaped before the key store lookup.
		X509Certificate retX509Cert = null;

		// get non escaped string

		a_strAlias = ASC_HsmManager.getNonEscapedString(a_strAlias);

		// Each condition in turn guards the next: no manager, no key store or no certificate all
		// raise the same exception.
		if ((null != getHsmManager(a_strProfileName))
				&& (null != getHsmManager(a_strProfileName).getKeyStore())
				&& (null != getHsmManager(a_strProfileName).getKeyStore()
						.getCertificate(a_strAlias)))
		{
			// The key store certificate is re-encoded into the IAIK X509Certificate type that
			// callers expect.
			retX509Cert = new X509Certificate(getHsmManager(a_strProfileName)
					.getKeyStore().getCertificate(a_strAlias).getEncoded());
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retX509Cert;
	}

	/**
	 * Get X509 Certificate from specified HSM by Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @return X509 Certificate object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public X509Certificate getX509Certificate(String a_strAlias)
			throws Exception
	{
		X509Certificate retX509Cert = null;

		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isAliasPresent(a_strAlias)))
				{
					// Passes the alias as received. The profile-name overload unescapes it once.
					return (retX509Cert = getX509Certificate(obj_ArrHsmMgr[i]
							.getHsmProfileVO().getProfileName(), a_strAlias));
				}
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retX509Cert;
	}

	/**
	 * Get X509 Certificate Chain from specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @return X509 Certificate Chain
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public X509Certificate[] getX509CertificateChain(String a_strProfileName,
			String a_strAlias) throws Exception
	{
		// Unlike the single certificate lookup, this logs the unescaped alias before searching.
		X509Certificate[] retX509Cert = null;

		// get non escaped string

		a_strAlias = ASC_HsmManager.getNonEscapedString(a_strAlias);

		m_objLogManager.logDebug(new StringBuffer().append(
				"Getting certificate chain for key alias '").append(a_strAlias)
				.append("'").toString());

		// If the key store holds no chain for the alias, an exception is thrown; an empty array is
		// never returned for that case.
		Certificate[] obj_certChain = null;

		if ((null != getHsmManager(a_strProfileName))
				&& (null != getHsmManager(a_strProfileName).getKeyStore())
				&& (null != getHsmManager(a_strProfileName).getKeyStore()
						.getCertificateChain(a_strAlias)))
		{
			obj_certChain = getHsmManager(a_strProfileName).getKeyStore()
					.getCertificateChain(a_strAlias);
			// The output keeps the key store's chain order and length; each entry is re-encoded as
			// an IAIK certificate.
			retX509Cert = new X509Certificate[obj_certChain.length];

			for (int i = 0; i < obj_certChain.length; i++)
			{
				retX509Cert[i] = new X509Certificate(obj_certChain[i]
						.getEncoded());
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retX509Cert;
	}

	/**
	 * Get X509 Certificate Chain from specified HSM by Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @return X509 Certificate object
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public X509Certificate[] getX509CertificateChain(String a_strAlias)
			throws Exception
	{
		X509Certificate[] retX509Cert = null;

		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				// Selection here uses isCertificateAliasPresent, which differs from the key and
				// certificate lookups above.
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isCertificateAliasPresent(a_strAlias)))
				{
					return (retX509Cert = getX509CertificateChain(
							obj_ArrHsmMgr[i].getHsmProfileVO().getProfileName(),
							a_strAlias));
				}
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized");

		return retX509Cert;
	}

	/**
	 * Set X509 Certificate Chain into specified HSM Profile Name by Alias
	 * 
	 * @param a_strProfileName
	 *            HSM Profile
	 * @param a_strAlias
	 *            Key Alias
	 * @param a_objCertChain
	 *            Certificate chain
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public void setX509CertificateChain(String a_strProfileName,
			String a_strAlias, X509Certificate[] a_objCertChain)
			throws Exception
	{
		// get non escaped string
		a_strAlias = ASC_HsmManager.getNonEscapedString(a_strAlias);

		// The existing private key must be present, because the chain is stored by rewriting the
		// key entry with the same key and a null password.
		if ((null != getHsmManager(a_strProfileName))
				&& (null != getHsmManager(a_strProfileName).getKeyStore())
				&& (null != getHsmManager(a_strProfileName).getKeyStore().getKey(
						a_strAlias, null)))
		{
			// get key
			PrivateKey obj_key = (PrivateKey) getHsmManager(a_strProfileName)
					.getKeyStore().getKey(a_strAlias, null);
			// set key entry
			getHsmManager(a_strProfileName).getKeyStore().setKeyEntry(
					a_strAlias, obj_key, null, a_objCertChain);
		} else
			throw new Exception(
					"Either Crypto Profile is null or HSM Manager is not initialized or no Private Key found for the alias");
	}

	/**
	 * Set X509 Certificate Chain into specified HSM by Key Alias
	 * 
	 * @param a_strAlias
	 *            Key Alias
	 * @param a_objCertChain
	 *            Certificate chain
	 * @throws Exception
	 *             Exception if error occurred
	 */
	public void setX509CertificateChain(String a_strAlias,
			X509Certificate[] a_objCertChain) throws Exception
	{
		// get non escaped string
		a_strAlias = ASC_HsmManager.getNonEscapedString(a_strAlias);

		// The alias is unescaped here and then passed to isKeyAliasPresent and the key store, so
		// the check and the lookup use the same form.
		ASC_HsmManager[] obj_ArrHsmMgr = getAllHsmManagers();
		if (null != obj_ArrHsmMgr && obj_ArrHsmMgr.length > 0)
		{
			for (int i = 0; i < obj_ArrHsmMgr.length; i++)
			{
				if ((obj_ArrHsmMgr[i].isConnected())
						&& (obj_ArrHsmMgr[i].isKeyAliasPresent(a_strAlias)))
				{
					// get key
					PrivateKey obj_key = (PrivateKey) obj_ArrHsmMgr[i]
							.getKeyStore().getKey(a_strAlias, null);

					// set key entry
					obj_ArrHsmMgr[i].getKeyStore().setKeyEntry(a_strAlias,
							obj_key, null, a_objCertChain);

					// Only the first connected manager that holds the key gets the new chain. If
					// none matches, the method returns without error.
					return;
				}
			}
		} else
			throw new Exception(
					"Either Crypto Profile Name is null or HSM Manager is not initialized or no Private Key found for alias");
	}
}
