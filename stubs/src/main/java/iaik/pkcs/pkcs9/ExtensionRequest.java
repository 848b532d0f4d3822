// Stand-in for the vendor's PKCS#9 extensionRequest attribute value, written from the call sites: the
// extensions are kept in their DER form (BouncyCastle 1.45 ASN.1 classes) and read back through
// iaik.x509.V3Extension.create.
package iaik.pkcs.pkcs9;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class ExtensionRequest extends AttributeValue {

  /** Extension ::= SEQUENCE { extnID, critical DEFAULT FALSE, extnValue OCTET STRING }, in the order added */
  private final ASN1EncodableVector extensions = new ASN1EncodableVector();

  public ExtensionRequest() {
  }

  public ObjectID getAttributeType() {
    return ObjectID.extensionRequest;
  }

  public void addExtension(V3Extension extension) throws IOException {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new DERObjectIdentifier(extension.getObjectID().getID()));
    if (extension.isCritical()) {
      v.add(DERBoolean.TRUE);
    }
    v.add(new DEROctetString(extension.encodeValue()));
    extensions.add(new DERSequence(v));
  }

  /** the typed extension of that type, decoded from its DER, or null */
  public V3Extension getExtension(ObjectID oid) throws IOException {
    Enumeration e = new DERSequence(extensions).getObjects();
    while (e.hasMoreElements()) {
      ASN1Sequence ext = (ASN1Sequence) e.nextElement();
      if (((DERObjectIdentifier) ext.getObjectAt(0)).getId().equals(oid.getID())) {
        boolean critical = ext.size() == 3 && ((DERBoolean) ext.getObjectAt(1)).isTrue();
        byte[] value = ((ASN1OctetString) ext.getObjectAt(ext.size() - 1)).getOctets();
        return V3Extension.create(oid, value, critical);
      }
    }
    return null;
  }

  public ASN1Object toASN1Object() throws Exception {
    return DerCoder.decode(new DERSequence(extensions).getEncoded());
  }
}
