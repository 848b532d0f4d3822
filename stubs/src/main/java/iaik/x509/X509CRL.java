// Stand-in for the vendor's X.509 CRL, written from the call sites; it parses with the JDK's
// CertificateFactory and hands every getter on to the JDK's X509CRL.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

public class X509CRL extends java.security.cert.X509CRL
{
  private java.security.cert.X509CRL m_objCRL;

  /** parses a DER encoded CRL */
  public X509CRL(byte[] a_byteEncoded) throws CRLException
  {
    this(new ByteArrayInputStream(a_byteEncoded));
  }

  /** parses a DER encoded CRL from a stream */
  public X509CRL(InputStream a_objInputStream) throws CRLException
  {
    try
    {
      m_objCRL = (java.security.cert.X509CRL)CertificateFactory.getInstance("X.509", "SUN").generateCRL(a_objInputStream);
    }
    catch (CertificateException ex)
    {
      throw new CRLException(ex);
    }
    catch (NoSuchProviderException ex)
    {
      throw new CRLException(ex);
    }
    if (m_objCRL == null)
      throw new CRLException("No CRL found");
  }

  public byte[] getEncoded() throws CRLException
  {
    return m_objCRL.getEncoded();
  }

  public void verify(PublicKey a_objKey) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
    NoSuchProviderException, SignatureException
  {
    m_objCRL.verify(a_objKey);
  }

  public void verify(PublicKey a_objKey, String a_strProvider) throws CRLException, NoSuchAlgorithmException,
    InvalidKeyException, NoSuchProviderException, SignatureException
  {
    m_objCRL.verify(a_objKey, a_strProvider);
  }

  public int getVersion()
  {
    return m_objCRL.getVersion();
  }

  public Principal getIssuerDN()
  {
    return m_objCRL.getIssuerDN();
  }

  public Date getThisUpdate()
  {
    return m_objCRL.getThisUpdate();
  }

  public Date getNextUpdate()
  {
    return m_objCRL.getNextUpdate();
  }

  public X509CRLEntry getRevokedCertificate(BigInteger a_objSerialNumber)
  {
    return m_objCRL.getRevokedCertificate(a_objSerialNumber);
  }

  public Set<? extends X509CRLEntry> getRevokedCertificates()
  {
    return m_objCRL.getRevokedCertificates();
  }

  public byte[] getTBSCertList() throws CRLException
  {
    return m_objCRL.getTBSCertList();
  }

  public byte[] getSignature()
  {
    return m_objCRL.getSignature();
  }

  public String getSigAlgName()
  {
    return m_objCRL.getSigAlgName();
  }

  public String getSigAlgOID()
  {
    return m_objCRL.getSigAlgOID();
  }

  public byte[] getSigAlgParams()
  {
    return m_objCRL.getSigAlgParams();
  }

  public boolean isRevoked(Certificate a_objCert)
  {
    return m_objCRL.isRevoked(a_objCert);
  }

  public boolean hasUnsupportedCriticalExtension()
  {
    return m_objCRL.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs()
  {
    return m_objCRL.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs()
  {
    return m_objCRL.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String a_strOID)
  {
    return m_objCRL.getExtensionValue(a_strOID);
  }

  public String toString()
  {
    return m_objCRL.toString();
  }
}
