/*
 * Stand-in for the IAIK PKCS#11 wrapper's DESSecretKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class DESSecretKey extends SecretKey {
}
