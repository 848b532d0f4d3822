/*
 * Stand-in for the IAIK PKCS#11 wrapper's PublicKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class PublicKey extends Key {

	public BooleanAttribute getVerify() {
		return attribute("verify", BooleanAttribute::new);
	}
}
