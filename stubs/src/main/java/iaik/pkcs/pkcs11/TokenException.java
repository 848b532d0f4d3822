/*
 * Stand-in for the IAIK PKCS#11 wrapper's TokenException: raised by the in-memory token
 * (see Module). Plain java.lang.Exception.
 */
package iaik.pkcs.pkcs11;

public class TokenException extends Exception {

	public TokenException(String message) {
		super(message);
	}
}
