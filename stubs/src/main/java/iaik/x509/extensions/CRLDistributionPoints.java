// Stand-in for the vendor's extension of the same name, written from the call sites: a list of
// DistributionPoint, encoded and decoded by BouncyCastle 1.45's CRLDistPoint.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.CRLDistPoint;

public class CRLDistributionPoints extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.31", "CRLDistributionPoints");

  private final Vector<DistributionPoint> points = new Vector<DistributionPoint>();

  public CRLDistributionPoints() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void addDistributionPoint(DistributionPoint point) {
    points.addElement(point);
  }

  public byte[] encodeValue() throws IOException {
    org.bouncycastle.asn1.x509.DistributionPoint[] bc = new org.bouncycastle.asn1.x509.DistributionPoint[points.size()];
    for (int i = 0; i < bc.length; i++) {
      bc[i] = points.elementAt(i).toBouncyCastle();
    }
    return new CRLDistPoint(bc).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    points.clear();
    org.bouncycastle.asn1.x509.DistributionPoint[] bc = CRLDistPoint.getInstance(ASN1Object.fromByteArray(der)).getDistributionPoints();
    for (int i = 0; i < bc.length; i++) {
      points.addElement(DistributionPoint.fromBouncyCastle(bc[i]));
    }
  }
}
