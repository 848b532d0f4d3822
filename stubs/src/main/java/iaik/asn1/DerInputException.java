// Stand-in for the vendor's DER decoding error: an IOException thrown by ASN1 and DerCoder.
package iaik.asn1;

import java.io.IOException;

public class DerInputException extends IOException
{
  public DerInputException(String a_strMessage)
  {
    super(a_strMessage);
  }
}
