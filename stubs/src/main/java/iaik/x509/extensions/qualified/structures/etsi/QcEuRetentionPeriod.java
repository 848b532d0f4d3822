// Stand-in for the vendor's class of the same name, written from the call sites: the ETSI QcRetentionPeriod
// statement (id 0.4.0.1862.1.3), an INTEGER of years encoded by BouncyCastle 1.45.
package iaik.x509.extensions.qualified.structures.etsi;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.qualified.structures.QCStatementInfo;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

public class QcEuRetentionPeriod extends QCStatementInfo {

  public static final ObjectID statementID =
      new ObjectID(ETSIQCObjectIdentifiers.id_etsi_qcs_RetentionPeriod.getId(), "QcEuRetentionPeriod");

  private final int years;

  public QcEuRetentionPeriod(int years) {
    this.years = years;
  }

  public ObjectID getStatementID() {
    return statementID;
  }

  public ASN1Encodable toBouncyCastle() {
    return new DERInteger(years);
  }
}
