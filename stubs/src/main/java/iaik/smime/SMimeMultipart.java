// Stand-in for the vendor's S/MIME multipart, written from the call sites: a plain
// javax.mail MimeMultipart (jakarta.mail 1.6); signing and encryption are done by SignedContent
// and EncryptedContent (BouncyCastle 1.45).
package iaik.smime;

import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart
{
  /** a multipart/mixed */
  public SMimeMultipart()
  {
    super();
  }

  /** a multipart of the given subtype (e.g. "alternative", "related") */
  public SMimeMultipart(String a_strSubtype)
  {
    super(a_strSubtype);
  }
}
