// Stand-in for the vendor's class of the same name, written from the call sites: a policy id with its
// qualifiers, encoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.PolicyInformation.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

public class PolicyInformation {

  private final ObjectID policyIdentifier;
  private final PolicyQualifierInfo[] policyQualifiers;

  /** policyQualifiers may be null */
  public PolicyInformation(ObjectID policyIdentifier, PolicyQualifierInfo[] policyQualifiers) {
    this.policyIdentifier = policyIdentifier;
    this.policyQualifiers = policyQualifiers;
  }

  /** this policy in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.PolicyInformation toBouncyCastle() {
    DERObjectIdentifier oid = new DERObjectIdentifier(policyIdentifier.getID());
    if (policyQualifiers == null || policyQualifiers.length == 0) {
      return new org.bouncycastle.asn1.x509.PolicyInformation(oid);
    }
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (int i = 0; i < policyQualifiers.length; i++) {
      v.add(policyQualifiers[i].toBouncyCastle());
    }
    return new org.bouncycastle.asn1.x509.PolicyInformation(oid, new DERSequence(v));
  }

  /** a PolicyInformation from BouncyCastle's form */
  public static PolicyInformation fromBouncyCastle(org.bouncycastle.asn1.x509.PolicyInformation pi) {
    ASN1Sequence seq = pi.getPolicyQualifiers();
    PolicyQualifierInfo[] qualifiers = null;
    if (seq != null) {
      qualifiers = new PolicyQualifierInfo[seq.size()];
      for (int i = 0; i < qualifiers.length; i++) {
        qualifiers[i] = PolicyQualifierInfo.fromBouncyCastle(seq.getObjectAt(i));
      }
    }
    return new PolicyInformation(new ObjectID(pi.getPolicyIdentifier().getId()), qualifiers);
  }
}
