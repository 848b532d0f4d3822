/*
 * Stand-in for the IAIK PKCS#11 wrapper's Key object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class Key extends Storage {

	public ByteArrayAttribute getId() {
		return attribute("id", ByteArrayAttribute::new);
	}
}
