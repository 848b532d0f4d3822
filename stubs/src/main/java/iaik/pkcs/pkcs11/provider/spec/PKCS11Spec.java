/*
 * Stand-in for the IAIK PKCS#11 provider's PKCS11Spec: the session choices a generation spec
 * takes. The in-memory token has one kind of session, so they only document the caller's wish.
 */
package iaik.pkcs.pkcs11.provider.spec;

public class PKCS11Spec {

	public static final boolean USE_READ_WRITE_SESSION = true;
	public static final boolean USE_USER_SESSION = true;
}
