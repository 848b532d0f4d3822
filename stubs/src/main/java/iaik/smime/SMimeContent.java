// Stand-in for the vendor's S/MIME content base, written from the call sites. It is a javax.mail
// MimeMultipart (jakarta.mail 1.6) so that a message takes it as its content; the subclasses
// write their own body (signed or enveloped by BouncyCastle 1.45 CMS). The content to protect is
// given as a DataHandler and is written as a MIME entity in canonical form (CRLF line ends);
// parts that are not text are written base64 encoded so that they arrive unchanged.
package iaik.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class SMimeContent extends MimeMultipart
{
  static final Provider PROVIDER = new BouncyCastleProvider();

  DataHandler m_objDataHandler;

  SMimeContent()
  {
    super();
  }

  /** content read from a received message */
  SMimeContent(DataSource a_objDataSource) throws MessagingException
  {
    super(a_objDataSource);
  }

  /** sets the content to protect */
  public void setDataHandler(DataHandler a_objDataHandler)
  {
    m_objDataHandler = a_objDataHandler;
  }

  /** the content type of the protected content (with its parameters) */
  public abstract String getContentType();

  /** sets the content type headers of the part (message) that carries this content */
  public void setHeaders(Part a_objPart) throws MessagingException
  {
    a_objPart.setHeader("Content-Type", getContentType());
  }

  /** the content that is protected */
  public Object getContent() throws IOException, MessagingException
  {
    return m_objDataHandler.getContent();
  }

  /** the body is written as made by the subclass: nothing to update */
  protected synchronized void updateHeaders() throws MessagingException
  {
  }

  /** the content as a MIME entity (headers and body), with CRLF line ends */
  static byte[] toEntity(DataHandler a_objDataHandler) throws MessagingException
  {
    EntityPart obj_part = new EntityPart();
    obj_part.setDataHandler(a_objDataHandler);
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
    try
    {
      obj_part.updateHeaders();
      toBase64(obj_part);
      obj_part.writeTo(obj_out);
    }
    catch (IOException ex)
    {
      throw new MessagingException("Cannot write the content: " + ex.getMessage(), ex);
    }
    return toCRLF(obj_out.toByteArray());
  }

  /** non-text leaf parts get base64 transfer encoding (their line ends are not canonical) */
  private static void toBase64(Part a_objPart) throws MessagingException, IOException
  {
    if (a_objPart.isMimeType("multipart/*"))
    {
      Multipart obj_multipart = (Multipart)a_objPart.getContent();
      for (int i = 0; i < obj_multipart.getCount(); i++)
        toBase64(obj_multipart.getBodyPart(i));
    }
    else if (!a_objPart.isMimeType("text/*") && !a_objPart.isMimeType("message/*"))
    {
      a_objPart.setHeader("Content-Transfer-Encoding", "base64");
    }
  }

  /** line ends in canonical form: a bare LF becomes CRLF */
  static byte[] toCRLF(byte[] a_byteData)
  {
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream(a_byteData.length + 64);
    for (int i = 0; i < a_byteData.length; i++)
    {
      if (a_byteData[i] == '\n' && (i == 0 || a_byteData[i - 1] != '\r'))
        obj_out.write('\r');
      obj_out.write(a_byteData[i]);
    }
    return obj_out.toByteArray();
  }

  static byte[] readAll(InputStream a_objInputStream) throws IOException
  {
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
    byte[] byte_buffer = new byte[4096];
    int i_read;
    while ((i_read = a_objInputStream.read(byte_buffer)) != -1)
      obj_out.write(byte_buffer, 0, i_read);
    a_objInputStream.close();
    return obj_out.toByteArray();
  }

  /** a body part whose headers can be brought up to date before it is written */
  private static class EntityPart extends MimeBodyPart
  {
    protected void updateHeaders() throws MessagingException
    {
      super.updateHeaders();
    }
  }
}
