// Stand-in for the vendor's client-side SSL context, written from the call sites (see SSLContext).
package iaik.security.ssl;

public class SSLClientContext extends SSLContext
{
  public SSLClientContext()
  {
  }
}
