// Stand-in for the vendor's PKCS#12 key bag, written from the call sites: it holds the private
// key the JDK's PKCS12 key store decrypted.
package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

public class KeyBag
{
  private PrivateKey m_objPrivateKey;

  KeyBag(PrivateKey a_objPrivateKey)
  {
    m_objPrivateKey = a_objPrivateKey;
  }

  public PrivateKey getPrivateKey()
  {
    return m_objPrivateKey;
  }
}
