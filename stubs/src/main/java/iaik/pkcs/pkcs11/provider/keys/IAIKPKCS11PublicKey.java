/*
 * Stand-in for the IAIK PKCS#11 provider's IAIKPKCS11PublicKey: a public key object of the
 * in-memory token; exportable, so it has the JDK key's X.509 encoding.
 */
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.provider.TokenManager;

public class IAIKPKCS11PublicKey extends IAIKPKCS11Key implements java.security.PublicKey {

	private static final long serialVersionUID = 1L;

	protected IAIKPKCS11PublicKey(TokenManager tokenManager, PublicKey keyObject) {
		super(tokenManager, keyObject);
	}

	public static IAIKPKCS11PublicKey create(TokenManager tokenManager, PublicKey keyObject) {
		return new IAIKPKCS11PublicKey(tokenManager, keyObject);
	}

	public String getFormat() {
		return getJdkKey().getFormat();
	}

	public byte[] getEncoded() {
		return getJdkKey().getEncoded();
	}
}
