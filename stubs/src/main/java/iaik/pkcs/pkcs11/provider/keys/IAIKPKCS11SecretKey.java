/*
 * Stand-in for the IAIK PKCS#11 provider's secret key class: a secret key object of the
 * in-memory token (see IAIKPKCS11Key).
 */
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.objects.SecretKey;
import iaik.pkcs.pkcs11.provider.TokenManager;

public class IAIKPKCS11SecretKey extends IAIKPKCS11Key implements javax.crypto.SecretKey {

	private static final long serialVersionUID = 1L;

	public IAIKPKCS11SecretKey(TokenManager tokenManager, SecretKey keyObject) {
		super(tokenManager, keyObject);
	}
}
