// Stand-in for the vendor's utility class, written from the call sites; it hands on to the JDK
// (java.util.Base64, java.io) and orders chains by issuer / subject names.
package iaik.utils;

import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Util
{
  /** base64 encodes data (one line, no line breaks) */
  public static byte[] Base64Encode(byte[] a_byteData)
  {
    return Base64.getEncoder().encode(a_byteData);
  }

  /** decodes base64 data; line breaks and blanks are skipped, any other non-base64 byte fails */
  public static byte[] Base64Decode(byte[] a_byteData)
  {
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream(a_byteData.length);
    for (byte b : a_byteData)
    {
      if (b != '\r' && b != '\n' && b != ' ' && b != '\t')
        obj_out.write(b);
    }
    return Base64.getDecoder().decode(obj_out.toByteArray());
  }

  /** base64 encodes data into a String */
  public static String encodeByteArray(byte[] a_byteData)
  {
    return new String(Base64Encode(a_byteData));
  }

  /** reads a stream up to its end */
  public static byte[] readStream(InputStream a_objInputStream) throws IOException
  {
    ByteArrayOutputStream obj_out = new ByteArrayOutputStream();
    byte[] byte_buffer = new byte[4096];
    int i_read;
    while ((i_read = a_objInputStream.read(byte_buffer)) != -1)
      obj_out.write(byte_buffer, 0, i_read);
    return obj_out.toByteArray();
  }

  /** reads a whole file */
  public static byte[] readFile(String a_strFile) throws IOException
  {
    FileInputStream obj_in = new FileInputStream(a_strFile);
    try
    {
      return readStream(obj_in);
    }
    finally
    {
      obj_in.close();
    }
  }

  /** the certificates as X509Certificate stand-ins (re-parsed from their encoding where needed) */
  public static X509Certificate[] convertCertificateChain(Certificate[] a_objCerts) throws CertificateException
  {
    if (a_objCerts == null)
      return null;
    X509Certificate[] obj_certs = new X509Certificate[a_objCerts.length];
    for (int i = 0; i < a_objCerts.length; i++)
    {
      obj_certs[i] = (a_objCerts[i] instanceof X509Certificate) ? (X509Certificate)a_objCerts[i]
          : new X509Certificate(a_objCerts[i].getEncoded());
    }
    return obj_certs;
  }

  /**
   * Orders certificates (duplicates dropped) into one chain by issuer and subject names: leaf first,
   * or root first when a_bRootFirst is true. Null for null, and null when they do not form one chain.
   */
  public static X509Certificate[] arrangeCertificateChain(X509Certificate[] a_objCerts, boolean a_bRootFirst)
  {
    if (a_objCerts == null)
      return null;
    List<X509Certificate> obj_distinct = new ArrayList<X509Certificate>();
    for (int i = 0; i < a_objCerts.length; i++)
    {
      if (!obj_distinct.contains(a_objCerts[i]))
        obj_distinct.add(a_objCerts[i]);
    }
    a_objCerts = obj_distinct.toArray(new X509Certificate[obj_distinct.size()]);
    if (a_objCerts.length == 0)
      return a_objCerts;
    // the leaf issued no other certificate of the set
    X509Certificate obj_leaf = null;
    for (int i = 0; i < a_objCerts.length && obj_leaf == null; i++)
    {
      boolean b_issuer = false;
      for (int j = 0; j < a_objCerts.length && !b_issuer; j++)
      {
        b_issuer = (i != j) && isIssuer(a_objCerts[i], a_objCerts[j]);
      }
      if (!b_issuer)
        obj_leaf = a_objCerts[i];
    }
    if (obj_leaf == null)
      return null;
    List<X509Certificate> obj_chain = new ArrayList<X509Certificate>();
    obj_chain.add(obj_leaf);
    X509Certificate obj_current = obj_leaf;
    while (obj_chain.size() < a_objCerts.length && !obj_current.getSubjectDN().equals(obj_current.getIssuerDN()))
    {
      X509Certificate obj_issuer = null;
      for (int i = 0; i < a_objCerts.length && obj_issuer == null; i++)
      {
        if (!obj_chain.contains(a_objCerts[i]) && isIssuer(a_objCerts[i], obj_current))
          obj_issuer = a_objCerts[i];
      }
      if (obj_issuer == null)
        break;
      obj_chain.add(obj_issuer);
      obj_current = obj_issuer;
    }
    if (obj_chain.size() != a_objCerts.length)
      return null;
    X509Certificate[] obj_result = new X509Certificate[obj_chain.size()];
    for (int i = 0; i < obj_result.length; i++)
      obj_result[i] = obj_chain.get(a_bRootFirst ? obj_result.length - 1 - i : i);
    return obj_result;
  }

  private static boolean isIssuer(X509Certificate a_objIssuer, X509Certificate a_objCert)
  {
    return a_objIssuer.getSubjectDN().equals(a_objCert.getIssuerDN())
        && !a_objCert.getSubjectDN().equals(a_objCert.getIssuerDN());
  }
}
