package com.dalvovia.common.api.pkcs11;

import com.dalvovia.common.api.log.ASC_LogManager;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.AESSecretKey;
import iaik.pkcs.pkcs11.objects.DES3SecretKey;
import iaik.pkcs.pkcs11.objects.ECDSAPrivateKey;
import iaik.pkcs.pkcs11.objects.ECDSAPublicKey;
import iaik.pkcs.pkcs11.objects.GenericSecretKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.TokenManager;
import iaik.pkcs.pkcs11.provider.keypairgenerators.PKCS11KeyPairGenerationSpec;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PublicKey;
import iaik.pkcs.pkcs11.provider.spec.PKCS11Spec;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Manages the connection to a PKCS#11 HSM through the IAIK provider and offers
 * key generation, lookup, deletion and cryptographic operations on its keys.
 */
public class ASC_HsmManager
{

	/*----------------------------------------------------------------
	 *		CONSTANTS
	 * ----------------------------------------------------------------
	 */
	public static final String ENCODING="UTF-8";

	/*----------------------------------------------------------------
	 *		DATA MEMBERS
	 * ----------------------------------------------------------------
	 */

	private int m_iPoolSize=100;

	// IAIK provider
	private IAIKPkcs11 m_objPkcs11Provider=null;

	// token manager provides an API to the token. You need a 
	// token manager to, among other things, authenticate yourself, get crypto 
	// objects like public keys, find security objects like certificates, or get 
	// unique features of the token with respect to other Tokens.
	private TokenManager m_objTokenManager=null;


	private KeyStore m_objKeystore=null;
	private boolean m_bUserLoggedIn=false;
	private boolean m_bIsConnected=false;

	// session object to HSM
	private Session m_objSession=null;
	
	private String m_strPkcs11ProviderName=null;
	private ASC_HsmProfileInfoVO m_objHsmProfileVO=null;
	private ASC_HsmMonitorThread m_objHsmMonitorThread=null;
	private	ASC_LogManager m_objLogManager=null; 
	private ASC_ReconnectNotification m_objReconnectNotification=null;



	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			Public constructor
    |	DESCRIPTION:		Creat Hardware manager object and deals with key pair creations, 
    | 						signing and other such functions.
    |	PARAMETERS:         IN a_objHsmProfileVO is of ASC_HsmProfileInfoVO type
    |	                    IN a_objReconnectNotification notified when the provider is re-initialized
    |	RETURN VALUE:       NA
	-----------------------------------------------------------------------------------*/

	public ASC_HsmManager(ASC_HsmProfileInfoVO a_objHsmProfileVO, ASC_ReconnectNotification a_objReconnectNotification)
	{
		super();
		m_objHsmProfileVO = a_objHsmProfileVO;
		m_objReconnectNotification=a_objReconnectNotification;
	}


	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			public void  connect() throws Exception
    |	DESCRIPTION:		Initializes (or re-initializes) the PKCS#11 provider, registers it
    | 						and logs in the user
    |	PARAMETERS:         
    |	RETURN VALUE:       NA
	-----------------------------------------------------------------------------------*/

