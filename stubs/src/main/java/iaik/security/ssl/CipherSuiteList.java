// Stand-in for the vendor's list of SSL cipher suites, written from the call sites.
package iaik.security.ssl;

public class CipherSuiteList
{
  private CipherSuite[] m_objSuites;

  public CipherSuiteList(CipherSuite[] a_objSuites)
  {
    m_objSuites = a_objSuites.clone();
  }

  /** the standard (JSSE) names of the suites */
  public String[] getNames()
  {
    String[] str_names = new String[m_objSuites.length];
    for (int i = 0; i < m_objSuites.length; i++)
      str_names[i] = m_objSuites[i].getName();
    return str_names;
  }
}
