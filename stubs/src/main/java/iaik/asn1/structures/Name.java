// Stand-in for the vendor's X.500 Name, written from the call sites. It keeps the DER encoding
// (so an issuer matches its CA's subject byte for byte) and hands on to BouncyCastle 1.45
// (org.bouncycastle.asn1.x509.X509Name) for building and printing.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.X509Name;

public class Name implements Principal
{
  private X509Name m_objName;
  private byte[] m_byteEncoded;

  public Name()
  {
    m_objName = new X509Name(new DERSequence());
    m_byteEncoded = m_objName.getDEREncoded();
  }

  /** a Name from its DER encoding */
  public Name(byte[] a_byteEncoded) throws IOException
  {
    m_objName = new X509Name((ASN1Sequence)ASN1Object.fromByteArray(a_byteEncoded));
    m_byteEncoded = a_byteEncoded.clone();
  }

  /** appends a relative distinguished name with one attribute */
  public void addRDN(ObjectID a_objType, String a_strValue)
  {
    Vector obj_oids = m_objName.getOIDs();
    Vector obj_values = m_objName.getValues();
    obj_oids.add(new DERObjectIdentifier(a_objType.getID()));
    obj_values.add(a_strValue);
    m_objName = new X509Name(obj_oids, obj_values);
    m_byteEncoded = m_objName.getDEREncoded();
  }

  /** the DER encoding */
  public byte[] getEncoded()
  {
    return m_byteEncoded.clone();
  }

  public String getName()
  {
    return m_objName.toString();
  }

  public String toString()
  {
    return getName();
  }

  public boolean equals(Object a_obj)
  {
    return (a_obj instanceof Name) && Arrays.equals(((Name)a_obj).m_byteEncoded, m_byteEncoded);
  }

  public int hashCode()
  {
    return Arrays.hashCode(m_byteEncoded);
  }
}
