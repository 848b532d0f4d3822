/*
 * Stand-in for the IAIK PKCS#11 wrapper's LongAttribute of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class LongAttribute extends Attribute {

	public void setLongValue(Long longValue) {
		value = longValue;
	}

	public Long getLongValue() {
		return (Long) value;
	}
}
