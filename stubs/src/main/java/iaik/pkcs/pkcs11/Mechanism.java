/*
 * Stand-in for the IAIK PKCS#11 wrapper's Mechanism: only the key generation mechanisms the code
 * uses. Each names the JDK KeyGenerator that makes the key for the in-memory token.
 */
package iaik.pkcs.pkcs11;

public class Mechanism {

	public static final Mechanism DES3_KEY_GEN = new Mechanism("DESede");
	public static final Mechanism AES_KEY_GEN = new Mechanism("AES");
	public static final Mechanism GENERIC_SECRET_KEY_GEN = new Mechanism("HmacSHA256");

	private final String keyAlgorithm;

	private Mechanism(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

	/** Stand-in internal: the JDK key algorithm of this key generation mechanism. */
	String getKeyAlgorithm() {
		return keyAlgorithm;
	}
}
