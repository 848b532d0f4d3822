// Stand-in for the vendor's class of the same name, written from the call sites: one qualified certificate
// statement, encoded and decoded by BouncyCastle 1.45's org.bouncycastle.asn1.x509.qualified.QCStatement.
package iaik.x509.extensions.qualified.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERObjectIdentifier;

public class QCStatement {

  private final ObjectID statementID;
  private final ASN1Encodable statementInfo;

  /** a statement with this info */
  public QCStatement(QCStatementInfo info) {
    this(info.getStatementID(), info.toBouncyCastle());
  }

  /** a statement identified only by its id */
  public QCStatement(ObjectID statementID) {
    this(statementID, null);
  }

  private QCStatement(ObjectID statementID, ASN1Encodable statementInfo) {
    this.statementID = statementID;
    this.statementInfo = statementInfo;
  }

  /** this statement in BouncyCastle's form, for the other stand-ins */
  public org.bouncycastle.asn1.x509.qualified.QCStatement toBouncyCastle() {
    DERObjectIdentifier id = new DERObjectIdentifier(statementID.getID());
    if (statementInfo == null) {
      return new org.bouncycastle.asn1.x509.qualified.QCStatement(id);
    }
    return new org.bouncycastle.asn1.x509.qualified.QCStatement(id, statementInfo);
  }

  /** a QCStatement from BouncyCastle's form; its info stays in that form */
  public static QCStatement fromBouncyCastle(org.bouncycastle.asn1.x509.qualified.QCStatement s) {
    return new QCStatement(new ObjectID(s.getStatementId().getId()), s.getStatementInfo());
  }
}
