/*
 * Stand-in for the IAIK PKCS#11 wrapper's Storage object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class Storage extends Object {

	public BooleanAttribute getToken() {
		return attribute("token", BooleanAttribute::new);
	}

	public BooleanAttribute getPrivate() {
		return attribute("private", BooleanAttribute::new);
	}

	public CharArrayAttribute getLabel() {
		return attribute("label", CharArrayAttribute::new);
	}
}
