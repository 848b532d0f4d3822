/*
 * Stand-in for the IAIK PKCS#11 wrapper's X509PublicKeyCertificate object of the in-memory
 * token (see iaik.pkcs.pkcs11.Token). The provider's key store keeps certificates as these.
 */
package iaik.pkcs.pkcs11.objects;

public class X509PublicKeyCertificate extends Storage {

	/** The DER encoded certificate. */
	public ByteArrayAttribute getValue() {
		return attribute("value", ByteArrayAttribute::new);
	}
}
