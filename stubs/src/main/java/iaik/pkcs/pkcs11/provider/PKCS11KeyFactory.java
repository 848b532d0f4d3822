/*
 * Stand-in for the IAIK PKCS#11 provider's ECDSA key factory: the spec of a token public key
 * comes from the JDK (SunEC) key the token keeps; everything else is a software operation for the
 * delegate provider.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

class PKCS11KeyFactory extends KeyFactorySpi {

	private final IAIKPkcs11 provider;
	private final String algorithm;

	PKCS11KeyFactory(IAIKPkcs11 provider, String algorithm) {
		this.provider = provider;
		this.algorithm = algorithm;
	}

	private KeyFactory software() {
		return provider.getDelegate().getKeyFactory(algorithm);
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		return software().generatePublic(keySpec);
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		return software().generatePrivate(keySpec);
	}

	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		if (key instanceof IAIKPKCS11PublicKey) {
			try {
				return KeyFactory.getInstance("EC", "SunEC").getKeySpec(IAIKPkcs11.jdkKey(key), keySpec);
			} catch (java.security.GeneralSecurityException ex) {
				throw new InvalidKeySpecException(ex);
			}
		}
		return software().getKeySpec(key, keySpec);
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		return (IAIKPkcs11.jdkKey(key) != null) ? key : software().translateKey(key);
	}
}
