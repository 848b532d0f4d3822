// Stand-in for the vendor's class of the same name, written from the call sites: one GeneralName,
// encoded and decoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.GeneralName.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.X509Name;

public class GeneralName {

  public static final int rfc822Name = 1;
  public static final int dNSName = 2;
  public static final int directoryName = 4;
  public static final int uniformResourceIdentifier = 6;
  public static final int registeredID = 8;

  private final int type;
  private final Object name;

  /** name: a String for the string kinds, a Name for directoryName, an ObjectID for registeredID. */
  public GeneralName(int type, Object name) {
    this.type = type;
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public Object getName() {
    return name;
  }

  /** this name in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.GeneralName toBouncyCastle() {
    try {
      if (name instanceof Name) {
        return new org.bouncycastle.asn1.x509.GeneralName(new X509Name(
            (ASN1Sequence) ASN1Object.fromByteArray(((Name) name).getEncoded())));
      }
      if (name instanceof ObjectID) {
        return new org.bouncycastle.asn1.x509.GeneralName(type, ((ObjectID) name).getID());
      }
      if (name instanceof String) {
        return new org.bouncycastle.asn1.x509.GeneralName(type, (String) name);
      }
      // other kinds keep the BouncyCastle object they were decoded into
      return new org.bouncycastle.asn1.x509.GeneralName(type, (ASN1Encodable) name);
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot encode GeneralName: " + e.getMessage(), e);
    }
  }

  /** a GeneralName from BouncyCastle's form */
  public static GeneralName fromBouncyCastle(org.bouncycastle.asn1.x509.GeneralName gn) {
    int type = gn.getTagNo();
    Object value = gn.getName();
    try {
      switch (type) {
        case directoryName:
          return new GeneralName(type, new Name(X509Name.getInstance(value).getEncoded()));
        case registeredID:
          return new GeneralName(type, new ObjectID(((DERObjectIdentifier) value).getId()));
        case rfc822Name:
        case dNSName:
        case uniformResourceIdentifier:
          return new GeneralName(type, ((DERString) value).getString());
        default:
          return new GeneralName(type, value);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot decode GeneralName: " + e.getMessage(), e);
    }
  }
}
