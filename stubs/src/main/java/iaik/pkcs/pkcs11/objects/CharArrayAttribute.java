/*
 * Stand-in for the IAIK PKCS#11 wrapper's CharArrayAttribute of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class CharArrayAttribute extends Attribute {

	public void setCharArrayValue(char[] charArrayValue) {
		value = charArrayValue;
	}

	public char[] getCharArrayValue() {
		return (char[]) value;
	}
}
