// Stand-in for the vendor's PKCS#12 certificate bag, written from the call sites: it holds a
// certificate the JDK's PKCS12 key store read.
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

public class CertificateBag
{
  private X509Certificate m_objCertificate;

  CertificateBag(X509Certificate a_objCertificate)
  {
    m_objCertificate = a_objCertificate;
  }

  public X509Certificate getCertificate()
  {
    return m_objCertificate;
  }

  /** the certificates of the bags, in bag order */
  public static X509Certificate[] getCertificates(CertificateBag[] a_objBags)
  {
    X509Certificate[] obj_certs = new X509Certificate[a_objBags.length];
    for (int i = 0; i < a_objBags.length; i++)
      obj_certs[i] = a_objBags[i].getCertificate();
    return obj_certs;
  }
}
