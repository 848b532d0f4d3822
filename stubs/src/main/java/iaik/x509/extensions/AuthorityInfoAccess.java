// Stand-in for the vendor's extension of the same name, written from the call sites: a list of
// AccessDescription, encoded and decoded with BouncyCastle 1.45's ASN.1 classes.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class AuthorityInfoAccess extends V3Extension {

  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");

  private final Vector<AccessDescription> descriptions = new Vector<AccessDescription>();

  public AuthorityInfoAccess() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void addAccessDescription(AccessDescription description) {
    descriptions.addElement(description);
  }

  public byte[] encodeValue() throws IOException {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (AccessDescription d : descriptions) {
      v.add(d.toBouncyCastle());
    }
    return new DERSequence(v).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    descriptions.clear();
    Enumeration e = ((ASN1Sequence) ASN1Object.fromByteArray(der)).getObjects();
    while (e.hasMoreElements()) {
      descriptions.addElement(AccessDescription.fromBouncyCastle(
          org.bouncycastle.asn1.x509.AccessDescription.getInstance(e.nextElement())));
    }
  }
}
