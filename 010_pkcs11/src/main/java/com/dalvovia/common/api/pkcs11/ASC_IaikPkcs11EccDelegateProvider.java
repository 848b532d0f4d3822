/*
 * Supplies software engine instances to the IAIK PKCS#11 provider through its DelegateProvider
 * interface, choosing a JCA provider by algorithm name. Each getter logs its call at debug level,
 * then requests the engine from the provider named IAIK. Cipher, key factory, parameter and
 * signature requests whose name contains ECDSA or ecdsa go to IAIK_ECC instead. Any
 * GeneralSecurityException is rethrown as an unchecked IAIKPkcs11Exception carrying the original
 * message. Logging stays silent until setLogManager supplies a log manager, which is held
 * statically and so shared by all instances.
 */
package com.dalvovia.common.api.pkcs11;

import com.dalvovia.common.api.log.ASC_LogManager;

import iaik.pkcs.pkcs11.provider.DelegateProvider;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11Exception;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

public class ASC_IaikPkcs11EccDelegateProvider implements DelegateProvider {
	private static ASC_LogManager m_objLogManager = null;
	
	public static void setLogManager(ASC_LogManager a_objLogManager) {
		a_objLogManager.logInfo("IaikPkcs11EccDelegateProvider initialized");
		m_objLogManager = a_objLogManager;
	}
	
	/**
	 * Drops the message when no log manager has been set, so the getters still work before
	 * setLogManager is called.
	 */
	private static void log(String a_strMessage){
		if (null != m_objLogManager)
		{
			m_objLogManager.logDebug(a_strMessage);
		}
	}
	
	/**
	 * The ECDSA test is case-sensitive on two spellings: SHA256withECDSA goes to IAIK_ECC, while a
	 * mixed-case name such as EcDsa falls through to IAIK, and a null algorithm throws
	 * NullPointerException from contains before any lookup.
	 */
	public Cipher getCipher(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getCipher called with parameter '" + algorithm + "'");
		try {
		    if (algorithm.contains("ECDSA") || algorithm.contains("ecdsa"))
		    {
		    	return Cipher.getInstance(algorithm, "IAIK_ECC");
		    }
		    else
		    {
		    	return Cipher.getInstance(algorithm, "IAIK");
		    }
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate cipher engine: " + ex);
		}		
	}
	
	/**
	 * Key agreement, MAC, digest and secret key factory lookups have no ECC branch and always use
	 * IAIK.
	 */
	public KeyAgreement getKeyAgreement(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getKeyAgreement called with parameter '" + algorithm + "'");
		try {
		    return KeyAgreement.getInstance(algorithm, "IAIK");
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate key agreement engine: " + ex);
		}
	}
	
	public KeyFactory getKeyFactory(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getKeyFactory called with parameter '" + algorithm + "'");
		try {
			if (algorithm.contains("ECDSA") || algorithm.contains("ecdsa"))
		    {
		    	return KeyFactory.getInstance(algorithm, "IAIK_ECC");
		    }
			else
			{
				return KeyFactory.getInstance(algorithm, "IAIK");
			}
		    
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate key factory engine: " + ex);
		}		
	}
	
	public Mac getMac(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getMac called with parameter '" + algorithm + "'");
		try {
		    return Mac.getInstance(algorithm, "IAIK");
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate MAC engine: " + ex);
		}
	}
	
	public MessageDigest getMessageDigest(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getMessageDigest called with parameter '" + algorithm + "'");
		try {
		    return MessageDigest.getInstance(algorithm, "IAIK");
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate message digest engine: " + ex);
		}
	}
	
	public AlgorithmParameters getParameters(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getParameters called with parameter '" + algorithm + "'");
		try {
			if (algorithm.contains("ECDSA") || algorithm.contains("ecdsa"))
		    {
		    	return AlgorithmParameters.getInstance(algorithm, "IAIK_ECC");
		    }
			else
			{
				return AlgorithmParameters.getInstance(algorithm, "IAIK");
			}
		    
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate cipher engine: " + ex);
		}		
	}
	
	public SecretKeyFactory getSecretKeyFactory(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getSecretKeyFactory called with parameter '" + algorithm + "'");
		try {
		    return SecretKeyFactory.getInstance(algorithm, "IAIK");
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate secret key factory engine: " + ex);
		}
	}
	
	/**
	 * Unlike the other getters, this accepts a null algorithm and first asks the default provider
	 * list rather than a named provider.
	 */
	public SecureRandom getSecureRandom(String algorithm){
		SecureRandom random;
		log("IaikPkcs11EccDelegateProvider.getSecureRandom called with parameter '" + algorithm + "'");
			try {
				// For example, a null algorithm yields a new SecureRandom from whichever installed
				// provider ranks first.
				random = (algorithm != null) ? SecureRandom.getInstance(algorithm) : new SecureRandom();
				// avoid delegating back to the PKCS#11 provider itself
				if (IAIKPkcs11.isIAIKPkcs11Provider(random.getProvider())) {
					// If that default came from the PKCS#11 provider, the request is repeated
					// against IAIK, using SHA1PRNG when no algorithm was named.
					random = (algorithm != null) ? SecureRandom.getInstance(algorithm, "IAIK") : SecureRandom.getInstance(
						"SHA1PRNG", "IAIK");
				}
			} catch (GeneralSecurityException ex) {
				throw new IAIKPkcs11Exception("Could not instantiate delegate secure random engine: " + ex);
			}
			return random;
	}
	
	/**
	 * Signatures follow the same routing as ciphers, so an ECDSA signing engine comes from
	 * IAIK_ECC and an RSA one comes from IAIK.
	 */
	public Signature getSignature(String algorithm){
		log("IaikPkcs11EccDelegateProvider.getSignature called with parameter '" + algorithm + "'");
		try {
			if (algorithm.contains("ECDSA") || algorithm.contains("ecdsa"))
		    {
		    	return Signature.getInstance(algorithm, "IAIK_ECC");
		    }
			else
			{
				return Signature.getInstance(algorithm, "IAIK");
			}
		    
		} catch (GeneralSecurityException ex) {
		    throw new IAIKPkcs11Exception("Could not instantiate delegate signature engine: " + ex);
		}
	}
}
