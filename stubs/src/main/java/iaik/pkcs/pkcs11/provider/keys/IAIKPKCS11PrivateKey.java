/*
 * Stand-in for the IAIK PKCS#11 provider's private key class: a private key object of the
 * in-memory token (see IAIKPKCS11Key).
 */
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.provider.TokenManager;

public class IAIKPKCS11PrivateKey extends IAIKPKCS11Key implements java.security.PrivateKey {

	private static final long serialVersionUID = 1L;

	public IAIKPKCS11PrivateKey(TokenManager tokenManager, PrivateKey keyObject) {
		super(tokenManager, keyObject);
	}
}
