// Stand-in for the vendor's class of the same name, written from the call sites: a CPS pointer or a user
// notice, encoded by BouncyCastle 1.45's PolicyQualifierInfo / UserNotice / NoticeReference.
package iaik.asn1.structures;

import java.util.Vector;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.UserNotice;

public class PolicyQualifierInfo {

  private final org.bouncycastle.asn1.x509.PolicyQualifierInfo qualifier;

  /** a CPS pointer qualifier holding this URI */
  public PolicyQualifierInfo(String cpsUri) {
    qualifier = new org.bouncycastle.asn1.x509.PolicyQualifierInfo(cpsUri);
  }

  /** a user notice qualifier; organization and noticeNumbers (the notice reference) may be null */
  public PolicyQualifierInfo(String organization, int[] noticeNumbers, String explicitText) {
    NoticeReference ref = null;
    if (organization != null) {
      Vector numbers = new Vector();
      for (int i = 0; noticeNumbers != null && i < noticeNumbers.length; i++) {
        numbers.addElement(Integer.valueOf(noticeNumbers[i]));
      }
      ref = new NoticeReference(organization, numbers);
    }
    DisplayText text = (explicitText == null) ? null : new DisplayText(explicitText);
    qualifier = new org.bouncycastle.asn1.x509.PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
        new UserNotice(ref, text));
  }

  private PolicyQualifierInfo(org.bouncycastle.asn1.x509.PolicyQualifierInfo qualifier) {
    this.qualifier = qualifier;
  }

  /** this qualifier in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.PolicyQualifierInfo toBouncyCastle() {
    return qualifier;
  }

  /** a PolicyQualifierInfo from BouncyCastle's form */
  public static PolicyQualifierInfo fromBouncyCastle(DEREncodable obj) {
    return new PolicyQualifierInfo(org.bouncycastle.asn1.x509.PolicyQualifierInfo.getInstance(obj));
  }
}
