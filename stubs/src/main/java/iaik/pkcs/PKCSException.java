// Stand-in for the vendor's PKCS error type, written from the call sites.
package iaik.pkcs;

public class PKCSException extends Exception
{
  public PKCSException(String a_strMessage)
  {
    super(a_strMessage);
  }

  public PKCSException(String a_strMessage, Throwable a_objCause)
  {
    super(a_strMessage, a_objCause);
  }
}
