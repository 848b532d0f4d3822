// Stand-in for the vendor's SSL context, written from the call sites; it hands on to JSSE
// (javax.net.ssl.SSLContext "TLS"). The code uses it to fetch a server's certificate chain,
// so it trusts every server certificate it is shown.
package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLContext
{
  SSLSocketFactory getSocketFactory() throws GeneralSecurityException
  {
    javax.net.ssl.SSLContext obj_context = javax.net.ssl.SSLContext.getInstance("TLS");
    obj_context.init(null, new TrustManager[] { new X509TrustManager()
    {
      public void checkClientTrusted(X509Certificate[] a_objChain, String a_strAuthType)
      {
      }

      public void checkServerTrusted(X509Certificate[] a_objChain, String a_strAuthType)
      {
      }

      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    } }, null);
    return obj_context.getSocketFactory();
  }
}
