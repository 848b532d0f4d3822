// Stand-in for the vendor's signer identifier (issuer and serial number, or subject key
// identifier), written from the call sites; it hands on to BouncyCastle 1.45
// (org.bouncycastle.cms.SignerId, a certificate selector).
package iaik.cms;

import iaik.x509.X509Certificate;

import org.bouncycastle.cms.SignerId;

public class CertificateIdentifier
{
  private SignerId m_objSignerId;

  CertificateIdentifier(SignerId a_objSignerId)
  {
    m_objSignerId = a_objSignerId;
  }

  /** true when the identifier names this certificate */
  public boolean identifiesCert(X509Certificate a_objCertificate)
  {
    return m_objSignerId.match(a_objCertificate);
  }
}
