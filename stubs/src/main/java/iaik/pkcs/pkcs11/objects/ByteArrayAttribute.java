/*
 * Stand-in for the IAIK PKCS#11 wrapper's ByteArrayAttribute of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class ByteArrayAttribute extends Attribute {

	public void setByteArrayValue(byte[] byteArrayValue) {
		value = byteArrayValue;
	}

	public byte[] getByteArrayValue() {
		return (byte[]) value;
	}
}
