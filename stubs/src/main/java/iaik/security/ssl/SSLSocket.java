// Stand-in for the vendor's SSL client socket, written from the call sites; it hands on to a
// JSSE socket made by the context, with JSSE's default suites.
package iaik.security.ssl;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SSLSocket extends Socket
{
  private javax.net.ssl.SSLSocket m_objSocket;

  public SSLSocket(String a_strHost, int a_iPort, SSLContext a_objContext) throws IOException
  {
    try
    {
      m_objSocket = (javax.net.ssl.SSLSocket)a_objContext.getSocketFactory().createSocket(a_strHost, a_iPort);
    }
    catch (java.security.GeneralSecurityException ex)
    {
      throw new IOException(ex);
    }
  }

  public void startHandshake() throws IOException
  {
    m_objSocket.startHandshake();
  }

  /** the server's certificate chain (the handshake is made first if needed), or null */
  public X509Certificate[] getPeerCertificateChain() throws IOException
  {
    try
    {
      return Util.convertCertificateChain(m_objSocket.getSession().getPeerCertificates());
    }
    catch (javax.net.ssl.SSLPeerUnverifiedException ex)
    {
      return null;
    }
    catch (java.security.cert.CertificateException ex)
    {
      throw new IOException(ex);
    }
  }

  public InputStream getInputStream() throws IOException
  {
    return m_objSocket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return m_objSocket.getOutputStream();
  }

  public void setSoTimeout(int a_iTimeout) throws SocketException
  {
    m_objSocket.setSoTimeout(a_iTimeout);
  }

  public void close() throws IOException
  {
    m_objSocket.close();
    super.close();
  }
}
