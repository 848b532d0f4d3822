// Stand-in for the vendor's extension of the same name, written from the call sites: the Netscape cert type
// bit string, encoded and decoded by BouncyCastle 1.45's org.bouncycastle.asn1.misc.NetscapeCertType.
package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;

public class NetscapeCertType extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.1", "NetscapeCertType");

  public static final int SSL_CLIENT = org.bouncycastle.asn1.misc.NetscapeCertType.sslClient;
  public static final int SSL_SERVER = org.bouncycastle.asn1.misc.NetscapeCertType.sslServer;
  public static final int S_MIME = org.bouncycastle.asn1.misc.NetscapeCertType.smime;
  public static final int OBJECT_SIGNING = org.bouncycastle.asn1.misc.NetscapeCertType.objectSigning;
  public static final int SSL_CA = org.bouncycastle.asn1.misc.NetscapeCertType.sslCA;
  public static final int S_MIME_CA = org.bouncycastle.asn1.misc.NetscapeCertType.smimeCA;
  public static final int OBJECT_SIGNING_CA = org.bouncycastle.asn1.misc.NetscapeCertType.objectSigningCA;

  private int certType;

  public NetscapeCertType() {
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public int getCertType() {
    return certType;
  }

  public void setCertType(int certType) {
    this.certType = certType;
  }

  public byte[] encodeValue() throws IOException {
    return new org.bouncycastle.asn1.misc.NetscapeCertType(certType).getEncoded();
  }

  public void decodeValue(byte[] der) throws IOException {
    certType = DERBitString.getInstance(ASN1Object.fromByteArray(der)).intValue();
  }
}