	public void connect() throws Exception
	{
		// The provider object is created once and then reused, because a reconnect only
		// re-initializes the same instance. m_objLogManager must be set through setLogManager
		// before calling this, otherwise the first log call throws a NullPointerException.
		if (m_objPkcs11Provider == null)
		{

			this.m_objLogManager.logDebug( "Initializing/Connecting PKCS#11 provider for profile '" 
					+ this.m_objHsmProfileVO.getProfileName() + "'" );

			Properties obj_HSMproperties=new Properties();
			obj_HSMproperties.put("KEY_STORE_SUPPORT_PROVIDER", "IAIK");
			obj_HSMproperties.put("CHECK_MECHANISM_SUPPORTED", "true");

			obj_HSMproperties.put("DELEGATE_PROVIDER", 
					"com.dalvovia.common.api.pkcs11.ASC_IaikPkcs11EccDelegateProvider");
			// The pool size is read only when the provider is first built. A setPoolSize call made
			// after the first connect() has no effect on the running provider.
			obj_HSMproperties.put("SESSION_POOL_MAX_SIZE",  ("" + this.m_iPoolSize));
			obj_HSMproperties.put("SLOT_ID", String.valueOf(m_objHsmProfileVO.getSlotNo()));
			obj_HSMproperties.put("PKCS11_NATIVE_MODULE", m_objHsmProfileVO.getModule());

			obj_HSMproperties.put("ALGORITHM_PROPERTIES", "pkcs11_algorithm.properties");
			obj_HSMproperties.put("MULTI_THREAD_INIT", "true");

			// The provider reads its slot, native module and pool settings only from these
			// properties, so the profile must supply the slot number and module path before
			// connect().
			this.m_objPkcs11Provider = new iaik.pkcs.pkcs11.provider.IAIKPkcs11( obj_HSMproperties);
			this.m_strPkcs11ProviderName=m_objPkcs11Provider.getName();


			this.m_objLogManager.logDebug( "Provider Name : " + m_strPkcs11ProviderName);

			this.m_objLogManager.logDebug( "Adding IAIK PKCS#11 provider for profile '"
					 + this.m_objHsmProfileVO.getProfileName() + "'" );

			// Inserting at position 1 makes this provider the first one consulted by every JCA
			// lookup without an explicit provider, such as Cipher.getInstance in encrypt and
			// decrypt.
			Security.insertProviderAt(m_objPkcs11Provider, 1);

		}
		else
		{
			this.m_objLogManager.logDebug( "Re-initializing PKCS#11 provider ...");

			this.m_objPkcs11Provider.initialize();

			// initialize() alone does not put the provider back in the registry. disconnect()
			// removed it by name, so it has to be inserted again at position 1.
			Security.insertProviderAt(m_objPkcs11Provider, 1);
			this.m_objLogManager.logDebug(" PKCS#11 provider Re-initialized");

			if(m_objReconnectNotification!=null)
			{
				this.m_objLogManager.logDebug( "Notifying caller to reconnect");
				// The caller is notified only on re-initialization, and this happens before
				// loginUser runs, so the keystore and session are not yet reloaded when the
				// callback fires.
				this.m_objReconnectNotification.notifyReconnect();
			}

		}

		this.m_objLogManager.logDebug( "Initialized/Connected PKCS#11 provider for profile '"
				 + this.m_objHsmProfileVO.getProfileName() + "'" );

		this.m_objLogManager.logDebug( "Loading PKCS#11 provider..." );

		this.loginUser();
		this.m_objLogManager.logDebug( "PKCS#11 provider loaded" );

		m_bIsConnected = true;
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:		public void disconnect()
	 |	DESCRIPTION:	Destroy the provider reference from IAIK provider and make Null objects
	 |	PARAMETERS:
	 |	RETURN VALUE:	VOID
	 -----------------------------------------------------------------------------------*/
	public void disconnect()
	{
		try
		{
			this.m_objLogManager.logDebug( "Disconnection from token manager for profile '"
					 + this.getHsmProfileVO().getProfileName() + "'" );


			if(this.m_objTokenManager != null)
			{
				this.m_objTokenManager.finalize();
				this.m_objLogManager.logDebug( "Disconnected from token manager for profile '"
						 + this.getHsmProfileVO().getProfileName() + "'" );
			}
			else
			{
				this.m_objLogManager.logDebug( "No need of disconnection for profile '"
						 + this.getHsmProfileVO().getProfileName() + "'" );
			}

		}
		catch(Throwable ex)
		{
			m_objLogManager.logException( "Error occurred while disconnecting from token manager",
					 ex );
		}
		finally
		{

			// Remove the provider and reset state regardless of the disconnection outcome
			Security.removeProvider(m_strPkcs11ProviderName);

			// m_bUserLoggedIn is not reset here, so after a disconnect isUserLoggedIn() still
			// reports the result of the last login.
			m_objKeystore = null;
			m_objSession = null;
			m_objTokenManager = null;
			m_bIsConnected = false;
		}
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:		public boolean validateConnection()
	 |	DESCRIPTION:	Open a session to verify the connection to the HSM
	 |	PARAMETERS:
	 |	RETURN VALUE:	boolean variable determines if connection is valid or not
	 -----------------------------------------------------------------------------------*/
	public boolean validateConnection() throws Exception
	{

		// The session is disposed in finally, so a successful check does not hold a pool slot
		// open.
		Session obj_session=null;
		try
		{
			// Obtain a read-only session to check that the token is reachable
			obj_session = this.m_objTokenManager.getSession( false );

			return true;

		}
		catch(Throwable thr)
		{
			throw new Exception(thr);
		}
		finally
		{
			if(obj_session!=null)
			{
				try
				{
					this.m_objTokenManager.disposeSession( obj_session);
				}
				catch(Throwable ex)
				{
					// An exception thrown here replaces the return value true from the try block,
					// so a failed dispose reports the whole check as failed.
					throw new Exception(ex);
				}                             
			}

		}

	}

	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			public boolean isConnected()
    |	DESCRIPTION:		gives the session connection status  
    |	PARAMETERS:         
    |	RETURN VALUE:       Returns "true" if there is  a session else "false"
	-----------------------------------------------------------------------------------*/
	public boolean isConnected()
	{
		return m_bIsConnected;
	}

	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			private void loginUser() throws Exception
    |	DESCRIPTION:		a private method to login to HSM using the pin of the HSM profile
    | 						(in m_objHsmProfileVO).
    |	PARAMETERS:         NA
    |	RETURN VALUE:       NA
	-----------------------------------------------------------------------------------*/

	private void loginUser() throws Exception
	{
		// The keystore is loaded before the token manager session is opened, so both are recreated
		// on every connect or reconnect.
		loadKeyStore();

		this.m_objLogManager.logDebug("Logging-in user..." );

		// token manager provides an API to the token
		this.m_objTokenManager = m_objPkcs11Provider.getTokenManager();

		try
		{

			// Get a read-write session and login to token
			m_objSession = this.m_objTokenManager.getSession( true );
			// m_bUserLoggedIn is set only after loginUser succeeds. A failed login leaves the flag
			// at its previous value.
			this.m_objTokenManager.loginUser(m_objSession, this.m_objHsmProfileVO.getPin().toCharArray());

			m_bUserLoggedIn=true;

			this.m_objLogManager.logDebug("User logged-in successfully!" );
		}
		catch(Exception ex)
		{
			throw new Exception("Failed to login to PKCS#11 module", ex);
		}
	}

	/*-----------------------------------------------------------------------------------
    |   FUNCTION:		    private void loadKeyStore() throws Exception
    |   DESCRIPTION:	    Loads the PKCS#11 key store of the provider
    |   PARAMETERS:       NA
    |   RETURN VALUE:     NA
	-----------------------------------------------------------------------------------*/
	private void loadKeyStore() throws Exception
	{

		this.m_objLogManager.logDebug("Loading keystore for profile '" 
				 + this.m_objHsmProfileVO.getProfileName() + "'" );

		// load IAIK_Keystore from IAIK
		m_objKeystore = KeyStore.getInstance("PKCS11KeyStore", m_objPkcs11Provider);
		m_objKeystore.load(new ByteArrayInputStream(m_strPkcs11ProviderName.getBytes(ENCODING)), 
				m_objHsmProfileVO.getPin().toCharArray());		

		this.m_objLogManager.logDebug("Keystore loaded..." );

	}

	/*-----------------------------------------------------------------------------------
	|	FUNCTION: 		    public Enumeration getKeyAliases() throws Exception
	|	DESCRIPTION:	    Looks for all the aliases for the key from key store 
	|	PARAMETERS:         
	|	RETURN VALUE:       Returns Enumeration of aliases
	-----------------------------------------------------------------------------------*/

	public Enumeration getKeyAliases() throws Exception
	{
		if(m_objKeystore == null)
		{
			throw new Exception("Keystore is not initialized for profile '" + getHsmProfileVO().getProfileName() + "'");
		}

		Vector<String> v_keyPairAliases = new Vector<String>();
		String str_Alias = null;
		boolean b_isKey = false;

		Enumeration<String> enum_AllAliases = null;

		try 
		{
			// iterate through the certificates to find which certificates have key entry
			enum_AllAliases = m_objKeystore.aliases();

			while (enum_AllAliases.hasMoreElements()) 
			{
				str_Alias = enum_AllAliases.nextElement();
				// An alias is kept only if isKeyEntry is true and the following key lookup does
				// not throw.
				b_isKey = m_objKeystore.isKeyEntry(str_Alias);

				this.m_objLogManager.logDebug( "Is key '" +
						str_Alias + "' a key entry? : " + b_isKey   );

				// Now we know from p11 provider that this alias belongs to a key entry
				// Lets check it if its a private or public key
				try
				{
					//----------------------- Now check if we have a private key

					if(m_bUserLoggedIn)
					{
						PrivateKey obj_private = (PrivateKey)m_objKeystore.getKey(
								str_Alias, null );

						this.m_objLogManager.logDebug( "Alias '" + str_Alias + "' belongs to a private key" );
					}
					else
					{

						// If we have a public key
						PublicKey obj_public = (PublicKey)m_objKeystore
						.getKey(str_Alias, null );
						this.m_objLogManager.logDebug( "Alias '" + str_Alias + "' belongs to a public key" );
					}
				}
				catch(Exception ex)
				{
					// This will happen when the private key was not found for the associated
					// alias, meaning that the required alias is not the private key's alias

					this.m_objLogManager.logException( "[Safe exception - it doesn't " +
							"represent a functional error] " +
							"Problem getting key for alias '" + str_Alias + "'",  ex);

					// A failed lookup is not a hard error. It only excludes this alias from the
					// result.
					b_isKey=false;
				}

				if(b_isKey)
				{
					v_keyPairAliases.add(str_Alias);
				}

			}
		} 
		catch (Exception ex) 
		{
			// str_Alias holds the last alias read, or null if aliases() itself failed.
			throw new Exception("Alias '" + str_Alias +
					"' is not a key entry for profile '" + getHsmProfileVO().getProfileName() + "'" , ex);
		}

		return v_keyPairAliases.elements();

	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public boolean isKeyAliasPresent(String a_strAlias) throws Exception 
	 |	DESCRIPTION:		Check if provided alias is a key entry in Key store or not
	 |	PARAMETERS:			A String Key alias
	 |	RETURN VALUE:		true if Key alias is present in Key store and false if doesn't.
	 -----------------------------------------------------------------------------------*/
	public boolean isKeyAliasPresent(String a_strAlias ) throws Exception 
	{
		// Aliases arrive escaped ("!!" for a quote, "::" for NUL) and are unescaped before every
		// keystore lookup.
		a_strAlias=getNonEscapedString(a_strAlias);
		this.m_objLogManager.logDebug( "Checking existence of key alias '" + a_strAlias + "'" );
		// There is no null check on the keystore, so calling this before connect() throws a
		// NullPointerException.
		return( this.m_objKeystore.isKeyEntry(a_strAlias) );

	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public boolean isCertificateAliasPresent(String a_strAlias) throws Exception  
	 |	DESCRIPTION:		Check if provided alias belongs to a certificate entry in key store or not
	 |	PARAMETERS:			A String Key alias
	 |	RETURN VALUE:		true if given alias is a certificate entry and false if not.
	 -----------------------------------------------------------------------------------*/
	public boolean isCertificateAliasPresent(String a_strAlias  ) throws Exception 
	{
		a_strAlias=getNonEscapedString(a_strAlias);
		return( this.m_objKeystore.isCertificateEntry(a_strAlias) );
	}
	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public boolean isAliasPresent(String a_strAlias) throws Exception 
	 |	DESCRIPTION:		Checks if the respective alias exists in the key store or not
     |	PARAMETERS:			A String Key alias
	 |	RETURN VALUE:		true if given alias exists in key store and false if it dosen't.
	 -----------------------------------------------------------------------------------*/

	public boolean isAliasPresent(String a_strAlias ) throws Exception 
	{
		a_strAlias=getNonEscapedString(a_strAlias);
		return( m_objKeystore.containsAlias(a_strAlias) );
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION: 			public byte[] decrypt(String a_strAlias, String desiredMechanism, byte[] a_bytes) throws Exception
	 |	DESCRIPTION:		a method to decrypt data through the given alias and decryption mechanism.
	 |	PARAMETERS:			A String alias 
     |	PARAMETERS:			A String desiredMechanism to decrypt(e.g "RSA")
     |	PARAMETERS:			A byte array to be decrypted
	 |	RETURN VALUE:		Returns a byte array of decrypted data.
	 -----------------------------------------------------------------------------------*/

	public byte[] decrypt(String a_strAlias,String desiredMechanism, byte[]a_bytes) throws Exception
	{
		Cipher obj_DcryptionEngine=Cipher.getInstance(desiredMechanism);

		PrivateKey obj_privateKey=getPrivateKey(a_strAlias);
		obj_DcryptionEngine.init(Cipher.DECRYPT_MODE, obj_privateKey);
		return obj_DcryptionEngine.doFinal(a_bytes);
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION: 			public byte[] encrypt(String a_strAlias,String desiredMechanism,byte[] a_bytes) 
	 |	DESCRIPTION:		a method to encrypt data through the given alias and encryption mechanism.
	 |	PARAMETERS:			A String alias 
     |	PARAMETERS:			A String desiredMechanism to encrypt(e.g "RSA")
     |	PARAMETERS:			A byte array to be encrypted
	 |	RETURN VALUE:		Returns a byte array of encrypted data.
	 -----------------------------------------------------------------------------------*/

	public byte[] encrypt(String a_strAlias,String desiredMechanism, byte[]a_bytes) throws Exception
	{
		Cipher obj_EcryptionEngine=Cipher.getInstance(desiredMechanism);
		PublicKey obj_publicKey=getPublicKey(a_strAlias);
		obj_EcryptionEngine.init(Cipher.ENCRYPT_MODE, obj_publicKey);
		return obj_EcryptionEngine.doFinal(a_bytes);

	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION: 			public void signCertificateRequest(String a_strKeyAlias, CertificateRequest a_certificateRequest) 
	 |	DESCRIPTION:		A method to sign certificate request with RSA signature mechanism.
	 |	PARAMETERS:			A String alias 
     |	PARAMETERS:			A CertificateRequest which is to be signed
	 |	RETURN VALUE:		NA
	 -----------------------------------------------------------------------------------*/
	public void signCertificateRequest(String a_strKeyAlias, CertificateRequest a_certificateRequest ) throws Exception
	{
		signCertificateRequest(a_strKeyAlias, iaik.asn1.structures.AlgorithmID.sha1WithRSAEncryption, a_certificateRequest);
	}
	/*-----------------------------------------------------------------------------------
     |	FUNCTION:			public void signCertificateRequest(String a_strKeyAlias, AlgorithmID a_objSignAlg ,CertificateRequest a_objCertificateRequest) throws Exception
     |	DESCRIPTION:		A method to sign certificate request against provided algorithm.
	 |	PARAMETERS:			A String alias 
     |	PARAMETERS:			A AlgorithmID signature algorithm
     |	PARAMETERS:			A Certificaterequest
	 |	RETURN VALUE:		NA
	 -----------------------------------------------------------------------------------*/
	public void signCertificateRequest(String a_strKeyAlias, AlgorithmID a_objSignAlg,CertificateRequest a_objCertificateRequest) throws Exception
	{
		PrivateKey obj_privateKey=getPrivateKey(a_strKeyAlias);

		if(obj_privateKey == null)
		{
			throw new Exception("No key exists with alias '" + a_strKeyAlias + "' for profile '" + this.m_objHsmProfileVO.getProfileName() + "'");
		}
		a_objCertificateRequest.sign(a_objSignAlg,obj_privateKey,this.m_strPkcs11ProviderName);

	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public KeyPair generateKeyPair(String a_strAlias, String a_strAlgorihtm, long a_lKeySize)throws Exception
	 |	DESCRIPTION:		A method to generate key/pair
     |	PARAMETERS:			A String alias 
     |	PARAMETERS:			A String key algorithm
     |	PARAMETERS:			A long representing keysize in bits
	 |	RETURN VALUE:		A KeyPair depending on selected algorithm.
	 -----------------------------------------------------------------------------------*/
	public KeyPair generateKeyPair(String a_strAlias, String a_strAlgorihtm,long a_lKeySize )throws Exception
	{
		if(!m_bUserLoggedIn)
		{
			throw new Exception("User not logged-in");
		}

		// isKeyAliasPresent unescapes the alias, but the labels below use a_strAlias as given. An
		// escaped alias is therefore checked in one form and stored in another.
		if(isKeyAliasPresent( a_strAlias ))
		{
			throw new Exception("Alias already exists for profile '" + getHsmProfileVO().getProfileName() + "'");
		}

		String str_algo=null;
		KeyPair obj_keypair=null;

		// With FIPS mode on, an RSA request becomes "RSA/X9.31". The ECDSA test below compares
		// against str_algo, so only an "ECDSA" input takes the EC branch. Every other algorithm
		// falls through to RSA templates.
		if(a_strAlgorihtm.equalsIgnoreCase("RSA"))
		{
			if(getHsmProfileVO().getEnableFipsMode())
			{
				str_algo="RSA/X9.31";
			}
			else
			{
				str_algo="RSA";
			}
		}
		else
		{
			str_algo=a_strAlgorihtm;
		}

		this.m_objLogManager.logDebug("Creating private and public key templates for profile '"
				+ this.m_objHsmProfileVO.getProfileName() + "'" ); 

		if(str_algo.equalsIgnoreCase("ECDSA"))
		{		

			ECDSAPrivateKey obj_privateKeyTemplate = new ECDSAPrivateKey();
			obj_privateKeyTemplate.getSign().setBooleanValue(true);
			obj_privateKeyTemplate.getToken().setBooleanValue(true);
			obj_privateKeyTemplate.getPrivate().setBooleanValue(true);
			obj_privateKeyTemplate.getSensitive().setBooleanValue(true);
			obj_privateKeyTemplate.getExtractable().setBooleanValue(false);

			obj_privateKeyTemplate.getLabel().setCharArrayValue(a_strAlias.toCharArray());

			ECDSAPublicKey obj_publicKeyTemplate = new ECDSAPublicKey();
			obj_publicKeyTemplate.getVerify().setBooleanValue(true);
			obj_publicKeyTemplate.getToken().setBooleanValue(true);
			obj_publicKeyTemplate.getPrivate().setBooleanValue(false);

			obj_publicKeyTemplate.getLabel().setCharArrayValue(a_strAlias.toCharArray());

			// Set the EC curve parameters matching the requested key size
			
			ObjectID obj_eccCurveObjectID  = new ObjectID(getEcdsaParamsOID(a_lKeySize));
			// The curve is set only on the public template, encoded as a DER OBJECT IDENTIFIER, as
			// PKCS#11 EC key generation expects.
			obj_publicKeyTemplate.getEcdsaParams().setByteArrayValue(
					DerCoder.encode(obj_eccCurveObjectID));
		    
			PKCS11KeyPairGenerationSpec keyPairGenerationSpec = 
				new PKCS11KeyPairGenerationSpec( m_objTokenManager, obj_publicKeyTemplate,
						obj_privateKeyTemplate, PKCS11Spec.USE_READ_WRITE_SESSION, PKCS11Spec.USE_USER_SESSION );

			this.m_objLogManager.logDebug( "Generating a '" + str_algo + "' keypair ..." );
			// Naming the provider explicitly keeps generation on the HSM even if another provider
			// also supports this algorithm.
			KeyPairGenerator obj_keyPairGenerator = KeyPairGenerator.getInstance(str_algo, m_strPkcs11ProviderName);
			obj_keyPairGenerator.initialize(keyPairGenerationSpec);
			obj_keypair= obj_keyPairGenerator.generateKeyPair();

		}
		else
		{
			/*
			 * Generate RSA Keypair
			 */
			RSAPrivateKey obj_privateKeyTemplate = new RSAPrivateKey();
			obj_privateKeyTemplate.getSign().setBooleanValue(true);
			obj_privateKeyTemplate.getToken().setBooleanValue(true);
			obj_privateKeyTemplate.getPrivate().setBooleanValue(true);
			obj_privateKeyTemplate.getSensitive().setBooleanValue(true);
			obj_privateKeyTemplate.getExtractable().setBooleanValue(false);
	
			obj_privateKeyTemplate.getLabel().setCharArrayValue(a_strAlias.toCharArray());
	
			RSAPublicKey obj_publicKeyTemplate = new RSAPublicKey();
	
			obj_publicKeyTemplate.getModulusBits().setLongValue(new Long(a_lKeySize));
			// These bytes are the big-endian public exponent 65537 (0x010001).
			byte[] publicExponentBytes = { 0x01, 0x00, 0x01 };
		      // We use some default exponent, as prescribed by RSA algorithm
		      obj_publicKeyTemplate.getPublicExponent().setByteArrayValue(publicExponentBytes);
			
			obj_publicKeyTemplate.getVerify().setBooleanValue(true);
			obj_publicKeyTemplate.getToken().setBooleanValue(true);
			obj_publicKeyTemplate.getPrivate().setBooleanValue(false);
	
			obj_publicKeyTemplate.getLabel().setCharArrayValue(a_strAlias.toCharArray());
	
			PKCS11KeyPairGenerationSpec obj_keyPairGenerationSpec = 
				new PKCS11KeyPairGenerationSpec( m_objTokenManager, obj_publicKeyTemplate, obj_privateKeyTemplate, 
						PKCS11Spec.USE_READ_WRITE_SESSION, PKCS11Spec.USE_USER_SESSION );
	
			this.m_objLogManager.logDebug( "Generating a '" + str_algo + "' keypair ..." );
	
			KeyPairGenerator obj_keyPairGenerator = KeyPairGenerator.getInstance(str_algo, 
					m_strPkcs11ProviderName);
	
	
			obj_keyPairGenerator.initialize(obj_keyPairGenerationSpec);
			obj_keypair=obj_keyPairGenerator.generateKeyPair();
		}

		// The keystore is reloaded so that the new key's alias becomes visible to
		// isKeyAliasPresent and getKey.
		loadKeyStore();
		return obj_keypair;
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public PrivateKey getPrivateKey(String a_strAlias)throws Exception
	 |	DESCRIPTION:		A method to return Private key located through the provided given alias
     |	PARAMETERS:			A String alias 
	 |	RETURN VALUE:		A PrivateKey
	 -----------------------------------------------------------------------------------*/
	public PrivateKey getPrivateKey(String a_strAlias)throws Exception
	{
		a_strAlias=getNonEscapedString(a_strAlias);
		// The password is null because the session is already logged in. The result is null when
		// the alias has no key.
		return (PrivateKey)this.m_objKeystore.getKey(a_strAlias,null);

	}
	/*-----------------------------------------------------------------------------------
     |	FUNCTION:			public boolean isUserLoggedIn() 
     |	DESCRIPTION:		A method to confirm user login status.
	 |	PARAMETERS:			NA
	 |	RETURN VALUE:		true if user is log-in and false if not.
	 -----------------------------------------------------------------------------------*/
	public boolean isUserLoggedIn() 
	{
		return this.m_bUserLoggedIn;
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public PublicKey getPublicKey(String a_strKeyAlias) throws Exception
     |	DESCRIPTION:		A method to get the RSA Public key associated with provided alias.
	 |	PARAMETERS:			A String alias
	 |	RETURN VALUE:		PublicKey
	 -----------------------------------------------------------------------------------*/
	public PublicKey getPublicKey(String a_strKeyAlias )throws Exception
	{
		return getPublicKey(a_strKeyAlias, "RSA");
	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:			public PublicKey getPublicKey(String a_strKeyAlias, String a_strKeyAlg) throws Exception
     |	DESCRIPTION:		A method to get Public key associated with provided alias.
     |						Uses the certificate chain if present, otherwise reads the
     |						public key object from the token.
	 |	PARAMETERS:			A String alias
	 |	PARAMETERS:			A String key algorithm
	 |	RETURN VALUE:		PublicKey
	 -----------------------------------------------------------------------------------*/
	public PublicKey getPublicKey(String a_strKeyAlias,String a_strKeyAlg )throws Exception
	{
		
		 PublicKey obj_pubKey=null;
		 
		// The existence check unescapes the alias itself, so the raw alias is passed in and
		// unescaped again only afterwards.
		if ( !isKeyAliasPresent( a_strKeyAlias ) )
		{
			throw new Exception("'" +a_strKeyAlias  + "' is not a key entry");
		}	
		a_strKeyAlias=getNonEscapedString(a_strKeyAlias);

		
		X509Certificate[] objArr_certChain = null;
		objArr_certChain = (X509Certificate[])this.m_objKeystore.getCertificateChain(a_strKeyAlias);

		// A certificate public key is preferred. The token object is searched for only when the
		// alias has no certificate chain.
		if(objArr_certChain != null && objArr_certChain.length>0)
		{
			return objArr_certChain[0].getPublicKey();
		}
		else
		{
			try
			{
			
				PublicKey genPublicKey=null;
			
				if(a_strKeyAlg.equalsIgnoreCase("ECDSA"))
				{		
					
					
					ECDSAPublicKey obj_publicKeyTemplate = new ECDSAPublicKey();
					
					obj_publicKeyTemplate.getVerify().setBooleanValue(true);
					obj_publicKeyTemplate.getToken().setBooleanValue(true);
					obj_publicKeyTemplate.getPrivate().setBooleanValue(false);

					obj_publicKeyTemplate.getLabel().setCharArrayValue(a_strKeyAlias.toCharArray());
					this.m_objSession.findObjectsInit(obj_publicKeyTemplate);

					// Only one match is fetched. If several public keys share the label, the first
					// one the token returns is used. The search is finalized before the count is
					// checked, so an empty result leaves no search open.
					iaik.pkcs.pkcs11.objects.Object[] foundPublicKeys = m_objSession.findObjects(1);
					
					m_objSession.findObjectsFinal();

					if(foundPublicKeys.length != 1)
					{
						throw new Exception("No public key found with alias '" + a_strKeyAlias + "'");
					}

					
					ECDSAPublicKey exportableEcdsaPublicKey = 
						(ECDSAPublicKey) foundPublicKeys[0];


					KeyFactory pkcs11KeyFactory = 
						KeyFactory.getInstance("ECDSA", 
								this.m_objPkcs11Provider.getName());

					// The PKCS#11 key is exported as an X.509 SubjectPublicKeyInfo encoding and
					// then re-imported through the default provider chain, giving a software key
					// object.
					KeySpec pkcs11PublicKeySpec = pkcs11KeyFactory.getKeySpec(
							IAIKPKCS11PublicKey.create(this.m_objTokenManager, exportableEcdsaPublicKey),
							X509EncodedKeySpec.class);


					KeyFactory keyFactory = KeyFactory.getInstance("ECDSA"); 
					genPublicKey = keyFactory.generatePublic(pkcs11PublicKeySpec);

				}
				else
				{
					RSAPublicKey exportRsaPublicKeyTemplate = new RSAPublicKey();

					exportRsaPublicKeyTemplate.getVerify().setBooleanValue(true);
					exportRsaPublicKeyTemplate.getToken().setBooleanValue(true);
					exportRsaPublicKeyTemplate.getPrivate().setBooleanValue(false);                

					exportRsaPublicKeyTemplate.getLabel().setCharArrayValue(a_strKeyAlias.toCharArray());

					this.m_objSession.findObjectsInit(exportRsaPublicKeyTemplate);

					iaik.pkcs.pkcs11.objects.Object[] foundPublicKeys = m_objSession.findObjects(1);
					m_objSession.findObjectsFinal();

					if(foundPublicKeys.length != 1)
					{
						throw new Exception("No public key found with alias '" + a_strKeyAlias + "'");
					}

					//Get PK11 Public Key to import to Sun Provider

					RSAPublicKey exportableRsaPublicKey = 
						(RSAPublicKey) foundPublicKeys[0];

					//get the public exponent and modulus value and make the original 
					//Publickey object and return that object.

					BigInteger modulus = 
						new BigInteger(1, exportableRsaPublicKey.getModulus().getByteArrayValue());

					BigInteger publicExponent = 
						new BigInteger(1, exportableRsaPublicKey.getPublicExponent().getByteArrayValue());

					RSAPublicKeySpec rsaPublicKeySpec = 
						new RSAPublicKeySpec(modulus, publicExponent);

					// a_strKeyAlg must name a KeyFactory that accepts RSAPublicKeySpec, for
					// example "RSA". Because the HSM provider is at position 1, this lookup may be
					// served by it.
					KeyFactory keyFactory = KeyFactory.getInstance(a_strKeyAlg); 
					genPublicKey = keyFactory.generatePublic(rsaPublicKeySpec);

				}

				obj_pubKey=genPublicKey;

			}
			catch(Throwable thr)
			{
				throw new Exception("No public key found with alias '" + a_strKeyAlias + "'", thr);
			}

		}

		return obj_pubKey;

	}



	/*-----------------------------------------------------------------------------------
	 |	FUNCTION: 			public void deleteKeyPair(String a_strAlias, String a_strKeyAlgo)throws Exception
	 |	DESCRIPTION:		A method to delete the key pair located through the given alias.
	 |	PARAMETERS:			A String alias
	 |	PARAMETERS:			A String key algorithm
	 |	RETURN VALUE:		NA
	 -----------------------------------------------------------------------------------*/
	public void deleteKeyPair(String a_strAlias,String a_strKeyAlgo) throws Exception
	{

		if(!m_bUserLoggedIn)
		{
			throw new Exception("User is not logged-in");
		}

		RSAPublicKey exportRsaPublicKeyTemplate = null;

		this.m_objLogManager.logDebug("Deleting public key entry '" + a_strAlias + "' for profile '" 
				+ getHsmProfileVO().getProfileName() + "'" );

		a_strAlias=getNonEscapedString(a_strAlias);

		// Any algorithm name containing "ecdsa" in any case selects the EC template. All other
		// names are treated as RSA.
		if(a_strKeyAlgo.toLowerCase().contains("ecdsa"))
		{
			ECDSAPublicKey obj_publicKeyTemplate = new ECDSAPublicKey();
			obj_publicKeyTemplate.getPrivate().setBooleanValue(false);

			obj_publicKeyTemplate.getLabel().setCharArrayValue(a_strAlias.toCharArray());
			this.m_objSession.findObjectsInit(obj_publicKeyTemplate);
		}
		else
		{
			exportRsaPublicKeyTemplate = new RSAPublicKey();

			exportRsaPublicKeyTemplate.getPrivate().setBooleanValue(false);

			exportRsaPublicKeyTemplate.getLabel().setCharArrayValue(a_strAlias.toCharArray());
	
			this.m_objSession.findObjectsInit(exportRsaPublicKeyTemplate);
		}
		
		
		iaik.pkcs.pkcs11.objects.Object[] foundPublicKeys = this.m_objSession.findObjects(1);
		this.m_objSession.findObjectsFinal();
		// A missing public key is not an error. Deletion continues with the keystore entry.
		if(foundPublicKeys.length > 0)
		{
		this.m_objSession.destroyObject(foundPublicKeys[0]);
		}
		
		
		this.m_objLogManager.logDebug("Deleting private key entry '" + a_strAlias + "' for profile '" 
				+ getHsmProfileVO().getProfileName() + "'" );

		// This removes the keystore entry for the alias, which in practice deletes the private
		// key. The keystore is then reloaded so the alias list reflects the deletion.
		m_objKeystore.deleteEntry(a_strAlias);

		loadKeyStore();

	}

	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			public SecretKey generateHmacKey(String a_strKeyId, String a_strAlgorihtm)throws Exception
	|	DESCRIPTION:		A method to generate a secret key on the token using the key id specified
	|	PARAMETERS:			A String Key Id 
	|	PARAMETERS:			A String algorithm (DES, AES or generic secret otherwise)
	|	RETURN VALUE:		The generated SecretKey
	|	*/
	public SecretKey generateHmacKey(String a_strKeyId, String a_strAlgorihtm)throws Exception
	{
		Mechanism keyMechanism=null;
		SecretKey secretMACKey=null;
		if(!m_bUserLoggedIn)
		{
			throw new Exception("User not logged-in");
		}

		if(isKeyAliasPresent( a_strKeyId ))
		{
			throw new Exception("Alias already exists for profile '" + getHsmProfileVO().getProfileName() + "'");
		}

		this.m_objLogManager.logDebug("Creating symmetric key for profile '"
				+ this.m_objHsmProfileVO.getProfileName() + "'" ); 
		// The match is case-sensitive, so "aes" falls through to a generic secret key.
		if(a_strAlgorihtm.contains("DES"))
		{

			if(getHsmProfileVO().getEnableFipsMode())
			{
				keyMechanism=Mechanism.DES3_KEY_GEN;
			}
			else
			{
				keyMechanism=Mechanism.DES3_KEY_GEN;
			}

			DES3SecretKey secretMACKeyTemplate = new DES3SecretKey();
			setKeyTemplate(secretMACKeyTemplate, a_strKeyId);
			m_objSession.generateKey(keyMechanism, secretMACKeyTemplate);
		}
		else if(a_strAlgorihtm.contains("AES"))
		{
			if(getHsmProfileVO().getEnableFipsMode())
			{
				keyMechanism=Mechanism.AES_KEY_GEN;
			}
			else
			{
				keyMechanism=Mechanism.AES_KEY_GEN;
			}

			AESSecretKey secretMACKeyTemplate = new AESSecretKey();
			// CKA_VALUE_LEN is in bytes, so 32 gives an AES-256 key. The generic key below is 16
			// bytes long.
			secretMACKeyTemplate.getValueLen().setLongValue(new Long(32));
			setKeyTemplate(secretMACKeyTemplate, a_strKeyId);
			m_objSession.generateKey(keyMechanism, secretMACKeyTemplate);
		}
		else
		{
			if(getHsmProfileVO().getEnableFipsMode())
			{
				keyMechanism=Mechanism.GENERIC_SECRET_KEY_GEN;
			}
			else
			{
				keyMechanism=Mechanism.GENERIC_SECRET_KEY_GEN;
			}


			GenericSecretKey secretMACKeyTemplate = new GenericSecretKey();
			secretMACKeyTemplate.getValueLen().setLongValue(new Long(16));
			setKeyTemplate(secretMACKeyTemplate, a_strKeyId);
			m_objSession.generateKey(keyMechanism, secretMACKeyTemplate);

		}

		loadKeyStore();
		// The key is read back through the reloaded keystore. a_strKeyId is unescaped there, but
		// the label was written unescaped only if it had no escape sequences.
		secretMACKey= getHmacKey(a_strKeyId);
		return secretMACKey;
	}

	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			private void setKeyTemplate(SecretKey a_secretMACKeyTemplate, String a_strKeyId)
	|	DESCRIPTION:		Sets label, id and usage attributes of a secret key template
	|	PARAMETERS:			A PKCS#11 secret key template
	|	PARAMETERS:			A String Key Id 
	|	RETURN VALUE:		NA
	|	*/
	private void setKeyTemplate(iaik.pkcs.pkcs11.objects.SecretKey a_secretMACKeyTemplate, String a_strKeyId)
	{
		//Set KEY ID to label set

		a_secretMACKeyTemplate.getLabel().setCharArrayValue(a_strKeyId.toCharArray());
		a_secretMACKeyTemplate.getId().setByteArrayValue(a_strKeyId.getBytes());

		a_secretMACKeyTemplate.getLabel().setCharArrayValue(a_strKeyId.toCharArray());
		a_secretMACKeyTemplate.getWrap().setBooleanValue(true);
		a_secretMACKeyTemplate.getUnwrap().setBooleanValue(true);
		a_secretMACKeyTemplate.getEncrypt().setBooleanValue(true);
		a_secretMACKeyTemplate.getDecrypt().setBooleanValue(true);
		a_secretMACKeyTemplate.getToken().setBooleanValue(true);
		this.m_objLogManager.logDebug("Setting template for secret key '" + a_strKeyId + "' with Sign and Verify set to TRUE"); 

		a_secretMACKeyTemplate.getSign().setBooleanValue(true);
		a_secretMACKeyTemplate.getVerify().setBooleanValue(true);

	}

	/*-----------------------------------------------------------------------------------
    |	FUNCTION:			public SecretKey getHmacKey(String a_strKeyId) throws Exception
    |	DESCRIPTION:		A method to get the secret key stored under the key id specified
    |	PARAMETERS:			A String Key Id 
    |	RETURN VALUE:		The SecretKey
	|	*/
	public SecretKey getHmacKey(String a_strKeyId) throws Exception
	{
		SecretKey symmetricKey=null;
		if(!isKeyAliasPresent( a_strKeyId ))
		{
			throw new Exception("'" +a_strKeyId  + "' is not a key entry");
		}

		a_strKeyId=getNonEscapedString(a_strKeyId);
		symmetricKey=(SecretKey)m_objKeystore.getKey(a_strKeyId, null);
		return symmetricKey;
	}
	/*-----------------------------------------------------------------------------------
     |	FUNCTION:		 	public long[] getAllSlots() throws Exception
     |	DESCRIPTION:	    A method to get the slot numbers where tokens are present
     |	PARAMETERS:		 	NA
     |	RETURN VALUE:       An array of slot ids
	-----------------------------------------------------------------------------------*/
	public long[] getAllSlots() throws Exception 
	{

		m_objLogManager.logDebug("Getting valid slot(s) for PKCS#11 module for profile '"
				+ this.getHsmProfileVO().getProfileName() + "'" );

		long[] lArr_Slots = null;
		Slot[] obj_Slots = null;
		Module obj_Pkcs11Module = null;

		try
		{
			obj_Pkcs11Module = Module.getInstance( getHsmProfileVO().getModule() );
			// A separate module instance is used only to list slots and is finalized afterwards,
			// independent of the provider connection.
			obj_Pkcs11Module.initialize(null);
			obj_Slots = obj_Pkcs11Module.getSlotList(true);
			lArr_Slots = new long[obj_Slots.length];

			for(int i = 0; i < obj_Slots.length; i++)
			{
				lArr_Slots[i] = obj_Slots[i].getSlotID();
			}

			// If an exception occurs, finalize is skipped and the module stays initialized.
			obj_Pkcs11Module.finalize(null);
		}
		catch(Exception ex)
		{
			m_objLogManager.logException(
					"Error occurred in getting slots for profile '"
					+ getHsmProfileVO().getProfileName() + "'", ex);

			if( obj_Pkcs11Module != null )
			{
				// The fallback lists all slots, including those without a token, and uses the same
				// module instance.
				obj_Slots = obj_Pkcs11Module.getSlotList(false);
				lArr_Slots = new long[obj_Slots.length];

				m_objLogManager.logDebug("Trying again to get slots for profile '"
						+ getHsmProfileVO().getProfileName() + "'" );
				for(int i = 0; i < obj_Slots.length; i++)
				{
					lArr_Slots[i] = obj_Slots[i].getSlotID();
				}

			}
		}

		// An empty result throws instead of returning an empty array.
		if ( null != lArr_Slots && lArr_Slots.length > 0)
		{
			return lArr_Slots;
		}
		else
		{
			throw new Exception("Slots not found for profile '"
					+ getHsmProfileVO().getProfileName() + "'");
		}

	}

	/*-----------------------------------------------------------------------------------
    |	FUNCTION:		 	public void startMonitoring()
    |	DESCRIPTION:	    Start monitoring HSM                                
    |	PARAMETERS:		 	NA
    |	RETURN VALUE:       NA
	-----------------------------------------------------------------------------------*/
	public void startMonitoring()
	{
		this.m_objHsmMonitorThread = new ASC_HsmMonitorThread(this);
		this.m_objHsmMonitorThread.setPriority(Thread.MIN_PRIORITY);
		this.m_objHsmMonitorThread.start();

	}

	/*-----------------------------------------------------------------------------------
	 |	FUNCTION:		 	public void stopMonitoring()
	 |	DESCRIPTION:	    Stop monitoring HSM                                
	 |	PARAMETERS:		 	NA
	 |	RETURN VALUE:       NA
	 -----------------------------------------------------------------------------------*/

	public void stopMonitoring()
	{

		// This throws a NullPointerException if startMonitoring was not called first.
		this.m_objHsmMonitorThread.stopMonitor();
		this.m_objHsmMonitorThread=null;

	}

	public void setPoolSize(int a_iPoolSize)
	{
		this.m_iPoolSize=a_iPoolSize;
	}

	public int getPoolSize()
	{
		return this.m_iPoolSize;
	}

	public void setLogManager(ASC_LogManager a_objLogManager) 
	{
		this.m_objLogManager = a_objLogManager;

	}
	public ASC_LogManager getLogManager() 
	{
		return this.m_objLogManager;
	}

	public ASC_HsmProfileInfoVO getHsmProfileVO() 
	{
		return m_objHsmProfileVO;
	}

	
	public KeyStore getKeyStore() 
	{
		return this.m_objKeystore;
	}
	
	public IAIKPkcs11 getProvider() 
	{
		return m_objPkcs11Provider;
	}

	
	public Date getTime()
	{
		Date dt_moduleTime =null;
		if(m_objPkcs11Provider!=null)
		{
			try
			{
			// Reads the token's clock. Any TokenException yields null, and so does a missing
			// provider.
			dt_moduleTime = this.m_objPkcs11Provider
			.getTokenManager().getToken().getTokenInfo().getTime();
			}
			catch(TokenException ex)
			{
				dt_moduleTime =null;
			}
		}
		return dt_moduleTime;
		
	}
	
	public boolean isClockOnToken()
	{
		boolean bool_clockOnToken =false;
		if(m_objPkcs11Provider!=null)
		{
			try
			{
			// Any TokenException, or a missing provider, yields false.
			bool_clockOnToken = this.m_objPkcs11Provider
			.getTokenManager().getToken().getTokenInfo().isClockOnToken();
			}
			catch(TokenException ex)
			{
				bool_clockOnToken =false;
			}
		}
		return bool_clockOnToken;
		
	}
	
	/**
	-----------------------------------------------------------------------------------
	|   FUNCTION: 			public static String getNonEscapedString(String a_strEscapedString)
	|   DESCRIPTION: 		Replaces the escape sequences by their original characters:
	|   						"!!" becomes ' and "::" becomes the NUL character.
	|   PARAMETERS:  		String
	|   RETURN VALUE:		String	
	-----------------------------------------------------------------------------------    								
	 */
	public static String	getNonEscapedString(String a_strEscapedString)
	{
		// "!!" is replaced before "::". The two patterns share no characters, so the order does
		// not change the result.
		String[] 	strA_asciiList  = {"!!", "::"};
		String[] 	strA_htmlList   = {"'", "\0"};

		String str_finalString = a_strEscapedString;

		for( int i = 0; i < strA_asciiList.length; i++ )
		{
			// replaceAll treats the first argument as a regular expression; "!!" and "::" hold no
			// metacharacters, so they match literally. Example: "a!!b::c" becomes "a'b" followed
			// by NUL and then "c".
			str_finalString = str_finalString.replaceAll( strA_asciiList[i], 
					strA_htmlList[i] );
		}

		return str_finalString;

	}


	/**
    -----------------------------------------------------------------------------------
    |   FUNCTION: 			public static String getEscapedString(String a_strNonEscapedString) 
    |   DESCRIPTION: 		Replaces special characters by their escape sequences:
    |   						' becomes "!!" and the NUL character becomes "::".
    |   PARAMETERS:  		String
    |   RETURN VALUE:		String 	
    -----------------------------------------------------------------------------------    								
	 */
	public static String	getEscapedString(String a_strNonEscapedString)
	{
		String[] 	strA_asciiList  = {"!!", "::"};
		String[] 	strA_htmlList   = {"'", "\0"};

		String str_finalString = a_strNonEscapedString;

		for( int i = 0; i < strA_asciiList.length; i++ )
		{
			// This is the reverse of getNonEscapedString. Example: "a'b" becomes "a!!b". An input
			// that already contains "!!" cannot be told apart after a round trip, since unescaping
			// turns it into a quote.
			str_finalString = str_finalString.replaceAll( strA_htmlList[i], 
					strA_asciiList[i] );
		}

		return str_finalString;

	}

	private String getEcdsaParamsOID(long a_iKeySize) throws Exception 
	{
		String str_oid=null;
		
		if(a_iKeySize == 192)
		{
			str_oid="1.2.840.10045.3.1.1";
		}
		else if(a_iKeySize == 224)
		{
			str_oid="1.3.132.0.33";
		}
		else if(a_iKeySize == 256)
		{
			 str_oid="1.2.840.10045.3.1.7";
		}
		else if(a_iKeySize == 384)
		{
			 str_oid="1.3.132.0.34";
		}
		else if(a_iKeySize == 521)
		{
			 str_oid="1.3.132.0.35";
		}
		else
		{
			throw new Exception("ECDSA key length not supported: "+a_iKeySize);
		}
		
		return str_oid;
	}

}
