// Stand-in for the vendor's extension of the same name, written from the call sites: id-pkix-ocsp-nocheck,
// whose value is an ASN.1 NULL (BouncyCastle 1.45's DERNull).
package iaik.x509.extensions.ocsp;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.DERNull;

public class NoCheck extends V3Extension {

  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.5", "OCSPNoCheck");

  public NoCheck() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public byte[] encodeValue() throws IOException {
    return DERNull.INSTANCE.getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    // the value carries nothing
  }
}
