// Stand-in for the vendor's class of the same name, written from the call sites: an access method and
// location, encoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.AccessDescription.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class AccessDescription {

  private final ObjectID accessMethod;
  private final GeneralName accessLocation;

  public AccessDescription(ObjectID accessMethod, GeneralName accessLocation) {
    this.accessMethod = accessMethod;
    this.accessLocation = accessLocation;
  }

  /** this description in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.AccessDescription toBouncyCastle() {
    return new org.bouncycastle.asn1.x509.AccessDescription(new DERObjectIdentifier(accessMethod.getID()),
        accessLocation.toBouncyCastle());
  }

  /** an AccessDescription from BouncyCastle's form */
  public static AccessDescription fromBouncyCastle(org.bouncycastle.asn1.x509.AccessDescription ad) {
    return new AccessDescription(new ObjectID(ad.getAccessMethod().getId()),
        GeneralName.fromBouncyCastle(ad.getAccessLocation()));
  }
}
