/*
 * Stand-in for the IAIK PKCS#11 wrapper's SecretKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class SecretKey extends Key {

	public BooleanAttribute getWrap() {
		return attribute("wrap", BooleanAttribute::new);
	}

	public BooleanAttribute getUnwrap() {
		return attribute("unwrap", BooleanAttribute::new);
	}

	public BooleanAttribute getEncrypt() {
		return attribute("encrypt", BooleanAttribute::new);
	}

	public BooleanAttribute getDecrypt() {
		return attribute("decrypt", BooleanAttribute::new);
	}

	public BooleanAttribute getSign() {
		return attribute("sign", BooleanAttribute::new);
	}

	public BooleanAttribute getVerify() {
		return attribute("verify", BooleanAttribute::new);
	}

	/** The key length in bytes. */
	public LongAttribute getValueLen() {
		return attribute("valueLen", LongAttribute::new);
	}
}
