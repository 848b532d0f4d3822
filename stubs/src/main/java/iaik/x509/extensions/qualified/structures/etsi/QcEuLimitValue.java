// Stand-in for the vendor's class of the same name, written from the call sites: the ETSI QcLimitValue
// statement (id 0.4.0.1862.1.2), a MonetaryValue encoded by BouncyCastle 1.45.
package iaik.x509.extensions.qualified.structures.etsi;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.qualified.structures.QCStatementInfo;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;

public class QcEuLimitValue extends QCStatementInfo {

  public static final ObjectID statementID =
      new ObjectID(ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue.getId(), "QcEuLimitValue");

  private final String currency;
  private final int amount;
  private final int exponent;

  /** the limit amount * 10^exponent in the alphabetic ISO 4217 currency */
  public QcEuLimitValue(String currency, int amount, int exponent) {
    this.currency = currency;
    this.amount = amount;
    this.exponent = exponent;
  }

  public ObjectID getStatementID() {
    return statementID;
  }

  public ASN1Encodable toBouncyCastle() {
    return new MonetaryValue(new Iso4217CurrencyCode(currency), amount, exponent);
  }
}
