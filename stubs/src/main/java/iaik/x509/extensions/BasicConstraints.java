// Stand-in for the vendor's BasicConstraints extension, written from the call sites; the value
// is coded with BouncyCastle 1.45 (org.bouncycastle.asn1.x509.BasicConstraints).
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Object;

public class BasicConstraints extends V3Extension
{
  public static final ObjectID oid = new ObjectID("2.5.29.19", "BasicConstraints");

  private boolean m_bCA;
  private int m_iPathLenConstraint = -1;

  public BasicConstraints()
  {
  }

  /** a_iPathLenConstraint below 0 means no path length constraint */
  public BasicConstraints(boolean a_bCA, int a_iPathLenConstraint)
  {
    m_bCA = a_bCA;
    m_iPathLenConstraint = a_iPathLenConstraint;
  }

  public ObjectID getObjectID()
  {
    return oid;
  }

  public boolean ca()
  {
    return m_bCA;
  }

  public byte[] encodeValue() throws IOException
  {
    if (m_bCA && m_iPathLenConstraint >= 0)
      return new org.bouncycastle.asn1.x509.BasicConstraints(m_iPathLenConstraint).getDEREncoded();
    return new org.bouncycastle.asn1.x509.BasicConstraints(m_bCA).getDEREncoded();
  }

  public void decodeValue(byte[] der) throws IOException
  {
    org.bouncycastle.asn1.x509.BasicConstraints obj_value =
      org.bouncycastle.asn1.x509.BasicConstraints.getInstance(ASN1Object.fromByteArray(der));
    m_bCA = obj_value.isCA();
    BigInteger obj_pathLen = obj_value.getPathLenConstraint();
    m_iPathLenConstraint = (obj_pathLen != null) ? obj_pathLen.intValue() : -1;
  }
}
