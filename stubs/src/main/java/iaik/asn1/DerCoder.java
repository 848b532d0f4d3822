// Stand-in for the vendor's DER coder, written from the call sites; it hands on to
// BouncyCastle 1.45 (org.bouncycastle.asn1).
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;

public class DerCoder
{
  /** the DER encoding of an ASN.1 object */
  public static byte[] encode(ASN1Object a_obj) throws IOException
  {
    return a_obj.encode();
  }

  /** the ASN.1 object a DER encoding holds */
  public static ASN1Object decode(byte[] a_byteDer) throws DerInputException
  {
    try
    {
      ASN1InputStream obj_in = new ASN1InputStream(a_byteDer);
      DERObject obj = obj_in.readObject();
      if (obj == null || obj_in.readObject() != null)
        throw new DerInputException("not a single DER object");
      return ASN1Object.create(obj);
    }
    catch (DerInputException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new DerInputException(String.valueOf(ex.getMessage()));
    }
  }
}
