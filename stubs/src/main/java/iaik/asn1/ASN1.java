// Stand-in for the vendor's ASN1 wrapper, written from the call sites; it parses with
// BouncyCastle 1.45 (org.bouncycastle.asn1).
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObject;

public class ASN1
{
  private ASN1Object m_obj;

  public ASN1(byte[] a_byteDer) throws DerInputException
  {
    m_obj = DerCoder.decode(a_byteDer);
  }

  /** component i of a SEQUENCE or SET */
  public ASN1Object getComponentAt(int a_iIndex) throws DerInputException
  {
    DERObject obj = m_obj.toDERObject();
    if (obj instanceof ASN1Sequence)
      return ASN1Object.create(((ASN1Sequence)obj).getObjectAt(a_iIndex).getDERObject());
    if (obj instanceof ASN1Set)
      return ASN1Object.create(((ASN1Set)obj).getObjectAt(a_iIndex).getDERObject());
    throw new DerInputException("not a constructed type");
  }

  /** the DER encoding */
  public byte[] toByteArray() throws IOException
  {
    return m_obj.encode();
  }
}
