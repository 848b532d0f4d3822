// Stand-in for the vendor's CMS parsing error, written from the call sites: thrown by SignedData
// when an encoding is not a CMS SignedData (it is not an IOException).
package iaik.cms;

public class CMSParsingException extends Exception
{
  public CMSParsingException(String a_strMessage)
  {
    super(a_strMessage);
  }
}
