/*
 * Stand-in for the IAIK PKCS#11 wrapper's Attribute: an attribute value of an object of the
 * in-memory token (see iaik.pkcs.pkcs11.Token). Present once a value is set.
 */
package iaik.pkcs.pkcs11.objects;

public class Attribute implements Cloneable {

	protected java.lang.Object value;

	public boolean isPresent() {
		return value != null;
	}

	public java.lang.Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}
}
