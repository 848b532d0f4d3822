// Stand-in for the vendor's SSL cipher suite, written from the call sites: it carries the
// suite's standard (JSSE) name.
package iaik.security.ssl;

public class CipherSuite
{
  public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_RSA_WITH_DES_CBC_SHA");

  private String m_strName;

  private CipherSuite(String a_strName)
  {
    m_strName = a_strName;
  }

  public String getName()
  {
    return m_strName;
  }
}
