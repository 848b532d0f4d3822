/*
 * Stand-in for the IAIK PKCS#11 wrapper's BooleanAttribute of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class BooleanAttribute extends Attribute {

	public void setBooleanValue(Boolean booleanValue) {
		value = booleanValue;
	}
}
