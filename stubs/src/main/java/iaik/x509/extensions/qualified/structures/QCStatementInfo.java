// Stand-in, written from the call sites: the common type of the statement infos a QCStatement carries
// (the etsi Qc* classes); each gives its statement id and its info in BouncyCastle 1.45's form.
package iaik.x509.extensions.qualified.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class QCStatementInfo {

  /** the statement id this info belongs to */
  public abstract ObjectID getStatementID();

  /** the statementInfo value, or null when the statement has none */
  public abstract ASN1Encodable toBouncyCastle();
}
