// Stand-in for the vendor's Time (UTCTime or GeneralizedTime), written from the call sites; it
// hands on to BouncyCastle 1.45 (org.bouncycastle.asn1.x509.Time).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;

import java.util.Date;

import org.bouncycastle.asn1.x509.Time;

public class ChoiceOfTime
{
  private Date m_objDate;

  public ChoiceOfTime(ASN1Object a_objTime) throws Exception
  {
    m_objDate = Time.getInstance(org.bouncycastle.asn1.ASN1Object.fromByteArray(DerCoder.encode(a_objTime))).getDate();
  }

  public Date getDate()
  {
    return m_objDate;
  }
}
