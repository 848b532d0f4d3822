// Stand-in for the vendor's X.509 certificate, written from the call sites. A parsed (or signed)
// certificate hands every getter on to the JDK's X.509 certificate; building and signing use
// BouncyCastle 1.45 (org.bouncycastle.asn1.x509) and java.security.Signature.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x509.X509ExtensionsGenerator;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class X509Certificate extends java.security.cert.X509Certificate
{
  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  private java.security.cert.X509Certificate m_objCert;

  private BigInteger m_objSerialNumber;
  private Name m_objSubject;
  private Name m_objIssuer;
  private PublicKey m_objPublicKey;
  private Date m_objNotBefore;
  private Date m_objNotAfter;
  private Map<String, V3Extension> m_objExtensions = new LinkedHashMap<String, V3Extension>();

  /** an empty certificate, to be filled with the setters and signed */
  public X509Certificate()
  {
  }

  /** parses a DER encoded certificate */
  public X509Certificate(byte[] a_byteEncoded) throws CertificateException
  {
    this(new ByteArrayInputStream(a_byteEncoded));
  }

  /** parses a DER encoded certificate from a stream */
  public X509Certificate(InputStream a_objInputStream) throws CertificateException
  {
    setCertificate((java.security.cert.X509Certificate)factory()
        .generateCertificate(a_objInputStream));
  }

  private static CertificateFactory factory() throws CertificateException
  {
    try
    {
      // Certificates are parsed here, both by the constructors and after sign, through the JDK's
      // X.509 factory of the SUN provider. A runtime without that provider therefore fails with a
      // CertificateException, and the JDK's parsing rules apply, whereas the vendor class decodes
      // the DER with its own code.
      return CertificateFactory.getInstance("X.509", "SUN");
    }
    catch (NoSuchProviderException ex)
    {
      throw new CertificateException(ex);
    }
  }

  private void setCertificate(java.security.cert.X509Certificate a_objCert) throws CertificateException
  {
    m_objCert = a_objCert;
    try
    {
      m_objSubject = new Name(a_objCert.getSubjectX500Principal().getEncoded());
      m_objIssuer = new Name(a_objCert.getIssuerX500Principal().getEncoded());
    }
    catch (IOException ex)
    {
      throw new CertificateException(ex);
    }
    m_objSerialNumber = a_objCert.getSerialNumber();
    m_objPublicKey = a_objCert.getPublicKey();
    m_objNotBefore = a_objCert.getNotBefore();
    m_objNotAfter = a_objCert.getNotAfter();
  }

  private static Name toName(Principal a_objName)
  {
    try
    {
      if (a_objName instanceof Name)
        return (Name)a_objName;
      if (a_objName instanceof X500Principal)
        return new Name(((X500Principal)a_objName).getEncoded());
      return new Name(new X500Principal(a_objName.getName()).getEncoded());
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }

  public void setSerialNumber(BigInteger a_objSerialNumber)
  {
    m_objSerialNumber = a_objSerialNumber;
  }

  public void setSubjectDN(Principal a_objSubject)
  {
    m_objSubject = toName(a_objSubject);
  }

  public void setIssuerDN(Principal a_objIssuer)
  {
    m_objIssuer = toName(a_objIssuer);
  }

  public void setPublicKey(PublicKey a_objPublicKey)
  {
    m_objPublicKey = a_objPublicKey;
  }

  public void setValidNotBefore(Date a_objDate)
  {
    m_objNotBefore = a_objDate;
  }

  public void setValidNotAfter(Date a_objDate)
  {
    m_objNotAfter = a_objDate;
  }

  /** adds (or replaces) an extension written when the certificate is signed */
  public void addExtension(V3Extension a_objExtension)
  {
    m_objExtensions.put(a_objExtension.getObjectID().getID(), a_objExtension);
  }

  /** the BouncyCastle identifier of a signature algorithm (RSA ones carry NULL parameters) */
  private static AlgorithmIdentifier toAlgorithmIdentifier(AlgorithmID a_objAlgorithm)
  {
    String str_oid = a_objAlgorithm.getAlgorithm().getID();
    if (str_oid.startsWith("1.2.840.10045.") || str_oid.startsWith("1.2.840.10040."))
      return new AlgorithmIdentifier(new DERObjectIdentifier(str_oid));
    return new AlgorithmIdentifier(new DERObjectIdentifier(str_oid), new DERNull());
  }

  private static byte[] createSignature(String a_strAlgorithm, PrivateKey a_objKey, byte[] a_byteData)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
  {
    Signature obj_signature;
    try
    {
      obj_signature = Signature.getInstance(a_strAlgorithm);
    }
    catch (NoSuchAlgorithmException ex)
    {
      obj_signature = Signature.getInstance(a_strAlgorithm, BC);
    }
    obj_signature.initSign(a_objKey);
    obj_signature.update(a_byteData);
    return obj_signature.sign();
  }

  /** builds the certificate from the values set, with the extensions added, and signs it */
  public void sign(AlgorithmID a_objAlgorithm, PrivateKey a_objIssuerKey)
    throws CertificateException, InvalidKeyException, NoSuchAlgorithmException
  {
    try
    {
      AlgorithmIdentifier obj_algorithm = toAlgorithmIdentifier(a_objAlgorithm);
      V3TBSCertificateGenerator obj_generator = new V3TBSCertificateGenerator();
      obj_generator.setSerialNumber(new DERInteger(m_objSerialNumber));
      obj_generator.setSignature(obj_algorithm);
      obj_generator.setIssuer(new X509Name((ASN1Sequence)ASN1Object.fromByteArray(m_objIssuer.getEncoded())));
      obj_generator.setSubject(new X509Name((ASN1Sequence)ASN1Object.fromByteArray(m_objSubject.getEncoded())));
      obj_generator.setStartDate(new Time(m_objNotBefore));
      obj_generator.setEndDate(new Time(m_objNotAfter));
      obj_generator.setSubjectPublicKeyInfo(
          new SubjectPublicKeyInfo((ASN1Sequence)ASN1Object.fromByteArray(m_objPublicKey.getEncoded())));
      if (!m_objExtensions.isEmpty())
      {
        X509ExtensionsGenerator obj_extensions = new X509ExtensionsGenerator();
        for (V3Extension obj_extension : m_objExtensions.values())
        {
          obj_extensions.addExtension(new DERObjectIdentifier(obj_extension.getObjectID().getID()),
              obj_extension.isCritical(), obj_extension.encodeValue());
        }
        obj_generator.setExtensions(obj_extensions.generate());
      }
      TBSCertificateStructure obj_tbs = obj_generator.generateTBSCertificate();
      byte[] byte_signature = createSignature(a_objAlgorithm.getImplementationName(), a_objIssuerKey,
          obj_tbs.getDEREncoded());

      ASN1EncodableVector obj_certificate = new ASN1EncodableVector();
      obj_certificate.add(obj_tbs);
      obj_certificate.add(obj_algorithm);
      obj_certificate.add(new DERBitString(byte_signature));
      setCertificate((java.security.cert.X509Certificate)factory()
          .generateCertificate(new ByteArrayInputStream(new DERSequence(obj_certificate).getDEREncoded())));
    }
    catch (IOException ex)
    {
      throw new CertificateException(ex);
    }
    catch (SignatureException ex)
    {
      throw new CertificateException(ex);
    }
  }

  /** the typed extension for an OID, or null when the certificate has none */
  public V3Extension getExtension(ObjectID a_objOID) throws IOException
  {
    if (m_objCert == null)
      return m_objExtensions.get(a_objOID.getID());
    byte[] byte_value = m_objCert.getExtensionValue(a_objOID.getID());
    if (byte_value == null)
      return null;
    Set<String> obj_critical = m_objCert.getCriticalExtensionOIDs();
    return V3Extension.create(a_objOID, ((ASN1OctetString)ASN1Object.fromByteArray(byte_value)).getOctets(),
        obj_critical != null && obj_critical.contains(a_objOID.getID()));
  }

  /** writes the DER encoding */
  public void writeTo(OutputStream a_objOutputStream) throws IOException
  {
    try
    {
      a_objOutputStream.write(getEncoded());
    }
    catch (CertificateEncodingException ex)
    {
      throw new IOException(ex);
    }
  }

  private java.security.cert.X509Certificate cert()
  {
    // Before sign is called or a certificate is parsed, every getter that goes through here throws
    // IllegalStateException. The abstract JDK X509Certificate it extends declares no such case for
    // these methods.
    if (m_objCert == null)
      throw new IllegalStateException("Certificate is not signed");
    return m_objCert;
  }

  public byte[] getEncoded() throws CertificateEncodingException
  {
    if (m_objCert == null)
      throw new CertificateEncodingException("Certificate is not signed");
    return m_objCert.getEncoded();
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
  {
    cert().checkValidity();
  }

  public void checkValidity(Date a_objDate) throws CertificateExpiredException, CertificateNotYetValidException
  {
    cert().checkValidity(a_objDate);
  }

  public int getVersion()
  {
    return (m_objCert == null) ? 3 : m_objCert.getVersion();
  }

  public BigInteger getSerialNumber()
  {
    return m_objSerialNumber;
  }

  public Principal getIssuerDN()
  {
    return m_objIssuer;
  }

  public Principal getSubjectDN()
  {
    return m_objSubject;
  }

  public X500Principal getIssuerX500Principal()
  {
    return new X500Principal(m_objIssuer.getEncoded());
  }

  public X500Principal getSubjectX500Principal()
  {
    return new X500Principal(m_objSubject.getEncoded());
  }

  public Date getNotBefore()
  {
    return m_objNotBefore;
  }

  public Date getNotAfter()
  {
    return m_objNotAfter;
  }

  public PublicKey getPublicKey()
  {
    return m_objPublicKey;
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException
  {
    return cert().getTBSCertificate();
  }

  public byte[] getSignature()
  {
    return cert().getSignature();
  }

  public String getSigAlgName()
  {
    return cert().getSigAlgName();
  }

  public String getSigAlgOID()
  {
    return cert().getSigAlgOID();
  }

  public byte[] getSigAlgParams()
  {
    return cert().getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID()
  {
    return cert().getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID()
  {
    return cert().getSubjectUniqueID();
  }

  public boolean[] getKeyUsage()
  {
    return cert().getKeyUsage();
  }

  public int getBasicConstraints()
  {
    return cert().getBasicConstraints();
  }

  public void verify(PublicKey a_objKey) throws CertificateException, NoSuchAlgorithmException,
    InvalidKeyException, NoSuchProviderException, SignatureException
  {
    cert().verify(a_objKey);
  }

  public void verify(PublicKey a_objKey, String a_strProvider) throws CertificateException,
    NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
  {
    cert().verify(a_objKey, a_strProvider);
  }

  public boolean hasUnsupportedCriticalExtension()
  {
    return cert().hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs()
  {
    return cert().getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs()
  {
    return cert().getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String a_strOID)
  {
    return cert().getExtensionValue(a_strOID);
  }

  public String toString()
  {
    // A signed or parsed certificate prints the JDK's own text here, so the output is not in the
    // vendor class's format.
    return (m_objCert == null) ? "unsigned certificate for " + m_objSubject : m_objCert.toString();
  }
}
