// Stand-in for the vendor's CMS SignedData, written from the call sites: it reads an encoded
// (DER or BER) SignedData and verifies its signers by handing on to BouncyCastle 1.45 CMS
// (org.bouncycastle.cms.CMSSignedData, bcmail-jdk16); certificates are parsed by the JDK.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignedData
{
  /** mode: the content travels inside the SignedData */
  public static final int IMPLICIT = 1;

  /** mode: the content travels outside the SignedData (detached signature) */
  public static final int EXPLICIT = 2;

  static final Provider PROVIDER = new BouncyCastleProvider();

  private byte[] m_byteEncoded;
  private byte[] m_byteContent;
  private Map<String, byte[]> m_objMessageDigests = new HashMap<String, byte[]>();
  private AlgorithmID[] m_objDigestAlgorithms;
  private X509Certificate[] m_objCertificates;
  private SignerInfo[] m_objSignerInfos;

  /** reads an encoded SignedData (in its ContentInfo) from a stream */
  public SignedData(InputStream a_objInputStream) throws CMSParsingException, IOException
  {
    parse(Util.readStream(a_objInputStream));
  }

  /**
   * reads an encoded SignedData (in its ContentInfo). The mode tells how the content travels:
   * IMPLICIT inside, EXPLICIT outside (give it with setContent or setMessageDigest); content found
   * inside is taken in either mode.
   */
  public SignedData(byte[] a_byteEncoded, int a_iMode) throws CMSParsingException
  {
    parse(a_byteEncoded);
  }

  private void parse(byte[] a_byteEncoded) throws CMSParsingException
  {
    try
    {
      CMSSignedData obj_cms = new CMSSignedData(a_byteEncoded);
      org.bouncycastle.asn1.cms.SignedData obj_signedData =
          org.bouncycastle.asn1.cms.SignedData.getInstance(obj_cms.getContentInfo().getContent());
      m_byteEncoded = a_byteEncoded;
      if (obj_signedData.getEncapContentInfo().getContent() != null)
        m_byteContent = ASN1OctetString.getInstance(obj_signedData.getEncapContentInfo().getContent()).getOctets();

      ASN1Set obj_algorithms = obj_signedData.getDigestAlgorithms();
      m_objDigestAlgorithms = new AlgorithmID[obj_algorithms.size()];
      for (int i = 0; i < m_objDigestAlgorithms.length; i++)
        m_objDigestAlgorithms[i] = SignerInfo.toAlgorithmID(AlgorithmIdentifier.getInstance(obj_algorithms.getObjectAt(i)));

      List<X509Certificate> obj_certs = new ArrayList<X509Certificate>();
      ASN1Set obj_certSet = obj_signedData.getCertificates();
      for (int i = 0; obj_certSet != null && i < obj_certSet.size(); i++)
      {
        // attribute certificates (tagged) are skipped
        if (obj_certSet.getObjectAt(i) instanceof ASN1Sequence)
          obj_certs.add(new X509Certificate(obj_certSet.getObjectAt(i).getDERObject().getDEREncoded()));
      }
      m_objCertificates = obj_certs.toArray(new X509Certificate[obj_certs.size()]);

      List<?> obj_signers = new ArrayList<Object>(obj_cms.getSignerInfos().getSigners());
      m_objSignerInfos = new SignerInfo[obj_signers.size()];
      for (int i = 0; i < m_objSignerInfos.length; i++)
        m_objSignerInfos[i] = new SignerInfo(this, i, (SignerInformation)obj_signers.get(i));
    }
    catch (Exception ex)
    {
      throw new CMSParsingException("Not a CMS SignedData: " + ex);
    }
  }

  /** sets the content a detached (EXPLICIT) signature was made over */
  public void setContent(byte[] a_byteContent)
  {
    m_byteContent = a_byteContent;
  }

  /** the content: taken from inside the SignedData or set; null when there is none */
  public byte[] getContent()
  {
    return m_byteContent;
  }

  /** sets the digest of the outside content, to verify without the content */
  public void setMessageDigest(AlgorithmID a_objDigestAlgorithm, byte[] a_byteDigest)
  {
    m_objMessageDigests.put(a_objDigestAlgorithm.getAlgorithm().getID(), a_byteDigest);
  }

  public AlgorithmID[] getDigestAlgorithms()
  {
    return m_objDigestAlgorithms;
  }

  /** the certificates the SignedData carries (none: empty) */
  public X509Certificate[] getX509Certificates()
  {
    return m_objCertificates;
  }

  public SignerInfo[] getSignerInfos()
  {
    return m_objSignerInfos;
  }

  /** the carried certificate the identifier names */
  public X509Certificate getCertificate(CertificateIdentifier a_objIdentifier) throws CertificateException
  {
    for (X509Certificate obj_cert : m_objCertificates)
    {
      if (a_objIdentifier.identifiesCert(obj_cert))
        return obj_cert;
    }
    throw new CertificateException("Certificate not included in the SignedData");
  }

  /** verifies the signature of a signer against the content (or message digest); returns its certificate */
  public X509Certificate verify(int a_iSignerIndex)
    throws CertificateException, SignatureException, NoSuchAlgorithmException
  {
    X509Certificate obj_cert = getCertificate(m_objSignerInfos[a_iSignerIndex].getSignerIdentifier());
    verify(a_iSignerIndex, obj_cert.getPublicKey(), m_byteContent, m_objMessageDigests);
    return obj_cert;
  }

  /** verifies the signature the certificate made; returns its signer info */
  public SignerInfo verify(X509Certificate a_objCertificate) throws SignatureException, NoSuchAlgorithmException
  {
    for (int i = 0; i < m_objSignerInfos.length; i++)
    {
      if (m_objSignerInfos[i].getSignerIdentifier().identifiesCert(a_objCertificate))
      {
        verify(i, a_objCertificate.getPublicKey(), m_byteContent, m_objMessageDigests);
        return m_objSignerInfos[i];
      }
    }
    throw new SignatureException("No signer info for certificate " + a_objCertificate.getSubjectDN());
  }

  /** verifies signer i over the content, else over the message digests, else over nothing (fails) */
  void verify(int a_iSignerIndex, PublicKey a_objKey, byte[] a_byteContent, Map<String, byte[]> a_objDigests)
    throws SignatureException, NoSuchAlgorithmException
  {
    try
    {
      CMSSignedData obj_cms;
      if (a_byteContent != null)
        obj_cms = new CMSSignedData(new CMSProcessableByteArray(a_byteContent), m_byteEncoded);
      else if (!a_objDigests.isEmpty())
        obj_cms = new CMSSignedData(a_objDigests, m_byteEncoded);
      else
        obj_cms = new CMSSignedData(m_byteEncoded);
      SignerInformation obj_signer =
          (SignerInformation)new ArrayList<Object>(obj_cms.getSignerInfos().getSigners()).get(a_iSignerIndex);
      if (!obj_signer.verify(a_objKey, PROVIDER))
        throw new SignatureException("Signature verification failed");
    }
    catch (CMSException ex)
    {
      throw new SignatureException("Signature verification failed: " + ex.getMessage());
    }
    catch (NoSuchProviderException ex)
    {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }
}
