/*
 * Stand-in for the IAIK PKCS#11 provider's DelegateProvider: the engines the provider (see
 * IAIKPkcs11) uses for software operations, i.e. for keys that are not on the token.
 */
package iaik.pkcs.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

public interface DelegateProvider {

	Cipher getCipher(String algorithm);

	KeyAgreement getKeyAgreement(String algorithm);

	KeyFactory getKeyFactory(String algorithm);

	Mac getMac(String algorithm);

	MessageDigest getMessageDigest(String algorithm);

	AlgorithmParameters getParameters(String algorithm);

	SecretKeyFactory getSecretKeyFactory(String algorithm);

	SecureRandom getSecureRandom(String algorithm);

	Signature getSignature(String algorithm);
}
