// Stand-in for the vendor's JavaBeans Activation content handler for application/pkcs7-mime
// (named in the mailcap the code registers). It writes an EncryptedContent (BouncyCastle 1.45 CMS
// EnvelopedData); a received one cannot be opened without a recipient key, so reading gives its
// (transfer-decoded) DER stream.
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

public class encrypted_content implements DataContentHandler
{
  private static final ActivationDataFlavor FLAVOR =
      new ActivationDataFlavor(InputStream.class, "application/pkcs7-mime", "Encrypted Content");

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { FLAVOR };
  }

  public Object getTransferData(DataFlavor a_objFlavor, DataSource a_objDataSource) throws IOException
  {
    return FLAVOR.equals(a_objFlavor) ? getContent(a_objDataSource) : null;
  }

  public Object getContent(DataSource a_objDataSource) throws IOException
  {
    // Reading gives the raw stream here, where the IAIK handler gives an EncryptedContent.
    return a_objDataSource.getInputStream();
  }

  public void writeTo(Object a_obj, String a_strMimeType, OutputStream a_objOutputStream) throws IOException
  {
    try
    {
      ((SMimeContent)a_obj).writeTo(a_objOutputStream);
    }
    catch (MessagingException ex)
    {
      throw new IOException(ex.getMessage(), ex);
    }
  }
}
