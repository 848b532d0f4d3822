// Stand-in for the vendor's CRL entry ReasonCode extension, written from the call sites; the
// value is coded with BouncyCastle 1.45 (org.bouncycastle.asn1.DEREnumerated).
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DEREnumerated;

public class ReasonCode extends V3Extension
{
  public static final ObjectID oid = new ObjectID("2.5.29.21", "ReasonCode");

  public static final int unspecified = 0;
  public static final int keyCompromise = 1;
  public static final int cACompromise = 2;
  public static final int affiliationChanged = 3;
  public static final int superseded = 4;
  public static final int cessationOfOperation = 5;
  public static final int certificateHold = 6;
  public static final int removeFromCRL = 8;

  private int m_iReasonCode;

  public ReasonCode()
  {
  }

  public ReasonCode(int a_iReasonCode)
  {
    m_iReasonCode = a_iReasonCode;
  }

  public ObjectID getObjectID()
  {
    return oid;
  }

  public int getReasonCode()
  {
    return m_iReasonCode;
  }

  public byte[] encodeValue() throws IOException
  {
    return new DEREnumerated(m_iReasonCode).getDEREncoded();
  }

  public void decodeValue(byte[] der) throws IOException
  {
    m_iReasonCode = DEREnumerated.getInstance(ASN1Object.fromByteArray(der)).getValue().intValue();
  }
}
