// Stand-in for the vendor's extension of the same name, written from the call sites: key purpose ids,
// encoded and decoded with BouncyCastle 1.45's ASN.1 classes.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

public class ExtendedKeyUsage extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.37", "ExtendedKeyUsage");

  public static final ObjectID serverAuth = new ObjectID("1.3.6.1.5.5.7.3.1", "serverAuth");
  public static final ObjectID clientAuth = new ObjectID("1.3.6.1.5.5.7.3.2", "clientAuth");
  public static final ObjectID codeSigning = new ObjectID("1.3.6.1.5.5.7.3.3", "codeSigning");
  public static final ObjectID emailProtection = new ObjectID("1.3.6.1.5.5.7.3.4", "emailProtection");
  public static final ObjectID ipsecEndSystem = new ObjectID("1.3.6.1.5.5.7.3.5", "ipsecEndSystem");
  public static final ObjectID timeStamping = new ObjectID("1.3.6.1.5.5.7.3.8", "timeStamping");
  public static final ObjectID ocspSigning = new ObjectID("1.3.6.1.5.5.7.3.9", "OCSPSigning");

  private final Vector<ObjectID> keyPurposeIDs = new Vector<ObjectID>();

  public ExtendedKeyUsage() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void addKeyPurposeID(ObjectID keyPurposeID) {
    keyPurposeIDs.addElement(keyPurposeID);
  }

  public byte[] encodeValue() throws IOException {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (ObjectID id : keyPurposeIDs) {
      v.add(new DERObjectIdentifier(id.getID()));
    }
    return new DERSequence(v).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    keyPurposeIDs.clear();
    Enumeration e = ((ASN1Sequence) ASN1Object.fromByteArray(der)).getObjects();
    while (e.hasMoreElements()) {
      keyPurposeIDs.addElement(new ObjectID(((DERObjectIdentifier) e.nextElement()).getId()));
    }
  }
}
