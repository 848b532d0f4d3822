// Stand-in for the vendor's ASN.1 base type, written from the call sites; it keeps the DER
// encoding and hands parsing on to BouncyCastle 1.45 (org.bouncycastle.asn1).
package iaik.asn1;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.x509.Time;

public class ASN1Object
{
  DERObject m_obj;

  protected ASN1Object()
  {
  }

  ASN1Object(DERObject a_obj)
  {
    m_obj = a_obj;
  }

  /** the typed object for a BouncyCastle ASN.1 object */
  static ASN1Object create(DERObject a_obj)
  {
    if (a_obj instanceof DERObjectIdentifier)
      return new ObjectID(((DERObjectIdentifier)a_obj).getId());
    if (a_obj instanceof ASN1OctetString)
      return new OCTET_STRING(a_obj);
    return new ASN1Object(a_obj);
  }

  DERObject toDERObject()
  {
    return m_obj;
  }

  /** the value: byte[] for an OCTET STRING, String for an OID or string, BigInteger, Boolean, Date */
  public Object getValue()
  {
    DERObject obj = toDERObject();
    if (obj instanceof ASN1OctetString)
      return ((ASN1OctetString)obj).getOctets();
    if (obj instanceof DERObjectIdentifier)
      return ((DERObjectIdentifier)obj).getId();
    if (obj instanceof DERInteger)
      return ((DERInteger)obj).getValue();
    if (obj instanceof DERBoolean)
      return Boolean.valueOf(((DERBoolean)obj).isTrue());
    if (obj instanceof DERString)
      return ((DERString)obj).getString();
    if (obj instanceof DERUTCTime || obj instanceof DERGeneralizedTime)
      return Time.getInstance(obj).getDate();
    return obj;
  }

  byte[] encode() throws IOException
  {
    return toDERObject().getDEREncoded();
  }

  public String toString()
  {
    return String.valueOf(toDERObject());
  }
}
