// Stand-in for the vendor's OBJECT IDENTIFIER type, written from the call sites; it hands on to
// BouncyCastle 1.45 (org.bouncycastle.asn1.DERObjectIdentifier).
package iaik.asn1;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Names an ASN.1 object identifier by its dotted string and a display name, with BouncyCastle's
 * identifier as its ASN.1 form; equality and hashing use the dotted string alone, and the
 * one-argument constructor reuses that string as the name.
 */
public class ObjectID extends ASN1Object
{
  public static final ObjectID country = new ObjectID("2.5.4.6", "countryName");
  public static final ObjectID organization = new ObjectID("2.5.4.10", "organizationName");
  public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "organizationalUnitName");
  public static final ObjectID commonName = new ObjectID("2.5.4.3", "commonName");
  public static final ObjectID locality = new ObjectID("2.5.4.7", "localityName");
  public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8", "stateOrProvinceName");
  public static final ObjectID serialNumber = new ObjectID("2.5.4.5", "serialNumber");
  public static final ObjectID uniqueIdentifier = new ObjectID("2.5.4.45", "uniqueIdentifier");
  public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "emailAddress");
  public static final ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4", "messageDigest");
  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "signingTime");
  public static final ObjectID extensionRequest = new ObjectID("1.2.840.113549.1.9.14", "extensionRequest");
  public static final ObjectID ocsp = new ObjectID("1.3.6.1.5.5.7.48.1", "ocsp");

  private String m_strID;
  private String m_strName;

  public ObjectID(String a_strID)
  {
    this(a_strID, a_strID);
  }

  public ObjectID(String a_strID, String a_strName)
  {
    m_obj = new DERObjectIdentifier(a_strID);
    m_strID = a_strID;
    m_strName = a_strName;
  }

  public String getID()
  {
    return m_strID;
  }

  public String getName()
  {
    return m_strName;
  }

  public boolean equals(Object a_obj)
  {
    return (a_obj instanceof ObjectID) && ((ObjectID)a_obj).m_strID.equals(m_strID);
  }

  public int hashCode()
  {
    return m_strID.hashCode();
  }

  public String toString()
  {
    return m_strName;
  }
}
