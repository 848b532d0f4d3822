// Stand-in for the vendor's OCTET STRING type, written from the call sites; it hands on to
// BouncyCastle 1.45 (org.bouncycastle.asn1.ASN1OctetString).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObject;

public class OCTET_STRING extends ASN1Object
{
  OCTET_STRING(DERObject a_obj)
  {
    super(a_obj);
  }

  /** all octets of the string */
  public byte[] getWholeValue()
  {
    return ((ASN1OctetString)toDERObject()).getOctets();
  }
}
