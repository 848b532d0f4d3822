// Stand-in for the vendor's JavaBeans Activation content handler for signed S/MIME content (named
// in the mailcap the code registers). It reads a multipart/signed into a SignedContent (verified
// with BouncyCastle 1.45 CMS) and writes a SignedContent or other Multipart (javax.mail).
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;

public class signed_content implements DataContentHandler
{
  private static final ActivationDataFlavor FLAVOR =
      new ActivationDataFlavor(SignedContent.class, "multipart/signed", "Signed Content");

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { FLAVOR };
  }

  public Object getTransferData(DataFlavor a_objFlavor, DataSource a_objDataSource) throws IOException
  {
    return FLAVOR.equals(a_objFlavor) ? getContent(a_objDataSource) : null;
  }

  /** a SignedContent for a multipart/signed; the raw stream for other types (a bare signature) */
  public Object getContent(DataSource a_objDataSource) throws IOException
  {
    try
    {
      if (!new ContentType(a_objDataSource.getContentType()).match("multipart/signed"))
        return a_objDataSource.getInputStream();
      return new SignedContent(a_objDataSource);
    }
    catch (MessagingException ex)
    {
      throw new IOException(ex.getMessage(), ex);
    }
  }

  public void writeTo(Object a_obj, String a_strMimeType, OutputStream a_objOutputStream) throws IOException
  {
    try
    {
      ((Multipart)a_obj).writeTo(a_objOutputStream);
    }
    catch (MessagingException ex)
    {
      throw new IOException(ex.getMessage(), ex);
    }
  }
}
