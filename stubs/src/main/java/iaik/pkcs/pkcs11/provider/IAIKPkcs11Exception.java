/*
 * Stand-in for the IAIK PKCS#11 provider's IAIKPkcs11Exception (unchecked).
 */
package iaik.pkcs.pkcs11.provider;

public class IAIKPkcs11Exception extends RuntimeException {

	public IAIKPkcs11Exception(String message) {
		super(message);
	}
}
