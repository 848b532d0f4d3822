// Stand-in for the vendor's PKCS#12 (PFX) file, written from the call sites. The structure is
// checked with BouncyCastle 1.45 (org.bouncycastle.asn1.pkcs.Pfx); integrity check and
// decryption are handed on to the JDK's PKCS12 key store.
package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.Pfx;

public class PKCS12
{
  private byte[] m_byteEncoded;
  private KeyBag m_objKeyBag;
  private CertificateBag[] m_objCertificateBags;

  /** reads a DER encoded PFX */
  public PKCS12(InputStream a_objInputStream) throws PKCSException, IOException
  {
    m_byteEncoded = Util.readStream(a_objInputStream);
    try
    {
      new Pfx((ASN1Sequence)new ASN1InputStream(m_byteEncoded).readObject());
    }
    catch (Exception ex)
    {
      throw new PKCSException("Not a PKCS#12 structure: " + ex, ex);
    }
  }

  private KeyStore load(char[] a_cPassword) throws Exception
  {
    KeyStore obj_keyStore = KeyStore.getInstance("PKCS12", "SUN");
    obj_keyStore.load(new ByteArrayInputStream(m_byteEncoded), a_cPassword);
    return obj_keyStore;
  }

  /** checks the integrity (MAC) of the PFX with the password */
  public boolean verify(char[] a_cPassword)
  {
    try
    {
      load(a_cPassword);
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /** decrypts the key and certificates with the password */
  public void decrypt(char[] a_cPassword) throws PKCSException
  {
    try
    {
      KeyStore obj_keyStore = load(a_cPassword);
      List<X509Certificate> obj_certs = new ArrayList<X509Certificate>();
      for (Enumeration<String> e = obj_keyStore.aliases(); e.hasMoreElements();)
      {
        String str_alias = e.nextElement();
        Certificate[] obj_chain = null;
        if (obj_keyStore.isKeyEntry(str_alias))
        {
          if (m_objKeyBag == null)
            m_objKeyBag = new KeyBag((PrivateKey)obj_keyStore.getKey(str_alias, a_cPassword));
          obj_chain = obj_keyStore.getCertificateChain(str_alias);
        }
        else if (obj_keyStore.getCertificate(str_alias) != null)
        {
          obj_chain = new Certificate[] { obj_keyStore.getCertificate(str_alias) };
        }
        X509Certificate[] obj_converted = Util.convertCertificateChain(obj_chain);
        for (int i = 0; obj_converted != null && i < obj_converted.length; i++)
        {
          if (!obj_certs.contains(obj_converted[i]))
            obj_certs.add(obj_converted[i]);
        }
      }
      m_objCertificateBags = new CertificateBag[obj_certs.size()];
      for (int i = 0; i < m_objCertificateBags.length; i++)
        m_objCertificateBags[i] = new CertificateBag(obj_certs.get(i));
    }
    catch (Exception ex)
    {
      throw new PKCSException("Cannot decrypt PKCS#12: " + ex, ex);
    }
  }

  /** the key bag; null before decrypt or when the PFX holds no key */
  public KeyBag getKeyBag()
  {
    return m_objKeyBag;
  }

  /** the certificate bags; null before decrypt */
  public CertificateBag[] getCertificateBags()
  {
    return m_objCertificateBags;
  }
}
