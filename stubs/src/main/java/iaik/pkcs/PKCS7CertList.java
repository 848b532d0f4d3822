// Stand-in for the vendor's PKCS#7 certificate list (a "degenerate" signed-data holding only
// certificates), written from the call sites; it is coded with BouncyCastle 1.45
// (org.bouncycastle.asn1.cms).
package iaik.pkcs;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

public class PKCS7CertList
{
  private X509Certificate[] m_objCertificates = new X509Certificate[0];

  public PKCS7CertList()
  {
  }

  /** parses a DER encoded PKCS#7 certificate list */
  public PKCS7CertList(InputStream a_objInputStream) throws PKCSException, IOException
  {
    byte[] byte_encoded = Util.readStream(a_objInputStream);
    try
    {
      ContentInfo obj_contentInfo = ContentInfo.getInstance(new ASN1InputStream(byte_encoded).readObject());
      if (!CMSObjectIdentifiers.signedData.equals(obj_contentInfo.getContentType()))
        throw new PKCSException("Not a PKCS#7 signed-data");
      ASN1Set obj_certs = SignedData.getInstance(obj_contentInfo.getContent()).getCertificates();
      List<X509Certificate> obj_list = new ArrayList<X509Certificate>();
      for (Enumeration e = (obj_certs != null) ? obj_certs.getObjects() : null; e != null && e.hasMoreElements();)
      {
        Object obj_cert = e.nextElement();
        if (obj_cert instanceof ASN1Sequence)
          obj_list.add(new X509Certificate(((ASN1Sequence)obj_cert).getDEREncoded()));
      }
      m_objCertificates = obj_list.toArray(new X509Certificate[obj_list.size()]);
    }
    catch (PKCSException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCSException("Cannot parse PKCS#7 certificate list: " + ex, ex);
    }
  }

  public X509Certificate[] getCertificateList()
  {
    return m_objCertificates;
  }

  public void setCertificateList(X509Certificate[] a_objCertificates)
  {
    m_objCertificates = a_objCertificates;
  }

  /** the DER encoding */
  public byte[] toByteArray() throws PKCSException
  {
    try
    {
      ASN1EncodableVector obj_certs = new ASN1EncodableVector();
      for (int i = 0; i < m_objCertificates.length; i++)
        obj_certs.add(ASN1Object.fromByteArray(m_objCertificates[i].getEncoded()));
      SignedData obj_signedData = new SignedData(new DERSet(), new ContentInfo(CMSObjectIdentifiers.data, null),
          new DERSet(obj_certs), null, new DERSet());
      return new ContentInfo(CMSObjectIdentifiers.signedData, obj_signedData).getDEREncoded();
    }
    catch (Exception ex)
    {
      throw new PKCSException("Cannot encode PKCS#7 certificate list: " + ex, ex);
    }
  }

  /** writes the DER encoding */
  public void writeTo(OutputStream a_objOutputStream) throws PKCSException, IOException
  {
    a_objOutputStream.write(toByteArray());
  }
}
