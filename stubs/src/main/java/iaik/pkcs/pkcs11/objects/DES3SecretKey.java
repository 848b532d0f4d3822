/*
 * Stand-in for the IAIK PKCS#11 wrapper's DES3SecretKey object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token).
 */
package iaik.pkcs.pkcs11.objects;

public class DES3SecretKey extends SecretKey {
}
