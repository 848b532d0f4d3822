// Stand-in for the vendor's S/MIME encrypted content, written from the call sites. It encrypts
// the content (a MIME entity in canonical form) into a CMS EnvelopedData for each recipient
// certificate with BouncyCastle 1.45 (org.bouncycastle.cms.CMSEnvelopedDataGenerator, RSA key
// transport) and writes it as application/pkcs7-mime (enveloped-data, base64).
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.activation.DataHandler;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.mail.MessagingException;
import javax.mail.Part;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;

public class EncryptedContent extends SMimeContent
{
  private CMSEnvelopedDataGenerator m_objGenerator = new CMSEnvelopedDataGenerator();
  private AlgorithmID m_objEncryptionAlgorithm = AlgorithmID.des_EDE3_CBC;
  private int m_iKeyLength = 192;
  private byte[] m_byteEnveloped;

  /** new encrypted content; the content is given with setDataHandler */
  public EncryptedContent()
  {
    super();
  }

  /** new encrypted content holding the signed content (signed, then encrypted) */
  public EncryptedContent(SignedContent a_objSignedContent)
  {
    super();
    setDataHandler(new DataHandler(a_objSignedContent, a_objSignedContent.getContentType()));
  }

  /**
   * adds a recipient: the content encryption key is encrypted with the public key of its
   * certificate (RSA key transport, as BouncyCastle takes it from the certificate's key)
   */
  public void addRecipient(X509Certificate a_objCertificate, AlgorithmID a_objKeyEncryptionAlgorithm)
  {
    // The key encryption algorithm argument is ignored in this stub, unlike IAIK's
    // EncryptedContent, which encrypts the key with it.
    m_objGenerator.addKeyTransRecipient(a_objCertificate);
  }

  /** the content encryption algorithm and its key length in bits */
  public void setEncryptionAlgorithm(AlgorithmID a_objAlgorithm, int a_iKeyLength) throws NoSuchAlgorithmException
  {
    try
    {
      Cipher.getInstance(a_objAlgorithm.getImplementationName(), PROVIDER);
    }
    catch (NoSuchPaddingException ex)
    {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
    m_objEncryptionAlgorithm = a_objAlgorithm;
    m_iKeyLength = a_iKeyLength;
  }

  public String getContentType()
  {
    return "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";
  }

  /** sets the content type, disposition and transfer encoding (base64) headers of the part */
  public void setHeaders(Part a_objPart) throws MessagingException
  {
    super.setHeaders(a_objPart);
    a_objPart.setHeader("Content-Disposition", "attachment; filename=smime.p7m");
    a_objPart.setHeader("Content-Transfer-Encoding", "base64");
  }

  /** writes the DER encoded EnvelopedData (encrypted once) */
  public void writeTo(OutputStream a_objOutputStream) throws IOException, MessagingException
  {
    if (m_byteEnveloped == null)
    {
      byte[] byte_content = toEntity(m_objDataHandler);
      // BouncyCastle 1.45 CMS looks up "BC" by name for the content encryption parameters
      if (Security.getProvider(PROVIDER.getName()) == null)
        Security.addProvider(PROVIDER);
      try
      {
        m_byteEnveloped = m_objGenerator.generate(new CMSProcessableByteArray(byte_content),
            m_objEncryptionAlgorithm.getAlgorithm().getID(), m_iKeyLength, PROVIDER).getEncoded();
      }
      catch (Exception ex)
      {
        throw new MessagingException("Cannot encrypt the content: " + ex.getMessage(), ex);
      }
    }
    a_objOutputStream.write(m_byteEnveloped);
  }
}
