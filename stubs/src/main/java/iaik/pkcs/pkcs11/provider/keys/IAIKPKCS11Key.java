/*
 * Stand-in for the IAIK PKCS#11 provider's key classes: a java.security.Key for a key object of
 * the in-memory token. The provider's engines do the crypto with the JDK key the token keeps
 * beside the object.
 */
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.provider.TokenManager;

public abstract class IAIKPKCS11Key implements java.security.Key {

	private final Key keyObject;
	private final transient java.security.Key jdkKey;

	protected IAIKPKCS11Key(TokenManager tokenManager, Key keyObject) {
		this.keyObject = keyObject;
		this.jdkKey = tokenManager.getToken().getKey(keyObject);
		if (jdkKey == null) {
			throw new IllegalArgumentException("Not a key object of this token");
		}
	}

	/** The key object on the token. */
	public Key getKeyObject() {
		return keyObject;
	}

	/** Stand-in internal: the JDK key the token keeps for the key object. */
	public java.security.Key getJdkKey() {
		return jdkKey;
	}

	public String getAlgorithm() {
		return jdkKey.getAlgorithm();
	}

	/** The token keeps private and secret keys inside: they have no encoding. */
	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return null;
	}

	public String toString() {
		return getClass().getSimpleName() + " " + getAlgorithm() + " '"
				+ new String(keyObject.getLabel().getCharArrayValue()) + "'";
	}
}
