/*
 * Stand-in for the IAIK PKCS#11 wrapper's RSAPublicKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class RSAPublicKey extends PublicKey {

	public LongAttribute getModulusBits() {
		return attribute("modulusBits", LongAttribute::new);
	}

	public ByteArrayAttribute getModulus() {
		return attribute("modulus", ByteArrayAttribute::new);
	}

	public ByteArrayAttribute getPublicExponent() {
		return attribute("publicExponent", ByteArrayAttribute::new);
	}
}
