// Stand-in for the vendor's class of the same name, written from the call sites: a CRL distribution point
// given by its full name, encoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.DistributionPoint.
package iaik.asn1.structures;

import org.bouncycastle.asn1.x509.DistributionPointName;

public class DistributionPoint {

  private final GeneralNames fullName;

  /** a distribution point whose name is these GeneralNames */
  public DistributionPoint(GeneralNames fullName) {
    this.fullName = fullName;
  }

  /** this point in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.DistributionPoint toBouncyCastle() {
    return new org.bouncycastle.asn1.x509.DistributionPoint(
        new DistributionPointName(DistributionPointName.FULL_NAME, fullName.toBouncyCastle()), null, null);
  }

  /** a DistributionPoint from BouncyCastle's form (full names only) */
  public static DistributionPoint fromBouncyCastle(org.bouncycastle.asn1.x509.DistributionPoint dp) {
    DistributionPointName dpn = dp.getDistributionPoint();
    if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
      return new DistributionPoint(new GeneralNames());
    }
    return new DistributionPoint(GeneralNames.fromBouncyCastle(
        org.bouncycastle.asn1.x509.GeneralNames.getInstance(dpn.getName())));
  }
}
