// Stand-in for the vendor's extension of the same name, written from the call sites: the key identifier
// form, encoded and decoded by BouncyCastle 1.45's AuthorityKeyIdentifier.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;

public class AuthorityKeyIdentifier extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.35", "AuthorityKeyIdentifier");

  private byte[] keyIdentifier;

  public AuthorityKeyIdentifier() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void setKeyIdentifier(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  public byte[] encodeValue() throws IOException {
    return new org.bouncycastle.asn1.x509.AuthorityKeyIdentifier(keyIdentifier).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    keyIdentifier = org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(ASN1Object.fromByteArray(der)).getKeyIdentifier();
  }
}
