// Stand-in for the vendor's extension of the same name, written from the call sites: the key identifier is
// the SHA-1 of the subject public key bits (BouncyCastle 1.45's SubjectKeyIdentifier does the work).
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class SubjectKeyIdentifier extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.14", "SubjectKeyIdentifier");

  private byte[] keyIdentifier;

  public SubjectKeyIdentifier() {
  }

  /** the identifier of this key */
  public SubjectKeyIdentifier(PublicKey publicKey) {
    try {
      SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(ASN1Object.fromByteArray(publicKey.getEncoded()));
      keyIdentifier = new org.bouncycastle.asn1.x509.SubjectKeyIdentifier(spki).getKeyIdentifier();
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot encode public key: " + e.getMessage(), e);
    }
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public byte[] get() {
    return keyIdentifier;
  }

  public byte[] encodeValue() throws IOException {
    return new DEROctetString(keyIdentifier).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    keyIdentifier = org.bouncycastle.asn1.x509.SubjectKeyIdentifier.getInstance(ASN1Object.fromByteArray(der)).getKeyIdentifier();
  }
}
