// Stand-in for the vendor's S/MIME body part, written from the call sites: a plain javax.mail
// MimeBodyPart (jakarta.mail 1.6); signing and encryption are done by SignedContent and
// EncryptedContent (BouncyCastle 1.45).
package iaik.smime;

import javax.mail.internet.MimeBodyPart;

public class SMimeBodyPart extends MimeBodyPart
{
  public SMimeBodyPart()
  {
    super();
  }
}
