// Stand-in for the vendor's class of the same name, written from the call sites: a list of GeneralName,
// encoded and decoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.GeneralNames.
package iaik.asn1.structures;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

public class GeneralNames {

  private final Vector<GeneralName> names = new Vector<GeneralName>();

  public GeneralNames() {
  }

  public GeneralNames(GeneralName name) {
    addName(name);
  }

  public void addName(GeneralName name) {
    names.addElement(name);
  }

  public Enumeration getNames() {
    return names.elements();
  }

  /** these names in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.GeneralNames toBouncyCastle() {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (GeneralName n : names) {
      v.add(n.toBouncyCastle());
    }
    return new org.bouncycastle.asn1.x509.GeneralNames(new DERSequence(v));
  }

  /** GeneralNames from BouncyCastle's form */
  public static GeneralNames fromBouncyCastle(org.bouncycastle.asn1.x509.GeneralNames gns) {
    GeneralNames result = new GeneralNames();
    org.bouncycastle.asn1.x509.GeneralName[] all = gns.getNames();
    for (int i = 0; i < all.length; i++) {
      result.addName(GeneralName.fromBouncyCastle(all[i]));
    }
    return result;
  }
}
