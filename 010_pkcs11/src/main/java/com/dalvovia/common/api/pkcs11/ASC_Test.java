/*
 * Demo driver that runs PKCS#11 key operations through an HSM profile using the IAIK provider.
 * initSystem builds one profile and queries a standalone manager for its slots. It stores the
 * first slot in the profile, then builds and initializes the multi-HSM manager. From that it takes
 * the per-HSM managers and does an RSA round trip for each key alias found. The other private
 * helpers all read m_objArrHsmMgr or m_objMultiHsmMgr, so they need initSystem to have run first.
 * main calls only initSystem and then destroySystem.
 */
package com.dalvovia.common.api.pkcs11;

import com.dalvovia.common.api.log.ASC_LogManager;

import iaik.security.provider.IAIK;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.Enumeration;

import javax.crypto.Cipher;

public class ASC_Test
{
	/**
	 * Shared by the standalone slot-query manager and the multi-HSM manager, which both receive it
	 * in initSystem.
	 */
	private static ASC_LogManager m_objLogManager = new ASC_LogManager(ASC_Test.class.getName());
	/**
	 * Filled in initSystem from the multi-HSM manager; the per-HSM loops in the helper methods
	 * iterate over it.
	 */
	private ASC_HsmManager[] m_objArrHsmMgr = null;
	private ASC_MultiHsmManager m_objMultiHsmMgr = null;
	/**
	 * Held in a one-element array because the multi-HSM manager takes an array of profiles;
	 * element 0 has its slot set before that manager is built.
	 */
	private ASC_HsmProfileInfoVO[] m_objHsmProfilesVO = new ASC_HsmProfileInfoVO[1];
	/**
	 * Key-pair alias used by generation, encryption, decryption, deletion and the key lookup
	 * helpers.
	 */
	private String m_strAlias = "demo_test_key";
	private ASC_HsmProfileInfoVO m_objHsmProfileVO = null;
	private ASC_HsmManager m_objHsm = null;
	
