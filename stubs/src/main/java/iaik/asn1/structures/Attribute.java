// Stand-in for the vendor's Attribute (type and values), written from the call sites.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public class Attribute
{
  private ObjectID m_objType;
  private AttributeValue[] m_objValues;

  public Attribute(AttributeValue a_objValue)
  {
    m_objType = a_objValue.getAttributeType();
    m_objValues = new AttributeValue[] { a_objValue };
  }

  /** an attribute of the given type holding ASN.1 values as they were parsed */
  public Attribute(final ObjectID a_objType, ASN1Object[] a_objValues)
  {
    m_objType = a_objType;
    m_objValues = new AttributeValue[a_objValues.length];
    for (int i = 0; i < a_objValues.length; i++)
    {
      final ASN1Object obj_value = a_objValues[i];
      m_objValues[i] = new AttributeValue()
      {
        public ObjectID getAttributeType()
        {
          return a_objType;
        }

        public ASN1Object toASN1Object()
        {
          return obj_value;
        }
      };
    }
  }

  public ObjectID getType()
  {
    return m_objType;
  }

  /** the first value */
  public AttributeValue getAttributeValue()
  {
    return (m_objValues.length > 0) ? m_objValues[0] : null;
  }

  public AttributeValue[] getAttributeValues()
  {
    return m_objValues;
  }
}
