/*
 * Stand-in for the IAIK PKCS#11 wrapper's RSAPrivateKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token). The key itself is the JDK key the token keeps beside it.
 */
package iaik.pkcs.pkcs11.objects;

public class RSAPrivateKey extends PrivateKey {
}
