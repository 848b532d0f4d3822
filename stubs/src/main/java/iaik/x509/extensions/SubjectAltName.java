// Stand-in for the vendor's extension of the same name, written from the call sites: GeneralNames, encoded
// and decoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.GeneralNames.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;

public class SubjectAltName extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.17", "SubjectAltName");

  private GeneralNames generalNames = new GeneralNames();

  public SubjectAltName() {
  }

  public SubjectAltName(GeneralNames generalNames) {
    this.generalNames = generalNames;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void setGeneralNames(GeneralNames generalNames) {
    this.generalNames = generalNames;
  }

  public GeneralNames getGeneralNames() {
    return generalNames;
  }

  public byte[] encodeValue() throws IOException {
    return generalNames.toBouncyCastle().getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    generalNames = GeneralNames.fromBouncyCastle(
        org.bouncycastle.asn1.x509.GeneralNames.getInstance(ASN1Object.fromByteArray(der)));
  }
}
