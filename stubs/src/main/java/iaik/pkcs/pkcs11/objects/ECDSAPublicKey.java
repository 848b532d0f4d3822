/*
 * Stand-in for the IAIK PKCS#11 wrapper's ECDSAPublicKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class ECDSAPublicKey extends PublicKey {

	/** The curve: a DER encoded OBJECT IDENTIFIER. */
	public ByteArrayAttribute getEcdsaParams() {
		return attribute("ecdsaParams", ByteArrayAttribute::new);
	}
}