	/**
	 * Entry Point of demo application
	 * @param argumentsptr command line parameters (not used).
	 */	
    public static void main(String argumentsptr[]) 
	{
		ASC_Test objDemoApplication = null;
		try
		{
			// Setup must come before teardown because destroySystem calls destroy on the multi-HSM
			// manager that initSystem creates.
			objDemoApplication = new ASC_Test();
			objDemoApplication.initSystem();
			objDemoApplication.destroySystem();
			objDemoApplication = null;
			// Exits with status 0 only after teardown has run.
			System.exit(0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			objDemoApplication.destroySystem();
		}
	}

	/**
	 * Starts and Initializes all the components used in the application.
	 */
	private void initSystem()
	{
		try
		{
			System.out.println("***************************************************");
			System.out.println("Initializing demo application ...");
			System.out.println("***************************************************");
			
	        // Slot -1 is overwritten below with the first slot reported by the device, before the
	        // multi-HSM manager reads this profile.
	        m_objHsmProfilesVO[0] = new ASC_HsmProfileInfoVO("Eracom", -1L, "password", "cryptoki.dll");
	        // Position 1 makes IAIK the most preferred provider in the JVM-wide list.
	        Security.insertProviderAt(new IAIK(), 1);
	        // This manager is built only to list the slots, with null as its second argument.
	        ASC_HsmManager objHsm = new ASC_HsmManager(m_objHsmProfilesVO[0], null);
	        objHsm.setLogManager(m_objLogManager);
	        long[] slots = objHsm.getAllSlots(); 
	        // Takes the first reported slot; an empty slot array throws here, and the outer catch
	        // ends initialization.
	        m_objHsmProfilesVO[0].setSlotNo(slots[0]);
	        m_objMultiHsmMgr = new ASC_MultiHsmManager(m_objHsmProfilesVO, null);
	        // Must run before getAllHsmManagers, which reads the managers this call sets up.
	        m_objMultiHsmMgr.initialize(m_objLogManager);
			m_objArrHsmMgr = m_objMultiHsmMgr.getAllHsmManagers();
			for(int intCtr = 0; intCtr < m_objArrHsmMgr.length; intCtr++)
			{
				// A separate try per manager lets a failure on one HSM be printed without skipping
				// the remaining ones.
				try
				{
					System.out.println("initSystem >> Profile : " + m_objArrHsmMgr[intCtr].getHsmProfileVO());
					Enumeration enum_aliases = m_objArrHsmMgr[intCtr].getKeyAliases();
					while(enum_aliases.hasMoreElements()) 
					{
						String alias = enum_aliases.nextElement().toString();
						if(m_objArrHsmMgr[intCtr].isKeyAliasPresent(alias) == true)
						{
							System.out.println("Key alias present : " + alias);
							
							PrivateKey obj_pvtKey = m_objArrHsmMgr[intCtr].getPrivateKey(alias);
							PublicKey obj_pubKey = m_objArrHsmMgr[intCtr].getPublicKey(alias);
							System.out.println("Public Key Length : " + obj_pubKey.getEncoded().length);
							
							// Taking the provider from the manager sends the key operations to
							// that HSM's provider rather than to the first match in the global
							// list.
							Cipher obj_cipher = Cipher.getInstance("RSA", m_objArrHsmMgr[intCtr].getProvider());
							// Encrypts with the private key. For RSA the ciphertext length equals
							// the modulus size, so a 1024-bit key gives 128 bytes.
							obj_cipher.init(Cipher.ENCRYPT_MODE, obj_pvtKey);
							obj_cipher.update("Test".getBytes());
							byte[] cipher_text = obj_cipher.doFinal();
							System.out.println("cipher_text length : " + cipher_text.length);
							
							// Re-initializing resets the same Cipher for decryption; decrypting
							// with the public key recovers "Test" when the pair matches.
							obj_cipher.init(Cipher.DECRYPT_MODE, obj_pubKey);
							System.out.println("Original text : " + new String(obj_cipher.doFinal(cipher_text)));
						}
						// Printed for every enumerated alias, whether or not the presence check
						// passed.
						System.out.println("initSystem >> Key Pair Alias : " + alias);
					}
					System.out.println("----------------------------------------------------");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Generates an RSA keypair under the demo alias on every HSM
	 * and then displays all key pair aliases present.
	 */
	private void generateKeyPair()
	{
		System.out.println("***************************************************");
		System.out.println("Generating key pair ...");
		System.out.println("***************************************************");
		for(int intCtr = 0; intCtr < m_objArrHsmMgr.length ; intCtr++)
		{
			try
			{
				System.out.println("generateKeyPair >> "+m_objArrHsmMgr[intCtr].getHsmProfileVO());/* Displaying HSM Profile details */
				// Creates the pair under the demo alias with algorithm RSA and 1024 as the third
				// argument; the alias listing that follows shows the result.
				m_objArrHsmMgr[intCtr].generateKeyPair(m_strAlias, "RSA", 1024L);/* Generating keypair */
				Enumeration enum_aliases = m_objArrHsmMgr[intCtr].getKeyAliases();/* Getting keypair aliases */
				while(enum_aliases.hasMoreElements()) 
				{
					String alias = enum_aliases.nextElement().toString();
					System.out.println("generateKeyPair >> Key Pair Alias : " + alias);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		System.out.println("---------------------------------------------------");
	}
	
	/**
	 * Performs RSA encryption and decryption of a test message
	 * using the keypair stored under the demo alias on every HSM.
	 */
	private void encryptionDecryptionDemo()
	{
		System.out.println("***************************************************");
		System.out.println("Encryption and decryption started ...");
		System.out.println("***************************************************");
		for(int intCtr = 0; intCtr < m_objArrHsmMgr.length ; intCtr++)
		{
			try	
			{
				System.out.println("--------" + m_objArrHsmMgr[intCtr].getHsmProfileVO());
				System.out.println("Encrytion using..: " + m_strAlias);
				String str_message = "This is test.";
				System.out.println("Message to be encryption->" + str_message);
				// Unlike initSystem, this step encrypts and decrypts through the manager by alias
				// rather than through a Cipher. Both directions use the platform default charset,
				// so the printed text matches the input.
				byte[] bytes_encrypted1 = m_objArrHsmMgr[intCtr].encrypt(m_strAlias, "RSA", str_message.getBytes());
				System.out.println("Decryption...");
				byte[] bytes_decrypted1 = m_objArrHsmMgr[intCtr].decrypt(m_strAlias, "RSA", bytes_encrypted1);
				System.out.println("Decrypted message->" + new String(bytes_decrypted1));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		System.out.println("---------------------------------------------------");
	}
	
	/**
	 * Deletes the RSA keypair stored under the demo alias on every HSM.
	 */
	private void deleteKeyPair()
	{
		System.out.println("***************************************************");
		System.out.println("Deleting key pair ...");
		System.out.println("***************************************************");
		for(int intCtr = 0; intCtr < m_objArrHsmMgr.length ; intCtr++)
		{
			try	
			{
				System.out.println("--------" + m_objArrHsmMgr[intCtr].getHsmProfileVO());
				System.out.println("Deleting key pair...");
				// Removes the pair under the demo alias. Each HSM has its own try, so a missing
				// key on one does not stop deletion on the rest.
				m_objArrHsmMgr[intCtr].deleteKeyPair(m_strAlias, "RSA");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		System.out.println("---------------------------------------------------");
	}
	
	/**
	 * Destroys all the components used in the application.
	 */
	private void destroySystem()
	{
		System.out.println("***************************************************");
		System.out.println("Destroying demo application ...");
		System.out.println("***************************************************");
		try
		{
			// Tears down the HSM managers created by the multi-HSM manager; any exception is
			// printed rather than rethrown.
			m_objMultiHsmMgr.destroy();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void getPublicKey()
	{
		try
		{
			System.out.println("Public Key STARTS********************************************");
			// Two lookups are shown: one names a profile identifier and the alias, the other
			// passes only the alias to the multi-HSM manager.
			System.out.println(m_objMultiHsmMgr.getPublicKey("adss:crypto:profile:001", m_strAlias));
			System.out.println("Public Key ENDS**********************************************");
		
			System.out.println("Public Key STARTS********************************************");
			System.out.println(m_objMultiHsmMgr.getPublicKey(m_strAlias));
			System.out.println("Public Key ENDS**********************************************");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void getPrivateKey()
	{
		try
		{
			System.out.println("Private Key STARTS********************************************");
			// Same pattern as getPublicKey: one lookup by profile identifier plus alias, then one
			// by alias alone.
			System.out.println(m_objMultiHsmMgr.getPrivateKey("adss:crypto:profile:001", m_strAlias));
			System.out.println("Private Key ENDS**********************************************");
		
			System.out.println("Private Key STARTS********************************************");
			System.out.println(m_objMultiHsmMgr.getPrivateKey(m_strAlias));
			System.out.println("Private Key ENDS**********************************************");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void getX509Certificate()
	{
		try
		{
			System.out.println("X509Certificate STARTS********************************************");
			// Looks up certificates by a label string rather than the demo alias, once scoped to a
			// profile identifier and once without it.
			System.out.println(m_objMultiHsmMgr.getX509Certificate("adss:crypto:profile:001", "ADSS Default Admin"));
			System.out.println("X509Certificate ENDS**********************************************");
		
			System.out.println("X509Certificate STARTS********************************************");
			System.out.println(m_objMultiHsmMgr.getX509Certificate("Test Alice Test L2 CA1"));
			System.out.println("X509Certificate ENDS**********************************************");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void getX509CertificateChain()
	{
		try
		{
			System.out.println("X509Certificate Chain STARTS********************************************");
			// Mirrors getX509Certificate but prints the certificate chain for each label.
			System.out.println(m_objMultiHsmMgr.getX509CertificateChain("adss:crypto:profile:001", "ADSS Default Admin"));
			System.out.println("X509Certificate Chain ENDS**********************************************");
		
			System.out.println("X509Certificate Chain STARTS********************************************");
			System.out.println(m_objMultiHsmMgr.getX509CertificateChain("Test Alice Test L2 CA1"));
			System.out.println("X509Certificate Chain ENDS**********************************************");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
