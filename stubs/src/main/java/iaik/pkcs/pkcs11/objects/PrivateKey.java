/*
 * Stand-in for the IAIK PKCS#11 wrapper's PrivateKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class PrivateKey extends Key {

	public BooleanAttribute getSign() {
		return attribute("sign", BooleanAttribute::new);
	}

	public BooleanAttribute getSensitive() {
		return attribute("sensitive", BooleanAttribute::new);
	}

	public BooleanAttribute getExtractable() {
		return attribute("extractable", BooleanAttribute::new);
	}
}
