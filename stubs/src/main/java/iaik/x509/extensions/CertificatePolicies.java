// Stand-in for the vendor's extension of the same name, written from the call sites: a list of
// PolicyInformation, encoded and decoded with BouncyCastle 1.45's ASN.1 classes.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class CertificatePolicies extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.32", "CertificatePolicies");

  private PolicyInformation[] policies;

  public CertificatePolicies() {
  }

  /** policies may be null (no policy) */
  public CertificatePolicies(PolicyInformation[] policies) {
    this.policies = policies;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public byte[] encodeValue() throws IOException {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (int i = 0; policies != null && i < policies.length; i++) {
      v.add(policies[i].toBouncyCastle());
    }
    return new DERSequence(v).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(der);
    policies = new PolicyInformation[seq.size()];
    for (int i = 0; i < policies.length; i++) {
      policies[i] = PolicyInformation.fromBouncyCastle(
          org.bouncycastle.asn1.x509.PolicyInformation.getInstance(seq.getObjectAt(i)));
    }
  }
}
