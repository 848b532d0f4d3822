// Stand-in for the vendor's KeyUsage extension, written from the call sites. Bit i of the
// KeyUsage BIT STRING is the value 1 << i (digitalSignature = 1 ... keyCertSign = 32 ...
// decipherOnly = 256); the value is coded with BouncyCastle 1.45 (org.bouncycastle.asn1.x509.KeyUsage).
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;

public class KeyUsage extends V3Extension
{
  public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");

  public static final int digitalSignature = 1;
  public static final int nonRepudiation = 2;
  public static final int keyEncipherment = 4;
  public static final int dataEncipherment = 8;
  public static final int keyAgreement = 16;
  public static final int keyCertSign = 32;
  public static final int cRLSign = 64;
  public static final int encipherOnly = 128;
  public static final int decipherOnly = 256;

  private int m_iKeyUsage;

  public KeyUsage()
  {
  }

  public ObjectID getObjectID()
  {
    return oid;
  }

  public int get()
  {
    return m_iKeyUsage;
  }

  public void set(int a_iKeyUsage)
  {
    m_iKeyUsage = a_iKeyUsage;
  }

  /** true when every bit of a_iKeyUsage is set */
  public boolean isSet(int a_iKeyUsage)
  {
    return (m_iKeyUsage & a_iKeyUsage) == a_iKeyUsage;
  }

  public byte[] encodeValue() throws IOException
  {
    // BouncyCastle numbers bit i (i < 8) as 1 << (7 - i) and decipherOnly (bit 8) as 1 << 15
    int i_value = 0;
    for (int i = 0; i < 8; i++)
    {
      if ((m_iKeyUsage & (1 << i)) != 0)
        i_value |= 1 << (7 - i);
    }
    if ((m_iKeyUsage & decipherOnly) != 0)
      i_value |= 1 << 15;
    return new org.bouncycastle.asn1.x509.KeyUsage(i_value).getDEREncoded();
  }

  public void decodeValue(byte[] der) throws IOException
  {
    int i_value = DERBitString.getInstance(ASN1Object.fromByteArray(der)).intValue();
    m_iKeyUsage = 0;
    for (int i = 0; i < 8; i++)
    {
      if ((i_value & (1 << (7 - i))) != 0)
        m_iKeyUsage |= 1 << i;
    }
    if ((i_value & (1 << 15)) != 0)
      m_iKeyUsage |= decipherOnly;
  }
}
