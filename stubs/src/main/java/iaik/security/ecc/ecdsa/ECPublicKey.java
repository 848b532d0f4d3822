// Stand-in for the vendor's EC public key, written from the call sites: it decodes the
// X.509 encoding with BouncyCastle 1.45's "EC" KeyFactory (any named curve) and exposes the point's curve and field.
package iaik.security.ecc.ecdsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ECPublicKey
{
  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private java.security.interfaces.ECPublicKey m_objKey;

  public ECPublicKey(byte[] a_byteEncoded) throws Exception
  {
    m_objKey = (java.security.interfaces.ECPublicKey)KeyFactory.getInstance("EC", BC)
        .generatePublic(new X509EncodedKeySpec(a_byteEncoded));
  }

  /** the public point W */
  public Point getW()
  {
    return new Point();
  }

  public class Point
  {
    public Curve getCurve()
    {
      return new Curve();
    }
  }

  public class Curve
  {
    public Field getField()
    {
      return new Field();
    }
  }

  public class Field
  {
    /** the number of elements of the field: p for a prime field, 2^m for a binary one */
    public BigInteger getSize()
    {
      ECField obj_field = m_objKey.getParams().getCurve().getField();
      if (obj_field instanceof ECFieldFp)
        return ((ECFieldFp)obj_field).getP();
      return BigInteger.ONE.shiftLeft(((ECFieldF2m)obj_field).getM());
    }
  }
}
