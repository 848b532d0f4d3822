// Stand-in for the vendor's S/MIME signed content, written from the call sites. It signs the
// content (a MIME entity in canonical form) with a detached CMS SignedData built with BouncyCastle
// 1.45's ASN.1 classes (SHA-256 digest, signed attributes; each signer's signature value calculated
// by the registered iaik.cms.SecurityProvider) and writes them as multipart/signed; a received
// multipart/signed is read back and verified with BouncyCastle 1.45 CMS. Implicit (encapsulated)
// signing is not served.
package iaik.smime;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.SecurityProvider;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.ParameterList;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.mail.smime.SMIMEUtil;

public class SignedContent extends SMimeContent
{
  private static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);

  /** per signer: its private key, its certificate and its encryption key preference attribute (or null) */
  private List<Object[]> m_objSigners = new ArrayList<Object[]>();
  private X509Certificate[] m_objCertificates;
  private String m_strBoundary;
  private byte[] m_byteContent;
  private byte[] m_byteSignature;
  private boolean m_bReceived;

  /** new signed content; a_bImplicit true (content inside the signature) is not served */
  public SignedContent(boolean a_bImplicit)
  {
    super();
    // Implicit signing throws here, unlike IAIK's SignedContent, which then writes
    // application/pkcs7-mime signed-data.
    if (a_bImplicit)
      throw new UnsupportedOperationException("Implicit signed content is not served by this stand-in");
    try
    {
      m_strBoundary = new ContentType(contentType).getParameter("boundary");
    }
    catch (MessagingException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /** reads a received multipart/signed: the signed entity as it came and the signature */
  public SignedContent(DataSource a_objDataSource) throws IOException, MessagingException
  {
    super(a_objDataSource);
    m_bReceived = true;
    String str_raw = new String(readAll(a_objDataSource.getInputStream()), StandardCharsets.ISO_8859_1);
    String str_delimiter = "--" + new ContentType(a_objDataSource.getContentType()).getParameter("boundary");
    int i_start = str_raw.indexOf(str_delimiter);
    int i_end = (i_start < 0) ? -1 : str_raw.indexOf("\n" + str_delimiter, i_start + str_delimiter.length());
    if (i_end < 0 || getCount() != 2)
      throw new MessagingException("Not a multipart/signed content");
    i_start = str_raw.indexOf('\n', i_start) + 1;
    if (str_raw.charAt(i_end - 1) == '\r')
      i_end--;
    m_byteContent = toCRLF(str_raw.substring(i_start, i_end).getBytes(StandardCharsets.ISO_8859_1));
    m_byteSignature = readAll(getBodyPart(1).getInputStream());
    try
    {
      Collection<? extends Certificate> obj_certs = new CMSSignedData(m_byteSignature)
          .getCertificatesAndCRLs("Collection", PROVIDER).getCertificates(null);
      List<X509Certificate> obj_list = new ArrayList<X509Certificate>();
      for (Certificate obj_cert : obj_certs)
        obj_list.add(new X509Certificate(obj_cert.getEncoded()));
      m_objCertificates = obj_list.toArray(new X509Certificate[obj_list.size()]);
    }
    catch (Exception ex)
    {
      throw new MessagingException("Cannot read the signature: " + ex.getMessage(), ex);
    }
  }

  /** the certificates to send with the signature */
  public void setCertificates(X509Certificate[] a_objCertificates)
  {
    m_objCertificates = a_objCertificates;
  }

  /** the certificates that came with (or are sent with) the signature */
  public X509Certificate[] getCertificates()
  {
    return m_objCertificates;
  }

  /**
   * adds a signer (SHA-256 digest, the signature algorithm of its key). When a_bEncryptionKeyPreference
   * is true, a_objEncryptionCertificate is named in the signed attributes as the certificate to
   * encrypt to (S/MIME encryption key preference).
   */
  public void addSigner(PrivateKey a_objPrivateKey, X509Certificate a_objSignerCertificate,
    X509Certificate a_objEncryptionCertificate, boolean a_bEncryptionKeyPreference) throws CertificateException
  {
    m_objSigners.add(new Object[] { a_objPrivateKey, a_objSignerCertificate, a_bEncryptionKeyPreference
        ? new SMIMEEncryptionKeyPreferenceAttribute(SMIMEUtil.createIssuerAndSerialNumberFor(a_objEncryptionCertificate))
        : null });
  }

  public String getContentType()
  {
    if (m_bReceived)
      return contentType;
    ParameterList obj_parameters = new ParameterList();
    obj_parameters.set("protocol", "application/pkcs7-signature");
    obj_parameters.set("micalg", "sha-256");
    obj_parameters.set("boundary", m_strBoundary);
    return new ContentType("multipart", "signed", obj_parameters).toString();
  }

  /** the signed content: a Multipart for a multipart entity, a String for text */
  public Object getContent() throws IOException, MessagingException
  {
    if (!m_bReceived)
      return super.getContent();
    return new MimeBodyPart(new ByteArrayInputStream(m_byteContent)).getContent();
  }

  /**
   * verifies every signature with the certificate sent for its signer and returns the signer
   * certificate; throws SignatureException when a signature does not verify
   */
  public X509Certificate verify() throws SignatureException
  {
    X509Certificate obj_signer = null;
    try
    {
      sign();
      CMSSignedData obj_signed = new CMSSignedData(new CMSProcessableByteArray(m_byteContent), m_byteSignature);
      CertStore obj_store = obj_signed.getCertificatesAndCRLs("Collection", PROVIDER);
      for (Object obj : obj_signed.getSignerInfos().getSigners())
      {
        SignerInformation obj_info = (SignerInformation)obj;
        Collection<? extends Certificate> obj_certs = obj_store.getCertificates(obj_info.getSID());
        if (obj_certs.isEmpty())
          throw new SignatureException("No certificate for the signer");
        java.security.cert.X509Certificate obj_cert = (java.security.cert.X509Certificate)obj_certs.iterator().next();
        if (!obj_info.verify(obj_cert, PROVIDER))
          throw new SignatureException("Signature verification failed");
        obj_signer = new X509Certificate(obj_cert.getEncoded());
      }
    }
    catch (SignatureException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new SignatureException("Signature verification failed: " + ex.getMessage(), ex);
    }
    if (obj_signer == null)
      throw new SignatureException("No signer");
    return obj_signer;
  }

  /** writes the multipart/signed body: the content entity and the detached signature */
  public void writeTo(OutputStream a_objOutputStream) throws IOException, MessagingException
  {
    sign();
    String str_boundary = new ContentType(getContentType()).getParameter("boundary");
    StringBuilder obj_signature = new StringBuilder();
    obj_signature.append("\r\n--").append(str_boundary).append("\r\n");
    obj_signature.append("Content-Type: application/pkcs7-signature; name=smime.p7s\r\n");
    obj_signature.append("Content-Transfer-Encoding: base64\r\n");
    obj_signature.append("Content-Disposition: attachment; filename=smime.p7s\r\n\r\n");
    obj_signature.append(Base64.getMimeEncoder().encodeToString(m_byteSignature));
    obj_signature.append("\r\n--").append(str_boundary).append("--\r\n");
    a_objOutputStream.write(("--" + str_boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    a_objOutputStream.write(m_byteContent);
    a_objOutputStream.write(obj_signature.toString().getBytes(StandardCharsets.ISO_8859_1));
  }

  /** signs the content once (a received content is already signed) */
  private void sign() throws MessagingException
  {
    if (m_byteSignature != null)
      return;
    try
    {
      m_byteContent = toEntity(m_objDataHandler);
      ASN1EncodableVector obj_signerInfos = new ASN1EncodableVector();
      for (Object[] obj_signer : m_objSigners)
        obj_signerInfos.add(signerInfo((PrivateKey)obj_signer[0], (X509Certificate)obj_signer[1], (Attribute)obj_signer[2]));
      ASN1EncodableVector obj_certificates = new ASN1EncodableVector();
      for (int i = 0; m_objCertificates != null && i < m_objCertificates.length; i++)
        obj_certificates.add(ASN1Object.fromByteArray(m_objCertificates[i].getEncoded()));
      m_byteSignature = new ContentInfo(CMSObjectIdentifiers.signedData, new SignedData(new DERSet(SHA256),
          new ContentInfo(CMSObjectIdentifiers.data, null), new BERSet(obj_certificates), null,
          new DERSet(obj_signerInfos))).getDEREncoded();
    }
    catch (MessagingException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new MessagingException("Cannot sign the content: " + ex.getMessage(), ex);
    }
  }

  /**
   * the SignerInfo of a signer: content type, signing time, message digest (and encryption key
   * preference) as signed attributes; their signature is calculated by the registered CMS security
   * provider, with the signature algorithm of the certificate's key (RSA, else ECDSA)
   */
  private SignerInfo signerInfo(PrivateKey a_objPrivateKey, X509Certificate a_objCertificate, Attribute a_objPreference)
    throws Exception
  {
    ASN1EncodableVector obj_vector = new ASN1EncodableVector();
    obj_vector.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
    obj_vector.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
    obj_vector.add(new Attribute(CMSAttributes.messageDigest,
        new DERSet(new DEROctetString(MessageDigest.getInstance("SHA-256").digest(m_byteContent)))));
    if (a_objPreference != null)
      obj_vector.add(a_objPreference);
    DERSet obj_attributes = new DERSet(obj_vector);
    DERObjectIdentifier obj_keyOID = SubjectPublicKeyInfo.getInstance(
        ASN1Object.fromByteArray(a_objCertificate.getPublicKey().getEncoded())).getAlgorithmId().getObjectId();
    byte[] byte_signature = SecurityProvider.getSecurityProvider().calculateSignatureFromSignedAttributes(
        new AlgorithmID(new ObjectID(obj_keyOID.getId())), new AlgorithmID(new ObjectID(SHA256.getObjectId().getId())),
        a_objPrivateKey, obj_attributes.getDEREncoded());
    return new SignerInfo(new SignerIdentifier(SMIMEUtil.createIssuerAndSerialNumberFor(a_objCertificate)), SHA256,
        obj_attributes, PKCSObjectIdentifiers.rsaEncryption.equals(obj_keyOID)
        ? new AlgorithmIdentifier(obj_keyOID, DERNull.INSTANCE) : new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256),
        new DEROctetString(byte_signature), null);
  }
}
