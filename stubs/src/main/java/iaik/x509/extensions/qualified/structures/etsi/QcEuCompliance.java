// Stand-in for the vendor's class of the same name, written from the call sites: the ETSI QcCompliance
// statement (id 0.4.0.1862.1.1, no info), taken from BouncyCastle 1.45's ETSIQCObjectIdentifiers.
package iaik.x509.extensions.qualified.structures.etsi;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.qualified.structures.QCStatementInfo;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

public class QcEuCompliance extends QCStatementInfo {

  public static final ObjectID statementID =
      new ObjectID(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.getId(), "QcEuCompliance");

  public QcEuCompliance() {
  }

  public ObjectID getStatementID() {
    return statementID;
  }

  public ASN1Encodable toBouncyCastle() {
    return null;
  }
}
