// Stand-in for the vendor's extension of the same name, written from the call sites: a list of QCStatement,
// encoded and decoded with BouncyCastle 1.45's ASN.1 classes.
package iaik.x509.extensions.qualified;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.extensions.qualified.structures.QCStatement;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class QCStatements extends V3Extension {

  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.3", "QCStatements");

  private QCStatement[] statements = new QCStatement[0];

  public QCStatements() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void setQCStatements(QCStatement[] statements) {
    this.statements = statements;
  }

  public byte[] encodeValue() throws IOException {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (int i = 0; i < statements.length; i++) {
      v.add(statements[i].toBouncyCastle());
    }
    return new DERSequence(v).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(der);
    statements = new QCStatement[seq.size()];
    for (int i = 0; i < statements.length; i++) {
      statements[i] = QCStatement.fromBouncyCastle(
          org.bouncycastle.asn1.x509.qualified.QCStatement.getInstance(seq.getObjectAt(i)));
    }
  }
}
