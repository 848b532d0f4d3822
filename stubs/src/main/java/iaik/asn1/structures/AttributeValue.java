// Stand-in for the vendor's attribute value base type, written from the call sites: a value
// knows its attribute type and its ASN.1 form (see iaik.asn1.DerCoder to build one from DER).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public abstract class AttributeValue
{
  public abstract ObjectID getAttributeType();

  public abstract ASN1Object toASN1Object() throws Exception;
}
